/*
 * Holds the string, number and enum constants shared by client and server REST traffic, plus
 * static helpers that check, classify and build request strings from them. The three
 * supported-type sets are filled by static initializers when the class loads, and the getSupported
 * and isImageType helpers lowercase their input and look it up in those sets. StatusCode and
 * Method map between names, HTTP numbers and one-byte wire codes, and isRequest and isResponse
 * split a raw byte between the two. The check methods throw InvalidRequestException with
 * STATUS_FORBIDDEN on content they reject. The URL helpers join and split paths that start with
 * "/Brilabex" on the "/" delimiter.
 */
package com.brilabex.common;

import com.brilabex.common.exceptions.InvalidRequestException;

import java.nio.charset.Charset;
import java.util.HashSet;

/**
 * RESTAPIConstants is a container of static constants used for REST API traffic mutual to both the Client and the Server.
 */
public final class RESTAPIConstants {
    public static final int DEFAULT_TIMEOUT = 60;

    // Standard HTTP Header
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT_HEADER = "Accept";
    public static final String HEADER_IF_NONE_MATCH = "if-none-match";
    public static final String HEADER_IF_RANGE = "if-range";
    public static final String HEADER_X_FORWARDED_FOR1 = "x-forwarded-for";
    public static final String HEADER_X_FORWARDED_FOR2 = "X_FORWARDED_FOR";
    public static final String HEADER_COOKIE = "cookie";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    
	//HTTP Header administered to client when server requires authentication
	public static final String HEADER_AUTHENTICATE_CHALLENGE = "WWW-Authenticate";
	//HTTP Header supporting Basic authentication type (username and password in request)
	public static final String HEADER_AUTHORIZATION = "Authorization";

    
    
    // Content Types
    public static final String MIME_TYPE_FORMENCODED = "application/x-www-form-urlencoded";
    public static final String MIME_TYPE_TEXT = "text/plain";
    public static final String MIME_TYPE_HTML = "text/html";
    public static final String MIME_TYPE_XML = "text/xml";
    public static final String MIME_TYPE_JSON = "application/json";
    public static final String MIME_TYPE_JSONCOMPRESSED = "application/json-compressed";
    public static final String MIME_TYPE_CSV = "text/csv";
    public static final String MIME_TYPE_BINARY = "application/binary";
    public static final String MIME_TYPE_RSS = "application/rss+xml";
    public static final String MIME_TYPE_ATOM = "application/atom+xml";
    public static final String MIME_TYPE_OCTETSTREAM = "application/octet-stream";
    public static final String MIME_TYPE_ZIP = "application/zip";
    public static final String MIME_TYPE_APP_XML = "application/xml";
    public static final String MIME_TYPE_JPG = "image/jpeg";
    public static final String MIME_TYPE_BMP = "image/bmp";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_GIF = "image/gif";
    public static final String MIME_TYPE_SVG = "image/svg+xml";
    public static final String MIME_TYPE_UNKNOWNIMAGE = "image/unknown";
    public static final String MIME_TYPE_PDF = "application/pdf";
    
    // Parameter Names
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_PASSWORD = "password";
    public static final String BRILABEX_FORM_USERNAME = "brilabex-form-userid";
    public static final String BRILABEX_FORM_PASSWORD = "brilabex-form-password";
    public static final String BRILABEX_FORM_CURRENT_PASSWORD = "brilabex-form-current-password";
    public static final String BRILABEX_FORM_NEW_PASSWORD = "brilabex-form-new-password";
    public static final String BRILABEX_FORM_NEW_PASSWORD_CONFIRM = "brilabex-form-new-password-confirm";
    public static final String BRILABEX_FORM_ORIGINAL_URI_FIELD = "originalURI";
    public static final String BRILABEX_LOGIN_ERROR_MESSAGE = "loginErrorMessage";
    public static final String BRILABEX_PASSWORD_CHANGE_MESSAGE = "changePasswordResponseMessage";
    public static final String BRILABEX_LOGIN_PAGE = "BrilabexLogin.jsp";
    public static final String BRILABEX_CHANGEPASSWORD_PAGE = "BrilabexChangePassword.jsp";
    public static final String BRILABEX_MAIN_PAGE = "BrilabexMain.html";
    public static final String BRILABEX_HOME_URI = "/Brilabex/Home";
    public static final String BRILABEX_JSESSIONID = "JSESSIONID";
    public static final String BRILABEX_SESSIONID = "TWORXSESSIONID";
    public static final String ACTION_LOGIN = "action-login";
    public static final String FORM_LOGIN_SERVLET = "FormLogin"; 
    public static final String ACTION_CHANGE_PASSWORD = "action-change-password"; 
    
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_METADATA = "metadata";
    
    
    
    public static final String PARAM_ENTITYTYPE = "entityType";
    public static final String PARAM_ENTITYNAME = "entityName";
    public static final String PARAM_THINGNAME = "Thing";
    public static final String PARAM_CHARACTERISTIC = "characteristic";
    public static final String PARAM_APPKEY = "appKey";
    public static final String PARAM_MAXITEMS = "maxItems";
    public static final String PARAM_APIMETHOD = "apiMethod";
    public static final String PARAM_POSTPARAMETER = "postParameter";
    public static final String PARAM_AUTHTYPE = "authType";
    public static final String PARAM_REASON = "reason";
    public static final String PARAM_EXPIRES = "Expires";
    
    public static final String PARAM_LAST_MODIFIED = "Last-Modified";
    public static final String PARAM_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String PARAM_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    public static final String PARAM_NAMEMASK = "nameMask";
    public static final String PARAM_SEARCHTAGS = "searchTags";
    public static final String PARAM_SEARCHASPECTS = "searchAspects";
    public static final String PARAM_WITHPERMISSIONS = "withPermissions";
    
    public static final String PARAM_USE_SESSION = "x-brilabex-session";
    public static final String TRACE_PARAMETER = "__trace__";
    
    public static final String DESIGNTIMEPERMISSIONCHECK_CHARACTERISTIC = "DesignTimePermissionCheck";
    public static final String VISIBILITYPERMISSIONCHECK_CHARACTERISTIC = "VisibilityPermissionCheck";
    public static final String METADATAWITHPERMISSIONS_CHARACTERISTIC = "MetadataWithPermissions";
    public static final String INSTANCEMETADATAWITHPERMISSIONS_CHARACTERISTIC = "InstanceMetadataWithPermissions";
    public static final String INSTANCEPROPERTYDEFINITIONS_CHARACTERISTIC = "InstancePropertyDefinitions";
    public static final String INSTANCESERVICEDEFINITIONS_CHARACTERISTIC = "InstanceServiceDefinitions";
    public static final String INSTANCEEVENTDEFINITIONS_CHARACTERISTIC = "InstanceEventDefinitions";
    public static final String FUNCTIONDEFINITIONS_CHARACTERISTIC = "FunctionDefinitions";
    
    public static final String SUMMARY_CHARACTERISTIC = "Summary";
    public static final String DEFINITION_CHARACTERISTIC = "Definition";
    public static final String METADATA_CHARACTERISTIC = "Metadata";
    public static final String INSTANCEMETADATA_CHARACTERISTIC = "InstanceMetadata";
    public static final String AVATAR_CHARACTERISTIC = "Avatar";
    public static final String IMPLEMENTINGTHINGS_CHARACTERISTIC = "ImplementingThings";
    public static final String IMPLEMENTINGTHINGSWITHDATA_CHARACTERISTIC = "ImplementingThingsWithData";

    public static final String ACTION_LOGOUT = "Services/Logout";    
    
    /**
     * checkResponseString rejects any value that contains one of these three characters, so a
     * value cannot end a header line or open a markup tag.
     */
    public static final char HTML_TAG_START_CHARACTER = '<';
    public static final char NL_CHARACTER = '\n';
    public static final char CR_CHARACTER = '\r';
    public static final String QUERY_DELIMITER = "?";
    public static final String PARAMETER_DELIMITER = "&";
    public static final String PARAMETER_VALUE_DELIMITER = "=";
    /**
     * checkPath rejects any path that contains this text anywhere, not only as a whole path
     * segment.
     */
    public static final String RELATIVE_PATH_STRING = "..";

    public static final String WEBAPP_SCHEME_DELIMITER = "//";
    /**
     * buildBaseURL, createURI, splitURI and splitURL all join or split on this delimiter, so
     * changing it changes every path they produce or accept.
     */
    public static final String WEBAPP_PATH_DELIMITER = "/";
    public static final String WEBAPP_NAME = "Brilabex";
    public static final String WEBSOCKET_API_ENDPOINT = "WS";
    /**
     * Evaluates to "/Brilabex/WS".
     */
    public static final String WEBSOCKET_RELATIVE_URI = "/"+WEBAPP_NAME+"/"+WEBSOCKET_API_ENDPOINT;
    
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_HTTPS = "https";
    public static final String PROTOCOL_TCP = "tcp";
    public static final String PROTOCOL_SSL = "ssl";
    public static final String PROTOCOL_WS = "ws";
    public static final String PROTOCOL_WSS = "wss";
    public static final String PROTOCOL_SFTP = "sftp";
    public static final String PROTOCOL_FTP = "ftp";

    
    public static final String SUCCESS_MESSAGE = "Success";
    public static final String MESSAGE_FIELD_NAME = "message";
    
    public static final String LOCALHOST_STRING = "localhost";
    public static final String LOCALHOST_IPV4 = "127.0.0.1";
    
    
    /**
     * Both defaults are text/html, which is in both supported sets, so passing either default to
     * getSupportedContentType or getSupportedAcceptType returns it unchanged.
     */
    public static final String DEFAULT_CONTENT_TYPE = MIME_TYPE_HTML;
    public static final String DEFAULT_ACCEPT_TYPE = MIME_TYPE_HTML;
    
    public static final int DEFAULT_ITEM_COUNT = 500;
    public static final int DEFAULT_FEED_ITEM_COUNT = 20;
    public static final int DEFAULT_SEARCH_ITEM_COUNT = 100000;
    
    public static final int SESSION_FOREVER = -1;
    public static final int SESSION_DEFAULT_TIMEOUT = 30;

    
    /**
     * Lookups against these sets are exact and case-sensitive, so every entry is lowercase and the
     * helpers that query them lowercase their input first.
     */
    public static HashSet<String> SUPPORTED_CONTENT_TYPES =  new HashSet<String>();
    public static HashSet<String> SUPPORTED_ACCEPT_TYPES =  new HashSet<String>();
    public static HashSet<String> SUPPORTED_IMAGE_TYPES =  new HashSet<String>();
    
    static {
        // Runs once during class initialization. The accept set includes CSV but not form-encoded
        // data, so getSupportedAcceptType("text/csv") returns "text/csv".
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_HTML);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_XML);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_JSON);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_JSONCOMPRESSED);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_CSV);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_BINARY);
        SUPPORTED_ACCEPT_TYPES.add(MIME_TYPE_OCTETSTREAM);
    }

    static {
        // Differs from the accept set: form-encoded data is listed here but CSV is not, so
        // getSupportedContentType("text/csv") returns null.
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_HTML);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_FORMENCODED);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_XML);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_JSON);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_JSONCOMPRESSED);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_BINARY);
        SUPPORTED_CONTENT_TYPES.add(MIME_TYPE_OCTETSTREAM);
    }

    static {
        // application/pdf is in this set, so isImageType returns true for a PDF type as well as
        // for the five image types.
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_SVG);
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_PNG);
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_GIF);
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_BMP);
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_JPG);
        SUPPORTED_IMAGE_TYPES.add(MIME_TYPE_PDF);
    }
    
    
    // Prevent instantiating of static class
    private RESTAPIConstants() {
        
    }    
    
    /**
     * Each binary code puts the hundreds digit of the HTTP code in the top three bits and the last
     * two digits in the low five bits. For 404 that is 4<<5 | 4 = 0x84, and for 418 it is 4<<5 |
     * 18 = 0x92. Every pair listed below follows this rule, so a new entry should too.
     */
    public enum StatusCode {
        STATUS_SUCCESS((short)200, (byte)0x40),
        STATUS_CREATED((short)201, (byte)0x41),
        STATUS_ACCEPTED((short)202, (byte)0x42),
        STATUS_NO_CONTENT((short)204, (byte)0x44),
        STATUS_PARTIAL_CONTENT((short)206, (byte)0x46),
        STATUS_MULTIPLE_CHOICES((short)300, (byte)0x60),
        STATUS_MOVED_PERMANENTLY((short)301, (byte)0x61),
        STATUS_FOUND((short)302, (byte)0x62),
        STATUS_SEE_OTHER((short)303, (byte)0x63),
        STATUS_NOT_MODIFIED((short)304, (byte)0x64),
        STATUS_USE_PROXY((short)305, (byte)0x65),
        STATUS_TEMPORARY_REDIRECT((short)307, (byte)0x67),
        STATUS_BAD_REQUEST((short)400, (byte)0x80), 
        STATUS_UNAUTHORIZED((short)401, (byte)0x81), 
        STATUS_PAYMENT_REQUIRED((short)402, (byte)0x82), 
        STATUS_FORBIDDEN((short)403, (byte)0x83),
        STATUS_NOT_FOUND((short)404, (byte)0x84),
        STATUS_METHOD_NOT_ALLOWED((short)405, (byte)0x85),
        STATUS_NOT_ACCEPTABLE((short)406, (byte)0x86),
        STATUS_REQUEST_TIMEOUT((short)408, (byte)0x88),
        STATUS_CONFLICT((short)409, (byte)0x89),
        STATUS_I_AM_A_TEAPOT((short)418, (byte)0x92),
        STATUS_I_AM_BUZZED((short)420, (byte)0x94),
        STATUS_INTERNAL_ERROR((short)500, (byte)0xA0), 
        STATUS_INVALID_SESSION((short)501, (byte)0xA1), 
        STATUS_BAD_GATEWAY((short)502, (byte)0xA2), 
        STATUS_SERVICE_UNAVAILABLE((short)503, (byte)0xA3), 
        STATUS_GATEWAY_TIMEOUT((short)504, (byte)0xA4),
        STATUS_NOT_IMPLEMENTED((short)505, (byte)0xA5),
        /**
         * These 7xx codes lie outside standard HTTP but follow the same packing, 7<<5 | 0 = 0xE0.
         * Like every code of 0x80 and above, it is negative as a Java byte; 0xE0 is -32.
         */
        STATUS_COMM_ERROR((short)700, (byte)0xE0),
        STATUS_SERVER_REFUSED((short)701, (byte)0xE1),
        STATUS_SERVER_UNAVAILABLE((short)702, (byte)0xE2),
        STATUS_COMM_TIMEOUT((short)703, (byte)0xE3),
        STATUS_INVALID_PROTOCOL_VERSION((short)704, (byte)0xE4);
        
        StatusCode(short httpCode, byte binaryCode) {
            _httpCode = httpCode;
            _binaryCode = binaryCode;
        }
        
        public short httpCode() {
            return _httpCode;
        }
        
        private short _httpCode;
        
        public byte binaryCode() {
            return _binaryCode;
        }
        
        private byte _binaryCode;
        
        /**
         * Scans every constant in declaration order and returns the first match. A code that is
         * not listed, such as 207, returns null, so callers must check the result.
         */
        public static StatusCode fromHttpCode(int code) {
                for (StatusCode method : StatusCode.values()) {
                    if (method.httpCode() == code) {
                        return method;
                    }
                }
                return null;
        }

        /**
         * The comparison is byte to byte, so a cast value such as (byte)0xA0 finds
         * STATUS_INTERNAL_ERROR even though its signed value is -96. An unlisted byte returns
         * null.
         */
        public static StatusCode fromBinaryCode(byte code) {
            for (StatusCode method : StatusCode.values()) {
                if (method.binaryCode() == code) { return method; }
            }
            return null;
        }        
        
        /**
         * Only 4xx and higher count as errors, so redirects such as 304 do not. The static
         * isError(int) below also treats 3xx as an error, so the two can disagree on the same
         * number.
         */
        public boolean isError() {
            return _httpCode >= 400;
        }
    }
    
    /**
     * Codes 1 to 4 are the REST verbs, and the bind and auth requests sit at 0x0a, 0x0b, 0x14 and
     * 0x15. isRequest depends on the highest code, 0x15 (21).
     */
    public enum Method {
        UNKNOWN((byte)0x00),
        GET((byte)0x01),
        PUT((byte)0x02),
        POST((byte)0x03),
        DELETE((byte)0x04),
        BINDREQUEST((byte)0x0a),
        UNBINDREQUEST((byte)0x0b),
        AUTHREQUEST((byte)0x14),
        CLEARAUTHREQUEST((byte)0x15);

        Method(byte code) {
            _code = code;
        }
        
        public byte code() {
            return _code;
        }
        private byte _code;
        
        /**
         * Relies on GET through DELETE having the contiguous codes 1 to 4. Giving a new constant a
         * code inside that range would make it count as an API request.
         */
        public boolean isAPIRequest() {
            return _code >= GET.code() && _code <= DELETE.code();
        }

        /**
         * Compares codes rather than identity. Since each code is unique this gives the same
         * result as comparing the constants themselves.
         */
        public boolean isBindRequest() {
            return _code == BINDREQUEST.code() || _code == UNBINDREQUEST.code();
        }

        public boolean isAuthRequest() {
            return _code == AUTHREQUEST.code();
        }

        public boolean isClearAuthRequest() {
            return _code == CLEARAUTHREQUEST.code();
        }

        /**
         * Returns null for an unassigned code such as 0x05. Code 0x00 returns UNKNOWN, not null.
         */
        public static Method fromCode(byte code) {
            for (Method method : Method.values()) {
                if (method.code() == code) {
                    return method;
                }
            }
            return null;
        }
    }

    /**
     * Unknown uses 0xFF, which is -1 as a byte, so it cannot clash with the small positive codes
     * of the real characteristics.
     */
    public enum Characteristic {

        Unknown((byte)0xFF),
        Custom((byte)0x00),
        Properties((byte)0x01),
        Services((byte)0x02),
        Events((byte)0x03),
        PropertiesVTQ((byte)0x04);

        Characteristic(byte code) {
            _code = code;
        }
        public byte code() {
            return _code;
        }
        private byte _code;

        /**
         * Unlike StatusCode and Method, an unmatched code falls back to Unknown, so this never
         * returns null. Passing (byte)0xFF reaches Unknown through the loop itself.
         */
        public static Characteristic fromCode(byte code) {
            for (Characteristic characteristic : Characteristic.values()) {
                if (characteristic.code() == code) {
                    return characteristic;
                }
            }
            return Characteristic.Unknown;
        }
    }

    public enum FunctionType {
        NONE,
        LIST,
        QUERY,
        WRITE,
        CREATE,
        READ,
        UPDATE,
        DELETE,
        INVOKE
    }    
    
    /**
     * Checks if the passed in value corresponds to a RESTAPI request
     * @param value
     * @return
     */
    public static boolean isRequest(byte value) {
        // The upper bound 21 is 0x15, the CLEARAUTHREQUEST code, so every Method code except
        // UNKNOWN (0) passes, as do unassigned values in the gaps such as 5. StatusCode binary
        // codes are either 0x40 (64) or higher, or negative as bytes, so none of them pass.
        return value > 0 && value <= 21;
    }

    /**
     * Checks if the passed in value corresponds to a RESTAPI response
     * @param value
     * @return
     */
    public static boolean isResponse(byte value) {
        // Everything that is not a request counts as a response, including 0, unassigned values
        // above 21 and all negative bytes.
        return !isRequest(value);
    }

    /**
     * Gets the UTF8 charset
     * @return Charset
     */
    public static Charset getUTF8Charset() {
        // Looks up the charset by name on each call. UTF8_ENCODING is a compile-time constant, so
        // its declaration at the end of the class does not matter here.
        return Charset.forName(UTF8_ENCODING);
    }    
    
    /**
     * Checks if an HTTP Response String is valid.
     *
     * @param value
     * @throws InvalidRequestException
     */
    public static void checkResponseString(String value) throws InvalidRequestException {
        // A null value is accepted without any check; only non-null strings can be rejected.
        if (value == null) {
            return;
        }
        // Any single occurrence is enough. "a\nb" and "<b>" both throw, and so does a value with
        // only a CR.
        if (value.indexOf(NL_CHARACTER) >= 0 || 
            value.indexOf(CR_CHARACTER) >= 0 || 
            value.indexOf(HTML_TAG_START_CHARACTER) >= 0) {
            throw new InvalidRequestException("Illegal Content", StatusCode.STATUS_FORBIDDEN);
        }
    }

    /**
     * Checks if a Path string is valid.
     *
     * @param value
     * @throws InvalidRequestException
     */
    public static void checkPath(String value) throws InvalidRequestException {
        // A null path returns without error, the same as in checkResponseString.
        if (value == null) {
            return;
        }
        // This is a plain substring test, so "a/../b" is rejected, and so is "file..txt" even
        // though it contains no relative segment.
        if (value.indexOf(RELATIVE_PATH_STRING) >= 0) {
            throw new InvalidRequestException("Illegal Path - Relative URLs not permitted", StatusCode.STATUS_FORBIDDEN);
        }
    }

    /**
     * Gets the enum equivalent of the method
     *
     * @param method
     * @return
     */
    public static Method getMethod(String method) {
        // The input is uppercased before valueOf, so "post" and "Post" both give POST. A name with
        // no constant, such as "PATCH", makes valueOf throw IllegalArgumentException, and a null
        // argument throws NullPointerException.
        return Method.valueOf(method.toUpperCase());
    }

    /**
     * Gets the name from method enum byte value
     *
     * @param method
     * @return
     */
    public static String getMethodName(byte method) {
        // An unassigned code makes fromCode return null, so the name() call throws
        // NullPointerException instead of returning a name.
        return Method.fromCode(method).name();
    }    
    
    /**
     * Gets a supported content type
     *
     * @param type
     * @return
     */
    public static String getSupportedContentType(String type) {
        // The lowercased form is what gets returned, so "Application/JSON" gives
        // "application/json". A value with parameters, such as "application/json; charset=utf-8",
        // does not match any entry and gives null.
        type = type.toLowerCase();
        if (!SUPPORTED_CONTENT_TYPES.contains(type)) {
            return null;
        }
        return type;
    }

    /**
     * Checks for a supported image type
     *
     * @param type
     * @return
     */
    public static boolean isImageType(String type) {
        // Lowercases before the lookup, so "IMAGE/PNG" returns true. A null type throws
        // NullPointerException.
        return SUPPORTED_IMAGE_TYPES.contains(type.toLowerCase());
    }
    
    /**
     * Gets a supported accept type
     *
     * @param type
     * @return
     */
    public static String getSupportedAcceptType(String type) {
        type = type.toLowerCase();
        if (!SUPPORTED_ACCEPT_TYPES.contains(type)) {
            return null;
        }
        return type;
    }    
    
    /*
     * URL Formatting Functions
     */
    /**
     * Builds the base URL used for BrilaBex APIs, should be of the form: /WEBAPP_NAME/servletName/
     *
     * @param servletName
     * @return The joined string
     */
    public static String buildBaseURL(String servletName) {
        // Always starts and ends with "/". A null servletName gives "/Brilabex/", and "Things"
        // gives "/Brilabex/Things/".
        StringBuilder sbURL = new StringBuilder();

        sbURL.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
        sbURL.append(RESTAPIConstants.WEBAPP_NAME);
        sbURL.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);

        if (null != servletName) {
            sbURL.append(servletName);
            sbURL.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
        }

        return sbURL.toString();
    }

    /**
     * Splits a URI into URL components.
     * @param uri
     * @return
     */
    public static String[] splitURI(String uri) {
        // The leading "/" yields an empty first element, and String.split drops trailing empties,
        // so "/Brilabex/Things/" gives ["", "Brilabex", "Things"].
        return uri.split(WEBAPP_PATH_DELIMITER);
    }    
    
    /**
     * Splits the full request URL to extract just the URI.
     * @param requestURI
     * @param servletName
     * @return
     */
    public static String[] splitURL(String requestURI, String servletName) {
        // Only one trailing "/" is removed. Any further trailing empty parts are dropped by the
        // split at the end.
        if (requestURI.endsWith(RESTAPIConstants.WEBAPP_PATH_DELIMITER)) {
            requestURI = requestURI.substring(0, requestURI.length() - 1);
        }        
        // Cuts after the first occurrence of servletName, even when it occurs earlier in the path.
        // "/Brilabex/Things/Pump1/Properties/" with "Things" leaves "/Pump1/Properties", which
        // splits to ["", "Pump1", "Properties"].
        requestURI = requestURI.substring(requestURI.indexOf(servletName) + servletName.length());   
        return requestURI.split(WEBAPP_PATH_DELIMITER);
    }    
    
    
    /**
     * Joins full URI string back together.
     * @param entityType
     * @param entityName
     * @param characteristic
     * @param target
     * @return
     */
    public static String createURI(String entityType, String entityName, String characteristic, String target) {
        // Parts nest, so characteristic is ignored without entityName and target is ignored
        // without characteristic. ("Things","Pump1",null,"x") gives "/Brilabex/Things/Pump1". A
        // null entityType is appended as the text "null".
        StringBuilder sbURI = new StringBuilder();
        sbURI.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
        sbURI.append(RESTAPIConstants.WEBAPP_NAME);
        sbURI.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
        sbURI.append(entityType);
        if (entityName != null) {
            sbURI.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
            sbURI.append(entityName);
            if (characteristic != null) {
                sbURI.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);
                sbURI.append(characteristic);
                if (target != null) {
                    sbURI.append(RESTAPIConstants.WEBAPP_PATH_DELIMITER);    
                    sbURI.append(target);
                }
            }
        }
        return sbURI.toString();
    }     
    
    
    /**
     * Checks if status code is OK.
     * @param statusCode
     * @return
     */
    public static boolean isOK(int statusCode)
    {
        // Only the 2xx range passes. 199 and 300 both return false.
        return (statusCode >= 200) && (statusCode < 300);
    }    
    
    /**
     * Checks if status code is an error.
     * @param statusCode
     * @return
     */
    public static boolean isError(int statusCode)
    {
        // The exact complement of isOK, so 1xx and 3xx count as errors. For example, 304 returns
        // true here while StatusCode.STATUS_NOT_MODIFIED.isError() returns false.
        return !isOK(statusCode);
    }

    
    /**
     * Being a static final String set to a literal, this is a compile-time constant.
     * getUTF8Charset can therefore use it safely above this declaration.
     */
    public static final String UTF8_ENCODING = "UTF-8";
    
}
