/*
 * Serves file operations on named root directories, so remote callers can browse, read, write,
 * append, move, delete and checksum files by paths whose first segment is a root's name. Each
 * service converts the incoming path to the platform separator and checks it with validatePath. It
 * then maps it to a real filesystem path through getVirtualPath and the shared _virtualDirs map,
 * and returns results as InfoTable rows whose paths are in forward-slash form. Listing goes
 * through browse and the recursive getDirectories. File creation and append open streams through
 * openFileForWrite, which deletes or keeps an existing file according to FileMode. Block size,
 * maximum file size and staging path are only held and reported by GetTransferInfo.
 */
package com.brilabex.communications.client.things.filetransfer;

import static com.brilabex.common.RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE;
import static com.brilabex.common.RESTAPIConstants.StatusCode.STATUS_NOT_FOUND;
import static com.brilabex.common.RESTAPIConstants.StatusCode.STATUS_NOT_IMPLEMENTED;
import static com.brilabex.common.RESTAPIConstants.StatusCode.STATUS_NO_CONTENT;
import static com.brilabex.common.utils.StringUtilities.isNonEmpty;
import static com.brilabex.common.utils.StringUtilities.isNullOrEmpty;

import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.communications.common.ObjectToString;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BlobPrimitive;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferVirtualThing extends VirtualThing
{
	/**
	 * Separator characters used by the conversion helpers; the Windows one is a single backslash.
	 */
	private final static char UNIX_SEPARATOR = '/';
    private final static char WINDOWS_SEPARATOR = '\\';
    private final static Logger LOG = LoggerFactory.getLogger(FileTransferVirtualThing.class);

	/**
	 * One shared stateless filter, passed to listFiles so getDirectories sees only subdirectories.
	 */
	private static final FileFilter DIR_FILTER = new DirectoryFilter();

	
	/**
	 * Backslash on Windows and forward slash elsewhere; the string form is compared against paths
	 * to detect the root in getDirectories and browse.
	 */
	private static final char SYSTEM_SEPARATOR = File.separatorChar;
	private static final String SYSTEM_SEPARATOR_STRING = String.valueOf(File.separatorChar);

	/**
	 * Returns {@code true} if the system separator is a windows separator.
	 */
	static boolean isSystemWindows() {
		return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
	}

	/**
	 * Converts all separators to the Unix separator of forward slash.
	 * @param path the path to be changed, null ignored
	 * @return the updated path
	 */
	public static String separatorsToUnix(final String path) {
		// Returns the same string when there is nothing to replace, so "a/b" comes back unchanged
		// while "a\\b" becomes "a/b".
		if (path == null || path.indexOf(WINDOWS_SEPARATOR) == -1) {
			return path;
		}
		return path.replace(WINDOWS_SEPARATOR, UNIX_SEPARATOR);
	}

	/**
	 * Converts all separators to the Windows separator of backslash.
	 * @param path the path to be changed, null ignored
	 * @return the updated path
	 */
	public static String separatorsToWindows(final String path) {
		if (path == null || path.indexOf(UNIX_SEPARATOR) == -1) {
			return path;
		}
		return path.replace(UNIX_SEPARATOR, WINDOWS_SEPARATOR);
	}

	/**
	 * Converts all separators to the system separator.
	 * @param path the path to be changed, null ignored
	 * @return the updated path
	 */
	public static String separatorsToSystem(final String path) {
		if (path == null) {
			return null;
		}
		// Services call this before getVirtualPath so Paths.get splits on the platform separator;
		// on Unix "docs\\a" becomes "docs/a", and on Windows "docs/a" becomes "docs\\a".
		return isSystemWindows() ? separatorsToWindows(path) : separatorsToUnix(path);
	}
	
	/**
	 * Starts with no roots; they must be added through addVirtualDirectory before any path can
	 * resolve.
	 */
	public FileTransferVirtualThing(String name, String description, ConnectedThingClient client)
	{
		super(name, description, client);

		// The map is created before the log line because toString, called by the string
		// concatenation, iterates it.
		_virtualDirs = new HashMap<String, Path>();

		LOG.info("Creating new " + this);

		super.initializeFromAnnotations();

		// Left empty, so GetTransferInfo omits the stagingDir column; nothing in this class
		// assigns it again.
		_stagingPath = "";

		_blockSize = Defaults.BlockSize;
		_maxFileSize = Defaults.MaxFileSize;
	}
	public FileTransferVirtualThing(String name, String description, String identifier, ConnectedThingClient client)
	{
		// Same setup as the first constructor, with the identifier passed through to the base
		// class.
		super(name, description, identifier, client);

		_virtualDirs = new HashMap<String, Path>();

		LOG.info("Creating new " + this);

		super.initializeFromAnnotations();

		_stagingPath = "";

		_blockSize = Defaults.BlockSize;
		_maxFileSize = Defaults.MaxFileSize;
	}

	/**
	 * The map is from root name to a filesystem path string.
	 */
	public FileTransferVirtualThing(String name, String description, ConnectedThingClient client, Map<String, String> virtualDirs)
	{
		super(name, description, client);

		if(virtualDirs == null)
		{
			throw new IllegalArgumentException("virtualDirectories must be supplied");
		}

		_virtualDirs = new HashMap<String, Path>();

		for( Entry<String, String> dirEntry : virtualDirs.entrySet() )
		{
			try
			{
				// Each entry is checked for existence only, so a regular file passes too; a
				// failing entry is logged and skipped instead of aborting construction.
				checkFileExists(new File(dirEntry.getValue()));
				_virtualDirs.put(dirEntry.getKey(), Paths.get(dirEntry.getValue()));
			}
			catch ( Exception x )
			{
				LOG.warn("Invalid Path for virtual directory [" + dirEntry.getKey() + "]", x);
			}
		}

		// Construction fails only when every supplied entry was rejected, e.g. an empty map or all
		// paths missing.
		if(_virtualDirs.size() <= 0)
		{
			throw new IllegalArgumentException("virtualDirectories contain no valid paths");
		}

		LOG.info("Creating new " + this);

		super.initializeFromAnnotations();

		_stagingPath = "";

		_blockSize = Defaults.BlockSize;
		_maxFileSize = Defaults.MaxFileSize;
	}

	/**
	 * BlockSize is 65536 bytes; MaxFileSize is 1,024,000,000 bytes, slightly under 2^30, and both
	 * fit in an int.
	 */
	public static class Defaults
	{
		public static final int BlockSize = 64 * 1024;
		public static final int MaxFileSize = 1024000000;
	}

	public int getBlockSize()
	{
		return _blockSize;
	}
	public int getMaxFileSize()
	{
		return _maxFileSize;
	}
	/**
	 * Neither setter validates its argument; the values are only reported through GetTransferInfo,
	 * and the read and write services here do not consult them.
	 */
	public void setBlockSize(int size)
	{
		_blockSize = size;
	}
	public void setMaxFileSize(int size)
	{
		_maxFileSize = size;
	}

	/**
	 * A name already present is replaced, because HashMap.put overwrites the earlier entry.
	 */
	private void addVirtualDirectory(String name, Path virtualDir) throws Exception
	{
		checkFileExists(virtualDir.toFile());
		_virtualDirs.put(name, virtualDir);
	}

	public void addVirtualDirectory(String name, String virtualDir) throws Exception
	{
		addVirtualDirectory(name, Paths.get(virtualDir));
	}

	/**
	 * Resolves a separator-converted path to a real one: with "docs" mapped to /srv/docs,
	 * "/docs/a/b.txt" yields /srv/docs/a/b.txt. A bare root such as "/" has no name elements and
	 * yields the empty string.
	 */
	private String getVirtualPath(String path) throws Exception
	{
		String absolutePath = "";

		final Path tmpPath = Paths.get(path);
		final int pathSegments = tmpPath.getNameCount();
		
		if(pathSegments > 0)
		{
			// The first name element selects the root; a leading separator is a root component,
			// not a name, so "/docs" and "docs" both select "docs".
			final String virtualDir = tmpPath.getName(0).toString();
			Path rootPath = _virtualDirs.get(virtualDir);

			if(rootPath == null)
			{
				throw new Exception("Virtual directory '" + virtualDir + "' not found");
			}
			if(pathSegments > 1)
			{
				// subpath drops the root component, so the remainder resolves under the mapped
				// directory rather than as an absolute path.
				final Path childPath = tmpPath.subpath(1, pathSegments);
				rootPath = rootPath.resolve(childPath);
			}

			absolutePath = rootPath.toString();
		}
		return absolutePath;
	}

	public String getStagingPath()
	{
		return _stagingPath;
	}

	/**
	 * openFileForWrite treats APPEND as appending and every other mode as replacing the file.
	 */
	public static enum FileMode
	{
		/** READ */ 	READ,
		/** WRITE */	WRITE,
		/** APPEND */	APPEND
	}

	//----------------------------------------------------------------------------------------------
	//
	// Brilabex services and events.
	//
	//----------------------------------------------------------------------------------------------

	@BrilabexServiceDefinition(
			description = "Get a list of files and/or directories on the Edge Thing",
			name ="BrowseDirectory"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable BrowseDirectory(@BrilabexServiceParameter( baseType = "STRING", name = "path", description = "" ) String path) throws Exception
	{
		// Lists both files and directories with no name filter; on the root it lists the mapped
		// roots.
		return browse(separatorsToSystem(path), null, false);
	}

	@BrilabexServiceDefinition(
			description = "List files in a directory",
			name ="ListFiles"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable ListFiles(
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path,
			@BrilabexServiceParameter(baseType = "STRING", name = "nameMask", description = "") String nameMask)
			throws Exception
	{
		// nameMask is a Java regular expression matched against the whole file name with
		// String.matches, e.g. ".*\\.txt"; on the root the result is empty because roots are
		// directories.
		return browse(separatorsToSystem(path), nameMask, true);
	}
	
	@BrilabexServiceDefinition(
			description = "List directories in a directory",
			name ="ListDirectories"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable ListDirectories(@BrilabexServiceParameter( baseType = "STRING", name = "path", description = "" ) String path) throws Exception 
	{
		InfoTable result = new InfoTable();
		
		result.addField(new FieldDefinition("name", BaseTypes.STRING));
		result.addField(new FieldDefinition("path", BaseTypes.STRING));
		result.addField(new FieldDefinition("parentPath", BaseTypes.STRING));
		
		// Depth 1 lists only the immediate subdirectories of the given path.
		getDirectories(result, separatorsToSystem(path), 1);
		
		return result;
	}
	
	/**
	 * Adds name, path and parentPath rows for subdirectories of path. Depth 1 means this level
	 * only, n greater than 1 means n levels, and a negative depth never reaches 1.
	 */
	private void getDirectories(InfoTable it, String path, int depth) throws Exception
	{
		validatePath(path);
		
		Path relPathObj = FileSystems.getDefault().getPath(path);
		
		// A path equal to the separator is the root, whose children are the root names rather than
		// real directories.
		if (relPathObj.toString().equals(SYSTEM_SEPARATOR_STRING))		
		{
			for( Entry<String, Path> dirEntry : _virtualDirs.entrySet() )
			{
				ValueCollection values = new ValueCollection();
				
				values.put("name", new StringPrimitive(dirEntry.getKey()));
				values.put("path", pathStringPrimitive("/" + dirEntry.getKey()));
				values.put("parentPath", pathStringPrimitive("/"));
			
				it.addRow(values);
				
				// Resolving a name against "/" gives "/docs", which getVirtualPath maps back to
				// the real directory on the recursive call.
				Path relPath = relPathObj.resolve(dirEntry.getKey());
				String dirPath = relPath.toString();
				
				// a negative depth means unlimited recursion
				if (depth < 0 || depth > 1)
				{			
					// Decrementing before and restoring after the call keeps the same depth for
					// the next sibling. From 2 the child call gets 1 and stops, while -1 becomes
					// -2, -3 and so on and never stops.
					--depth;
					getDirectories(it, dirPath, depth);
					++depth;
				}
			}
		}
		else 
		{
			// An unknown first segment makes getVirtualPath throw, so the whole listing fails
			// rather than returning partial rows.
			String absPath = getVirtualPath(path);		
			Path absPathObj = FileSystems.getDefault().getPath(absPath);
			File root = absPathObj.toFile();			
			
			// listFiles returns null when the path is not a readable directory, which produces no
			// rows here.
			File[] dirs = root.listFiles(DIR_FILTER);
			
			if (dirs != null)
			{
				for (File dir : dirs)
				{				
					Path relPath = relPathObj.resolve(dir.getName());
					String dirPath = relPath.toString();
					ValueCollection values = new ValueCollection();
				
					values.put("name", new StringPrimitive(dir.getName()));
					values.put("path", pathStringPrimitive(dirPath));
					// Parent and child paths are reported in forward-slash form whatever the
					// platform.
					values.put("parentPath", pathStringPrimitive(relPathObj.toString()));
			
					it.addRow(values);										
				
					if (depth < 0 || depth > 1)
					{
						--depth;
						getDirectories(it, dirPath, depth);
						++depth;
					}
				}
			}
		}
	}
	
	@BrilabexServiceDefinition(
			description = "Get directory structure",
			name ="GetDirectoryStructure"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable GetDirectoryStructure() throws Exception 
	{
		// Adds a "/" row with an empty parent first, then every directory under every root through
		// unlimited recursion.
		InfoTable result = new InfoTable();
		
		result.addField(new FieldDefinition("name", BaseTypes.STRING));
		result.addField(new FieldDefinition("path", BaseTypes.STRING));
		result.addField(new FieldDefinition("parentPath", BaseTypes.STRING));
		
		ValueCollection values = new ValueCollection();
		
		values.put("name", new StringPrimitive("/"));
		values.put("path", new StringPrimitive("/"));
		values.put("parentPath", new StringPrimitive(""));
	
		result.addRow(values);											
		
		getDirectories(result, SYSTEM_SEPARATOR_STRING, -1);
		
		return result;
	}

	@BrilabexServiceDefinition(
			description = "Start a file transfer",
			name ="StartFileTransfer"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void StartFileTransfer
	(
			@BrilabexServiceParameter(baseType = "STRING", name = "tid", description = "") String tid,
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path,
			@BrilabexServiceParameter(baseType = "STRING", name = "mode", description = "") String mode
	)
	{
		// Only logs the request; no state is recorded for the transfer id.
		LOG.info("Starting file transfer. tid: {}, path: {}, mode: {}", tid, path, mode);
	}

	@BrilabexServiceDefinition(
			description = "Complete a file transfer",
			name ="CompleteFileTransfer"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void CompleteFileTransfer(@BrilabexServiceParameter(baseType = "INFOTABLE", name = "job", description = "") InfoTable job)
	{
		// Only the first row of the job table is read; missing tid or message keys fall back to
		// "".
		ValueCollection row = job.getFirstRow();
		String tid = getStringParam(row, "tid", "");
		String msg = getStringParam(row, "message", "");
		LOG.info("Completed file transfer. tid: {}, message: {}", tid,msg);
	}
	
	@BrilabexServiceDefinition(
			description = "Cancel a file transfer",
			name ="CancelFileTransfer"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void CancelFileTransfer(@BrilabexServiceParameter(baseType = "INFOTABLE", name = "job", description = "") InfoTable job)
	{
		ValueCollection row = job.getFirstRow();
		String tid = getStringParam(row, "tid", "");
		String msg = getStringParam(row, "message", "");
		LOG.warn("File transfer has been canceled. tid: {}, reason: {}", tid,msg);
	}
	
	@BrilabexServiceDefinition(
			description = "Get general transfer info",
			name ="GetTransferInfo"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable GetTransferInfo()
	{
		// Builds one row: blockSize as an integer, maxFileSize as a number, and stagingDir only
		// when a staging path is set.
		ValueCollection result = new ValueCollection();
		result.put("blockSize", new IntegerPrimitive(getBlockSize()));
		result.put("maxFileSize", new NumberPrimitive(getMaxFileSize()));
		if( isNonEmpty(getStagingPath()) )
		{
			result.put("stagingDir", new StringPrimitive(getStagingPath()));
		}
		
		return result.toInfoTable();
	}

	@BrilabexServiceDefinition(
			description = "Get info on a file",
			name ="GetFileInfo"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable GetFileInfo(@BrilabexServiceParameter( baseType = "STRING", name = "path", description = "" ) String path) throws Exception 
	{
		// The raw path is validated before separator conversion, so ".." is rejected in either
		// separator style.
		validatePath(path);

		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		File file = new File(fullPath);
		// Existence is the only check, so a directory is accepted as well.
		checkFileExists(file);

		ValueCollection result = new ValueCollection();
		result.put("name", new StringPrimitive(file.getName()));
		result.put("size", new NumberPrimitive(file.length()));
		result.put("lastModifiedDate", new DatetimePrimitive(file.lastModified()));
		// The reported path is the requested one in forward-slash form, not the resolved
		// filesystem path.
		result.put("path", pathStringPrimitive(s));

		return result.toInfoTable();
	}

	@BrilabexServiceDefinition(
			description = "Get a file checksum",
			name ="GetFileChecksum"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable GetFileChecksum(@BrilabexServiceParameter( baseType = "STRING", name = "path", description = "" ) String path) throws Exception
	{
		validatePath(path);

		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		File file = new File(fullPath);
		checkFileExists(file);

		// Yields the MD5 digest as 32 lowercase hex characters.
		String checksum = hexMD5(file);		
				
		ValueCollection result = new ValueCollection();
		result.put("result", new StringPrimitive(checksum));
		return result.toInfoTable();
	}

	@BrilabexServiceDefinition(
			description = "Create a file from binary data",
			name ="CreateBinaryFile"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void CreateBinaryFile(
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path,
			@BrilabexServiceParameter(baseType = "BLOB", name = "data", description = "") byte[] data,
			@BrilabexServiceParameter(baseType = "BOOLEAN", name = "overwrite", description = "") Boolean overwrite)
			throws Exception
	{
		validatePath(path);
		
		// A null overwrite throws NullPointerException when unboxed. The existence test runs
		// before the data check, so an existing file without overwrite is refused even when data
		// is null.
		String s = separatorsToSystem(path);
		// Without overwrite, an existing file is refused.
		if (!overwrite && new File(getVirtualPath(s)).exists())
			throw new InvalidRequestException("File Already Exists", STATUS_NOT_ACCEPTABLE);

		if(data == null)
		{
			throw new InvalidRequestException("No data provided", STATUS_NO_CONTENT);
		}
		
		FileOutputStream fos = null;
		try
		{
			// WRITE mode creates missing parent directories and deletes any existing file before
			// opening.
			fos = openFileForWrite(s, FileMode.WRITE);
			fos.write(data);
		}
		catch ( Exception e )
		{
			throw new Exception("Unable to Create File [" + s + "]");
		}
		finally 
		{
			if(fos != null)
			{
				try 
				{
					fos.close();
				}
				catch ( Exception x )
				{
					//do nothing
				}
			}
		}
	}
	
	@BrilabexServiceDefinition(
			description = "Read binary data from a file",
			name ="ReadFromBinaryFile"
	)
	@BrilabexServiceResult(
			baseType = "INFOTABLE",
			name = "result",
			description = ""
	)
	public InfoTable ReadFromBinaryFile
	(
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path, 
			@BrilabexServiceParameter(baseType = "NUMBER", name = "offset", description = "") Double offset, 
			@BrilabexServiceParameter(baseType = "INTEGER", name = "count", description = "") Integer count
	) throws Exception
	{
		// Null count or offset throws NullPointerException on unboxing; both checks run before the
		// path is validated.
		if (count < 0)
			throw new InvalidRequestException("Invalid count specified", STATUS_NOT_ACCEPTABLE);
		if (offset < 0)
			throw new InvalidRequestException("Invalid offset specified", STATUS_NOT_ACCEPTABLE);
		
		// The fractional part is dropped, so an offset of 10.9 reads from byte 10.
		long fileOffset = offset.longValue();
		
		validatePath(path);

		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		File file = new File(fullPath);
		checkFileExists(file);
		
		RandomAccessFile fis = null;
		
		InfoTable it = new InfoTable();
		it.getDataShape().addFieldDefinition(new FieldDefinition("count", BaseTypes.INTEGER));
		it.getDataShape().addFieldDefinition(new FieldDefinition("eof", BaseTypes.BOOLEAN));
		it.getDataShape().addFieldDefinition(new FieldDefinition("data", BaseTypes.BLOB));
		
		try 
		{
	    	fis = new RandomAccessFile (file, "r");
	    	
	    	fis.seek(fileOffset);

	    	// The buffer is clamped to the bytes left. With a 100-byte file, offset 90 and count
	    	// 64 it is 10 bytes; with offset 120 it is empty and the read returns 0.
	    	long remaining = Math.max(0L, file.length() - fileOffset);
	    	byte [] bytes = new byte[(int) Math.min((long) count, remaining)]; 
	    	int readBytes = fis.read(bytes,0, bytes.length);
	    	
	    	// Trims the buffer to the bytes read; in the 10-of-64 example the copy has the same
	    	// length of 10.
	    	if (readBytes != count)
	    		bytes = Arrays.copyOf(bytes, readBytes);
	    	
	    	// eof compares the requested span with the length: 90 + 64 >= 100 is true, and offset
	    	// 0 with count 100 on a 100-byte file is also true.
	    	boolean eof = (offset + count >= file.length());
					    	 
	    	ValueCollection values = new ValueCollection();
	    	
	    	// count is the number of bytes actually read, which can be less than requested.
	    	values.put("count", new IntegerPrimitive(readBytes));
	    	values.put("eof", new BooleanPrimitive(eof));
	    	values.put("data", new BlobPrimitive(bytes));
	    	
			it.addRow(values);
		}
		catch (Exception e)
		{
			throw new Exception("Unable to Read From File [" + s + "]", e);
		}
		finally 
		{
			if(fis != null)
			{
				try 
				{
					fis.close();
				}
				catch ( Exception x )
				{
					//do nothing
				}
			}
		}
		
		return it;
	}
	
	@BrilabexServiceDefinition(
			description = "Write binary data to a file",
			name ="WriteToBinaryFile"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public synchronized void WriteToBinaryFile
	(
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path,
			@BrilabexServiceParameter(baseType = "NUMBER", name = "offset", description = "") Double offset,
			@BrilabexServiceParameter(baseType = "BLOB", name = "data", description = "") byte[] data
	) throws Exception
	{
		validatePath(path);
		
		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		// Unlike CreateBinaryFile, the file must already exist; this call never creates it.
		checkFileExists(new File(fullPath));
		
		if(data == null)
		{
			throw new InvalidRequestException("No data provided", STATUS_NO_CONTENT);
		}
		if (offset < 0)
			throw new InvalidRequestException("Invalid offset specified", STATUS_NOT_ACCEPTABLE);
		long fileOffset = offset.longValue();
		
		RandomAccessFile fos = null;
		try
		{
			File file = new File(fullPath);
			// "rws" mode writes content and metadata to the device synchronously on each update.
			fos = new RandomAccessFile(file, "rws");
			// Bytes are overwritten in place without truncation. Writing 5 bytes at offset 0 of a
			// 100-byte file keeps its length at 100, and seeking past the end lets the write
			// extend the file.
			fos.seek(fileOffset);			
			fos.write(data);
		}
		catch ( Exception e )
		{
			throw new Exception("Unable to Write To Binary File [" + s + "]");
		}
		finally 
		{
			if(fos != null)
			{
				try 
				{
					fos.close();
				}
				catch ( Exception x )
				{
					//do nothing
				}
			}
		}
	}
	
	@BrilabexServiceDefinition(
			description = "Append binary data to a file",
			name ="AppendToBinaryFile"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void AppendToBinaryFile
	(
			@BrilabexServiceParameter(baseType = "STRING", name = "path", description = "") String path,
			@BrilabexServiceParameter(baseType = "BLOB", name = "data", description = "") byte[] data
	) throws Exception
	{
		validatePath(path);
		
		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		// The file must exist beforehand, because APPEND mode keeps its current content.
		checkFileExists(new File(fullPath));
		
		if(data == null)
		{
			throw new InvalidRequestException("No data provided", STATUS_NO_CONTENT);
		}
		
		FileOutputStream fos = null;
		try
		{
			// The stream is opened in append mode, so data always lands after the current end.
			fos = openFileForWrite(s, FileMode.APPEND);
			fos.write(data);
		}
		catch ( Exception ex )
		{
			throw new Exception("Unable to Append To File [" + s + "]", ex);
		}
		finally 
		{
			if(fos != null)
			{
				try 
				{
					fos.close();
				}
				catch ( Exception x )
				{
					//do nothing
				}
			}
		}
	}
	
	@BrilabexServiceDefinition(
			description = "Move a file",
			name ="MoveFile"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void MoveFile
	(
			@BrilabexServiceParameter( baseType = "STRING", name = "sourcePath", description = "" ) String sourcePath, 
			@BrilabexServiceParameter( baseType = "STRING", name = "targetPath", description = "" ) String targetPath,
			@BrilabexServiceParameter( baseType = "BOOLEAN", name = "overwrite", description = "" ) Boolean overwrite
	) throws Exception
	{
		validatePath(sourcePath);
		validatePath(targetPath);

		String s1 = separatorsToSystem(sourcePath);
		String s2 = separatorsToSystem(targetPath);

		Path source = Paths.get(getVirtualPath(s1));
		Path target = Paths.get(getVirtualPath(s2));
		// Missing parent directories of the target are created before the move.
		Files.createDirectories(target.getParent());
		
		// Without REPLACE_EXISTING, Files.move throws FileAlreadyExistsException when the target
		// exists; a missing source surfaces as NoSuchFileException from the move.
		if (overwrite)
			Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
		else 
			Files.move(source, target);
	}
	
	@BrilabexServiceDefinition(
			description = "Delete a file",
			name ="DeleteFile"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void DeleteFile(@BrilabexServiceParameter( baseType = "STRING", name = "path", description = "" ) String path) throws Exception
	{
		validatePath(path);

		String s = separatorsToSystem(path);
		String fullPath = getVirtualPath(s);
		File file = new File(fullPath);
		checkFileExists(file);
	
		// Directories pass the existence check but are refused here.
		if(!file.isFile())
		{
			throw new Exception("A valid file was not specified");
		}
		
		// File.delete reports failure by returning false rather than throwing.
		boolean deleted = file.delete();
		if( !deleted )
		{
			throw new Exception("Could not delete file " + s);
		}
	}
	
	@BrilabexServiceDefinition(
			description = "validate the file transfer based on the validation signature",
			name ="ValidateFileTransfer"
	)
	@BrilabexServiceResult(
			baseType = "NOTHING",
			name = "result",
			description = ""
	)
	public void ValidateFileTransfer(
			@BrilabexServiceParameter( baseType = "STRING", name = "sid", description = "" ) String sid,
			@BrilabexServiceParameter( baseType = "STRING", name = "toUri", description = "" ) String toUri,
			@BrilabexServiceParameter( baseType = "STRING", name = "fromUri", description = "" ) String fromUri,
			@BrilabexServiceParameter( baseType = "STRING", name = "md5", description = "" ) String md5
	) throws Exception
	{
		// Always refuses with not-implemented; the parameters are ignored.
		throw new InvalidRequestException("Deprecated", STATUS_NOT_IMPLEMENTED);
	}
	
	//----------------------------------------------------------------------------------------------
	//
	// Helper methods.
	//
	//----------------------------------------------------------------------------------------------
	
	public String getStringParam(ValueCollection params, String name, String defaultValue)
	{
		// A key present with a null value returns null, not the default; a non-String value throws
		// ClassCastException.
		String result = defaultValue;
		if(params.containsKey(name))
		{
			result = (String)params.getValue(name);
		}
		return result;
	}
		
	protected int getIntegerParam(ValueCollection params, String name, int defaultValue)
	{
		int result = defaultValue;
		if(params.containsKey(name))
		{
			Object o = params.getValue(name);
			// Values that are not numbers keep the default, and fractional numbers are truncated,
			// e.g. 3.9 becomes 3.
			if (o instanceof Number)
				result = ((Number)o).intValue();
		}
		return result;
	}
	
	protected double getDoubleParam(ValueCollection params, String name, double defaultValue)
	{
		double result = defaultValue;
		if(params.containsKey(name))
		{
			// Casting the value to double unboxes it from Double, so an Integer value throws
			// ClassCastException.
			result = (double)params.getValue(name);
		}
		return result;
	}
	
	protected byte[] getBlobParam(ValueCollection params, String name, byte[] defaultValue)
	{
		byte[] result = defaultValue;
		if(params.containsKey(name))
		{
			result = (byte[]) params.getValue(name);
			result = (byte[]) result;
		}
		return result;
	}
	
	protected boolean getBooleanParam(ValueCollection params, String name, boolean defaultValue)
	{
		boolean result = defaultValue;
		if(params.containsKey(name))
		{
			// The value must be a Boolean; a null value throws NullPointerException on unboxing.
			result = (boolean)params.getValue(name);
		}
		return result;
	}
	
	protected InfoTable getInfoTableParam(ValueCollection params, String name, InfoTable defaultValue)
	{
		InfoTable result = defaultValue;
		if(params.containsKey(name))
		{
			result = (InfoTable)params.getValue(name);
		}
		return result;
	}
	
	/**
	 * Rejects any occurrence of "..", including inside a name such as "a..b", but accepts a
	 * leading separator, which getVirtualPath ignores.
	 */
	protected void validatePath(String path) throws InvalidRequestException 
	{
		if(isNullOrEmpty(path))
		{
			throw new InvalidRequestException("No Path Was Specified", STATUS_NOT_ACCEPTABLE);
		}
		if( path.indexOf("..") >= 0 )
		{
			throw new InvalidRequestException("No Relative Paths Are permitted", STATUS_NOT_ACCEPTABLE);
		}
	}
	
	/**
	 * Checks run in this order: null, existence, directory, readable; only a missing directory
	 * gives FileNotFoundException.
	 */
	protected void validateDirectory(File dir) throws FileNotFoundException 
	{
		if ( dir == null ) 
		{
			throw new IllegalArgumentException("Directory should not be null.");
		}
		if ( !dir.exists() ) 
		{
			throw new FileNotFoundException("Directory does not exist: " + dir);
		}
		if ( !dir.isDirectory() ) 
		{
			throw new IllegalArgumentException("Is not a directory: " + dir);
		}
		if ( !dir.canRead() ) 
		{
			throw new IllegalArgumentException("Directory cannot be read: " + dir);
		}
	}
	
	/**
	 * Tests existence only, for files and directories alike, and returns its argument unchanged.
	 */
	protected File checkFileExists(File file) throws Exception
	{
		if(!file.exists())
		{
			throw new InvalidRequestException("File Does Not Exist", STATUS_NOT_FOUND);
		}
		return file;
	}
	
	/**
	 * Repeats the path checks with plain exceptions. Synchronized, so opens from different threads
	 * on this instance do not interleave directory creation and deletion.
	 */
	private synchronized FileOutputStream openFileForWrite(String path, FileMode mode) throws Exception 
	{
		if( isNullOrEmpty(path) )
		{
			throw new Exception("No path specified opening file for write");
		}
		if( path.indexOf("..") >= 0 )
		{
			throw new Exception("path cannot contain relative path");
		}

		boolean append = (mode == FileMode.APPEND);

		File file = new File(getVirtualPath(path));

		File directory = file.getParentFile();

		// When the parent was just created the file cannot exist yet, so the delete branch is only
		// needed when the parent already exists.
		if(!directory.exists()) 
		{
			boolean created = directory.mkdirs();
			if(!created) 
			{
				throw new Exception("failed to make parent directory structure [path: " + directory.getAbsolutePath() + "]");
			}
		} 
		else if (!append && file.exists()) 
		{
			// For WRITE on an existing file the old file is removed first; for APPEND it is kept
			// and the stream opens at its end.
			boolean deleted = file.delete();
			if(!deleted) 
			{
				throw new Exception("failed to delete existing file before write [path: " + file.getAbsolutePath() + "]");
			}
		}

		FileOutputStream fileStream = new FileOutputStream(file, append);
		return fileStream;
	}
		
	private String hexMD5(File file) {
		InputStream fis = null;
		String result = "";
		try {
			fis = new FileInputStream(file);
			// The buffer size only affects how many reads are made, not the digest.
			byte[] buffer = new byte[8096];
			MessageDigest complete = MessageDigest.getInstance("MD5");
			int numRead;
			do {
				numRead = fis.read(buffer);
				// Zero-length reads add nothing, and the loop ends only on -1, the end of the
				// stream.
				if (numRead > 0) {
					complete.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
			byte[] b = complete.digest();
			for (int i = 0; i < b.length; i++) {
				// Adding 0x100 makes each byte three hex digits, and substring(1) keeps two. Byte
				// 0x0a gives 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511, "1ff", then
				// "ff".
				result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (Exception ex) {
			LOG.error("Could not calculate MD5 for file " + file.getAbsolutePath(), ex);
			// Failures are logged and rethrown unchecked, so callers get an exception rather than
			// an empty checksum.
			throw new IllegalStateException("Could not calculate MD5 for file " + file.getAbsolutePath(), ex);
		} finally {
			if ( fis != null )
			{
				try
				{
					fis.close();
				}
				catch( Exception x )
				{
					// do nothing
				}
			}
		}
		return result;
	}
	
	private InfoTable browse(String path, String nameMask, boolean filesOnly) throws Exception
	{
		InfoTable result = new InfoTable();
		result.addField(new FieldDefinition("fileType", BaseTypes.STRING));
		result.addField(new FieldDefinition("lastModifiedDate", BaseTypes.DATETIME));
		result.addField(new FieldDefinition("name", BaseTypes.STRING));
		result.addField(new FieldDefinition("path", BaseTypes.STRING));
		result.addField(new FieldDefinition("size", BaseTypes.NUMBER));
		
		// An empty path or a lone separator is the root. It lists each root as a directory row
		// with size 0, or nothing when filesOnly is set.
		if(path.length() < 1 || (path.length() == 1 && path.startsWith(SYSTEM_SEPARATOR_STRING)) )
		{
			if (!filesOnly) 
			{
				for( Entry<String, Path> virDirEntry : _virtualDirs.entrySet() )
				{
					ValueCollection row = new ValueCollection();
					File virFile = virDirEntry.getValue().toFile();
					
					row.put("fileType", new StringPrimitive("D"));
					// The date comes from the real directory the root maps to.
					row.put("lastModifiedDate", new DatetimePrimitive(virFile.lastModified()));
					row.put("name", new StringPrimitive(virDirEntry.getKey()));
					row.put("path", new StringPrimitive("/" + virDirEntry.getKey()));
					row.put("size", new NumberPrimitive(0));
					result.addRow(row);
				}
			}
		} 
		else
		{
			validatePath(path);

			String fullPath = getVirtualPath(path);

			File file = new File(fullPath);
			checkFileExists(file);

			File[] children = file.listFiles();
			if(children != null) 
			{
				for(File childFile : file.listFiles()) 
				{
					// A null or empty mask accepts every child; an invalid regular expression
					// throws PatternSyntaxException here.
					if( isNullOrEmpty(nameMask) || childFile.getName().matches(nameMask) ) 
					{
						ValueCollection row = new ValueCollection();
						boolean isDir = childFile.isDirectory();
						// The condition reduces to: all entries when filesOnly is false, only
						// non-directories when true.
						if ( !filesOnly || (filesOnly && !isDir) ) 
						{
							String fileType = "F";
							if(childFile.isDirectory()) 
							{
								fileType = "D";
							}

							row.put("fileType", new StringPrimitive(fileType));
							row.put("lastModifiedDate", new DatetimePrimitive(childFile.lastModified()));
							row.put("name", new StringPrimitive(childFile.getName()));
							// The path column holds the listed directory's path, not the child's;
							// clients join it with the name column.
							row.put("path", pathStringPrimitive(path));
							row.put("size", new NumberPrimitive(childFile.length()));

							result.addRow(row);
						}
					}
				}
			}
		}

		return result;
	}

	private String pathString(String path) {
		String filePath = path;
		filePath = separatorsToUnix(filePath);
		// An empty result becomes "/" so root-level rows never carry an empty path.
		if (filePath.length() < 1) filePath = "/";
		return filePath;
	}

	private StringPrimitive pathStringPrimitive(String path) {
		return new StringPrimitive(pathString(path));
	}

	/**
	 * Lists the name, each root as a name=path pair, and the staging path; the constructors log
	 * this string.
	 */
	@Override
	public String toString() {
		ObjectToString buf = new ObjectToString(this);
		buf.append("name", getName());
		for ( Entry<String, Path> dirEntry : _virtualDirs.entrySet() ) 
		{
			buf.append(dirEntry.getKey(), dirEntry.getValue().toString());
		}
		buf.append("stagingPath", getStagingPath());
		return buf.toString();
	}

	
	//----------------------------------------------------------------------------------------------
	//
	// Member Fields.
	//
	//----------------------------------------------------------------------------------------------
	
	private static class DirectoryFilter implements FileFilter 
	{
		public boolean accept(File file) 
		{
			return file.isDirectory();
		}
	}
	
	/**
	 * HashMap iteration order is unspecified, so roots appear in no fixed order in listings and in
	 * toString.
	 */
	private HashMap<String, Path> _virtualDirs;
	private String	_stagingPath;


	/**
	 * Block and maximum file size in bytes, as reported by GetTransferInfo.
	 */
	private int		_blockSize;
	private int		_maxFileSize;
}
