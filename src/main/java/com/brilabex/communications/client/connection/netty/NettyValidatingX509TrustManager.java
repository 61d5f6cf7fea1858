package com.brilabex.communications.client.connection.netty;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements a TrustManager which validates x509 Certificate fields described in SSLContextConfig objects.
 * The TrustManager wraps a real x509 TrustManager (by default the one from the JVM default trust store)
 * and first utilizes it to check for general trust (e.g. signing authority, expiration, etc.).
 * Then, this TrustManager examines the issuer and subject fields in the x509 certificate and compares them
 * to a configured list of expected values. If all match, the certificate is accepted. If not, this trust manager throws a CertificateException.
 * An example use might be to ensure that the certificate has an un-expired certificate chain
 * and was signed by your company, and has an ID (OU value) which is your application instance id.
 */
public class NettyValidatingX509TrustManager implements X509TrustManager {
    /** Logger for this class */
    private static final Logger log = LoggerFactory.getLogger(NettyValidatingX509TrustManager.class);

    /**
     * Shared constants.
     */
    public static final String FIELD_TYPE_ISSUER = "Issuer";
    /**
     * FIELD_* names are keys in a parsed DN. ISSUER_* and SUBJECT_* names are keys in the
     * configured x509Fields map.
     */
    public static final String FIELD_TYPE_SUBJECT = "Subject";
    public static final String FIELD_COMMON_NAME = "CN";
    public static final String FIELD_ORGANIZATIONAL_UNIT = "OU";
    public static final String FIELD_ORGANIZATION = "O";
    public static final String ISSUER_OU = "issuerOU";
    public static final String ISSUER_O = "issuerO";
    public static final String ISSUER_CN = "issuerCN";
    public static final String SUBJECT_OU = "subjectOU";
    public static final String SUBJECT_O = "subjectO";
    public static final String SUBJECT_CN = "subjectCN";


    /**
     * The containedManager is the actual TrustManager used to check for overall trust.
     * If the x509 certificate is trusted by containedManager, then this TrustManager will check
     * for the required Issuer and Subject x509 field values.
     */
    protected X509TrustManager containedManager;

    /**
     * A list of x509 fields and all the values associated to them which are used
     * to trust a server. Formatted as: Field Name -> Field Value
     * It is expected that this map will contain the following values:
     *   issuerOU
     *   issuerO
     *   issuerCN
     *   subjectOU
     *   subjectO
     *   subjectCN
     */
    protected Map<String, String> x509Fields;

    /**
     * Creates this TrustManager wrapping the JVM's default x509TrustManager;
     * @param sslContext SSL Context (not used).
     * @param x509Fields x509Fields to check the certificate against.
     *                   The map should be formatted as follows: Field Name -> Field Value.
     *                   This map can be empty if no fields need to be checked.
     */
    public NettyValidatingX509TrustManager(SSLContext sslContext, Map<String, String> x509Fields) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore)null);  // init with null loads the JVM default x509 trust manager
        // Only the first X509TrustManager from the default factory is kept. If none is returned,
        // containedManager stays null.
        X509TrustManager x509Tm = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509Tm = (X509TrustManager)tm;
                break;
            }
        }

        this.containedManager = x509Tm;
        // The map is stored as given, not copied, so later changes to it affect later checks.
        this.x509Fields = x509Fields;
    }

    /**
     * Creates this TrustManager wrapping the first TrustManager of an existing array.
     * @param containedManagers array of TrustManagers (the first one must be x509)
     * @param x509Fields x509Fields to check the certificate against.
     *                   The map should be formatted as follows: Field Name -> Field Value.
     *                   It should look something like this:
     *                   issuerOU=<someorgid> or subjectCN=www.host.example
     */
    public NettyValidatingX509TrustManager(TrustManager[] containedManagers, Map<String, String> x509Fields) {
        // Only element 0 is used. Any further TrustManagers in the array are ignored.
        if (containedManagers.length <= 0) {
            throw new IllegalArgumentException("At least one TrustManager is required.");
        }

        if (!(containedManagers[0] instanceof X509TrustManager)) {
            throw new IllegalArgumentException("Only x509TrustManagers are supported.");
        }

        this.containedManager = (X509TrustManager)containedManagers[0];
        this.x509Fields = x509Fields;
    }

    /**
     * Delegates checking a client's certificate to the wrapped TrustManager
     * @param x509Certificates client certificate chain
     * @param authType checked by containedManager
     * @throws CertificateException if containedManager says cert is not trusted
     */
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        containedManager.checkClientTrusted(x509Certificates, authType);
    }

    /**
     * Checks the server certificate presented to an SSL connection.
     * The certificate chain is first checked via the containedManager, then the Subject and Issuer field matching is done against
     * this manager's set of x509Fields
     * @param x509Certificates array of X509 certs
     * @param authType checked by containedManager
     * @throws java.security.cert.CertificateException if expected subject and/or issuers are not present in first cert, or the containedManager decides cert is not trusted
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // An empty chain is rejected before delegating, and index 0 is read below.
        if (x509Certificates.length <= 0) {
            throw new CertificateException("Server certificate fails the validation specified in your connection configuration.");
        }

        // Chain trust is checked first and throws on failure, so field matching runs only on
        // certificates the wrapped manager accepts.
        containedManager.checkServerTrusted(x509Certificates, authType);

        // Only the leaf certificate is matched. Subject is checked before issuer, and each
        // mismatch throws the same message without naming the field.
        Map<String,String> subjectFields = parseSubjectX509Fields(x509Certificates[0]);
        boolean fieldsMatch = fieldsMatchRequiredSubject(subjectFields);

        if (!fieldsMatch) {
            throw new CertificateException("Server certificate fails the validation specified in your connection configuration.");
        }

        Map<String,String> issuerFields = parseIssuerX509Fields(x509Certificates[0]);

        fieldsMatch = fieldsMatchRequiredIssuer(issuerFields);

        if (!fieldsMatch) {
            throw new CertificateException("Server certificate fails the validation specified in your connection configuration.");
        }
    }

    /**
     * Delegates checking server certificates to the wrapped TrustManager
     * @return Certificates known by the TrustManager
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return containedManager.getAcceptedIssuers();
    }

    /**
     * Given a set of subject fields, returns true/false based on whether we expect the fields to match a Brilabex server
     * @param fields a x509Fields object
     * @return true if the parsed values meet the requirements of x509Fields
     */
    protected boolean fieldsMatchRequiredSubject(Map<String, String> fields) {
        // The checks short-circuit in the order CN, O, OU. Because unset fields count as matching,
        // an empty x509Fields map accepts any certificate the wrapped manager trusts.
        return (
            fieldMatches(fields, SUBJECT_CN, FIELD_COMMON_NAME, FIELD_TYPE_SUBJECT) &&
            fieldMatches(fields, SUBJECT_O, FIELD_ORGANIZATION, FIELD_TYPE_SUBJECT) &&
            fieldMatches(fields, SUBJECT_OU, FIELD_ORGANIZATIONAL_UNIT, FIELD_TYPE_SUBJECT)
        );
    }

    /**
     * Like fieldsMatchRequiredSubject, but for the Issuer of a TWX Certificate
     * @param fields a x509Fields object
     * @return true if the parsed values meet the requirements of x509Fields
     */
    protected boolean fieldsMatchRequiredIssuer(Map<String, String> fields) {
        return (
            fieldMatches(fields, ISSUER_CN, FIELD_COMMON_NAME, FIELD_TYPE_ISSUER) &&
            fieldMatches(fields, ISSUER_O, FIELD_ORGANIZATION, FIELD_TYPE_ISSUER) &&
            fieldMatches(fields, ISSUER_OU, FIELD_ORGANIZATIONAL_UNIT, FIELD_TYPE_ISSUER)
        );
    }

    /**
     * Given a set of subject or issuer fields, returns true/false based on whether we expect them to match a Brilabex server
     * @param fields parsed x509 subject/issuer fields
     * @param queryField name to check for in parsed fields
     * @param keyName name of field within DN
     * @param source name of field within error message
     * @return true if x509Fields has no value for queryField, or its value matches the parsed field keyName
     */
    protected boolean fieldMatches(Map<String,String> fields, String queryField, String keyName, String source) {
        // If there is no value set for this field then consider it to match
        if (x509Fields.get(queryField) == null || x509Fields.get(queryField).isEmpty()) {
            // A null or empty configured value means no constraint on this field.
            return true;
        }

        // A configured field that is missing from the parsed DN fails the match.
        if (!fields.containsKey(keyName)) {
            log.debug("Checking for x509 " + source +
                      " field " + keyName +
                      "=" + x509Fields.get(queryField) +
                      " in " + fields + " FAILED.");
            return false;
        }

        // The comparison is exact and case-sensitive. For example, configured subjectO=Org matches
        // only a parsed O=Org.
        if (!fields.get(keyName).equals(x509Fields.get(queryField))) {
            log.debug("Checking for x509 " + source +
                " field " + keyName +
                "=" + x509Fields.get(queryField) +
                " in " + fields + " FAILED.");
            return false;
        }
        else {
            log.debug("Checking for x509 " + source +
                " field " + keyName +
                "=" + x509Fields.get(queryField) +
                " in " + fields + " PASSED.");
        }

        return true;
    }

    /**
     * Uses the x509 Certificate Subject to parse out the x509 fields from X509Certificate cert.
     * If cert or its SubjectDN is null, returns an empty map.
     * @param x509Certificate X509 cert from which to extract the fields
     * @return Map of Subject field names to their values
     */
    protected Map<String,String> parseSubjectX509Fields(X509Certificate x509Certificate) {
        Map<String,String> map;
        if ((x509Certificate != null) && (x509Certificate.getSubjectDN() != null)) {
            // getSubjectDN().toString() gives the comma-separated form that parseX509Fields
            // expects.
            String DN = x509Certificate.getSubjectDN().toString();
            map = parseX509Fields(DN);
        } else {
            map = new LinkedHashMap<String,String>();
        }
        return map;
    }

    /**
     * Like parseSubjectX509Fields, but extracts the x509 fields from the Issuer in cert.
     * If cert or its IssuerDN is null, returns an empty map.
     * @param x509Certificate X509 cert from which to extract the fields
     * @return Map of Issuer field names to their values
     */
    protected Map<String,String> parseIssuerX509Fields(X509Certificate x509Certificate) {
        Map<String,String> map;
        if ((x509Certificate != null) && (x509Certificate.getIssuerDN() != null)) {
            String DN = x509Certificate.getIssuerDN().toString();
            map = parseX509Fields(DN);
        } else {
            map = new LinkedHashMap<String,String>();
        }
        return map;
    }

    /**
     * Given a Distinguished Name DN of a Subject or Issuer of an X509 Cert, parses out its fields.
     * @param DN Distinguished Name x509 Certificate field that looks like: "C=US, ST=State, L=City, CN=*.domain.example, OU=Unit, O=org.example"
     * @return a map of field names (whitespace removed) to values
     */
    private Map<String, String> parseX509Fields(String DN) {
        // For example, "C=US, ST=State, CN=*.domain.example" becomes {C=US, ST=State,
        // CN=*.domain.example}. Whitespace is stripped from keys only, parts without '=' are
        // skipped, and a repeated key keeps its last value.
        String[] parts = splitUnescaped(DN.toString(), ',');
        Map<String,String> values = new LinkedHashMap<String,String>();
        if (parts.length > 0) {
            for (String part : parts) {
                String[] subParts = part.split("=", 2);
                if (subParts.length > 1) {
                    values.put(subParts[0].replaceAll("\\s+", ""), unescapeValue(subParts[1]));
                }
            }
        }
        return values;
    }

    /**
     * Splits text on sep, ignoring separators that are backslash-escaped or inside double quotes.
     */
    private static String[] splitUnescaped(String text, char sep) {
        List<String> result = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                current.append(c).append(text.charAt(++i));
            } else if (c == '"') {
                inQuotes = !inQuotes;
                current.append(c);
            } else if (c == sep && !inQuotes) {
                result.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        result.add(current.toString());
        return result.toArray(new String[0]);
    }

    /**
     * Removes unescaped double quotes and resolves backslash escapes in a DN attribute value.
     */
    private static String unescapeValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(value.charAt(++i));
            } else if (c != '"') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
