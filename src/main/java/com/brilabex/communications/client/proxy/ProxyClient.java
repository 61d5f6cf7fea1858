package com.brilabex.communications.client.proxy;

import com.brilabex.communications.client.proxy.ProxyConfig.AuthType;
import com.brilabex.communications.common.ObjectToString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible to setup a connection to proxy for a specific host/port combination.
 * 
 * If proxy authentication is enabled, Basic and Digest authentication schemes are supported.
 */
public class ProxyClient {
	/**
	 * Logger for class
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ProxyClient.class);
	private static final Pattern AUTH_DIGEST = Pattern.compile("Digest", Pattern.CASE_INSENSITIVE);
	private static final Pattern AUTH_BASIC = Pattern.compile("Basic", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_REALM = Pattern.compile("realm=\"(.+?)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_NONCE = Pattern.compile("nonce=\"(.+?)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_QOP = Pattern.compile("qop=\"(\\w+)\"", Pattern.CASE_INSENSITIVE);

	
	/**
	 * Digest nonce
	 */
	private String nonce;
	
	/**
	 * Digest quality of protection
	 */
	private String qop;
	
	/**
	 * Digest realm
	 */
	private String realm;
	
	/**
	 * Socket used to connect to the Proxy
	 */
	private Socket socket;
	
	/**
	 * Proxy configuration
	 */
	private ProxyConfig config;
	
	/**
	 * Used authentication type
	 */
	private AuthType authType;
	
	
	/**
	 * Constructor
	 * 
	 * @param config ProxyConfig
	 */
	public ProxyClient(ProxyConfig config) {
		// Starts with no authentication, so the first connect() sends no Proxy-Authorization
		// header.
		this.config = config;
		this.authType = AuthType.None;
		LOG.info("Created new {}", config);
	}

	/**
	 * Opens a fresh socket and sends a CONNECT for the target host and port. On 200 the socket
	 * stays open for the caller. On 407 the challenge is parsed and kept on this instance, so
	 * calling connect() again sends the matching Proxy-Authorization header.
	 */
	public void connect() 
			throws IOException, ProxyConnectException, NoSuchAlgorithmException, ProxyAuthRequiredException, 
			URISyntaxException {
		// Any socket left from an earlier attempt is released before a new one replaces it.
		this.close();
		this.socket = new Socket(config.getProxyHost(), config.getProxyPort());
		StringBuilder buf = new StringBuilder();
		try {
			//@formatter:off
			buf
				.append("CONNECT ").append(config.getHost()).append(":").append(config.getPort()).append(" HTTP/1.1\r\n")
				.append("Host: ").append(config.getProxyHost()).append("\r\n")
				.append("Proxy-Connection: keep-alive\r\n")
				.append("Connection: keep-alive\r\n")
				.append("Pragma: no-cache\r\n")
				.append("User-Agent: BrilaBex Java SDK\r\n")
				.append(this.getAuthHeader()).append("\r\n");
			//@formatter:on
		} catch (NoSuchAlgorithmException | URISyntaxException e) {
			throw new ProxyConnectException("Could not generate auth header.", e);
		}
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream()));
		BufferedReader in = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
		LOG.debug("Connecting to Proxy:\n{}", buf);
		out.write(buf.toString());
		out.flush();
		
		String line = in.readLine();
		// The status line has the form "HTTP/1.1 407 Proxy Authentication Required". Characters 9
		// to 11 are the code, so at least 12 characters are needed.
		if (line == null || line.length() < 12) {
			throw new ProxyConnectException("Could not read response from proxy.");
		}
		
		String code = line.substring(9, 12);
		if ("200".equals(code)) {
			LOG.debug("Successful connection to proxy. {}", this);
			return;
		}
		if ( ! "407".equals(code) ) {
			throw new ProxyConnectException("Unexpected response from initial connection: " + code);
		}
		
		LOG.debug("Proxy requires authentication. {}", this);
		// Scans the status line and then each header until the blank line that ends the response
		// head.
		while ( ! line.isEmpty()) {
			LOG.debug("Header: {}", line);
			// Overwritten on every line, so a line naming no scheme sets None again. Digest wins
			// when one line names both schemes.
			this.authType = this.parseAuthType(line);
			if (this.authType == AuthType.Digest) {
				this.realm = this.parseDigestRealm(line);
				this.nonce = this.parseDigestNonce(line);
				this.qop = this.parseDigestQop(line);
			}
			// Stops at the first challenge found, so realm, nonce and qop come from that one line.
			if (this.authType == AuthType.Basic || this.authType == AuthType.Digest ) {
				break;
			}
			line = in.readLine();
		}
		if ( this.authType == AuthType.Basic || this.authType == AuthType.Digest ) {
			// The exception carries a header value already built for the parsed challenge, so the
			// caller can retry.
			throw new ProxyAuthRequiredException("Proxy authentication required.", this.authType, this.getAuthHeaderValue());
		}
		// Reached only when no header line mentions Basic or Digest.
		throw new ProxyConnectException(
				"Unsupported proxy authentication. Only Basic and Digest authentication are supported");
	}

	/**
	 * Parse the authentication type
	 * 
	 * @param header
	 * @return type of authentication 
	 */
	public AuthType parseAuthType(String header) {
		return AUTH_DIGEST.matcher(header).find() ? AuthType.Digest : AUTH_BASIC.matcher(header).find() ? AuthType.Basic : AuthType.None;
	}

	/**
	 * Used to parse the digest headers of the proxy
	 * 
	 * @param regex
	 * @param header
	 * @return digest header
	 */
	public String parseDigestHeader(Pattern regex, String header) {
		Matcher match = regex.matcher(header);
		return match.find() ? match.group(1) : null;
	}
	
	/**
	 * Used to parse the digest realm
	 * 
	 * @param header
	 * @return realm
	 */
	public String parseDigestRealm(String header) {
		return this.parseDigestHeader(DIGEST_REALM, header);
	}
	
	/**
	 * Parse the digest nonce
	 * 
	 * @param header
	 * @return nonce
	 */
	public String parseDigestNonce(String header) {
		return this.parseDigestHeader(DIGEST_NONCE, header);
	}
	
	/**
	 * Parse the digest quality of protection
	 * 
	 * @param header
	 * @return quality of protection
	 */
	public String parseDigestQop(String header) {
		return this.parseDigestHeader(DIGEST_QOP, header);
	}
	
	/**
	 * Close the socket used
	 */
	public void close() {
		// The field is cleared only when close succeeds; after a failed close it still holds the
		// old socket.
		if (this.socket != null) {
			try {
				this.socket.close();
				this.socket = null;
			} catch (IOException e) {
				LOG.error("Problem closing socket.", e);
			}
		}
	}

	/**
	 * 
	 * @return authentication type to be used
	 */
	public String getAuthType() {
		return this.authType.toString();
	}
	
	/**
	 * 
	 * @return Authentication header line, including its line terminator, or an empty string
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws URISyntaxException
	 */
	public String getAuthHeader()
			throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException {
		// Includes the header name and CRLF; getAuthHeaderValue returns the value alone.
		return (this.authType == AuthType.Basic) ? "Proxy-Authorization: " + config.getBasicAuthHeaderValue() + "\r\n" : 
			(this.authType == AuthType.Digest) ? "Proxy-Authorization: " + config.getDigestAuthHeaderValue(this.realm, this.nonce, this.qop) + "\r\n" : "";
	}
	
	/**
	 * 
	 * @return authentication header value
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws URISyntaxException
	 */
	public String getAuthHeaderValue()
			throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException {
		return (this.authType == AuthType.Basic) ? config.getBasicAuthHeaderValue() : 
			(this.authType == AuthType.Digest) ? config.getDigestAuthHeaderValue(this.realm, this.nonce, this.qop) : "";
	}
	
	/**
	 * String representation of the client
	 */
	@Override
	public String toString() {
		ObjectToString buf = new ObjectToString(this);
		buf.append(this.config);
		return buf.toString();
	}
}
