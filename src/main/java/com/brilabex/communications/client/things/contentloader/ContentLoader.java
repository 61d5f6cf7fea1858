/*
 * Publishes HTTP fetch, send and delete operations as annotated services of a virtual thing, plus
 * helpers that read typed values from a ValueCollection. Each service method takes a URL, optional
 * credentials and headers, an SSL flag, a timeout, NTLM settings and proxy settings. It passes
 * them in declared order to a matching static HttpUtilities method and returns that result
 * untouched. The annotations give each service its published name, category, parameter types,
 * declared defaults and result base type. The getXParam helpers return the supplied default when a
 * key is absent and otherwise cast the stored value.
 */
package com.brilabex.communications.client.things.contentloader;

import com.brilabex.common.utils.HttpUtilities;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.metadata.annotations.BrilabexServiceResult;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * A VirtualThing whose services are all thin wrappers. No service here validates, defaults or
 * transforms an argument, so null or missing values reach HttpUtilities exactly as the caller
 * supplied them. The services share one pattern: a public method carrying a
 * BrilabexServiceDefinition, one BrilabexServiceParameter per argument and, where a value is
 * returned, a BrilabexServiceResult. The class itself holds only two static constants, so calls
 * share no state kept in this class.
 */
public class ContentLoader extends VirtualThing
{
    /**
     * Fixed name handed to the superclass constructor, so every instance is created under this
     * same string. It is public and static so other code can refer to this thing by name without
     * holding an instance.
     */
    public static final String ThingName = "_ContentLoader_";
	/**
	 * One logger shared by all instances; in this class it is used only for the creation message
	 * in the constructor.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ContentLoader.class);

	public ContentLoader()
	{
		// Java requires super to come first, so the name and the fixed description are set before
		// the annotation-driven setup on the next line runs.
		super(ThingName, "Private virtual thing to handle content loader functions");
		// Runs once per instance, after the superclass constructor has finished. It comes before
		// the creation message, so if it throws, no "Creating new" line is logged and the object
		// is never handed out.
		this.initializeFromAnnotations();
		// String concatenation calls toString on this, so the logged text is whatever the
		// inherited or an overriding toString produces. The message is built even when info
		// logging is disabled, because the placeholder form of the logger call is not used.
		LOG.info("Creating new " + this);
	}

	/**
	 * Forwards its thirteen arguments in declared order to HttpUtilities.GetCookies and returns
	 * that String unchanged. Unlike most services here, it takes no withCookies flag. The
	 * defaultValue aspects (timeout 60, useNTLM false, proxyPort 8080, proxyScheme http) exist
	 * only in the annotations; the method body applies none of them, so a direct Java call with
	 * null passes null through. Any exception from the call propagates, as allowed by throws
	 * Exception.
	 */
	@BrilabexServiceDefinition(
			name = "GetCookies",
			description = "Issue a URL call and get the returned cookies back",
			category = "Cookies"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Cookies",
		baseType = "STRING"
	)
	public String GetCookies(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// Boolean, Double and Integer are boxed types handed over as objects, so a null value
		// causes no unboxing error at this point. What null means for each setting is decided
		// inside HttpUtilities.GetCookies.
		return HttpUtilities.GetCookies(url, 
				username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		
	}

	/**
	 * Issues the delete through HttpUtilities.Delete with all fourteen arguments in declared
	 * order, including withCookies. The method is void and carries no BrilabexServiceResult
	 * annotation, so the caller receives no response content. A normal return is the only sign of
	 * success, and any failure arrives as a propagated exception.
	 */
	@BrilabexServiceDefinition(
			name = "Delete",
			description = "Invoke an HTTP delete request on a URL",
			category = "Delete"
	)
	public void Delete(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// No return statement follows, so anything HttpUtilities.Delete yields is dropped here.
		HttpUtilities.Delete(url, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		
	}

	/**
	 * Published as GetText but delegates to HttpUtilities.LoadText, the same call the LoadText
	 * service makes, with the same fourteen arguments in the same order. The two services differ
	 * only in their published names and annotations and run one code path. A behaviour change made
	 * inside HttpUtilities.LoadText therefore reaches both services at once.
	 */
	@BrilabexServiceDefinition(
		name    = "GetText",
		description = "Get text content from a URL",
		category = "Text"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as text content",
		baseType = "STRING"
	)
	public String GetText(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// The String from LoadText is returned as is. withCookies is passed through, and any
		// effect it has on the returned text is decided inside HttpUtilities, not here.
		return HttpUtilities.LoadText(url, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * Published as GetXML but bound to HttpUtilities.LoadXML, exactly like the LoadXML service
	 * below. A behaviour change made in HttpUtilities reaches both services. A change made by
	 * editing only this call reaches GetXML alone.
	 */
	@BrilabexServiceDefinition(
		name    = "GetXML",
		description = "Get XML content from a URL",
		category = "XML"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as text content",
		baseType = "XML"
	)
	public Document GetXML(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// Returns the org.w3c.dom.Document built by HttpUtilities.LoadXML; this method does not
		// parse, copy or check it.
		return HttpUtilities.LoadXML(url, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}
	
	/**
	 * Twin of LoadJSON: both call HttpUtilities.LoadJSON with identical argument lists, so the
	 * published GetJSON and LoadJSON services share one implementation and the same failure modes.
	 * The result annotation declares base type JSON, which matches the JSONObject return type.
	 */
	@BrilabexServiceDefinition(
			name    = "GetJSON",
			description = "Get json content from a URL",
			category = "JSON"
		)
		@BrilabexServiceResult(
			name = "result",
			description = "Loaded content as text content",
			baseType = "JSON"
		)
		public JSONObject GetJSON(
				@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
				@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
				@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
				@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
				@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
				@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
				@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
				@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
				@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
				@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
				@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
				@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
				@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
				@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
		{
			// Returns the JSONObject from HttpUtilities.LoadJSON directly. An exception thrown
			// while loading or building the object there propagates to the service caller
			// unchanged.
			return HttpUtilities.LoadJSON(url, 
					username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		}

	/**
	 * Forwards to HttpUtilities.LoadXML, the same target as GetXML. The return type is
	 * org.w3c.dom.Document and the result base type is XML, so callers get a DOM tree rather than
	 * text.
	 */
	@BrilabexServiceDefinition(
		name    = "LoadXML",
		description = "Load XML Content from a URL",
		category = "XML"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as XML document",
		baseType = "XML"
	)
	public Document LoadXML(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// All fourteen arguments are passed by position, and several Strings sit in a row
		// (username, password, later workstation, domain, proxyHost). Reordering parameters in
		// this signature without reordering this call would still compile, but it would silently
		// swap values.
		return HttpUtilities.LoadXML(url, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}
	
	/**
	 * Same delegation as GetText: HttpUtilities.LoadText receives url, credentials, headers,
	 * ignoreSSLErrors, withCookies, timeout, NTLM settings and proxy settings in that order. The
	 * timeout is a Double described in seconds, with a declared default of 60, so a fractional
	 * value such as 2.5 reaches HttpUtilities unchanged.
	 */
	@BrilabexServiceDefinition(
		name    = "LoadText",
		description = "Load text content from a URL",
		category = "Text"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as text content",
		baseType = "STRING"
	)
	public String LoadText(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// Result is the String returned by HttpUtilities.LoadText, with no trimming, decoding or
		// null check here.
		return HttpUtilities.LoadText(url, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * Image service backed by HttpUtilities.LoadBinary, the same call the LoadBinary service
	 * makes. Only the declared result base type differs, IMAGE here and BLOB there, and both
	 * return the raw byte array. There is no withCookies parameter, so the call takes thirteen
	 * arguments.
	 */
	@BrilabexServiceDefinition(
		name    = "LoadImage",
		description = "Load image content from a URL",
		category = "Image"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as an image primitive",
		baseType = "IMAGE"
	)
	public byte[] LoadImage(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// The byte array from LoadBinary is returned as the image value; nothing in this method
		// checks that the bytes form an image.
		return HttpUtilities.LoadBinary(url, 
				username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * Returns raw bytes from HttpUtilities.LoadBinary, declared with result base type BLOB. The
	 * argument list matches LoadImage exactly, so a change to binary loading in HttpUtilities
	 * affects both services.
	 */
	@BrilabexServiceDefinition(
			name    = "LoadBinary",
			description = "Load binary content from a URL",
			category = "Binary"
	)
	@BrilabexServiceResult(
			name = "result",
			description = "Loaded content as an blob/binary primitive",
			baseType = "BLOB"
	)
	public byte[] LoadBinary(
			@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
			@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
			@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
			@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
			@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
			@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
			@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
			@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
			@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
			@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
			@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
			@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
			@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// Returns the array reference from HttpUtilities directly; this method makes no copy of
		// it.
		return HttpUtilities.LoadBinary(url,
				username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	
	/**
	 * Published LoadJSON service. It calls HttpUtilities.LoadJSON with the same fourteen arguments
	 * as GetJSON, including withCookies with a declared default of false, and returns the
	 * resulting JSONObject.
	 */
	@BrilabexServiceDefinition(
			name    = "LoadJSON",
			description = "Load JSON content from a URL",
			category = "JSON"
		)
		@BrilabexServiceResult(
			name = "result",
			description = "Loaded content as a JSON Object",
			baseType = "JSON"
		)		
		public JSONObject LoadJSON(
			@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
			@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
			@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
			@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
			@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
			@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
			@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
			@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
			@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
			@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
			@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
			@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
			@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
			@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
		{
			// The return type is JSONObject, so the content handed back must be a JSON object, and
			// turning the response into one is left to HttpUtilities.LoadJSON.
			return HttpUtilities.LoadJSON(url, 
					username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		}

	/**
	 * Sends string content with the caller's contentType through HttpUtilities.PostText and
	 * returns the response as a String. content and contentType come right after url, ahead of the
	 * credentials. They carry no declared defaults, unlike timeout, useNTLM, proxyPort and
	 * proxyScheme. The call forwards sixteen arguments.
	 */
	@BrilabexServiceDefinition(
		name    = "PostText",
		description = "Load text content from a URL via HTTP POST",
		category = "Text"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as string",
		baseType = "STRING"
	)
	public String PostText(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as string", baseType="STRING") String content,
		@BrilabexServiceParameter(name="contentType", description="Posted content type as string", baseType="STRING") String contentType,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// contentType and headers are passed as separate arguments. How they combine when headers
		// also names a content type is settled inside HttpUtilities.PostText, not here.
		return HttpUtilities.PostText(url, content, contentType, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * Posts a byte array with an explicit mimeType through HttpUtilities.PostImage and returns the
	 * response bytes, declared as an IMAGE result. Like the other byte-array services here, it has
	 * no withCookies parameter, so it forwards fifteen arguments.
	 */
	@BrilabexServiceDefinition(
		name    = "PostImage",
		description = "Load Image content from a URL via HTTP POST",
		category = "Image"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as an image primitive",
		baseType = "IMAGE"
	)
	public byte[] PostImage(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as image", baseType="IMAGE") byte[] content,
		@BrilabexServiceParameter(name="mimeType", description="Mime Type", baseType="STRING") String mimeType,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// mimeType goes third, the position where the text services pass contentType; the content
		// array is handed over by reference.
		return HttpUtilities.PostImage(url, content, mimeType, 
				username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}
	
	/**
	 * Posts raw bytes through HttpUtilities.PostBinary and returns the response bytes as a BLOB,
	 * forwarding fourteen arguments. Unlike PostImage, it takes no mimeType or contentType
	 * parameter. Among this method's inputs, only the headers object can carry a content type.
	 */
	@BrilabexServiceDefinition(
			name    = "PostBinary",
			description = "Load binary content from a URL via HTTP POST",
			category = "Binary"
		)
		@BrilabexServiceResult(
			name = "result",
			description = "Loaded content as a blob/binary primitive",
			baseType = "BLOB"
		)
		public byte[] PostBinary(
			@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
			@BrilabexServiceParameter(name="content", description="Posted content as image", baseType="BLOB") byte[] content,
			@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
			@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
			@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
			@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
			@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
			@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
			@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
			@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
			@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
			@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
			@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
			@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
		{
			// Returns whatever byte array HttpUtilities.PostBinary yields, with no length or null
			// check, so an empty response reaches the caller however HttpUtilities represents it.
			return HttpUtilities.PostBinary(url, content,
					username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		}

	/**
	 * Posts a JSONObject body through HttpUtilities.PostJSON and returns a JSONObject. There is no
	 * contentType parameter, so serialising the object and setting the request type are left to
	 * HttpUtilities. withCookies is accepted and forwarded, giving fifteen arguments.
	 */
	@BrilabexServiceDefinition(
		name    = "PostJSON",
		description = "Load JSON content from a URL via HTTP POST",
		category = "JSON"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as JSON Object",
		baseType = "JSON"
	)		
	public JSONObject PostJSON(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as JSON object", baseType="JSON") JSONObject content,		
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// content and headers are both JSONObject and sit second and fifth in the call. Swapping
		// them in the signature would still compile, so the positions here must follow the
		// declaration.
		return HttpUtilities.PostJSON(url, content,
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * Posts an org.w3c.dom.Document through HttpUtilities.PostXML and returns the response as a
	 * Document. It forwards fifteen arguments, including withCookies, and takes no content type
	 * parameter.
	 */
	@BrilabexServiceDefinition(
		name    = "PostXML",
		description = "Load XML content from a URL via HTTP POST",
		category = "XML"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as XML document",
		baseType = "XML"
	)
	public Document PostXML(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as XML document", baseType="XML") Document content,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// The Document given as content is handed over by reference; whether HttpUtilities only
		// reads it is decided outside this method.
		return HttpUtilities.PostXML(url, content, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * PUT counterpart of PostJSON. It takes the same fifteen parameters in the same order,
	 * forwards them to HttpUtilities.PutJSON and returns a JSONObject. Apart from the annotations,
	 * the utility method called is its only difference from PostJSON in this class.
	 */
	@BrilabexServiceDefinition(
		name    = "PutJSON",
		description = "Load JSON content from a URL via HTTP PUT",
		category = "JSON"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as JSON Object",
		baseType = "JSON"
	)		
	public JSONObject PutJSON(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as JSON object", baseType="JSON") JSONObject content,		
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// Returns the JSONObject from HttpUtilities.PutJSON without change; any exception
		// propagates through throws Exception.
		return HttpUtilities.PutJSON(url, content,
			username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	/**
	 * PUT counterpart of PostBinary: fourteen arguments, no withCookies and no content type
	 * parameter, delegated to HttpUtilities.PutBinary, with a BLOB result.
	 */
	@BrilabexServiceDefinition(
			name    = "PutBinary",
			description = "Load binary content from a URL via HTTP PUT",
			category = "Binary"
		)
		@BrilabexServiceResult(
			name = "result",
			description = "Loaded content as a blob/binary primitive",
			baseType = "BLOB"
		)
		public byte[] PutBinary(
			@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
			@BrilabexServiceParameter(name="content", description="Posted content as image", baseType="BLOB") byte[] content,
			@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
			@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
			@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
			@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
			@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
			@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
			@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
			@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
			@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
			@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
			@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
			@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
		{
			// The response byte array is returned directly, as in LoadBinary and PostBinary.
			return HttpUtilities.PutBinary(url, content,
				username, password, headers, ignoreSSLErrors, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
		}


	/**
	 * PUT counterpart of PostText with the same sixteen parameters: url, then content, then
	 * contentType, then the shared connection settings. It calls HttpUtilities.PutText and returns
	 * a String.
	 */
	@BrilabexServiceDefinition(
		name    = "PutText",
		description = "Load text content from a URL via HTTP PUT",
		category = "Text"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as a string",
		baseType = "STRING"
	)		
	public String PutText(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as string", baseType="STRING") String content,		
		@BrilabexServiceParameter(name="contentType", description="Posted content type as string", baseType="STRING") String contentType,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
	        @BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// contentType sits on the continuation line but is still the third argument, matching the
		// declared order.
		return HttpUtilities.PutText(url, content,
				contentType, username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	
	/**
	 * PUT counterpart of PostXML: a Document body, fifteen forwarded arguments including
	 * withCookies, and a Document result from HttpUtilities.PutXML.
	 */
	@BrilabexServiceDefinition(
		name    = "PutXML",
		description = "Load XML content from a URL via HTTP PUT",
		category = "XML"
	)
	@BrilabexServiceResult(
		name = "result",
		description = "Loaded content as XML document",
		baseType = "XML"
	)
	public Document PutXML(
		@BrilabexServiceParameter(name="url", description="URL to load", baseType="STRING") String url,
		@BrilabexServiceParameter(name="content", description="Posted content as XML document", baseType="XML") Document content,
		@BrilabexServiceParameter(name="username", description="Optional user name credential", baseType="STRING") String username,
		@BrilabexServiceParameter(name="password", description="Optional password credential", baseType="STRING") String password,
		@BrilabexServiceParameter(name="headers", description="Optional HTTP headers", baseType="JSON") JSONObject headers,
		@BrilabexServiceParameter(name="ignoreSSLErrors", description="Ignore SSL Certificate Errors", baseType="BOOLEAN") Boolean ignoreSSLErrors,
		@BrilabexServiceParameter(name="withCookies", description="Include cookies in response", aspects="defaultValue:false", baseType="BOOLEAN") Boolean withCookies,
		@BrilabexServiceParameter(name="timeout", description="Optional timeout in seconds", aspects="defaultValue:60", baseType="NUMBER") Double timeout,
		@BrilabexServiceParameter(name="useNTLM", description="Use NTLM Authentication", aspects="defaultValue:false", baseType="BOOLEAN") Boolean useNTLM,
		@BrilabexServiceParameter(name="workstation", description="Auth workstation", aspects="defaultValue:", baseType="STRING") String workstation,
		@BrilabexServiceParameter(name="domain", description="Auth domain", aspects="defaultValue:", baseType="STRING") String domain,
		@BrilabexServiceParameter(name="useProxy", description="Use Proxy server", aspects="defaultValue:false", baseType="BOOLEAN")  Boolean useProxy,
		@BrilabexServiceParameter(name="proxyHost", description="Proxy host", aspects="defaultValue:", baseType="STRING") String proxyHost,
		@BrilabexServiceParameter(name="proxyPort", description="Proxy port", aspects="defaultValue:8080", baseType="INTEGER") Integer proxyPort,
		@BrilabexServiceParameter(name="proxyScheme", description="Proxy scheme", aspects="defaultValue:http", baseType="STRING") String proxyScheme) throws Exception
	{
		// The Document returned by HttpUtilities.PutXML is passed back as is.
		return HttpUtilities.PutXML(url, content, 
				username, password, headers, ignoreSSLErrors, withCookies, timeout, useNTLM, workstation, domain, useProxy, proxyHost, proxyPort, proxyScheme);
	}

	// Utility method to allow subclasses to get a string parameter out of a value collection
	public String getStringParam(ValueCollection params, String name, String defaultValue)
	{
		// Starts from the default, so an absent key returns it unchanged, even when that default
		// is null.
		String result = defaultValue;
		// containsKey decides presence, so a key stored with a null value still counts as present
		// and skips the default.
		if (params.containsKey(name))
		{
			// The cast accepts only a String or null. A present key holding another type, such as
			// a Double, throws ClassCastException. If getValue yields null for a present key, null
			// is returned instead of the default.
			result = (String)params.getValue(name);
		}
		return result;
	}
	
	// Utility method to allow subclasses to get an integer parameter out of a value collection
	public int getIntegerParam(ValueCollection params, String name, int defaultValue)
	{
		// The default is kept unless the key is present and its value is a Number.
		int result = defaultValue;
		if (params.containsKey(name))
		{
			// The value is fetched once and then tested, so the type check and the conversion see
			// the same object.
			Object o = params.getValue(name);
			// Any Number subtype is accepted, and other types are skipped without error, so a
			// String "42" leaves the default in place. A null value fails instanceof and keeps the
			// default too. intValue truncates and narrows: a Double 7.9 gives 7, and a Long
			// 3000000000 wraps to -1294967296.
			if ( o instanceof Number )
				result = ((Number)o).intValue();
		}
		return result;
	}
	

	// Utility method to allow subclasses to get a double parameter out of a value collection
	public double getDoubleParam(ValueCollection params, String name, double defaultValue)
	{
		// The result is a primitive double, so an absent key returns the default and this path
		// cannot produce null.
		double result = defaultValue;
		if (params.containsKey(name))
		{
			// Casts to Double and then unboxes. An Integer or Long value throws ClassCastException
			// instead of widening, unlike the Number check in getIntegerParam. A null value passes
			// the cast but throws NullPointerException on unboxing.
			result = (Double)params.getValue(name);
		}
		return result;
	}
	
	// Utility method to allow subclasses to get a Blob parameter out of a value collection
	public byte[] getBlobParam(ValueCollection params, String name, byte[] defaultValue)
	{
		// When the key is absent, the default array reference itself is returned, not a copy.
		byte[] result = defaultValue;
		if (params.containsKey(name))
		{
			// A value that is not a byte array throws ClassCastException, and a null value is
			// returned as null. This method makes no copy, so a caller that changes the array
			// changes the object it received from the collection.
			result = (byte[])params.getValue(name);

				result = (byte[])result;
		}
		return result;
	}

	// Utility method to allow subclasses to get a boolean parameter out of a value collection
	public boolean getBooleanParam(ValueCollection params, String name, boolean defaultValue)
	{
		// This value is the answer only when the key is absent.
		boolean result = defaultValue;
		if (params.containsKey(name))
		{
			// Unboxing the cast Boolean means a null value throws NullPointerException. A String
			// such as "true" throws ClassCastException, because no parsing is done.
			result = (Boolean)params.getValue(name);
		}
		return result;
	}

	// Utility method to allow subclasses to get an infotable param out of a value collection
	public InfoTable getInfoTableParam(ValueCollection params, String name, InfoTable defaultValue)
	{
		// Returns the default reference when the key is absent; no empty table is created in its
		// place.
		InfoTable result = defaultValue;
		if (params.containsKey(name))
		{
			// The stored InfoTable reference is returned without copying. Other value types throw
			// ClassCastException, and a null value comes back as null rather than the default.
			result = (InfoTable)params.getValue(name);
		}
		return result;
	}

}
