/*
 * Sends one-off HTTP GET, POST, PUT and DELETE requests through Apache HttpClient and turns each
 * response into a string, a byte array, a JSONObject or an XML DOM Document. Every request method
 * follows the same path. createHttpClient builds a new client from the timeout, SSL, proxy and
 * credential arguments, and the caller's JSON headers are copied onto the request. Most methods
 * then create a context with its own cookie store and a cached Basic scheme, execute the request,
 * read the body, and optionally attach the captured cookies formatted by cookiesToString. Each
 * method finally resets the request and closes the client. Nothing is shared between calls, so
 * cookies from one call never reach the next.
 */
package com.brilabex.common.utils;

import com.brilabex.common.RESTAPIConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Holds only static members and cannot be instantiated; every public request method opens and
 * closes its own client.
 */
public final class HttpUtilities {
	/**
	 * Used by the XML and JSON methods to ask for a response type. Because addHeader appends, an
	 * Accept header from the caller's headers is sent as well, not replaced.
	 */
	public static final String ACCEPT_HEADER = "Accept";
	/**
	 * Key under which captured cookies are attached to results: a property on JSON results and an
	 * attribute on the root element of XML results.
	 */
	public static final String COOKIES_PROPERTY = "_cookies";
	
	/**
	 * Used only to report exceptions swallowed while resetting a request in the finally blocks,
	 * logged at info level.
	 */
	private static final Logger _logger = LoggerFactory.getLogger(HttpUtilities.class);
	
	/**
	 * Blocks instantiation of this static-only class.
	 */
	private HttpUtilities() {
	  super();
	}
	//
	// security methods
	//
    @SuppressWarnings("deprecation")
	public static void enablePremptiveAuthentication(HttpClientContext context, String rawURL) throws MalformedURLException {
		// Puts a BasicScheme for the URL's host into a new AuthCache on the context. The client
		// then sends a Basic Authorization header on the first request instead of waiting for a
		// 401 challenge, using the credentials registered in createHttpClient. A malformed URL
		// throws here, before the context is changed. Any AuthCache already set on the context is
		// replaced.
		URL url = new URL(rawURL);
		
    	// When the URL has no explicit port, getPort() returns -1, and that value is passed
    	// unchanged into the host key.
    	HttpHost targetHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
    	
    	// Create AuthCache instance
    	AuthCache authCache = new BasicAuthCache();
    	
    	// Generate BASIC scheme object and add it to the local
    	// auth cache
    	BasicScheme basicAuth = new BasicScheme();
    	// The cache holds this single entry, so the preemptive scheme applies only to requests
    	// aimed at this host.
    	authCache.put(targetHost, basicAuth);
    	
    	// Add AuthCache to the execution context
    	context.setAuthCache(authCache);
    }
	
	/**
	 * Each request gets a new context with an empty BasicCookieStore. The store collects the
	 * cookies set during that one exchange, and the withCookies branches read them back after
	 * execute.
	 */
	public static HttpClientContext createClientContext() {
		HttpClientContext context = HttpClientContext.create();
		
	    // Create a local instance of cookie store
	    CookieStore cookieStore = new BasicCookieStore();
	    
	    // Set the cookie store in local context
	    context.setCookieStore(cookieStore);
	    
	    // The caller is expected to add the AuthCache (see enablePremptiveAuthentication) before
	    // executing with this context.
	    return context;
	}
	
    /**
     * Builds a new client for each request. The arguments default as follows: a null timeout
     * becomes 60 seconds, null ignoreSSLErrors becomes false, a null proxyScheme becomes "http",
     * and a null useProxy or useNTLM counts as false. Deprecation warnings are suppressed because
     * the SSL builder and hostname verifier used below are deprecated library APIs.
     */
    @SuppressWarnings("deprecation")
	public static CloseableHttpClient createHttpClient(String username, String password, Boolean ignoreSSLErrors, Double timeout, Boolean useNTLM, String workstation, String domain, Boolean useProxy, String proxyHost, Integer proxyPort, String proxyScheme) {
	
	  // The whole build sits in one try so the checked exceptions thrown while building the SSL
	  // context surface as an unchecked RuntimeException.
	  try {
		  //Default settings
		  if(timeout == null){
			  // Timeout is given in seconds; 60.0 becomes 60000 ms below.
			  timeout = 60.0;
		  }
		  if(ignoreSSLErrors == null){
			  ignoreSSLErrors = false;
		  }
		  if(proxyScheme == null){
			 proxyScheme = "http";
		  }
		  
		  // Converts seconds to milliseconds and rounds up: 2.5 gives 2500, and 0.0004 gives
		  // ceil(0.4) = 1. A value of 0 gives 0, which HttpClient reads as no timeout. Doubles
		  // beyond the int range narrow to Integer.MAX_VALUE under Java's cast rules.
		  int httpTimeout = (int) Math.ceil(timeout.doubleValue() * 1000);
	      HttpClientBuilder clientBuilder = HttpClientBuilder.create();
	      
	      // 
	      // *** timeouts
	      RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
	              .setConnectTimeout(httpTimeout)
	              .setSocketTimeout(httpTimeout);
	      // The proxy is used only when useProxy is true, the host is non-empty and a port is
	      // given. If any of these is missing, the request goes direct with no error. The same
	      // millisecond value serves as both the connect timeout and the socket read timeout.
	      if((useProxy == null ? false : useProxy) && StringUtilities.isNonEmpty(proxyHost) && proxyPort != null) {
	          // proxyScheme is already defaulted to "http" above, so it is never null here.
	          HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyScheme);
	          requestConfigBuilder.setProxy(proxy);
	      }
	      // The built config becomes the default for every request this client executes.
	      RequestConfig requestConfig = requestConfigBuilder.build();
	      clientBuilder.setDefaultRequestConfig(requestConfig);
	      
	      //
	      // *** SSL
	      if (ignoreSSLErrors) {
	          // This branch runs only when ignoreSSLErrors is true. A null key store makes the
	          // builder use the JVM's default trust material, and TrustSelfSignedStrategy also
	          // accepts certificate chains of length one.
	          SSLContextBuilder sslBuilder = new SSLContextBuilder();
	          
	          // build a new SSL context that trusts self-signed certificates
	          sslBuilder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
	          
	          // build a new SSL Connection Factory with the new SSL Context
	          SSLContext sslContext = sslBuilder.build();
	          
	          // we don't care much about host names at this point
	          SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory( sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);              
	          // Replaces the default socket factory. The factory verifier accepts any host name
	          // for HTTPS connections. When ignoreSSLErrors is false, the library defaults stay in
	          // place.
	          clientBuilder.setSSLSocketFactory(sslConnectionFactory);
	      }
	      
	      //
	      // *** credentials
	      if(username != null && password != null) {
	    	  // Credentials are registered only when both username and password are non-null;
	    	  // empty strings still count. AuthScope.ANY offers them for any host, port, realm and
	    	  // scheme.
	    	  CredentialsProvider credsProvider = new BasicCredentialsProvider();
	    	  
	    	  // NTLM is chosen only when useNTLM is true. Null workstation or domain values become
	    	  // empty strings before the NTCredentials object is built.
	    	  if(useNTLM != null && useNTLM) {
	    		  String workstationName = workstation == null ? "" : workstation;
	    		  String domainName = domain == null ? "" : domain;
	    		  
	    		  credsProvider.setCredentials(AuthScope.ANY, new NTCredentials(username, password, workstationName, domainName));
	    	  }
	    	  else {
	    		  // Plain username/password credentials, answered with whatever scheme the server
	    		  // challenges for, plus the Basic scheme cached preemptively by the context-using
	    		  // methods.
	    		  credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
	    	  }
	    	  
	    	  clientBuilder.setDefaultCredentialsProvider(credsProvider);
	      }
	      
	      // The caller owns the returned client and must close it; each request method here does
	      // so in its outer finally.
	      return clientBuilder.build();
	  }
	  catch (Exception e) {
	      // Wraps any failure, such as SSL context errors, keeping the original as the cause.
	      throw new RuntimeException(e);
	  }
	}
	
	//
	// LOAD/XML methods
	//
	
    public static String GetCookies(String url,
    								String username,
    			 					String password,
    			 					JSONObject headers,
    			 					Boolean ignoreSSLErrors,
    			 					Double timeout,
    			 					Boolean useNTLM,
    			 					String workstation,
    			 					String domain,
    			 					Boolean useProxy, 
    			 					String proxyHost,
    			 					Integer proxyPort,
    			 					String proxyScheme) throws Exception {
    	
        // GetCookies issues a GET and returns only the cookies set by the response, in the form
        // "name=value; name2=value2"; the body is never read. The client is built before the try,
        // so a failure there leaves nothing to close.
        CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpGet get = new HttpGet(url);
        
        // Stays empty when the response sets no cookies.
        String result = new String();

        try {
                if(headers != null) {
                    // Copies each caller header; org.json does not fix key order, so headers may
                    // be sent in any order. Values go through toString, so the number 5 becomes
                    // "5" and a nested object becomes its JSON text.
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        get.addHeader(headerName, headerValue);
                    }
                }
                
        	    // Fresh context per call, so cookies from earlier calls are never sent.
        	    HttpClientContext context = createClientContext();
                // Must run before execute so the cached Basic scheme is in the context when the
                // request is sent.
                enablePremptiveAuthentication(context, url);
        	    // Swaps in another empty cookie store; the result is the same as the store
        	    // createClientContext set, an empty store at execute time.
        	    context.setCookieStore(new BasicCookieStore());
            	// Status codes are not checked; cookies are collected from any response.
            	CloseableHttpResponse response = client.execute(get, context);
                try {
                	// The store is read after execute has processed the response headers but
                	// before the response is closed.
                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
                	result = cookieResult;
                }
                finally {
                    // Closes the response without consuming its body.
                    response.close();
                }
            }
            finally {
                // A failure in reset is logged and swallowed so that client.close in the next step
                // still runs.
                try { get.reset(); } catch(Exception eRelease) { _logger.info("GetCookies ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage()); }
                // Closing releases the client's connections; an exception from close propagates to
                // the caller.
                client.close();
            }
        
        return result;
    }
    
    public static void Delete(String url,
    						  String username,
    						  String password,
    						  JSONObject headers,
    						  Boolean ignoreSSLErrors,
    						  Boolean withCookies,
    						  Double timeout,
    						  Boolean useNTLM,
    						  String workstation,
    						  String domain,
    						  Boolean useProxy,
    						  String proxyHost,
    						  Integer proxyPort,
    						  String proxyScheme) throws Exception {
    	
        // Delete sends a DELETE with the caller's headers and preemptive Basic auth, then closes
        // the response unread. It returns normally for any status code, since HttpClient does not
        // throw on 4xx or 5xx.
        CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpDelete delete = new HttpDelete(url);
        
        try {
                if(headers != null) {
                    // Same header copy as in GetCookies: JSON values go through toString, in no
                    // fixed order.
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        delete.addHeader(headerName, headerValue);
                    }
                }
                
        	    // Context with an empty cookie store and the preemptive Basic scheme, created per
        	    // call.
        	    HttpClientContext context = createClientContext();
                enablePremptiveAuthentication(context, url);

                // The response status and body are ignored; only transport failures raise
                // exceptions.
                CloseableHttpResponse response = client.execute(delete, context);
                try {
                }
                finally {
                    // Closing releases the connection without consuming the response body.
                    response.close();
                }
            }
            finally {
                // Reset failures are logged and swallowed so the client is still closed.
                try { delete.reset(); } catch(Exception eRelease) { _logger.info("Delete ERROR, exception caught resetting HttpDelete: {}", eRelease.getMessage()); }
                // Any exception from close propagates to the caller.
                client.close();
            }
        
        return;
    }
	
    public static Document LoadXML(String url,
			 					   String username,
			 					   String password,
			 					   JSONObject headers,
			 					   Boolean ignoreSSLErrors,
			 					   Boolean withCookies, 
			 					   Double timeout,
			 					   Boolean useNTLM,
		 					   String workstation,
		 					   String domain,
		 					   Boolean useProxy, 
		 					   String proxyHost,
		 					   Integer proxyPort,
		 					   String proxyScheme) throws Exception {
    	
        // LoadXML GETs an XML resource and returns it as a DOM Document. A 204 response yields the
        // empty document from XMLUtilities.createDocument; any other status is parsed as XML.
        CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpGet get = new HttpGet(url);

        Document doc;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        get.addHeader(headerName, headerValue);
                    }
                }
            	// Added after the caller's headers, so it is sent alongside any Accept header the
            	// caller supplied.
            	get.addHeader(ACCEPT_HEADER, "text/xml");
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(get, context);
                try {
                	// Only 204 is treated as "no body". Error statuses are parsed too, so a
                	// non-XML error page fails in parse with an exception instead of returning a
                	// document.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		doc = XMLUtilities.createDocument();
                	}
                	else {
		                // A new builder per request, taking its settings from XMLUtilities'
		                // factory.
		                DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilderFactory().newDocumentBuilder();         
		                // External entities referenced by the response are resolved through
		                // GenericEntityResolver instead of the parser's default lookup.
		                dBuilder.setEntityResolver(new GenericEntityResolver());
		                // Parses straight from the entity stream, which must happen before the
		                // response is closed in the finally.
		                doc = dBuilder.parse(response.getEntity().getContent());
                	}
                	
                	// When withCookies is true, cookies are written onto the root element after
                	// parsing.
                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
		            	// For two captured cookies the attribute reads "_cookies=\"sid=abc;
		            	// lang=en\"" on the root element.
		            	doc.getDocumentElement().setAttribute(COOKIES_PROPERTY, cookieResult);
                	}
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { get.reset(); } catch(Exception eRelease) { _logger.info("LoadXML ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return doc;
    }
	
    public static String LoadText(String url,
            					  String username,
            					  String password,
            					  JSONObject headers,
            					  Boolean ignoreSSLErrors,
            					  Boolean withCookies,
            					  Double timeout,
            					  Boolean useNTLM,
            					  String workstation,
            					  String domain,
            					  Boolean useProxy, 
            					  String proxyHost,
            					  Integer proxyPort,
            					  String proxyScheme) throws Exception {
    	
        // LoadText GETs a resource and returns its body as a string read by
        // StringUtilities.readFromStream. It can prefix the captured cookies to that string.
        CloseableHttpClient client = createHttpClient(username,password,ignoreSSLErrors,timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpGet get = new HttpGet(url);
        
        // Replaced below by the body once the request succeeds.
        String result = new String();

        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        get.addHeader(headerName, headerValue);
                    }
                }
                
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);

                CloseableHttpResponse response = client.execute(get, context);
                try {
                	// The whole body is read while the response is still open; the status code is
                	// not checked.
                	result = StringUtilities.readFromStream(response.getEntity().getContent(), true);
                	
                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Cookies and body are joined with ";". With cookies "a=1; b=2" and body
	                	// "hello" the result is "a=1; b=2;hello". PostText uses "^" here instead.
	                	result = cookieResult + ";" + result;
                	}
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { get.reset(); } catch(Exception eRelease) { _logger.info("LoadText ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
	
    public static byte[] LoadBinary(String url,
			 					   String username,
			 					   String password,
			 					   JSONObject headers,
			 					   Boolean ignoreSSLErrors,
			 					   Double timeout,
			 					   Boolean useNTLM,
		 					   String workstation,
		 					   String domain,
		 					   Boolean useProxy, 
		 					   String proxyHost,
		 					   Integer proxyPort,
		 					   String proxyScheme) throws Exception {
    	
        // LoadBinary GETs a resource and returns its raw body bytes. It executes without a
        // context, so no Basic scheme is cached in advance and credentials are sent only if the
        // server challenges.
        CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpGet get = new HttpGet(url);

        byte[] result;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        get.addHeader(headerName, headerValue);
                    }
                }
                
                // The default context HttpClient creates internally is used, so no cookies are
                // captured for the caller.
                CloseableHttpResponse response = client.execute(get);
                try {
                	// Reads the whole body into memory regardless of status code.
                	result = StreamUtilities.readStreamToByteArray(response.getEntity().getContent());
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { get.reset(); } catch(Exception eRelease) { _logger.info("LoadBinary ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage()); }
                // Any exception from close propagates to the caller.
                client.close();
            }
        
        return result;
    }
    
    //
    // LOAD/JSON methods
    //
	
	public static JSONObject LoadJSON(String url,
										JSONObject content,
										String username,
										String password,
										JSONObject headers,
										Boolean ignoreSSLErrors,
										Boolean withCookies,
										Double timeout) throws Exception {
		
		// Delegates to the full LoadJSON with the NTLM and proxy arguments set to null, which
		// createHttpClient treats as no NTLM and a direct connection.
		return LoadJSON(url,username,password,headers,ignoreSSLErrors,withCookies,timeout,null,null,null,null,null,null,null);
	}
    
    public static JSONObject LoadJSON(String url,
    									String username,
			 							String password,
			 							JSONObject headers,
			 							Boolean ignoreSSLErrors,
			 							Boolean withCookies,
			 							Double timeout,
			 							Boolean useNTLM,
			 							String workstation,
			 							String domain,
			 							Boolean useProxy, 
			 							String proxyHost,
			 							Integer proxyPort,
			 							String proxyScheme) throws Exception {
    	
        // LoadJSON GETs a resource and parses the body as one JSONObject. A 204 response yields
        // the empty object from JSONUtilities.createJSON.
        CloseableHttpClient client = createHttpClient(username, password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpGet get = new HttpGet(url);

        JSONObject json;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        get.addHeader(headerName, headerValue);
                    }
                }
                
                // Added after the caller's headers; a caller's own Accept header is kept and sent
                // as well.
                get.addHeader(ACCEPT_HEADER, "application/json");
                
        	  
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(get, context);
                try {
                	// Only 204 skips parsing. Other statuses, including errors, are parsed, so a
                	// non-JSON body makes readJSON fail.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		json = JSONUtilities.createJSON();
                	}
                	else {
	                    // The full body is read into a string first, then parsed.
	                    json = JSONUtilities.readJSON(StringUtilities.readFromStream(response.getEntity().getContent(), true));
                	}

                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Adds the "_cookies" key to the parsed object, overwriting any property
	                	// of that name the server returned.
	                	json.put(COOKIES_PROPERTY,cookieResult);
                	}

                }
                finally {
                    response.close();
                }
            }
            finally {
                try { get.reset(); } catch(Exception eRelease) { _logger.info("LoadJSON ERROR, exception caught resetting HttpGet: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return json;
    }
	
    //
    // POST/TEXT methods
    //
    
    public static String PostText(String url,
								  String content,
								  String contentType,
								  String username,
								  String password,
								  JSONObject headers,
								  Boolean ignoreSSLErrors,
								  Boolean withCookies,
								  Double timeout,
								  Boolean useNTLM,
								  String workstation,
								  String domain,
								  Boolean useProxy,
								  String proxyHost,
								  Integer proxyPort,
								  String proxyScheme) throws Exception {
    	
        // PostText POSTs a string body and returns the response body as text, optionally prefixed
        // with the captured cookies.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        
        // A null or empty contentType falls back to "text/plain" before the entity is built.
        if(StringUtilities.isNullOrEmpty(contentType)) {
        	contentType = "text/plain";
        }
        
        // The client already exists at this point and is closed by the finally below.
        HttpPost post = new HttpPost(url);

        String result = new String();
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        post.addHeader(headerName, headerValue);
                    }
                }
                if(content != null) {
                	// The body is encoded with the UTF-8 charset from RESTAPIConstants, which is
                	// also named in the Content-Type. With null content the POST is sent with no
                	// entity.
                	post.setEntity(new StringEntity(content, ContentType.create(contentType, RESTAPIConstants.getUTF8Charset())));
                }
                
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(post,context);
                try {
                	// The body is read regardless of status code.
                	result = StringUtilities.readFromStream(response.getEntity().getContent(), true);

                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Cookies and body are joined with "^": cookies "a=1" and body "ok" give
	                	// "a=1^ok".
	                	result = cookieResult + "^" + result;
                	}
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { post.reset(); } catch(Exception eRelease) { _logger.info("PostText ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
    	
    //
    // POST/BINARY methods
    //
    
    public static byte[] PostImage(String url,
				  byte[] content,
				  String mimeType,
				  String username,
				  String password,
				  JSONObject headers,
				  Boolean ignoreSSLErrors,
				  Double timeout,
				  Boolean useNTLM,
				  String workstation,
				  String domain,
				  Boolean useProxy, 
				  String proxyHost,
				  Integer proxyPort,
				  String proxyScheme) throws Exception {

    	
    	// PostImage POSTs a byte array and returns the response body bytes. It runs without a
    	// context, so there is no preemptive Basic scheme and no cookie capture.
    	CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
    	
    	HttpPost post = new HttpPost(url);
    	
    	byte[] result;
    	try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        post.addHeader(headerName, headerValue);
                    }
                }
                if(content != null) {
                	
                	// A non-empty mimeType becomes the Content-Type together with the UTF-8
                	// charset, so "image/png" is sent as "image/png; charset=UTF-8".
                	if(StringUtilities.isNonEmpty(mimeType)) {
                		post.setEntity(new ByteArrayEntity(content, ContentType.create(mimeType,RESTAPIConstants.getUTF8Charset())));
                	}
                	else {
                		// Without a mimeType the entity has no content type attached.
                		post.setEntity(new ByteArrayEntity(content));
                	}
                }
                
        	    // Executes with the client's default context; credentials are sent only if the
        	    // server challenges.
        	    CloseableHttpResponse response = client.execute(post);
                try {
                	// Reads the whole response into memory regardless of status code.
                	result = StreamUtilities.readStreamToByteArray(response.getEntity().getContent());
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { post.reset(); } catch(Exception eRelease) { _logger.info("PostImage ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
    
    public static byte[] PostBinary(String url,
			  byte[] content,
			  String username,
			  String password,
			  JSONObject headers,
			  Boolean ignoreSSLErrors,
			  Double timeout,
			  Boolean useNTLM,
			  String workstation,
			  String domain,
			  Boolean useProxy, 
			  String proxyHost,
			  Integer proxyPort,
			  String proxyScheme) throws Exception {
    	
        // PostBinary POSTs raw bytes with no content type on the entity and returns the response
        // bytes. Like PostImage it runs without a context.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPost post = new HttpPost(url);
        
        byte[] result;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        post.addHeader(headerName, headerValue);
                    }
                }
                if(content != null) {
                	// A null content array sends the POST without a body.
                	post.setEntity(new ByteArrayEntity(content));
                }
                
        	    // No preemptive auth here; credentials are used only after a challenge.
        	    CloseableHttpResponse response = client.execute(post);
                try {
                	// The status code is not checked before reading.
                	result = StreamUtilities.readStreamToByteArray(response.getEntity().getContent());
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { post.reset(); } catch(Exception eRelease) { _logger.info("PostBinary ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
    	
 
    //
    // POST/JSON methods
    //
    
	public static JSONObject PostJSON(String url,
										JSONObject content,
										String username,
										String password,
										JSONObject headers,
										Boolean ignoreSSLErrors,
										Boolean withCookies,
										Double timeout) throws Exception {
		
		
		// Delegates to the full PostJSON with the NTLM and proxy arguments null, so the request
		// uses plain credentials and connects directly.
		return PostJSON(url,content,username,password,headers,ignoreSSLErrors,withCookies,timeout,null,null,null,null,null,null,null);
	}
    
    public static JSONObject PostJSON(String url,
								JSONObject content,
								String username,
								String password,
								JSONObject headers,
								Boolean ignoreSSLErrors,
								Boolean withCookies,
								Double timeout,
								Boolean useNTLM,
								String workstation,
								String domain,
								Boolean useProxy, 
								String proxyHost,
								Integer proxyPort,
								String proxyScheme) throws Exception {
    	
        // PostJSON POSTs a JSONObject and parses the reply as a JSONObject, the same way LoadJSON
        // does.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPost post = new HttpPost(url);

        JSONObject json;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        post.addHeader(headerName, headerValue);
                    }
                }
                
                // make sure we're asking for JSON
                post.addHeader(ACCEPT_HEADER, "application/json");
                if(content != null) {
                	// The object is serialised by JSONUtilities.writeJSON and sent as
                	// application/json in UTF-8; null content sends no body.
                	post.setEntity(new StringEntity(JSONUtilities.writeJSON(content), ContentType.create("application/json",RESTAPIConstants.getUTF8Charset())));
                }
                
                
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(post,context);
                try {
                	// A 204 reply produces an empty JSONObject instead of parsing an empty body.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		json = JSONUtilities.createJSON();
                	}
                	else {
                		// The body is read fully into a string, then parsed.
                		json = JSONUtilities.readJSON(StringUtilities.readFromStream(response.getEntity().getContent(), true));
                	}
                	

                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Adds the cookie string under "_cookies", overwriting a same-named
	                	// property from the server.
	                	json.put(COOKIES_PROPERTY,cookieResult);
                	}

                }
                finally {
                    response.close();
                }
            }
            finally {
                try { post.reset(); } catch(Exception eRelease) { _logger.info("PostJSON ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return json;
    }
	
    //
    // POST/XML methods
    //
    
    public static Document PostXML(String url,
							Document content,
							String username,
							String password,
							JSONObject headers,
							Boolean ignoreSSLErrors,
							Boolean withCookies,
							Double timeout,
							Boolean useNTLM,
							String workstation,
							String domain,
							Boolean useProxy, 
							String proxyHost,
							Integer proxyPort,
							String proxyScheme) throws Exception {
    	
        // PostXML POSTs a DOM Document and parses the reply into a new Document. A 204 reply gives
        // an empty document.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPost post = new HttpPost(url);

        Document doc;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        post.addHeader(headerName, headerValue);
                    }
                }
                // Appended after the caller's headers, so both Accept values may be sent.
                post.addHeader(ACCEPT_HEADER, "text/xml");
                if(content != null) {
                	// The document is serialised by XMLUtilities.outputXMLDoc and sent as text/xml
                	// in UTF-8; null content sends no body.
                	post.setEntity(new StringEntity(XMLUtilities.outputXMLDoc(content), ContentType.create("text/xml",RESTAPIConstants.getUTF8Charset())));
                }
                
        	    HttpClientContext context = createClientContext();
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(post,context);
                try {
                	// Any status other than 204 is parsed as XML, so a non-XML body raises a parse
                	// exception.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		doc = XMLUtilities.createDocument();
                	}
                	else {
		                DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilderFactory().newDocumentBuilder();          
		                // Entity references in the reply are resolved through
		                // GenericEntityResolver.
		                dBuilder.setEntityResolver(new GenericEntityResolver());
		                doc = dBuilder.parse(response.getEntity().getContent());
                	}
                	
                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Cookies are set as the "_cookies" attribute of the reply's root element.
	                	doc.getDocumentElement().setAttribute(COOKIES_PROPERTY,cookieResult);
                	}

                }
                finally {
                    response.close();
                    
                }
            }
            finally {
                try { post.reset(); } catch(Exception eRelease) { _logger.info("PostXML ERROR, exception caught resetting HttpPost: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return doc;
    }
    
    //
    // PUT/JSON methods
    //
	public static JSONObject PutJSON(String url,
										JSONObject content,
										String username,
										String password,
										JSONObject headers,
										Boolean ignoreSSLErrors,
										Boolean withCookies,
										Double timeout) throws Exception {
		
		// Delegates to the full PutJSON with NTLM and proxy arguments null, so there is no NTLM
		// and no proxy.
		return PutJSON(url,content,username,password,headers,ignoreSSLErrors,withCookies,timeout,null,null,null,null,null,null,null);
	}
	
    public static JSONObject PutJSON(String url,
						    		  JSONObject content,
						    		  String username,
						    		  String password,
						    		  JSONObject headers,
						    		  Boolean ignoreSSLErrors,
						    		  Boolean withCookies,
						    		  Double timeout,
						    		  Boolean useNTLM,
						    		  String workstation,
						    		  String domain,
						    		  Boolean useProxy, 
						    		  String proxyHost,
						    		  Integer proxyPort,
						    		  String proxyScheme) throws Exception {
    	
        // PutJSON PUTs a JSONObject and returns the reply as a JSONObject, with the same 204 and
        // cookie handling as PostJSON.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPut put = new HttpPut(url);

        JSONObject json;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        put.addHeader(headerName, headerValue);
                    }
                }
                
                // make sure we're asking for JSON
                put.addHeader(ACCEPT_HEADER, "application/json");
                if(content != null) {
                	// Serialised by JSONUtilities.writeJSON as application/json in UTF-8; null
                	// content sends the PUT with no body.
                	put.setEntity(new StringEntity(JSONUtilities.writeJSON(content), ContentType.create("application/json",RESTAPIConstants.getUTF8Charset())));
                }
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(put,context);
                try {
                	// 204 gives an empty object; every other status goes to readJSON.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		json = JSONUtilities.createJSON();
                	}
                	else {
                		json = JSONUtilities.readJSON(StringUtilities.readFromStream(response.getEntity().getContent(), true));
                	}
                	
                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Overwrites any "_cookies" property in the reply.
	                	json.put(COOKIES_PROPERTY,cookieResult);
                	}

                }
                finally {
                    response.close();
                }
            }
            finally {
                try { put.reset(); } catch(Exception eRelease) { _logger.info("PutJSON ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return json;
    }
    
    //
    // PUT/BINARY methods
    //
    
    public static byte[] PutBinary(String url,
							byte[] content,
							String username,
							String password,
							JSONObject headers,
							Boolean ignoreSSLErrors,
							Double timeout,
							Boolean useNTLM,
							String workstation,
							String domain,
							Boolean useProxy, 
							String proxyHost,
							Integer proxyPort,
							String proxyScheme) throws Exception {
    	
        // PutBinary PUTs raw bytes and returns the response bytes. There is no context, so no
        // preemptive Basic scheme and no cookie capture.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPut put = new HttpPut(url);
        
        byte[] result;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        put.addHeader(headerName, headerValue);
                    }
                }
                if(content != null) {
                	// No content type is attached to the entity; null content sends no body.
                	put.setEntity(new ByteArrayEntity(content));
                }
                
                // Credentials are used only if the server challenges.
                CloseableHttpResponse response = client.execute(put);
                try {
                	// Reads the whole body into memory regardless of status code.
                	result = StreamUtilities.readStreamToByteArray(response.getEntity().getContent());
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { put.reset(); } catch(Exception eRelease) { _logger.info("PutBinary ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
	
    //
    // PUT/TEXT methods
    //
    
    public static String PutText(String url,
						  String content,
						  String contentType,
						  String username,
						  String password,
						  JSONObject headers,
						  Boolean ignoreSSLErrors,
						  Boolean withCookies,
						  Double timeout,
						  Boolean useNTLM,
						  String workstation,
						  String domain,
						  Boolean useProxy,
						  String proxyHost,
						  Integer proxyPort,
						  String proxyScheme) throws Exception {
    	
        // PutText PUTs a string body and returns the reply text, optionally prefixed with cookies.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        
        // A null or empty contentType becomes "text/plain".
        if(StringUtilities.isNullOrEmpty(contentType)) {
        	contentType = "text/plain";
        }
        
        HttpPut put = new HttpPut(url);

        String result;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        put.addHeader(headerName, headerValue);
                    }
                }
                if(content != null) {
                	// Sent with the UTF-8 charset from RESTAPIConstants; null content sends no
                	// entity.
                	put.setEntity(new StringEntity(content, ContentType.create(contentType, RESTAPIConstants.getUTF8Charset())));
                }
                
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(put, context);
                try {
                	// The body is read regardless of status code.
                	result = StringUtilities.readFromStream(response.getEntity().getContent(), true);

                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Uses ";" as the separator, like LoadText: cookies "a=1" and body "done"
	                	// give "a=1;done".
	                	result = cookieResult + ";" + result;
                	}
                }
                finally {
                    response.close();
                }
            }
            finally {
                try { put.reset(); } catch(Exception eRelease) { _logger.info("PutText ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return result;
    }
    
    
    //
    // PUT/XML methods
    //
    
	public static Document PutXML(String url,
						   Document content,
						   String username,
						   String password,
						   JSONObject headers,
						   Boolean ignoreSSLErrors,
						   Boolean withCookies,
						   Double timeout,
						   Boolean useNTLM,
						   String workstation,
						   String domain,
						   Boolean useProxy, 
						   String proxyHost,
						   Integer proxyPort,
						   String proxyScheme) throws Exception {
		
        // PutXML PUTs a DOM Document and parses the reply into a Document, with the same 204 and
        // cookie handling as PostXML.
        CloseableHttpClient client = createHttpClient(username,password, ignoreSSLErrors, timeout,useNTLM,workstation,domain,useProxy,proxyHost,proxyPort,proxyScheme);
        HttpPut put = new HttpPut(url);

        Document doc;
        try {
                if(headers != null) {
                    for(Iterator<String> iHeaders = headers.keys(); iHeaders.hasNext();) {
                        String headerName = iHeaders.next();
                        String headerValue = headers.get(headerName).toString();
                        put.addHeader(headerName, headerValue);
                    }
                }
                
                // make sure we're asking for XML
                put.addHeader(ACCEPT_HEADER, "text/xml");
                if(content != null) {
                	// Serialised by XMLUtilities.outputXMLDoc as text/xml in UTF-8; null content
                	// sends no body.
                	put.setEntity(new StringEntity(XMLUtilities.outputXMLDoc(content), ContentType.create("text/xml",RESTAPIConstants.getUTF8Charset())));
                }
        	    HttpClientContext context = createClientContext();
                // Cached Basic scheme for the URL's host, set before execute.
                enablePremptiveAuthentication(context, url);
                CloseableHttpResponse response = client.execute(put,context);
                try {
                	// Only a 204 reply skips parsing and yields an empty document.
                	if(response.getStatusLine().getStatusCode() == RESTAPIConstants.StatusCode.STATUS_NO_CONTENT.httpCode()) {
                		doc = XMLUtilities.createDocument();
                	}
                	else {
		                DocumentBuilder dBuilder = XMLUtilities.createDocumentBuilderFactory().newDocumentBuilder();         
		                // External entities in the reply go through GenericEntityResolver.
		                dBuilder.setEntityResolver(new GenericEntityResolver());
		                doc = dBuilder.parse(response.getEntity().getContent());
                	}
                	
                	if(withCookies) {
	                	String cookieResult = cookiesToString(context.getCookieStore().getCookies());
	                	// Cookies are stored on the root element under "_cookies".
	                	doc.getDocumentElement().setAttribute(COOKIES_PROPERTY,cookieResult);
                	}

                }
                finally {
                    response.close();
                }
            }
            finally {
                try { put.reset(); } catch(Exception eRelease) { _logger.info("PutXML ERROR, exception caught resetting HttpPut: {}", eRelease.getMessage()); }
                client.close();
            }
        
        return doc;
    }
    
    /**
     * Joins each cookie as name=value, separated by "; ", in the list's order; path, domain and
     * expiry are dropped. Cookies sid=abc and lang=en give "sid=abc; lang=en". When
     * CollectionUtilities.isNonEmpty rejects the list, the result is the empty string.
     */
    public static String cookiesToString(List<Cookie> cookies) {
    	StringBuilder cookieResult = new StringBuilder();
		if(CollectionUtilities.isNonEmpty(cookies)) {
			// The flag puts the separator only between entries, never before the first or after
			// the last.
			boolean isFirst = true;
			for (Cookie cookie : cookies) {
				if(isFirst) {
					isFirst = false;
				}
				else {
					cookieResult.append("; ");
				}
				cookieResult.append(cookie.getName());
				cookieResult.append('=');
				// A null value is appended as the text "null" by StringBuilder.
				cookieResult.append(cookie.getValue());
			}
		}
		
		// Returns "" when no cookies were captured, so callers that prefix cookies still add their
		// separator before the body.
		return cookieResult.toString();
    }
}
