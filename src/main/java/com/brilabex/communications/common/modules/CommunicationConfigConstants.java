/*
 * Holds the string keys that name the configuration tables and their fields, along with a nested
 * set of default values. The builder base uses these keys as field names in its common table and
 * seeds three of its fields from the defaults. The module base takes its starting message size
 * limits from the defaults.
 */
package com.brilabex.communications.common.modules;

public final class CommunicationConfigConstants {

    /*
     * Parameter Names
     */
    public static final String CommonConfigTable          = "CommonConfigTable";
    /**
     * Table names; the builder base names its common table with CommonConfigTable.
     */
    public static final String ServerEndpointsConfigTable = "ServerEndpointsConfigTable";
    public static final String ClientEndpointsConfigTable = "ClientEndpointsConfigTable";
    public static final String EdgeDispatcherConfigTable  = "EdgeDispatcherConfigTable";
    
    /**
     * Field names, which must match the names used when a table's data shape is defined, since
     * values are stored and read under these keys.
     */
    public static final String ConnectTimeout        = "connectTimeout";
    public static final String IdleSessionTimeout    = "idleSessionTimeout";
    public static final String IdlePingRate          = "idlePingRate";
    public static final String ClientIOThreads       = "clientIOThreads";
	public static final String UseOIO				 = "useOIO";
	public static final String IgnoreSSLErrors		 = "ignoreSSLErrors";
	public static final String EnableNettyServer	 = "enableNettyServer";
	public static final String AcceptThreads 		 = "acceptThreads";
	public static final String WorkerThreads 		 = "workerThreads";
	public static final String DispatcherThreads 	 = "dispatcherThreads";
	
    public static final String ShareNettyEventProcessor = "shareNettyEventProcessor";
    
    public static final String AuthTimeout           = "authTimeout";
    public static final String RequestTimeout        = "requestTimeout";
    public static final String PingTimeout           = "pingTimeout";
	
    public static final String MaxConnections        = "maxConnections";
    public static final String Uri                   = "uri";
    /**
     * Private, so it can be reached only inside this class.
     */
    private static final  String Id        = "id";
    public static final String Name        = "name";
    
    
    /** Default values for common configuration settings */
    public class DefaultValues
	{
        /**
         * 10 * 1000 = 10000, read as milliseconds according to the trailing note.
         */
        public static final int ConnectTimeout      = 10 * 1000;     // default to 10 seconds
        /**
         * 10 * 60 = 600, so this timeout is in seconds, unlike the connect timeout.
         */
        public static final int IdleSessionTimeout  = 10 * 60;       // default to 10 minutes
        /**
         * 8 * 60 = 480, in the same unit as the idle session timeout, which is 120 below its 600.
         */
        public static final int IdlePingRate        = 8 * 60;        // default to just before 10 minutes
        public static final boolean UseOIO 			= false;
        public static final boolean IgnoreSSLErrors = false;		// Default to false (don't ignore)
        public static final int AuthTimeout 	    = 3;
        public static final int RequestTimeout 	    = 30;
        public static final int PingTimeout 	    = 10 * 1000;
        /**
         * Sizes are in bytes: 1024 for text and 8 * 1024 = 8192 for binary; the module base starts
         * its limits from these two values.
         */
        public static final int MaxTextMessageSize   = 1024; 		// default to 1 KB
        public static final int MaxBinaryMessageSize = 8 * 1024; 	// default to 8 KB
        
        /**
         * The defaults from here down are private, so code outside CommunicationConfigConstants
         * cannot read them.
         */
        private static final boolean ShareNettyEventProcessor = true;
        private static final int WorkerThreads		 = 16;
        private static final int AcceptThreads		 = 2;
        private static final int DispatcherThreads	 = 100;
        private static final int ClientIOThreads		 = 16;
        private static final boolean EnableNettyServer= false;
        private static final int MaxConnections		 = 1;
	}
}
