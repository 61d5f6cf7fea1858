package com.brilabex.communications.common;

import com.brilabex.common.utils.Base64Decoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements a basic collection for holding various pieces
 * of the connection information used to authenticate a client.
 */
public final class SecurityClaims {
	
	private HashMap<String,String> _claims = new HashMap<String,String>();
		
	/**
	 * Creates a new, empty set of claims.
	 */
	public SecurityClaims() {
	}		
	
	/**
	 * Fills this set with the argument collection.
	 */
	public SecurityClaims(HashMap<String,String> claimsMap) {
		
		if(claimsMap != null) {
			_claims = claimsMap;
		}
	}
	
	/**
	 * Constructs a basic authorization claims set from an authorization string. 
	 * 
	 * @param authString The "Authorization:" string from the HTTP header.
	 * @return A filled out SecurityClaims structure with the userid and password strings.
	 */
	public static SecurityClaims fromBasicAuth(String authString) {

		SecurityClaims claims = new SecurityClaims();

		// remove the word "Basic " from the front and extract the uid and password
		String encodedCredentials = authString.substring(6).trim();
		byte[] decodedBytes = new byte[0];
		Base64Decoder base64Decoder = new Base64Decoder(encodedCredentials);			
		try {
			decodedBytes = base64Decoder.processBytes();
		} catch (Exception ex) {		
			// a decoding failure leaves the credentials empty
		}			
		String uid = "";
		String pwd = "";
		
		// split only at the first colon so the password may contain colons
		String[] authTokens = new String(decodedBytes).split(":", 2);
		if(authTokens.length == 2){
			uid = authTokens[0];
			pwd = authTokens[1];						
		} else if(authTokens.length == 1){
			uid = authTokens[0];
		}
		// Add the uid and password as claims.
		claims.addClaim("userid",uid);
		claims.addClaim("password",pwd);			
		
		return(claims);
	}
	
	/**
	 * @return The internal collection of all the claims that were processed into this structure.
	 */
	public HashMap<String, String> getClaims() {
		return(_claims);
	}	
	
	/**
	 * Constructs a set of claims from an application key.
	 * 
	 * @param appKey The application key string.
	 * @return A filled SecurityClaims structure.
	 */
	public static SecurityClaims fromAppKey(String appKey) {
		
		SecurityClaims claims = new SecurityClaims();
		claims.addClaim("appKey",appKey);
		return(claims);
	}
	
	/**
	 * Constructs a set of claims from a user ID and password.
	 * 
	 * @param uid User ID.
	 * @param pwd The password.
	 * @return A filled SecurityClaims structure.
	 */
	public static SecurityClaims fromCredentials(String uid, String pwd) {

		SecurityClaims claims = new SecurityClaims();
		claims.addClaim("userid",uid);
		claims.addClaim("password",pwd);
		return(claims);		
	}
	
	/**
	 * Converts the security headers of a HTTP connection request into 
	 * claims that can be used to authenticate the connecting platform.
	 * 
	 * @param sessionHeaders The HTTP header data of the upgrade request.
	 * @return A filled SecurityClaims structure.
	 */
	public static SecurityClaims fromHttpHeaders(Map<String,List<String>> sessionHeaders) {
	
		SecurityClaims claims = new SecurityClaims();	
		if(sessionHeaders.containsKey("userid") && sessionHeaders.containsKey("password")){
				
			List<String> userid = sessionHeaders.get("userid");
			List<String> password = sessionHeaders.get("password");
			String uid = userid.get(0);
			String pwd = password.get(0);
			claims.addClaim("userid",uid);
			claims.addClaim("password",pwd);
			
		} else if(sessionHeaders.containsKey("appKey")) {
			
			List<String> listOfHeaders = sessionHeaders.get("appKey");
			String appkey = listOfHeaders.get(0);
			claims.addClaim("appKey",appkey);				
		}
		return(claims);
	}
	
	/**
	 * @return Whether this structure has any claims in it.
	 */
	public boolean hasClaims() {
		return(_claims.size() > 0);
	}
	
	/**
	 * @return The number of claims in this set, can be zero.
	 */
	public int count() {
		return(_claims.size());
	}
	
	/**
	 * Allows a new claim to be added to the collection.
	 * 
	 * @param key The key value of the claim.
	 * @param value The value of the claim.
	 */
	public void addClaim(String key, String value) {		
		_claims.put(key, value);
	}
	
	@Override
	public String toString() {
		
		ObjectToString buf = new ObjectToString(getClass().getSimpleName());
		Iterator<Entry<String, String>> iter = _claims.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, String> claimValue = iter.next();
			String claim = claimValue.getKey();
			String value = claimValue.getValue();
			buf.append(claim, value);
		}
		
		return(buf.toString());
	}
}
