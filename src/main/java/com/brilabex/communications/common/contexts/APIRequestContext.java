/*
 * Turns an API request into an entity type, entity name, characteristic and target, plus headers,
 * parameters and optional content. It can be built from a binary message or from a URI path, and
 * it classifies the request as a function type. initializeFromBinary and both initializeFromURI
 * overloads end in initialize, which stores the fields and picks the function type from which path
 * pieces are present and the method. writeBinary emits the same field order that
 * initializeFromBinary reads. The typed parameter and header getters convert stored values and
 * fall back to a default, while the content accessors interpret the content by its base type.
 */
package com.brilabex.communications.common.contexts;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.RESTAPIConstants.Characteristic;
import com.brilabex.common.RESTAPIConstants.FunctionType;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.common.exceptions.InvalidRequestException;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.StringPrimitive;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fields start at Unknown, empty or NONE values, so getters and toURI return something before any
 * initialize call.
 */
public final class APIRequestContext extends RequestContext {
	private RelationshipTypes.BrilabexEntityTypes _entityType = RelationshipTypes.BrilabexEntityTypes.Unknown;
	private String _entityName = "";
	private RESTAPIConstants.Characteristic _characteristic = RESTAPIConstants.Characteristic.Unknown;
	private String _target = "";

	/**
	 * Holds the raw entity type text from a URI; parseEntityType sets it even when the text is not
	 * a known enum name, and the binary path never sets it.
	 */
	private String _entityTypeName = "";
	/**
	 * Holds the raw characteristic text, which parseCharacteristic keeps even when the text falls
	 * back to Custom.
	 */
	private String _characteristicName = "";

	/**
	 * Headers and parameters start as empty collections so lookups work before initialization; a
	 * null _content means hasContent() is false.
	 */
	private ValueCollection _headers = new ValueCollection();
	private ValueCollection _parameters = new ValueCollection();
	private IPrimitiveType _content = null;

	private Boolean _forceWrites = false;

	/**
	 * Stays NONE until initialize assigns a type or the Home URI case sets LIST.
	 */
	private RESTAPIConstants.FunctionType _functionType = RESTAPIConstants.FunctionType.NONE;

	/**
	 * Reads, in order: a version byte that must be 1, a method code, the request, endpoint and
	 * session ints, a multipart flag that must be 0, an entity type code and UTF-8 name, a
	 * characteristic code and UTF-8 target, a header count with name/value pairs, and an optional
	 * primitive holding the parameter table.
	 */
	@Override
	public void initializeFromBinary(byte[] message) throws Exception {

		// Create the Byte Array Stream
		EnhancedDataInputStream dis = new EnhancedDataInputStream(new FastByteArrayInputStream(message));

		byte protocolVersion = dis.readByte();
		// The stream is closed before each throw in this method, so a rejected message does not
		// leave it open.
		if (protocolVersion != 1) {
			dis.close();
			throw new InvalidRequestException("Invalid Protocol Version [" + protocolVersion + "]", RESTAPIConstants.StatusCode.STATUS_INVALID_PROTOCOL_VERSION);
		}

		// get the Method
		byte methodCode = dis.readByte();
		// Unlike the entity type and characteristic codes below, this lookup is not wrapped, so
		// any exception from fromCode reaches the caller as is.
		RESTAPIConstants.Method method = RESTAPIConstants.Method.fromCode(methodCode);

		// get the Request Id
		setRequestId(dis.readInt());

		// get the Endpoint Id
		setEndpointId(dis.readInt());

		// get the Session Id
		setSessionId(dis.readInt());

		// make sure not multipart
		byte isMultiPart = dis.readByte();
		if (isMultiPart != 0) {
			dis.close();
			throw new Exception("Context Cannot Accept Multipart Messages");
		}
			
		// get the entity type code
		RelationshipTypes.BrilabexEntityTypes entityType;
		byte entityTypeCode = dis.readByte();
		// An unknown entity type code is reported as STATUS_NOT_ACCEPTABLE rather than as the raw
		// lookup exception.
		try {
			entityType = RelationshipTypes.BrilabexEntityTypes.fromCode(entityTypeCode);
		}
		catch (Exception e) {
			dis.close();
			throw new InvalidRequestException("Invalid Entity Type Code Received : [" + entityTypeCode + "]", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
		}

		// get the entity name
		String entityName = dis.readUTF8();

		// get the characteristic
		RESTAPIConstants.Characteristic characteristic;
		byte characteristicCode = dis.readByte();
		try {
			characteristic = RESTAPIConstants.Characteristic.fromCode(characteristicCode);
		}
		catch(Exception e) {
			dis.close();
			throw new InvalidRequestException("Invalid Characteristic Code Received : [" + characteristicCode + "]", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
		}

		// get the target
		String target = dis.readUTF8();

		// read the number of headers
		ValueCollection vcHeaders = new ValueCollection();
		// The count is a signed byte, so the loop reads 0 to 127 header pairs, and a negative
		// value reads none.
		byte headerCount = dis.readByte();
		for (int header = 0; header < headerCount; header++) {
			String headerName = dis.readUTF8();
			String headerValue = dis.readUTF8();
			vcHeaders.put(headerName, new StringPrimitive(headerValue));
		}

		// try to read any parameters
		ValueCollection vcParameters = new ValueCollection();
		// Parameters are optional. Any exception while reading or converting them, such as from
		// reading past the end of the message, is swallowed and leaves the empty collection.
		try {
			InfoTable itParameters = (InfoTable) BaseTypes.ConvertToObject(BaseTypes.ReadPrimitiveFromStream(dis), BaseTypes.INFOTABLE);
			// Only the first row becomes the parameters; a null or empty table keeps the empty
			// collection.
			if (itParameters != null && itParameters.getRowCount() > 0) {
				vcParameters = itParameters.getFirstRow();
			}
		}
		catch(Exception e) {

		}

		// close the stream
		dis.close();

		// Content comes from the "_content_" parameter, so it is null when that parameter is
		// absent, and the parameter itself also stays in the parameters collection.
		IPrimitiveType contentParam = vcParameters.getPrimitive("_content_");

		// Now Initialize the Object
		initialize(entityType, entityName, characteristic, target, method, vcParameters, vcHeaders, contentParam);
	}

	/**
	 * Converts the method text with RESTAPIConstants.getMethod and then uses the enum overload.
	 */
	public void initializeFromURI(String uri, String method, ValueCollection requestParameters, ValueCollection requestHeaders, IPrimitiveType content) throws Exception {
		initializeFromURI(uri, RESTAPIConstants.getMethod(method), requestParameters, requestHeaders, content);
	}

	public String toURI() {
		return toURI(_entityType, _entityName, _characteristic, _target);
	}

	/**
	 * Builds "/type/name/characteristic/target/" and stops at the first missing piece, so the
	 * result always ends with a slash. For example, entity type X with name "pump", characteristic
	 * Unknown and target "t" gives "/X/pump/", because the target is only written after a known
	 * characteristic. Pieces are appended without URL encoding.
	 */
	public String toURI(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, RESTAPIConstants.Characteristic characteristic, String target) {
		StringBuilder sbURL = new StringBuilder();
		sbURL.append("/");
		sbURL.append(entityType.name());
		sbURL.append("/");

		if (StringUtilities.isNonEmpty(entityName)) {
			sbURL.append(entityName);
			sbURL.append("/");

			if (characteristic != RESTAPIConstants.Characteristic.Unknown) {
				sbURL.append(characteristic.name());
				sbURL.append("/");

				if (StringUtilities.isNonEmpty(target)) {
					sbURL.append(target);
					sbURL.append("/");
				}
			}
		}

		return sbURL.toString();
	}

	/**
	 * Fields are assigned before the checks because the error messages below call toURI(), which
	 * reads them. A rejected request therefore still leaves these fields updated.
	 */
	public void initialize(RelationshipTypes.BrilabexEntityTypes entityType, String entityName, RESTAPIConstants.Characteristic characteristic, String target,
			RESTAPIConstants.Method method, ValueCollection requestParameters, ValueCollection requestHeaders, IPrimitiveType content) throws Exception {
		setMethod(method);
		_entityType = entityType;
		_entityName = entityName;
		_characteristic = characteristic;
		_target = target;
		_parameters = requestParameters;
		_headers = requestHeaders;
		_content =  content;

		// With name, characteristic and target all present: GET is QUERY, PUT is INVOKE for
		// Services and WRITE otherwise, POST is INVOKE, and DELETE is DELETE. Any other method
		// leaves _functionType unchanged without an error.
		if (StringUtilities.isNonEmpty(entityName)) {
			if (characteristic != RESTAPIConstants.Characteristic.Unknown) {
				if (StringUtilities.isNonEmpty(target)) {
					if (this.getMethod() == RESTAPIConstants.Method.GET) {
						_functionType = FunctionType.QUERY;
					} else if (this.getMethod() == RESTAPIConstants.Method.PUT) {
						if (_characteristic == Characteristic.Services) {
							_functionType = FunctionType.INVOKE;
						}
						else {
							_functionType = FunctionType.WRITE;
						}

					} else if (this.getMethod() == RESTAPIConstants.Method.POST) {
						_functionType = FunctionType.INVOKE;
					}
					else if (this.getMethod() == RESTAPIConstants.Method.DELETE) {
						_functionType = FunctionType.DELETE;
					}

				} else {
					// A characteristic without a target only allows GET, which lists its members;
					// every other method is rejected with STATUS_METHOD_NOT_ALLOWED.
					if (this.getMethod() == RESTAPIConstants.Method.GET) {
						_functionType = FunctionType.LIST;
					} else {
						throw new InvalidRequestException("Invalid API Request: url [" + toURI() + "] method [" + this.getMethod() + "]",
								StatusCode.STATUS_METHOD_NOT_ALLOWED);
					}
				}
			} else {
				// A name without a characteristic addresses the entity itself: GET reads it, PUT
				// updates it and DELETE deletes it.
				if (this.getMethod() == RESTAPIConstants.Method.GET) {
					_functionType = FunctionType.READ;
				} else if (this.getMethod() == RESTAPIConstants.Method.PUT) {
					_functionType = FunctionType.UPDATE;
				} else if (this.getMethod() == RESTAPIConstants.Method.DELETE) {
					_functionType = FunctionType.DELETE;
				} else {
					throw new InvalidRequestException("Invalid API Request: url [" + toURI() + "] method [" + this.getMethod() + "]",
							StatusCode.STATUS_METHOD_NOT_ALLOWED);
				}
			}
		} else {
			// With no entity name, GET lists the entity type and PUT creates one; every other
			// method is rejected.
			if (this.getMethod() == RESTAPIConstants.Method.GET) {
				_functionType = FunctionType.LIST;
			} else if (this.getMethod() == RESTAPIConstants.Method.PUT) {
				_functionType = FunctionType.CREATE;
			} else {
				throw new InvalidRequestException("Invalid API Request: url [" + toURI() + "] method [" + this.getMethod() + "]",
						StatusCode.STATUS_METHOD_NOT_ALLOWED);
			}
		}
	}

	/**
	 * A null or empty uri does nothing and leaves the current fields as they are. Elements 0 and 1
	 * of the split result are never read. Index 2 is the entity type, 3 the name, 4 the
	 * characteristic and 5 the target, and any elements after 5 are ignored.
	 */
	public void initializeFromURI(String uri, RESTAPIConstants.Method method, ValueCollection requestParameters, ValueCollection requestHeaders, IPrimitiveType content) throws Exception {
		if (StringUtilities.isNonEmpty(uri)) {
			String sRequestInfo[] = RESTAPIConstants.splitURI(uri);

			// Special Case if URI is the Home URI
			if (uri.equalsIgnoreCase("/Brilabex/Home") && method == RESTAPIConstants.Method.POST) {
				_functionType = RESTAPIConstants.FunctionType.LIST;
				return;
			}

			RelationshipTypes.BrilabexEntityTypes types = RelationshipTypes.BrilabexEntityTypes.Unknown;
			String entityName = "";
			RESTAPIConstants.Characteristic characteristic = RESTAPIConstants.Characteristic.Unknown;
			String target = "";

			switch (sRequestInfo.length) {
				case 0:
				case 1:
				case 2: {
					// Fewer than three elements leaves no entity type to parse, so the request is
					// rejected.
					throw new InvalidRequestException("Invalid API Request: url [" + uri + "] method [" + this.getMethod() + "]", StatusCode.STATUS_METHOD_NOT_ALLOWED);
				}

				case 3: {
					// Each piece is URL-decoded as UTF-8 before parsing, so "%20" and "+" both
					// become a space.
					types = parseEntityType(URLDecoder.decode(sRequestInfo[2], "UTF-8"));
					break;
				}

				case 4: {
					types = parseEntityType(URLDecoder.decode(sRequestInfo[2], "UTF-8"));
					entityName = URLDecoder.decode(sRequestInfo[3], "UTF-8");
					break;
				}

				case 5: {
					types = parseEntityType(URLDecoder.decode(sRequestInfo[2], "UTF-8"));
					entityName = URLDecoder.decode(sRequestInfo[3], "UTF-8");
					characteristic = parseCharacteristic(URLDecoder.decode(sRequestInfo[4], "UTF-8"));
					break;
				}

				default: {
					types = parseEntityType(URLDecoder.decode(sRequestInfo[2], "UTF-8"));
					entityName = URLDecoder.decode(sRequestInfo[3], "UTF-8");
					characteristic = parseCharacteristic(URLDecoder.decode(sRequestInfo[4], "UTF-8"));
					target = URLDecoder.decode(sRequestInfo[5], "UTF-8");
					break;
				}
			}

			// Now Initialize the Object
			initialize(types, entityName, characteristic, target, method, requestParameters, requestHeaders, content);
		}
	}

	/**
	 * Matches the exact, case-sensitive enum name. Unmatched text, including null, yields Unknown,
	 * but the raw text is still kept as the entity type name.
	 */
	public RelationshipTypes.BrilabexEntityTypes parseEntityType(String value) throws Exception {
		RelationshipTypes.BrilabexEntityTypes entityType;
		try {
			entityType = RelationshipTypes.BrilabexEntityTypes.valueOf(value);
			setEntityTypeName(entityType.name());
		}
		catch(Exception e) {
			entityType = RelationshipTypes.BrilabexEntityTypes.Unknown;
			setEntityTypeName(value);
		}

		return entityType;
	}

	/**
	 * Unmatched text becomes Custom, not Unknown, so initialize still treats it as a present
	 * characteristic. For example, "Foo" with a target and GET yields QUERY, and
	 * getCharacteristicName() returns "Foo".
	 */
	public RESTAPIConstants.Characteristic parseCharacteristic(String value) throws Exception {
		RESTAPIConstants.Characteristic characteristic;
		try {
			characteristic = RESTAPIConstants.Characteristic.valueOf(value);
			setCharacteristicName(characteristic.name());
		}
		catch(Exception e) {
			characteristic = RESTAPIConstants.Characteristic.Custom;
			setCharacteristicName(value);
		}

		return characteristic;
	}

	public String getEntityTypeName() {
		return _entityTypeName;
	}

	public void setEntityTypeName(String value) {
		_entityTypeName = value;
	}

	public String getCharacteristicName() {
		return _characteristicName;
	}

	public void setCharacteristicName(String value) {
		_characteristicName = value;
	}

	public RelationshipTypes.BrilabexEntityTypes getEntityType() {
		return _entityType;
	}

	public void setEntityType(RelationshipTypes.BrilabexEntityTypes value) {
		_entityType = value;
	}

	public String getEntityName() {
		return _entityName;
	}

	public void setEntityName(String value) {
		_entityName = value;
	}

	public RESTAPIConstants.Characteristic getCharacteristic() {
		return _characteristic;
	}

	public void setCharacteristic(RESTAPIConstants.Characteristic value) {
		_characteristic = value;
	}

	public String getTarget() {
		return _target;
	}

	public void setTarget(String value) {
		_target = value;
	}

	public RESTAPIConstants.FunctionType getFunctionType() {
		return _functionType;
	}

	public IPrimitiveType getContent() {
		return _content;
	}

	public void setContent(IPrimitiveType value) {
		_content = value;
	}
	
	public boolean hasContent() {
		return _content != null; 
	}

	/**
	 * Returns NOTHING when there is no content, so the type checks below fail on empty content
	 * instead of dereferencing null.
	 */
	public BaseTypes getContentType() {
		return hasContent() ? getContent().getBaseType() : BaseTypes.NOTHING;
	}

	/**
	 * The cast relies on XML content holding a Document; content of any other type returns null.
	 */
	public Document getXMLInput() {
		return hasContent() && getContentType() == BaseTypes.XML ? (Document) getContent().getValue() : null;
	}

	public JSONObject getJSONInput() {
		return hasContent() && getContentType() == BaseTypes.JSON ? (JSONObject) getContent().getValue() : null;
	}

	/**
	 * IMAGE and BLOB content are both treated as raw bytes.
	 */
	public byte[] getBinaryContent() {
		return hasContent() && (getContentType() == BaseTypes.IMAGE || getContentType() == BaseTypes.BLOB)  ? (byte[]) getContent().getValue() : null;
	}

	public ValueCollection getParameters() {
		return _parameters;
	}

	public void setParameters(ValueCollection parameters) {
		_parameters = parameters;
	}

	public IPrimitiveType getParameter(String name) {
		return (IPrimitiveType) getParameters().get(name);
	}

	/**
	 * True only when "_content_" is the sole parameter, so any other parameter next to it makes
	 * this false.
	 */
	public boolean hasJsonContentParameter() {
		return getParameters().has("_content_") && getParameters().size() == 1;
	}

	/**
	 * Returns null both when the parameter is missing and when the conversion throws, so callers
	 * cannot tell the two cases apart.
	 */
	public IPrimitiveType getTypedParameter(String name, BaseTypes baseType) throws Exception {
		IPrimitiveType type = null;

		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				type = BaseTypes.ConvertToPrimitive(rawValue, baseType);
			} catch (Exception e) {
			}
		}

		return type;
	}

	/**
	 * The one-argument boolean getter defaults to false, while the integer, double and string
	 * versions default to null.
	 */
	public Boolean getBooleanParameter(String name) {
		return getBooleanParameter(name, Boolean.valueOf(false));
	}

	public Integer getIntegerParameter(String name) {
		return getIntegerParameter(name, null);
	}

	public Double getDoubleParameter(String name) {
		return getDoubleParameter(name, null);
	}

	public String getStringParameter(String name) {
		return getStringParameter(name, null);
	}

	public boolean hasParameter(String name){
		return getParameters().containsKey(name);
	}

	/**
	 * The defaultValue argument doubles as the result. It is replaced only when the parameter
	 * exists and the conversion does not throw, so a conversion that returns null yields null, not
	 * the default.
	 */
	public Integer getIntegerParameter(String name, Integer defaultValue) {
		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				defaultValue = (Integer) BaseTypes.ConvertToObject(rawValue, BaseTypes.INTEGER);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public Long getLongParameter(String name, Long defaultValue) {
		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				defaultValue = (Long) BaseTypes.ConvertToObject(rawValue, BaseTypes.LONG);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public Boolean getBooleanParameter(String name, Boolean defaultValue) {
		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				Boolean bValue = (Boolean) BaseTypes.ConvertToObject(rawValue, BaseTypes.BOOLEAN);
				defaultValue = bValue;
			} catch (Exception e) {
			}
		}

		return defaultValue;
	}

	public Double getDoubleParameter(String name, Double defaultValue) {
		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				// NUMBER is the base type used for Double values.
				defaultValue = (Double) BaseTypes.ConvertToObject(rawValue, BaseTypes.NUMBER);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public String getStringParameter(String name, String defaultValue) {
		IPrimitiveType rawValue = getParameter(name);
		if (rawValue != null) {
			try {
				defaultValue = (String) BaseTypes.ConvertToObject(rawValue, BaseTypes.STRING);
			} catch (Exception e) {
			}
		}

		return defaultValue;
	}

	/**
	 * For JSON, opt returns null for a missing key. For XML, this returns the first child element
	 * with that tag name. Content of any other type, or no content, gives null.
	 */
	public Object getContentParameter(String name) {
		if (hasContent()) {
			if (getContentType() == BaseTypes.JSON) {
				return ((JSONObject) _content.getValue()).opt(name);
			} else if (getContentType() == BaseTypes.XML) {
				return XMLUtilities.getChildElementByTagName(((Document) _content.getValue()).getDocumentElement(), name);
			}
		}

		return null;
	}

	public IPrimitiveType getTypedContentParameter(String name, BaseTypes baseType) throws Exception {
		Object data = getContentParameter(name);
		// Element results go through the XML converter, IPrimitiveType values through the
		// primitive converter, and any other JSON value through the raw object converter. A
		// missing entry returns null.
		return data != null ? (data instanceof Element ? BaseTypes.ConvertXMLToPrimitive((Element) data, baseType) :
			(data instanceof IPrimitiveType ? BaseTypes.ConvertToPrimitive((IPrimitiveType) data, baseType) : BaseTypes.ConvertToPrimitive(data, baseType)))
			: null;
	}

	public ValueCollection getHeaders() {
		return _headers;
	}

	public void setHeaders(ValueCollection values) {
		_headers = values;
	}

	public IPrimitiveType getHeader(String name) {
		return (IPrimitiveType) _headers.get(name);
	}

	/**
	 * Follows getTypedParameter but swallows conversion errors without declaring them, returning
	 * null when the header is missing or cannot be converted.
	 */
	public IPrimitiveType getTypedHeader(String name, BaseTypes baseType) {
		IPrimitiveType type = null;

		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				type = BaseTypes.ConvertToPrimitive(rawValue, baseType);
			} catch (Exception e) {
			}
		}

		return type;
	}

	/**
	 * The header getters follow the parameter getters: boolean defaults to false, and a failed
	 * conversion keeps the caller's default.
	 */
	public Boolean getBooleanHeader(String name) {
		return getBooleanHeader(name, Boolean.valueOf(false));
	}

	public Integer getIntegerHeader(String name) {
		return getIntegerHeader(name, null);
	}

	public Double getDoubleHeader(String name) {
		return getDoubleHeader(name, null);
	}

	public String getStringHeader(String name) {
		return getStringHeader(name, null);
	}

	public boolean hasHeader(String name){
		return getHeaders().containsKey(name);
	}

	public Integer getIntegerHeader(String name, Integer defaultValue) {
		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				defaultValue = (Integer) BaseTypes.ConvertToObject(rawValue, BaseTypes.INTEGER);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public Long getLongHeader(String name, Long defaultValue) {
		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				defaultValue = (Long) BaseTypes.ConvertToObject(rawValue, BaseTypes.LONG);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public Boolean getBooleanHeader(String name, Boolean defaultValue) {
		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				Boolean bValue = (Boolean) BaseTypes.ConvertToObject(rawValue, BaseTypes.BOOLEAN);
				defaultValue = bValue;
			} catch (Exception e) {
			}
		}

		return defaultValue;
	}

	public Double getDoubleHeader(String name, Double defaultValue) {
		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				defaultValue = (Double) BaseTypes.ConvertToObject(rawValue, BaseTypes.NUMBER);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public String getStringHeader(String name, String defaultValue) {
		IPrimitiveType rawValue = getHeader(name);
		if (rawValue != null) {
			try {
				defaultValue = (String) BaseTypes.ConvertToObject(rawValue, BaseTypes.STRING);
			} catch (Exception e) {
			}
		}

		return defaultValue;
	}

	public void setForceWrites(boolean value) {
		_forceWrites = value;
	}

	public Boolean isForceWrites() {
		return _forceWrites;
	}

	/**
	 * Writes fields in the exact order initializeFromBinary reads them, so any change here must be
	 * matched there. Content is not written on its own; it only travels if it sits in the
	 * parameters under "_content_".
	 */
	@Override
	public void writeBinary(EnhancedDataOutputStream dos) throws Exception {
		// Write the Protocol Version
		dos.writeByte(1);

		// Write the Method
		dos.writeByte(getMethod().code());

		// Write the Request ID
		dos.writeInt(getRequestId());

		// Write the Endpoint ID
		dos.writeInt(getEndpointId());

		// Write the SessionID
		dos.writeInt(getSessionId());

		// Make Sure not Multipart
		dos.writeByte(0);

		// Write the Entity Type
		dos.writeByte(getEntityType().code());

		// Write the Entity Name
		dos.writeUTF8(getEntityName());

		// Write the Characteristic
		dos.writeByte(getCharacteristic().code());

		// Write the Target
		dos.writeUTF8(getTarget());

		// Write the Headers
		dos.writeByte((byte) getHeaders().size());
		// Each header is written as its name followed by its string value. The reader rebuilds
		// every header as a StringPrimitive, so typed header values come back as strings.
		for (String headerName : getHeaders().keySet()) {
			// write header name
			dos.writeUTF8(headerName);

			// write header value
			dos.writeUTF8(getHeader(headerName).getStringValue());
		}

		// Write any Parameters
		if (getParameters().size() > 0) {
			// Parameters are written as a type code followed by the table, which is the form
			// ReadPrimitiveFromStream expects. On the read side, an empty or null table, or any
			// failure, leaves the parameters empty.
			dos.writeByte(BaseTypes.INFOTABLE.code());
			getParameters().toInfoTable().writeToStream(dos);
		}
		else {
			dos.writeByte(BaseTypes.NOTHING.code());
		}

		// flush
		dos.flush();
	}

	@Override
	public String toString() {
		// Calls getMethod().name() directly, so the stored method must be set before this is
		// called.
		return "[ method = " + getMethod().name() + ", action = " + getFunctionType() + ", entityType = " + getEntityType() + ", entityName = " + getEntityName() + ", characteristic = " + getCharacteristic()
				+ ", target = " + getTarget() + " ]";
	}

	/**
	 * JSON and XML content are converted into a new table, INFOTABLE content is returned as the
	 * stored object, and every other type or no content gives null.
	 */
	public InfoTable getContentAsInfoTable() throws Exception {
		InfoTable it = null;
		if (hasContent()) {
			if (getContentType() == BaseTypes.JSON) {
				it = InfoTable.fromJSON((JSONObject) getContent().getValue());
			} else if (getContentType() == BaseTypes.XML) {
				it = InfoTable.fromXML(((Document) getContent().getValue()).getDocumentElement());
			} else if (getContentType() == BaseTypes.INFOTABLE) {
				it = (InfoTable) getContent().getValue();
			}
		}

		return it;
	}

	/**
	 * The data shape guides typing only for JSON and XML. For INFOTABLE content it is ignored and
	 * the first row is returned.
	 */
	public ValueCollection getContentAsValueCollection(DataShapeDefinition dataShape) throws Exception {
		ValueCollection values = null;

		if (hasContent()) {
			if (getContentType() == BaseTypes.JSON) {
				values = ValueCollection.fromJSONTyped((JSONObject) getContent().getValue(), dataShape);
			} else if (getContentType() == BaseTypes.XML) {
				values = ValueCollection.fromXMLTyped(((Document) getContent().getValue()).getDocumentElement(), dataShape);
			} else if (getContentType() == BaseTypes.INFOTABLE) {
				InfoTable data = (InfoTable) getContent().getValue();
				// An INFOTABLE with no rows leaves the result null rather than an empty
				// collection.
				if (data.getRowCount() > 0) {
					values = data.getFirstRow();
				}
			}
		}

		return values;
	}
}
