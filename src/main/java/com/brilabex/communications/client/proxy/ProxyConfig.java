package com.brilabex.communications.client.proxy;

import com.brilabex.common.utils.Base64Encoder;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.communications.common.ObjectToString;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Proxy Configuration
 */
public class ProxyConfig {
	/**
	 * Logger for class
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ProxyConfig.class);
	/**
	 * These patterns match anywhere in the line and ignore case. A qop matches only if it is made
	 * of word characters. The realm and nonce are taken lazily up to the first closing quote.
	 */
	private static final Pattern AUTH_DIGEST = Pattern.compile("Digest", Pattern.CASE_INSENSITIVE);
	private static final Pattern AUTH_BASIC = Pattern.compile("Basic", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_REALM = Pattern.compile("realm=\"(.+?)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_NONCE = Pattern.compile("nonce=\"(.+?)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern DIGEST_QOP = Pattern.compile("qop=\"(\\w+)\"", Pattern.CASE_INSENSITIVE);
	
	
	/**
	 * Authentication types supported
	 */
	public enum AuthType {
		None,
		Basic,
		Digest
	}
	
	/**
	 * Target host
	 */
	private String host;
	
	/**
	 * Target host port
	 */
	private int port = 0;
	
	/**
	 * Proxy host
	 */
	private String proxyHost;
	
	/**
	 * Proxy port
	 */
	private int proxyPort = 0;
	
	/**
	 * Proxy username
	 */
	private String proxyUser;
	
	/**
	 * Proxy password
	 */
	private String proxyPass;
	
	/**
	 * Creates an empty proxy configuration
	 */
	public ProxyConfig() {
		this.host = null;
		this.port = 0;
	}
	
	/**
	 * Creates a proxy configuration with the target host an port
	 * 
	 * @param host
	 * @param port
	 */
	public ProxyConfig(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * Creates a proxy configuration with the target host, port and proxy config
	 * 
	 * @param host
	 * @param port
	 * @param proxyHost
	 * @param proxyPort
	 */
	public ProxyConfig(String host, int port, String proxyHost, int proxyPort) {
		this.host = host;
		this.port = port;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/**
	 * Creates a proxy configuration with the target host, port and proxy config and auth
	 * 
	 * @param host
	 * @param port
	 * @param proxyHost
	 * @param proxyPort
	 * @param proxyUser
	 * @param proxyPass
	 */
	public ProxyConfig(String host, int port, String proxyHost, int proxyPort, String proxyUser, String proxyPass) {
		this.host = host;
		this.port = port;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPass = proxyPass;
	}

	/**
	 * Validate if configuration is complete
	 * 
	 * @return true if config is complete
	 */
	public boolean useProxy() {
		// A port of 0, the default, counts as unset, and all four values are required.
		return 
			StringUtilities.isNonEmpty(this.host) 
			&& this.port > 0 
			&& StringUtilities.isNonEmpty(this.proxyHost) 
			&& this.proxyPort > 0;
	}
	
	/**
	 * Validate if configuration is authenticating
	 * 
	 * @return true if config is authenticating to the proxy
	 */
	public boolean isAuthenticating() {
		// Both user and password must be non-empty before authentication is used.
		return StringUtilities.isNonEmpty(this.proxyUser) && StringUtilities.isNonEmpty(this.proxyPass);
	}
	
	/**
	 * 
	 * @return host
	 */
	public String getHost() {
		return this.host;
	}
	
	/**
	 * 
	 * @return host port
	 */
	public int getPort() {
		return this.port;
	}
	
	/**
	 * 
	 * @return proxy host
	 */
	public String getProxyHost() {
		return this.proxyHost;
	}
	
	/**
	 * 
	 * @return proxy host port
	 */
	public int getProxyPort() {
		return this.proxyPort;
	}
	
	/**
	 * 
	 * @return proxy username
	 */
	public String getProxyUser() {
		return this.proxyUser;
	}
	
	/**
	 * 
	 * @return proxy host password
	 */
	public String getProxyPass() {
		return this.proxyPass;
	}
	
	/**
	 * 
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * 
	 * @param proxyHost
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	
	/**
	 * 
	 * @param proxyPort
	 */
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	
	/**
	 * 
	 * @param proxyUser
	 */
	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}
	
	/**
	 * 
	 * @param proxyPass
	 */
	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	/**
	 * Copy the configuration
	 * 
	 * @return A copy of the configuration.
	 */
	public ProxyConfig copyConfiguration() {
		ProxyConfig config = new ProxyConfig(this.host, this.port);
		config.setProxyHost(this.proxyHost);
		config.setProxyPort(this.proxyPort);
		config.setProxyUser(this.proxyUser);
		config.setProxyPass(this.proxyPass);
		return config;
	}

	/**
	 * Parses the auth type
	 * 
	 * @param header
	 * @return auth type
	 */
	public static AuthType parseAuthType(String header) {
		return AUTH_DIGEST.matcher(header).find() ? AuthType.Digest : AUTH_BASIC.matcher(header).find() ? AuthType.Basic : AuthType.None;
	}

	/**
	 * Parses digest proxy headers
	 * 
	 * @param regex
	 * @param header
	 * @return parsed digest proxy string
	 */
	public static String parseDigestHeader(Pattern regex, String header) {
		Matcher match = regex.matcher(header);
		return match.find() ? match.group(1) : null;
	}

	/**
	 * Parses the proxy digestRealm
	 * 
	 * @param header
	 * @return digestRealm
	 */
	public static String parseDigestRealm(String header) {
		return parseDigestHeader(DIGEST_REALM, header);
	}

	/**
	 * Parses the proxy nonce
	 * 
	 * @param header
	 * @return nonce digest
	 */
	public static String parseDigestNonce(String header) {
		return parseDigestHeader(DIGEST_NONCE, header);
	}

	/**
	 * Parses the proxy digest qop
	 * 
	 * @param header
	 * @return quality of protection digest
	 */
	public static String parseDigestQop(String header) {
		return parseDigestHeader(DIGEST_QOP, header);
	}
	
	/**
	 * Gets the auth header value from the proxy authentication header
	 * 
	 * @param header
	 * @return auth header value
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws URISyntaxException
	 */
	public String getAuthHeaderValue(String header) 
			throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException 
	{
		// Stays null when the header names neither Basic nor Digest.
		String value = null;
		AuthType at = parseAuthType(header);
		if (at == AuthType.Basic) {
			value = this.getBasicAuthHeaderValue();
		} else if (at == ProxyConfig.AuthType.Digest) {
			String realm = parseDigestRealm(header);
			String nonce = parseDigestNonce(header);
			String qop = parseDigestQop(header);
			value = this.getDigestAuthHeaderValue(realm, nonce, qop);
		}
		return value;
	}

	/**
	 * Get the authentication header value for Basic authentication
	 * 
	 * @return auth header value
	 */
	public String getBasicAuthHeaderValue() {
		// Encodes "user:password"; for example, user "u" and password "p" give the text "u:p"
		// before encoding.
		StringBuilder buf = new StringBuilder(this.getProxyUser()).append(':').append(this.getProxyPass());
		Base64Encoder encoder = new Base64Encoder(buf.toString());
		return "Basic " + encoder.processString();
	}

	/**
	 * Get the authentication header value for Digest authentication
	 *
	 * @param realm
	 * @param nonce
	 * @param qop
	 * @return auth header value
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws URISyntaxException
	 */
	public String getDigestAuthHeaderValue(String realm, String nonce, String qop) 
			throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException 
	{
		// Computes the Digest response with qop auth. HA1 = MD5(user:realm:password), HA2 =
		// MD5(CONNECT:host:port), and response = MD5(HA1:nonce:nc:cnonce:auth:HA2). Each
		// MessageDigest.digest() call resets the digest, so every stage starts empty.
		String charSet = "UTF-8";
		// Must match the host:port hashed into HA2 and sent in the CONNECT line.
		String digestURI = this.getHost() + ":" + this.getPort();
		// The nc hashed below must be the same as the one written into the header.
		String nc = "00000001";
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Takes the hex form of the decimal millisecond string and keeps its first 8 characters.
		// At two hex digits per byte these are the first four digits, so "1234..." gives
		// "31323334".
		String cnonce = Long.toString(System.currentTimeMillis());
		cnonce = StringUtilities.toHexString(cnonce.getBytes()).substring(0, 8);

		md.update(getProxyUser().getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(realm.getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(getProxyPass().getBytes(charSet));
		String ha1String = StringUtilities.toHexString(md.digest());

		md.update("CONNECT".getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(this.getHost().getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(("" + this.getPort()).getBytes(charSet));

		String ha2String = StringUtilities.toHexString(md.digest());

		LOG.debug("HA2: " + ha2String);

		md.update(ha1String.getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(nonce.getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(nc.getBytes(charSet));
		md.update(":".getBytes(charSet));
		md.update(cnonce.getBytes(charSet));
		// The hash always uses qop "auth", the same qop value written into the header.
		md.update(":auth:".getBytes(charSet));
		md.update(ha2String.getBytes(charSet));

		String response = StringUtilities.toHexString(md.digest());

		md.reset();
		StringBuilder buf = new StringBuilder();

		// qop and nc are written without quotes; every other field is quoted.
		buf.append("username=\"").append(getProxyUser()).append("\", ")
				.append("realm=\"").append(realm).append("\", ")
				.append("nonce=\"").append(nonce).append("\", ")
				.append("uri=\"").append(digestURI).append("\", ")
				.append("qop=").append("auth").append(", ").append("nc=")
				.append(nc).append(", ").append("cnonce=\"").append(cnonce)
				.append("\", ").append("response=\"")
				.append(response.toString()).append("\"");
		return "Digest " + buf.toString();
	}
	
	/**
	 * String representation of the configuration
	 */
	@Override
	public String toString() {
		// The password is left out, since this string is logged.
		ObjectToString buf = new ObjectToString(this);
		//@formatter:off
		buf.append("host", this.host)
			.append("port", this.port)
			.append("proxyHost", this.proxyHost)
			.append("proxyPort", this.proxyPort)
			.append("proxyUser", this.proxyUser);
		//@formatter:on
		return buf.toString();
	}
}
