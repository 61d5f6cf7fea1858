package com.brilabex.types.data.util;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ValueCollectionSerializer {

	private static final Logger LOG = LoggerFactory.getLogger(ValueCollectionSerializer.class);

	private ValueCollectionSerializer() {
	}

	public static String toJSONString(ValueCollection values, DataShapeDefinition dataShape) throws Exception {
		return JSONUtilities.writeValueCollectionToString(values, dataShape);
	}

	public static ValueCollection fromJSONString(String data, DataShapeDefinition dataShape)
			throws Exception {
		return JSONUtilities.readValueCollectionFromString(data, dataShape);
	}

	public static void toBinary(EnhancedDataOutputStream dos, ValueCollection values,
			ArrayList<FieldDefinition> orderedFields) throws Exception {

		// write the number of items we have
		dos.writeShort(orderedFields.size());

		// The count covers every field, deleted ones included. Each deleted field still gets a
		// one-byte NOTHING entry, so stored positions stay aligned with orderedFields.
		for (int fieldNo = 0; fieldNo < orderedFields.size(); fieldNo++) {
			FieldDefinition field = orderedFields.get(fieldNo);
			if (!field.isDeleted()) {
				
				IPrimitiveType value = values.getPrimitive(field.getName());
				// A value whose type differs from the field is converted to the field's type. If
				// conversion fails, NOTHING is written instead of aborting the row.
				if ((value != null) && (value.getBaseType() != field.getBaseType())) {
					try {
						value = BaseTypes.ConvertToPrimitive(value.getValue(), field.getBaseType());
						
					} catch (Exception e) {
						// in case of an error make sure we set them to nothing
						value = null;
					}
				}

				if (value != null) {
					dos.writeByte(field.getBaseType().code());
					value.writeToStream(dos);
				} else {
					dos.writeByte(BaseTypes.NOTHING.code());
				}
			} else {
				dos.writeByte(BaseTypes.NOTHING.code());
			}
		}

		// flush this out
		dos.flush();
	}

	/**
	 * Values are matched by position: the i-th stored value belongs to the i-th field, so writer
	 * and reader need the same field ordering. Only min(stored count, field count) values are
	 * read. Example: 3 stored and 5 fields reads 3; 5 stored and 3 fields reads 3 and leaves 2 in
	 * the stream.
	 */
	public static ValueCollection fromBinary(EnhancedDataInputStream dataStream,
			ArrayList<FieldDefinition> orderedFields) throws Exception {
		ValueCollection values = new ValueCollection();

		// get the number of items we are looking at
		short storedFieldCount = dataStream.readShort();

		FieldDefinition fieldDefinition;
		try {

			int rowNo = storedFieldCount;
			int columnNo = 0;
			Iterator<FieldDefinition> fieldIterator = orderedFields.iterator();

			for (;;) {

				if (fieldIterator.hasNext()) {

					fieldDefinition = fieldIterator.next();

					// stop once all stored values have been read
					if (columnNo >= rowNo) {
						// The check comes after next(), so no value is read past the stored count.
						break;
					}
					columnNo++;

					IPrimitiveType value = BaseTypes.ReadPrimitiveFromStream(dataStream);

					// Values for deleted fields, and null values, are consumed but not kept.
					if (!fieldDefinition.isDeleted() && (value != null)) {

						if (value.getBaseType() == fieldDefinition.getBaseType()) {
							values.put(fieldDefinition.getName(), value);
						} else {

							try {
								IPrimitiveType newValue = BaseTypes.ConvertToPrimitive(value.getValue(),
										fieldDefinition.getBaseType());
								if (newValue != null) {
									values.put(fieldDefinition.getName(), newValue);
								}
							} catch (Exception e) {
								//Got a conversion error. Set it to the default value of the field, if it
								// exists.
								if (fieldDefinition.getDefaultValue() != null) {
									// A value that cannot be converted falls back to the field
									// default; with no default, the field is left out.
									values.put(fieldDefinition.getName(), fieldDefinition.getDefaultValue());
								}
							}
						}
					}

				} else {
					break;
				}

			}
		} catch (Exception e) {
			// Read errors are logged, not thrown. Values read before the error are kept, and
			// defaults fill the rest.
			LOG.error("Error reading value collection data: {}", e.getMessage());
		}

		// Any non-deleted field still without a value gets its default, if it has one.
		for (FieldDefinition field : orderedFields) {
			if (!field.isDeleted() && !values.containsKey(field.getName()) && (field.getDefaultValue() != null)) {
				values.put(field.getName(), field.getDefaultValue());
			}
		}
		return values;
	}

	/**
	 * Takes a byte array and converts it to the corresponding collection
	 * @param byteArray the binary data from which we will create the value collection
	 * @param orderedFields the ordered fields of the data shape for the {@link InfoTable} our row will be stored in
	 * @return the value collection read from the byte array
	 */
	public static ValueCollection fromByteArray(byte[] byteArray, ArrayList<FieldDefinition> orderedFields) throws Exception {

		EnhancedDataInputStream dataStream = new EnhancedDataInputStream(new FastByteArrayInputStream(byteArray));

		ValueCollection valueCollection = fromBinary(dataStream, orderedFields);

		dataStream.close();

		return valueCollection;
	}

	/**
	 * Takes a collection and converts it to a byte array
	 * @param values the value collection to convert to byte array
	 * @return a byte array containing the data of our value collection
	 */
	public static byte[] toByteArray(ValueCollection values, ArrayList<FieldDefinition> orderedFields) throws Exception {
		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);

		toBinary(dos, values, orderedFields);

		return bos.toByteArray();
	}

}
