/*
 * Builds a ClientConfigurator from a JSON rows document, a parsed InfoTable or a ValueCollection,
 * filling each setting from the first row and using a fixed default when the field is absent. The
 * initialize overloads form a chain: an InputStream is read into a JSONObject, that becomes an
 * InfoTable, its first row becomes a ValueCollection, and the ValueCollection overload applies the
 * setters. from(InputStream) instead parses rows[0] by hand into a ValueCollection, keeps it in a
 * static field readable through getConfigValues, and then enters the same final step.
 */
package com.brilabex.communications.client;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidClientConfiguratorFactory {
	/**
	 * Shared by all callers and replaced on every from(InputStream) call, so getConfigValues
	 * returns the row parsed most recently, or null before the first such call.
	 */
	private static ValueCollection configValues;

	private AndroidClientConfiguratorFactory() {
	}

	public static ClientConfigurator from(InputStream in) throws Exception {
		JSONObject json = JSONUtilities.readJSON(in);
		ClientConfigurator config = new ClientConfigurator();
		
		// Only the first element of the "rows" array is read; any further rows are ignored.
		JSONObject valuesObject = json.getJSONArray("rows").getJSONObject(0);
		Iterator<String> valueNamesIterator = valuesObject.keys();
		configValues = new ValueCollection();
		while (valueNamesIterator.hasNext()) {
			String key = valueNamesIterator.next();
			Object value = valuesObject.get(key);
			// Objects (proxy) stay JSON; other values that are neither strings nor booleans go through NumberPrimitive.
			if (value instanceof String) {
				configValues.put(key, StringPrimitive.convertFromObject(value));
			} else if (value instanceof JSONObject) {
				configValues.put(key, new JSONPrimitive((JSONObject)value));
			} else if (value instanceof Boolean) {
				configValues.put(key, new BooleanPrimitive((Boolean)value));
			} else {
				configValues.put(key, NumberPrimitive.convertFromObject(value));
			}
		}
		
		initialize(configValues, config);
		return config;
	}

	public static ClientConfigurator from(ValueCollection vc) throws JSONException {
		ClientConfigurator config = new ClientConfigurator();
		initialize(vc, config);
		return config;
	}
	
	public static void initialize(InputStream in, ClientConfigurator config) throws InvalidFormatException {
		JSONObject json = JSONUtilities.readJSON(in);
		initialize(json, config);
	}

	/**
	 * Any failure while turning the JSON into an InfoTable or applying it, including a
	 * JSONException from the proxy settings, is rethrown as InvalidFormatException with the
	 * original exception as its cause.
	 */
	public static void initialize(JSONObject json, ClientConfigurator config) throws InvalidFormatException {
		try {
			InfoTable infoTable = InfoTable.fromJSON(json);
			initialize(infoTable, config);
		} catch (Exception exception) {
			throw new InvalidFormatException("JSONObject is not of the correct format", exception, null);
		}
	}
	
	public static void initialize(InfoTable it, ClientConfigurator config) throws JSONException {
		ValueCollection vc = it.getFirstRow();
		initialize(vc, config);
	}
	
	static void initialize(ValueCollection vc, ClientConfigurator config) throws JSONException {
		config.setName(get(vc, "name", ""));
		config.setUri(get(vc, "uri", "http://localhost/Brilabex/WS"));
		config.setType(get(vc, "type", ""));
		config.setPipeCount(get(vc, "pipeCount", 1));
		config.setMinThreads(get(vc, "minPoolSize", 4));
		config.setMaxThreads(get(vc, "maxPoolSize", 10));
		config.setThreadTimeout(get(vc, "threadTimeout", 10000));
		config.setConnectTimeout(get(vc, "connectTimeout", 10000));
		config.setIdlePingRate(get(vc, "pingRate", 45));
		config.setPingTimeout(get(vc, "pingTimeout", 10000));
		config.setQueueSize(get(vc, "queueSize", 1000));
		config.setReconnectInterval(get(vc, "reconnectInterval", 60));
		config.ignoreSSLErrors(get(vc, "ignoreSSLErrors", false));
		config.setAppKey(get(vc, "appKey", ""));

		// The empty default has no proxy_host, so when there is no proxy entry no proxy setting is
		// touched.
		JSONObject proxyConfig = get(vc, "proxy",new JSONObject("{}"));
		if(proxyConfig.has("proxy_host")){
			config.setProxyHost(proxyConfig.get("proxy_host").toString());
			// The port is cast straight to Integer, and proxy_pass is read whenever proxy_user is
			// present.
			config.setProxyPort((Integer)proxyConfig.get("proxy_port"));
			if(proxyConfig.has("proxy_user")){
				config.setProxyUser(proxyConfig.get("proxy_user").toString());
				config.setProxyPass(proxyConfig.get("proxy_pass").toString());
			}
		}
		
		config.setSubjectCN(get(vc, "subjectCN", ""));
		config.setSubjectO(get(vc, "subjectO", ""));
		config.setSubjectOU(get(vc, "subjectOU", ""));
		config.setIssuerCN(get(vc, "issuerCN", ""));
		config.setIssuerO(get(vc, "issuerO", ""));
		config.setIssuerOU(get(vc, "issuerOU", ""));
		config.tunnelsEnabled(get(vc, "tunnelsEnabled", false));
		config.contentLoaderEnabled(get(vc, "contentLoaderEnabled", false));
	}

	private static Boolean get(ValueCollection src, String field, boolean defaultValue) {
		Boolean bool = (Boolean) src.getValue(field);
		return bool!=null?bool:defaultValue;
	}

	/**
	 * The stored value is cast to Double and truncated by intValue, so 45.9 becomes 45 and -2.5
	 * becomes -2.
	 */
	private static Integer get(ValueCollection src, String field, int defaultValue) {
		Integer num = null;
		Double primitive = (Double) src.getValue(field);
		if (primitive != null) {
			num = (Integer) primitive.intValue();
		}
		return num!=null?num:defaultValue;
	}
	
	private static String get(ValueCollection src, String field, String defaultValue) {
		String str = (String) src.getValue(field);
		return str!=null?str:defaultValue;
	}
	
	private static JSONObject get(ValueCollection src, String field, JSONObject defaultValue) {
		JSONObject obj = (JSONObject) src.getValue(field);
		return obj!=null?obj:defaultValue;
	}

	public static ValueCollection getConfigValues() {
		return configValues;
	}

}
