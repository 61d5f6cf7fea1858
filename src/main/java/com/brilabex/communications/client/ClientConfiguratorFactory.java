/*
 * Builds a new ClientConfigurator, or overwrites an existing one, from JSON configuration given as
 * a file name, Path, InputStream, JSONObject, InfoTable or ValueCollection. Each overload converts
 * its input one step and hands it to the next: a file is opened and closed by try-with-resources,
 * the stream is read into a JSONObject, that becomes an InfoTable, and only its first row is used.
 * The ValueCollection version of initialize does the actual field mapping. The from methods start
 * from a default config, while initialize writes into the caller's. Any failure from the InfoTable
 * conversion onward is rethrown as Jackson's InvalidFormatException.
 */
package com.brilabex.communications.client;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfiguratorFactory {
    private ClientConfiguratorFactory() {
        // Static class with NoInstances
    }

    public static ClientConfigurator from(String filename) throws IOException, InvalidFormatException
    {
        // Resolves the name against the default file system, so a relative name is taken from the
        // process working directory.
        final java.nio.file.Path file = FileSystems.getDefault().getPath(filename);
        return from(file);
    }
    
    public static ClientConfigurator from(java.nio.file.Path file) throws IOException, InvalidFormatException
    {
        try (InputStream in = Files.newInputStream(file, StandardOpenOption.READ))
        {
            return from(in);
        }
    }
    
    public static ClientConfigurator from(InputStream in) throws InvalidFormatException
    {
        JSONObject json = JSONUtilities.readJSON(in);
        return from(json);
    }
    
    public static ClientConfigurator from(JSONObject json) throws InvalidFormatException
    {
        try
        {
            // The try covers both the conversion and the whole mapping chain. A mistyped value's
            // ClassCastException or an out-of-range duty cycle therefore surfaces as
            // InvalidFormatException with the original exception as the cause.
            InfoTable it = InfoTable.fromJSON(json);
            return from(it);
        }
        catch (Exception e)
        {
            throw new InvalidFormatException("JSONObject is not of the correct format", e, null);
        }
    }
    
    public static ClientConfigurator from(InfoTable it) throws JSONException
    {
        // Only the first row is read, and any further rows are ignored.
        ValueCollection vc = it.getFirstRow();
        return from(vc);
    }

    public static ClientConfigurator from(ValueCollection vc) throws JSONException
    {
        ClientConfigurator config = new ClientConfigurator();
        initialize(vc, config);
        return config;
    }
    
    public static void initialize(String filename, ClientConfigurator config) throws IOException, InvalidFormatException
    {
        final java.nio.file.Path file = FileSystems.getDefault().getPath(filename);
        initialize(file, config);
    }
    
    public static void initialize(java.nio.file.Path file, ClientConfigurator config) throws IOException, InvalidFormatException
    {
        try (InputStream in = Files.newInputStream(file, StandardOpenOption.READ))
        {
            initialize(in, config);
        }
    }

    public static void initialize(InputStream in, ClientConfigurator config) throws InvalidFormatException
    {
        JSONObject json = JSONUtilities.readJSON(in);
        initialize(json, config);
    }

    public static void initialize(JSONObject json, ClientConfigurator config) throws InvalidFormatException
    {
        try
        {
            InfoTable it = InfoTable.fromJSON(json);
            initialize(it, config);
        }
        catch (Exception e)
        {
            throw new InvalidFormatException("JSONObject is not of the correct format", e, null);
        }
    }

    public static void initialize(InfoTable it, ClientConfigurator config) throws JSONException
    {
        ValueCollection vc = it.getFirstRow();
        initialize(vc, config);
    }

    /**
     * Writes every setting, so a key missing from the row resets that setting to its Defaults
     * value instead of keeping what config already held. setUri also writes host and port into the
     * proxy config, and setAppKey replaces any security claims set before this call.
     */
    static void initialize(ValueCollection vc, ClientConfigurator config) throws JSONException
    {
        config.setName(get(vc, ClientConfigurator.Fields.Name, ClientConfigurator.Defaults.Name));
        config.setUri(get(vc, ClientConfigurator.Fields.Uri, ClientConfigurator.Defaults.Uri));
        config.setType(get(vc, ClientConfigurator.Fields.Type, ClientConfigurator.Defaults.Type));
        config.setPipeCount(get(vc, ClientConfigurator.Fields.PipeCount, ClientConfigurator.Defaults.PipeCount));
        config.setMinThreads(get(vc, ClientConfigurator.Fields.MinPoolSize, ClientConfigurator.Defaults.MinPoolSize));
        config.setMaxThreads(get(vc, ClientConfigurator.Fields.MaxPoolSize, ClientConfigurator.Defaults.MaxPoolSize));
        config.setThreadTimeout(get(vc, ClientConfigurator.Fields.ThreadTimeout, ClientConfigurator.Defaults.ThreadTimeout));
        config.setConnectTimeout(get(vc, ClientConfigurator.Fields.ConnectTimeout, ClientConfigurator.Defaults.ConnectTimeout));
        config.setIdlePingRate(get(vc, ClientConfigurator.Fields.PingRate, ClientConfigurator.Defaults.PingRate));
        config.setPingTimeout(get(vc, ClientConfigurator.Fields.PingTimeout, ClientConfigurator.Defaults.PingTimeout));
        config.setQueueSize(get(vc, ClientConfigurator.Fields.QueueSize, ClientConfigurator.Defaults.QueueSize));
        config.setReconnectInterval(get(vc, ClientConfigurator.Fields.ReconnectInterval, ClientConfigurator.Defaults.ReconnectInterval));        
        config.ignoreSSLErrors(get(vc, ClientConfigurator.Fields.IgnoreSSLErrors, ClientConfigurator.Defaults.IgnoreSSLErrors));
        config.setAppKey(get(vc, ClientConfigurator.Fields.AppKey, ClientConfigurator.Defaults.AppKey));
        
        config.setDutyCyclePeriod(get(vc, ClientConfigurator.Fields.DutyCyclePeriod, ClientConfigurator.Defaults.DutyCyclePeriod));
        // An absent key gives 100, which is valid. A value outside 0 to 100 throws
        // IllegalArgumentException from the setter, and the settings after this line are not
        // applied.
        config.setDutyCycleConnectedPercentage(get(vc, ClientConfigurator.Fields.DutyCycleConnectedPercentage, ClientConfigurator.Defaults.DutyCycleConnectedPercentage));

        //Proxy
        JSONObject proxyConfig = get(vc, ClientConfigurator.Fields.Proxy,new JSONObject(ClientConfigurator.Defaults.ProxyConfig));
        // Proxy settings are changed only when the nested object has proxy_host. Otherwise
        // whatever config already held is kept. When proxy_host is present, proxy_port must also
        // be present and hold an Integer, or JSONObject.get or the cast throws. The same goes for
        // proxy_pass whenever proxy_user is present.
        if(proxyConfig.has(ClientConfigurator.Fields.ProxyHost))
        {
            config.setProxyHost(proxyConfig.get(ClientConfigurator.Fields.ProxyHost).toString());
            config.setProxyPort((Integer)proxyConfig.get(ClientConfigurator.Fields.ProxyPort));
            if(proxyConfig.has(ClientConfigurator.Fields.ProxyUser))
            {
                config.setProxyUser(proxyConfig.get(ClientConfigurator.Fields.ProxyUser).toString());
                config.setProxyPass(proxyConfig.get(ClientConfigurator.Fields.ProxyPass).toString());
            }
        }

        // X509 certificate constraints
        config.setSubjectCN(get(vc, ClientConfigurator.Fields.SubjectCN, ClientConfigurator.Defaults.SubjectCN));
        // These X.509 fields default to empty strings, not null, so every factory-built config
        // reports six entries from getX509Requirements while hasX509Requirements stays false until
        // one of them is non-empty.
        config.setSubjectO(get(vc, ClientConfigurator.Fields.SubjectO, ClientConfigurator.Defaults.SubjectO));
        config.setSubjectOU(get(vc, ClientConfigurator.Fields.SubjectOU, ClientConfigurator.Defaults.SubjectOU));
        config.setIssuerCN(get(vc, ClientConfigurator.Fields.IssuerCN, ClientConfigurator.Defaults.IssuerCN));
        config.setIssuerO(get(vc, ClientConfigurator.Fields.IssuerO, ClientConfigurator.Defaults.IssuerO));
        config.setIssuerOU(get(vc, ClientConfigurator.Fields.IssuerOU, ClientConfigurator.Defaults.IssuerOU));

        config.tunnelsEnabled(get(vc, ClientConfigurator.Fields.TunnelsEnabled, ClientConfigurator.Defaults.TunnelsEnabled));
        config.contentLoaderEnabled(get(vc, ClientConfigurator.Fields.ContentLoaderEnabled, ClientConfigurator.Defaults.ContentLoaderEnabled));

    }

    /**
     * Casts the stored value to the expected type, so a value of a different type throws
     * ClassCastException. A null value, such as an absent key, falls back to the default.
     */
    private static Boolean get(ValueCollection src, String field, boolean defaultValue)
    {
        Boolean bool = (Boolean) src.getValue(field);
        return bool != null ? bool : defaultValue;
    }

    private static Integer get(ValueCollection src, String field, int defaultValue)
    {
        // For example, a row without "queueSize" yields the default 1000, and one holding 500
        // yields 500.
        Integer num = (Integer) src.getValue(field);
        return num != null ? num : defaultValue;
    }

    private static String get(ValueCollection src, String field, String defaultValue)
    {
        String value = (String) src.getValue(field);
        return value != null ? value : defaultValue;
    }

    private static JSONObject get(ValueCollection src, String field, JSONObject defaultValue)
    {
        // The default passed in for the proxy key is a new empty JSONObject, so the caller never
        // receives null here.
        JSONObject json = (JSONObject) src.getValue(field);
        return json != null ? json : defaultValue;
    }
}
