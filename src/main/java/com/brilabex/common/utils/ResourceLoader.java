package com.brilabex.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Utility class for Resource loading
 */
public final class ResourceLoader {
	/**
	 * Holds only static loaders, so it is never instantiated.
	 */
	private ResourceLoader() {
	}

	
	/**
	 * Load a resource into an input stream
	 * 
	 * @param source
	 *            Source class
	 * @param path
	 *            Resource path, relative to source class
	 * @return InputStream
	 * @throws Exception
	 */
	public static InputStream loadResourceAsStream(Object source, String path) throws Exception {
		InputStream is = null;
		// Resolution uses the runtime class of source, so a subclass instance resolves relative
		// paths against its own package. A missing resource gives null rather than an exception.
		try {
			is = source.getClass().getResourceAsStream(path);
		} catch (Exception e) {
			throw new Exception("Unable to load resource [" + path + "]");
		}
		return is;
	}

	
	/**
	 * Load a resource into a String
	 * 
	 * @param source
	 *            Source class
	 * @param path
	 *            Resource path, relative to source class
	 * @return String
	 * @throws Exception
	 */
	public static String loadResourceAsString(Object source, String path) throws Exception {
		// Any failure, from a missing resource through reading, surfaces as the same message
		// naming the path.
		try {
			InputStream is = source.getClass().getResourceAsStream(path);
			String input = StreamUtilities.readStreamToString(is);
			return input;
		} catch (Exception e) {
			throw new Exception("Unable to load resource [" + path + "]");
		}
	}

	
	/**
	 * Load a resource into a JSON Object
	 * 
	 * @param source
	 *            Source class
	 * @param path
	 *            Resource path, relative to source class
	 * @return JSONObject
	 * @throws Exception
	 */
	public static JSONObject loadResourceAsJSON(Object source, String path) throws Exception {
		try {
			// The whole resource is read as text in the platform default charset before JSON
			// parsing.
			InputStream is = source.getClass().getResourceAsStream(path);
			String input = StreamUtilities.readStreamToString(is);
			return JSONUtilities.readJSON(input);
		} catch (Exception e) {
			throw new Exception("Unable to load resource [" + path + "]");
		}
	}

	
	/**
	 * Load a resource into a Jackson JsonNode
	 * 
	 * @param source
	 *            Source class
	 * @param path
	 *            Resource path, relative to source class
	 * @return JsonNode
	 * @throws Exception
	 */
	public static JsonNode loadResourceAsJsonNode(Object source, String path) throws Exception {
		try {
			InputStream is = source.getClass().getResourceAsStream(path);
			// Jackson reads the stream directly, so no intermediate string is built here.
			return JSONUtilities.getObjectMapper().readTree(is);
		} catch (Exception e) {
			throw new Exception("Unable to load resource [" + path + "]");
		}
	}
	
	
	/**
	 * Loads a resource into an XML Document
	 * 
	 * @param source
	 *            Source class
	 * @param path
	 *            Resource path, relative to source class
	 * @return Document
	 * @throws Exception
	 */
	public static Document loadResourceAsXML(Object source, String path) throws Exception {
		// A parse failure reaches the caller as thrown by XMLUtilities, not wrapped in the path
		// message.
		return XMLUtilities.getDocument(loadResourceAsStream(source, path));
	}
}
