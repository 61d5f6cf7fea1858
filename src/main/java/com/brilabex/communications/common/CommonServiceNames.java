package com.brilabex.communications.common;

import java.util.Arrays;
import java.util.List;

/**
 * <P>Provides a list of internal service names that are handled by a variety of Things on the client, such as
 * file transfers and tunneling.</P>
 */
public final class CommonServiceNames {

	/** Append to a binary file */
	public static final String AppendToBinaryFile = "AppendToBinaryFile";
	/** Send the list of files in a directory */
	public static final String BrowseDirectory = "BrowseDirectory";
	/** Cancel the current file transfer */
	public static final String CancelFileTransfer = "CancelFileTransfer";
	/** Complete transfer of current file */
	public static final String CompleteFileTransfer = "CompleteFileTransfer";
	/** End the specified tunnel on the client */
	public static final String CompleteTunnel = "CompleteTunnel";
	/** Create a new binary file */
	public static final String CreateBinaryFile = "CreateBinaryFile";
	/** Delete a file for Content Loader */
	public static final String Delete = "Delete";
	/** Delete a file on the client */
	public static final String DeleteFile = "DeleteFile";
	/** Name of the service to use for getting the Edge's Things.  WARNING - Only for use between the platform and an aggregating gateway  */ 
	public static final String GETEDGETHINGS_SERVICE = "GetEdgeThings";
	/** Name of the service to get event subscription status for all Things on the Edge.  WARNING - Only for use between the platform and an aggregating gateway  */ 
	public static final String GETEVENTSUBSCRIPTIONS_SERVICE = "GetEventSubscriptions"; 
	/** Name of the service to use for getting metadata.  WARNING - Only for use between the platform and an aggregating gateway  */ 
	public static final String GETMETADATA_SERVICE = "GetMetadata";
	/** Name of the service to get property subscription status for all Things on the Edge.  WARNING - Only for use between the platform and an aggregating gateway  */ 
	public static final String GETPROPERTYSUBSCRIPTIONS_SERVICE = "GetPropertySubscriptions"; 
	/** Get cookies for Content Loader */
	public static final String GetCookies = "GetCookies";
	/** Returns a tree object of json structure of the selected directory */
	public static final String GetDirectoryStructure = "GetDirectoryStructure"; 
	/** Calculate and return the checksum of a file */
	public static final String GetFileChecksum = "GetFileChecksum";
	/** Get the specified file's information from the client */
	public static final String GetFileInfo = "GetFileInfo";
	/** Get JSON data for Content Loader */
	public static final String GetJSON = "GetJSON";
	/** Get text data for Content Loader */
	public static final String GetText = "GetText";
	/** Get information about the active file transfer */
	public static final String GetTransferInfo = "GetTransferInfo";
	/** Get XML data for Content Loader */
	public static final String GetXML = "GetXML";
	/** Browse the list of directories in a location on the file system */
	public static final String ListDirectories = "ListDirectories";
	/** Browse the list of files in a location on the file system */
	public static final String ListFiles = "ListFiles";
	/** Read the contents of the specified file into a blob buffer and send it to the platform */
	public static final String LoadBinary = "LoadBinary";
	/** Load binary image data from a local file into a blob buffer and send it to the platform */
	public static final String LoadImage = "LoadImage";
	/** Load JSON data from a local file into a JSON object buffer and send it to the platform */
	public static final String LoadJSON = "LoadJSON";
	/** Load text from a local file into a string buffer and send it to the platform */
	public static final String LoadText = "LoadText";
	/** Load XML data from a local file into an XML object buffer and send it to the platform */
	public static final String LoadXML = "LoadXML";
	/** Move a file on the client */
	public static final String MoveFile = "MoveFile";
	/** Name of the service to push a property update for a Thing hosted on an aggregating gateway.  WARNING - Only for use between the platform and an aggregating gateway  */ 
	public static final String NOTIFYPROPERTYUPDATE_SERVICE = "NotifyPropertyUpdate"; 
	/** Post binary data to a URL for Content Loader */
	public static final String PostBinary = "PostBinary";
	/** Post image data to a URL for Content Loader */
	public static final String PostImage = "PostImage";
	/** Post JSON data to a URL for Content Loader */
	public static final String PostJSON = "PostJSON";
	/** Post text data to a URL for Content Loader */
	public static final String PostText = "PostText";
	/** Post XML data to a URL for Content Loader */
	public static final String PostXML = "PostXML";
	/** Put binary data to a URL for Content Loader */
	public static final String PutBinary = "PutBinary";
	/** Put JSON data to a URL for Content Loader */
	public static final String PutJSON = "PutJSON";
	/** Put text data to a URL for Content Loader */
	public static final String PutText = "PutText";
	/** Put XML data to a URL for Content Loader */
	public static final String PutXML = "PutXML";
	/** Read the contents of the specified file into a blob buffer and send it to the platform */
	public static final String ReadFromBinaryFile = "ReadFromBinaryFile";
	/** Rename a file on the client */
	public static final String RenameFile = "RenameFile";
	/** Start a new file transfer operation */
	public static final String StartFileTransfer = "StartFileTransfer";
	/** Open a tunnel on the client */
	public static final String StartTunnel = "StartTunnel";
	/** Write binary data contained in a string of Base64 content into the specified file */
	public static final String WriteToBinaryFile = "WriteToBinaryFile";

	/** 
	 * List of the services for handling file transfers.
	 */
	public static final List<String> TransferServices = Arrays.asList(StartFileTransfer, CompleteFileTransfer, CancelFileTransfer, GetFileInfo,
																	  GetTransferInfo, GetFileChecksum, CreateBinaryFile, WriteToBinaryFile, AppendToBinaryFile, 
																	  ReadFromBinaryFile, BrowseDirectory, ListDirectories, ListFiles, RenameFile, MoveFile, DeleteFile,
																	  GetDirectoryStructure);
	/** 
	 * List of the services for handling tunnels.
	 */
	public static final List<String> TunnelServices = Arrays.asList(StartTunnel, CompleteTunnel);
	/** 
	 * List of Content Loader services.
	 */
	public static final List<String> ContentLoaderServices = Arrays.asList(GetCookies, Delete, GetText, GetXML, GetJSON, LoadText, LoadXML, LoadJSON, 
																		   LoadImage, LoadBinary, PostText, PostXML, PostJSON, PostImage, PostBinary, 
																		   PutText, PutXML, PutJSON, PutBinary);

	// This class should not be instantiated, only accessed
	private CommonServiceNames() {
	}
}
