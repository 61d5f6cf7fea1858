/*
 * Holds the settings a client connection is built from: endpoint URI, app key wrapped as security
 * claims, ping, connect and reconnect timings, thread pool and queue sizes, duty cycle, feature
 * toggles, proxy settings and optional X.509 subject and issuer constraints. The constructor fills
 * hard-coded defaults and the setters overwrite them one by one. setUri writes the parsed host and
 * port into whichever ProxyConfig is current, so the order of setUri and setProxyConfig calls
 * decides where those values end up. The nested key-name and default interfaces are what
 * ClientConfiguratorFactory reads a JSON row with, and getX509Requirements uses them to build its
 * map.
 */
package com.brilabex.communications.client;

import com.brilabex.communications.client.proxy.ProxyConfig;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.communications.common.SecurityClaims;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientConfigurator {
    private static final Logger LOG = LoggerFactory.getLogger(ClientConfigurator.class);

    /**
     * Values the factory falls back to when a key is absent. The constructor repeats the numeric
     * ones as literals, but it sets the six X.509 fields to null where these give empty strings,
     * so a factory-built config and a plain new one differ there.
     */
    public interface Defaults {
        String AppKey = "";
        int ConnectTimeout = 10000;
        boolean ContentLoaderEnabled = false;
        int DutyCycleConnectedPercentage = 100;
        int DutyCyclePeriod = 120;
        boolean FileTransferEnabled = false;
        boolean IgnoreSSLErrors = false;
        String IssuerCN = "";
        String IssuerO = "";
        String IssuerOU = "";
        int MaxPoolSize = 10;
        int MinPoolSize = 4;
        String Name = "";
        int PingRate = 45;
        int PingTimeout = 10000;
        int PipeCount = 1;
        String ProxyConfig = "{}";
        String ProxyHost = "";
        String ProxyPass = "";
        int ProxyPort = 3128;
        String ProxyUser = "";
        int QueueSize = 1000;
        int ReconnectInterval = 60;
        String SubjectCN = "";
        String SubjectO = "";
        String SubjectOU = "";
        int ThreadTimeout = 10000;
        boolean TunnelsEnabled = false;
        String Type = "";
        String Uri = "http://localhost/Brilabex/WS";
        String VirtualDirs = "{}";
    }

    /**
     * Key names looked up in the configuration row. The four proxy_ keys are read from inside the
     * nested object stored under Proxy, not from the row itself.
     */
    public interface Fields {
        String AppKey = "appKey";
        String ConnectTimeout = "connectTimeout";
        String ContentLoaderEnabled = "contentLoaderEnabled";
        String DutyCycleConnectedPercentage = "dutyCycleConnectedPercentage";
        String DutyCyclePeriod = "dutyCyclePeriod";
        String FileTransferEnabled = "fileTransferEnabled";
        String IgnoreSSLErrors = "ignoreSSLErrors";
        String IssuerCN = "issuerCN";
        String IssuerO = "issuerO";
        String IssuerOU = "issuerOU";
        String MaxPoolSize = "maxPoolSize";
        String MinPoolSize = "minPoolSize";
        String Name = "name";
        String PingRate = "pingRate";
        String PingTimeout = "pingTimeout";
        String PipeCount = "pipeCount";
        String Proxy = "proxy";
        String ProxyHost = "proxy_host";
        String ProxyPass = "proxy_pass";
        String ProxyPort = "proxy_port";
        String ProxyUser = "proxy_user";
        String QueueSize = "queueSize";
        String ReconnectInterval = "reconnectInterval";
        String SubjectCN = "subjectCN";
        String SubjectO = "subjectO";
        String SubjectOU = "subjectOU";
        String ThreadTimeout = "threadTimeout";
        String TunnelsEnabled = "tunnelsEnabled";
        String Type = "type";
        String Uri = "uri";
        String VirtualDirs = "virtualDirectories";
    }

    /**
     * Keys of the map returned by getX509Requirements. They are the same strings as the matching
     * entries in Fields.
     */
    public interface X509ValidationFields {
        String ISSUER_CN = "issuerCN";
        String ISSUER_O = "issuerO";
        String ISSUER_OU = "issuerOU";
        String SUBJECT_CN = "subjectCN";
        String SUBJECT_O = "subjectO";
        String SUBJECT_OU = "subjectOU";
    
    }

    /**
     * String values that the setAs... helpers pass to setType. setType itself accepts any string,
     * including null.
     */
    public static class ClientTypes {
        public static final String ConnectionServer = "ConnectionServer";

        public static final String EMS = "EMSGateway";

        public static final String SDK = "SDKGateway";

        public static final String BrilabexServer = "BrilabexServer";
    }

    private String _appKey;
    private boolean _ignoreSSLErrors;
    /**
     * Parsed endpoint. getUri dereferences it, and the constructor always sets it, so it is
     * non-null unless a subclass or reflection clears it.
     */
    private URI _uri;
    private String _name = null;
    private String _type = null;

    /**
     * Owned proxy settings that the proxy setters and setUri change in place. setProxyConfig swaps
     * in a different object wholesale.
     */
    private ProxyConfig proxyConfig = null;

    private int _pipeCount;
    /**
     * Replaced, not merged, by setAppKey, so any claims set earlier through setSecurityClaims are
     * lost when setAppKey runs afterwards.
     */
    private SecurityClaims _claims;
    private int _idlePingRate;
    private int _pingTimeout;
    private int _connectTimeout;
    private int _reconnectInterval;
    private int _minThreads;
    private int _maxThreads;
    private int _threadTimeout;
    private int _queueSize;
    private int _dutyCyclePeriod;
    private int _dutyCycleConnectedPercentage;

    private boolean _tunnelsEnabled;
    private boolean _contentLoaderEnabled;

    private String _subjectCN;
    private String _subjectO;
    private String _subjectOU;
    private String _issuerCN;
    private String _issuerO;
    private String _issuerOU;

    public ClientConfigurator() {
        // Must be created before setUri runs, because setUri writes host and port into it and
        // would otherwise throw a NullPointerException.
        this.proxyConfig = new ProxyConfig();
        this.setUri("http://localhost/Brilabex/WS");
        this._pipeCount = 1;
        this._claims = new SecurityClaims();
        this._idlePingRate = 45;
        this._pingTimeout = 10000;
        this._connectTimeout = 10000;
        this._reconnectInterval = 60;
        this._minThreads = 4;
        this._maxThreads = 10;
        this._threadTimeout = 10000;
        this._queueSize = 1000;
        // Builds a claims object holding an empty appKey claim. It replaces the empty
        // SecurityClaims created a few lines above.
        this.setAppKey("");

        this._dutyCyclePeriod = 120;
        this._dutyCycleConnectedPercentage = 100;

        this._tunnelsEnabled = false;
        this._contentLoaderEnabled = false;

        // Null means unset. With all six null, getX509Requirements returns an empty map.
        this._subjectCN = null;
        this._subjectO = null;
        this._subjectOU = null;
        this._issuerCN = null;
        this._issuerO = null;
        this._issuerOU = null;
    }

    public int getDutyCyclePeriod() {
        return this._dutyCyclePeriod;
    }

    public void setDutyCyclePeriod(int dutyCyclePeriod) {
        this._dutyCyclePeriod = dutyCyclePeriod;
    }

    public int getDutyCycleConnectedPercentage() {
        return this._dutyCycleConnectedPercentage;
    }

    /**
     * Accepts 0 to 100 inclusive. For example, 100 is stored, while 101 or -1 throws
     * IllegalArgumentException with no message and leaves the previous value in place.
     */
    public void setDutyCycleConnectedPercentage(int dutyCycleConnectedPercentage) {
        if (dutyCycleConnectedPercentage < 0 || dutyCycleConnectedPercentage > 100) {
            throw new IllegalArgumentException();
        }
        this._dutyCycleConnectedPercentage = dutyCycleConnectedPercentage;
    }

    public int getPingTimeout() {
        return this._pingTimeout;
    }

    public SecurityClaims getSecurityClaims() {
        return this._claims;
    }

    /**
     * Declares Exception although it only returns the stored URI, so callers still have to handle
     * or propagate it.
     */
    public URI toUri() throws Exception {
        return this._uri;
    }

    public String getUri() {
        return this._uri.toString();
    }

    public boolean ignoreSSLErrors() {
        return this._ignoreSSLErrors;
    }

    public int getPipeCount() {
        return this._pipeCount;
    }

    public int getIdlePingRate() {
        return this._idlePingRate;
    }

    public int getMinThreads() {
        return this._minThreads;
    }

    public int getMaxThreads() {
        return this._maxThreads;
    }

    public int getThreadTimeout() {
        return this._threadTimeout;
    }

    /**
     * Returns the int field boxed as an Integer.
     */
    public Integer getConnectTimeout() {
        return this._connectTimeout;
    }

    public int getReconnectInterval() {
        return this._reconnectInterval;
    }

    public int getQueueSize() {
        return this._queueSize;
    }

    public String getName() {
        return this._name;
    }

    public String getType() {
        return this._type;
    }

    public boolean isTunnelsEnabled() {
        return this._tunnelsEnabled;
    }

    public boolean isContentLoaderEnabled() {
        return this._contentLoaderEnabled;
    }

    public void ignoreSSLErrors(boolean value) {
        this._ignoreSSLErrors = value;
    }

    public void setSecurityClaims(SecurityClaims value) {
        this._claims = value;
    }

    public void setUri(String uri) {
        try {
            this._uri = new URI(uri);
            this.proxyConfig.setHost(this._uri.getHost());
            this.proxyConfig.setPort(this._uri.getPort());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Error creating URI: " + e.getMessage(), e);
        }
    }

    public void setPipeCount(int count) {
        this._pipeCount = count;
    }

    public void setIdlePingRate(int idlePingRate) {
        this._idlePingRate = idlePingRate;
    }

    public void setPingTimeout(int pingTimeout) {
        this._pingTimeout = pingTimeout;
    }

    public void setMinThreads(int minThreads) {
        this._minThreads = minThreads;
    }

    public void setMaxThreads(int maxThreads) {
        this._maxThreads = maxThreads;
    }

    public void setQueueSize(int queueSize) {
        this._queueSize = queueSize;
    }

    public void setThreadTimeout(int threadTimeout) {
        this._threadTimeout = threadTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this._connectTimeout = connectTimeout;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this._reconnectInterval = reconnectInterval;
    }

    public void setName(String value) {
        this._name = value;
    }

    public void setType(String value) {
        this._type = value;
    }

    public void setAsSDKType() {
        this.setType(ClientTypes.SDK);
    }

    public void setAsConnectionServerType() {
        this.setType(ClientTypes.ConnectionServer);
    }

    public void setAsBrilabexServerType() {
        this.setType(ClientTypes.BrilabexServer);
    }

    public void tunnelsEnabled(boolean enabled) {
        this._tunnelsEnabled = enabled;
    }

    public void contentLoaderEnabled(boolean enabled) {
        this._contentLoaderEnabled = enabled;
    }

    /**
     * Lists the app key and the proxy host, port and user, but not the proxy password. The proxy
     * host and port come from getHost and getPort, the values setUri writes.
     */
    @Override
    public String toString() {
        ObjectToString buf = new ObjectToString(this);
        buf.append("_claims", this._claims).append("_uri", this._uri)
                .append("_ignoreSSLErrors", this._ignoreSSLErrors).append("_pipeCount", this._pipeCount)
                .append("_connectTimeout", this._connectTimeout).append("_minThreads", this._minThreads)
                .append("_maxThreads", this._maxThreads).append("_threadTimeout", this._threadTimeout)
                .append("_reconnectInterval", this._reconnectInterval).append("_idlePingRate", this._idlePingRate)
                .append("_pingTimeout", this._pingTimeout).append("_queueSize", this._queueSize)
                .append("_name", this._name).append("_type", this._type).append("appKey", this._appKey)
                .append("proxyHost", this.proxyConfig.getHost()).append("proxyPort", this.proxyConfig.getPort())
                .append("proxyUser", this.proxyConfig.getProxyUser())
                .append("_dutyCyclePeriod", this._dutyCyclePeriod)
                .append("_dutyCycleConnectedPercentage", this._dutyCycleConnectedPercentage)
                .append("_tunnelsEnabled", this._tunnelsEnabled)
                .append("_contentLoaderEnabled", this._contentLoaderEnabled)
                .append("_subjectCN", this._subjectCN).append("_subjectO", this._subjectO)
                .append("_subjectOU", this._subjectOU).append("_issuerCN", this._issuerCN)
                .append("_issuerO", this._issuerO).append("_issuerOU", this._issuerOU);
        return buf.toString();
    }

    public String getSubjectCN() {
        return this._subjectCN;
    }

    public void setSubjectCN(String subjectCN) {
        this._subjectCN = subjectCN;
    }

    public String getSubjectO() {
        return this._subjectO;
    }

    public void setSubjectO(String subjectO) {
        this._subjectO = subjectO;
    }

    public String getSubjectOU() {
        return this._subjectOU;
    }

    public void setSubjectOU(String subjectOU) {
        this._subjectOU = subjectOU;
    }

    public String getIssuerCN() {
        return this._issuerCN;
    }

    public void setIssuerCN(String issuerCN) {
        this._issuerCN = issuerCN;
    }

    public String getIssuerO() {
        return this._issuerO;
    }

    public void setIssuerO(String issuerO) {
        this._issuerO = issuerO;
    }

    public String getIssuerOU() {
        return this._issuerOU;
    }

    public void setIssuerOU(String issuerOU) {
        this._issuerOU = issuerOU;
    }

    /**
     * True if at least one of the six constraints is non-null and non-empty. With every field set
     * to "", as the factory does by default, it returns false.
     */
    protected boolean hasX509Requirements() {
        return ((this._subjectCN != null && !this._subjectCN.isEmpty())
                || (this._subjectO != null && !this._subjectO.isEmpty())
                || (this._subjectOU != null && !this._subjectOU.isEmpty())
                || (this._issuerCN != null && !this._issuerCN.isEmpty())
                || (this._issuerO != null && !this._issuerO.isEmpty())
                || (this._issuerOU != null && !this._issuerOU.isEmpty()));
    }

    /**
     * Checks only for null, so empty strings are included as entries. A factory-built config with
     * no X.509 keys therefore gives six entries all mapped to "". The LinkedHashMap keeps subject
     * CN, O and OU first, then the issuer fields, and each call builds a new map.
     */
    public Map<String, String> getX509Requirements() {
        LinkedHashMap<String, String> x509Requirements = new LinkedHashMap<>();
        if (this._subjectCN != null) {
            x509Requirements.put(X509ValidationFields.SUBJECT_CN, this._subjectCN);
        }
        if (this._subjectO != null) {
            x509Requirements.put(X509ValidationFields.SUBJECT_O, this._subjectO);
        }
        if (this._subjectOU != null) {
            x509Requirements.put(X509ValidationFields.SUBJECT_OU, this._subjectOU);
        }
        if (this._issuerCN != null) {
            x509Requirements.put(X509ValidationFields.ISSUER_CN, this._issuerCN);
        }
        if (this._issuerO != null) {
            x509Requirements.put(X509ValidationFields.ISSUER_O, this._issuerO);
        }
        if (this._issuerOU != null) {
            x509Requirements.put(X509ValidationFields.ISSUER_OU, this._issuerOU);
        }
        return x509Requirements;
    }

    /**
     * Starts from a fresh default instance and copies each setting across. The SecurityClaims
     * object is passed by reference, so both configs share it. _appKey is not copied and keeps the
     * constructor's empty value in the copy, so the key survives only inside those shared claims.
     */
    public ClientConfigurator copyConfiguration() {
        ClientConfigurator config = new ClientConfigurator();
        // The host and port written here go into the copy's initial ProxyConfig, which the
        // setProxyConfig call below then replaces with a copy of this instance's proxy settings.
        config.setUri(this.getUri());
        config.setName(this.getName());
        config.setType(this.getType());
        config.setMinThreads(this.getMinThreads());
        config.setMaxThreads(this.getMaxThreads());
        config.setPipeCount(this.getPipeCount());
        config.setThreadTimeout(this.getThreadTimeout());
        config.setConnectTimeout(this.getConnectTimeout());
        config.setIdlePingRate(this.getIdlePingRate());
        config.setPingTimeout(this.getPingTimeout());
        config.setReconnectInterval(this.getReconnectInterval());
        config.setQueueSize(this.getQueueSize());
        config.setSecurityClaims(this.getSecurityClaims());
        config.ignoreSSLErrors(this.ignoreSSLErrors());
        config.setProxyConfig(this.proxyConfig.copyConfiguration());

        config.setDutyCyclePeriod(this.getDutyCyclePeriod());
        // The source value already passed the 0 to 100 check, so this cannot throw.
        config.setDutyCycleConnectedPercentage(this.getDutyCycleConnectedPercentage());

        config.tunnelsEnabled(this.isTunnelsEnabled());
        config.contentLoaderEnabled(this.isContentLoaderEnabled());

        config.setSubjectCN(this.getSubjectCN());
        config.setSubjectO(this.getSubjectO());
        config.setSubjectOU(this.getSubjectOU());
        config.setIssuerCN(this.getIssuerCN());
        config.setIssuerO(this.getIssuerO());
        config.setIssuerOU(this.getIssuerOU());
        return config;
    }

    /**
     * Stores the key and replaces the claims with a new object holding a single "appKey" claim,
     * discarding any earlier claims. A null key is passed through to addClaim unchanged.
     */
    public void setAppKey(String appKey) {
        this._appKey = appKey;
        SecurityClaims claims = new SecurityClaims();
        claims.addClaim("appKey", appKey);
        this.setSecurityClaims(claims);
    }

    public ProxyConfig getProxyConfig() {
        return this.proxyConfig;
    }

    /**
     * Reads getProxyHost on the proxy object. The proxy setters below likewise use setProxyHost
     * and setProxyPort, not the setHost and setPort that setUri calls.
     */
    public String getProxyHost() {
        return this.proxyConfig.getProxyHost();
    }

    public int getProxyPort() {
        return this.proxyConfig.getProxyPort();
    }

    public String getProxyUser() {
        return this.proxyConfig.getProxyUser();
    }

    public String getProxyPass() {
        return this.proxyConfig.getProxyPass();
    }

    /**
     * Later proxy setters and setUri calls change the object passed in here, which the caller
     * still holds a reference to.
     */
    public void setProxyConfig(ProxyConfig config) {
        this.proxyConfig = config;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyConfig.setProxyHost(proxyHost);
    }

    public void setProxyPort(int proxyPort) {
        this.proxyConfig.setProxyPort(proxyPort);
    }

    public void setProxyUser(String proxyUser) {
        this.proxyConfig.setProxyUser(proxyUser);
    }

    public void setProxyPass(String proxyPass) {
        this.proxyConfig.setProxyPass(proxyPass);
    }
}
