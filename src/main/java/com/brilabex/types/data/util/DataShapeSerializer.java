package com.brilabex.types.data.util;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;

/**
 * Helper class for serializing a {@link DataShapeDefinition} and a collection
 * of {@link FieldDefinition}s.
 * 
 * @see DataShapeDefinition
 * @see FieldDefinition
 */
public final class DataShapeSerializer {
	/**
	 * Private constructor for this class
	 */
	private DataShapeSerializer() {
		// unused
	}

	/**
	 * Serializes the supplied {@link DataShapeDefinition} to an array of byte
	 * data
	 * 
	 * @param shape
	 *            The data shape to be serialized
	 * @return an array of bytes containing the serialized
	 *         {@link DataShapeDefinition}
	 * @throws Exception
	 *             if an error occurs
	 */
	public static byte[] toBytes(DataShapeDefinition shape) throws Exception {

		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);

		toBinary(dos, shape);

		return bos.toByteArray();
	}

	/**
	 * Writes the supplied {@link DataShapeDefinition} to the specified
	 * {@link EnhancedDataOutputStream} as binary data.
	 * 
	 * @param dos
	 *            The {@link EnhancedDataOutputStream} where the Data Shape is to
	 *            be written.
	 * @param shape
	 *            The {@link DataShapeDefinition} object that is to be written
	 *            to the stream
	 * @throws Exception
	 *             if an error occurs
	 */
	public static void toBinary(EnhancedDataOutputStream dos, DataShapeDefinition shape) throws Exception {
		
		// the data shape is written as its fields ordered by ordinal
		toBinaryAsFields(dos, shape.getFields().getOrderedFieldsByOrdinal());
	}

	/**
	 * Serializes the supplied {@link DataShapeDefinition} to an array of byte
	 * data
	 * 
	 * @param shape
	 *            The data shape to be serialized
	 * @return an array of bytes containing the serialized
	 *         {@link DataShapeDefinition}
	 * @throws Exception
	 *             if an error occurs
	 */
	public static byte[] toBytesAsField(DataShapeDefinition shape) throws Exception {

		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);

		// Gives the same bytes as toBytes; both write the fields in ordinal order.
		toBinaryAsFields(dos, shape.getFields().getOrderedFieldsByOrdinal());

		return bos.toByteArray();
	}
	
	/**
	 * Serializes the supplied {@link ArrayList} of {@link FieldDefinition} to an array of byte
	 * data
	 * 
	 * @param orderedFields
	 *            The ordered field definitions to be serialized
	 * @return an array of bytes containing the serialized
	 *         field definitions
	 * @throws Exception
	 *             if an error occurs
	 */
	public static byte[] toBytesAsFields(ArrayList<FieldDefinition> orderedFields) throws Exception {

		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);

		toBinaryAsFields(dos, orderedFields);

		return bos.toByteArray();
	}
	
	/**
	 * Writes the supplied {@link ArrayList} of {@link FieldDefinition} to the specified
	 * {@link EnhancedDataOutputStream} as binary data.
	 * 
	 * @param dos
	 *            The {@link EnhancedDataOutputStream} where the Data Shape is to
	 *            be written.
	 * @param orderedFields
	 *            The ordered {@link ArrayList} of {@link FieldDefinition} items that is to be written
	 *            to the stream
	 * @throws Exception
	 *             if an error occurs
	 */
	public static void toBinaryAsFields(EnhancedDataOutputStream dos, ArrayList<FieldDefinition> orderedFields) throws Exception {

		// Each field is written as: a marker byte 1, the name, the description, a base type code
		// byte, a short aspect count, then each aspect name followed by its primitive. A single 0
		// byte ends the list, so an empty list is just that 0. Example: one field with no aspects
		// is 1, name, description, type, 0x0000, then 0.
		int fieldNo;
		for (fieldNo = 0; fieldNo < orderedFields.size(); fieldNo++) {
			
			FieldDefinition field = orderedFields.get(fieldNo);

			// mark the entry as holding a field
			dos.writeByte(1);

			dos.writeUTF8(field.getName());
			dos.writeUTF8(field.getDescription());

			// The reader turns this back with BaseTypes.fromCode, so codes must match on both
			// sides.
			dos.writeByte(field.getBaseType().code());

			AspectCollection aspects = field.getAspects();
			int aspectCount = aspects.size();
			// The count is written as 16 bits and read back as a signed short. The reader reads
			// aspects only when the count is above 0, so counts must stay within 0..32767.
			dos.writeShort(aspectCount);
			// Aspects are written in the collection's key order; the reader stores them by name,
			// so order does not matter.
			for (String aspectName : aspects.keySet()) {
				
				dos.writeUTF8(aspectName);
				// Every aspect value is cast to IPrimitiveType; any other type throws
				// ClassCastException.
				BaseTypes.WritePrimitiveToStream(dos, (IPrimitiveType) aspects.get(aspectName));
			}
		}

		// by putting a terminator, we can pass "empty" for 0-length elements
		dos.writeByte(0);
		// The flush ensures toByteArray on the backing stream sees every byte.
		dos.flush();
	}
	
	/**
	 * Build a new {@link DataShapeDefinition} from the passed {@link ArrayList} of {@link FieldDefinition}
	 * 
	 * @param fields
	 *            An {@link ArrayList} of {@link FieldDefinition} items
	 * @return a new {@link DataShapeDefinition}
	 * @throws Exception
	 *             if an error occurs
	 */
	public static DataShapeDefinition fromFields(ArrayList<FieldDefinition> fields) throws Exception {
		
		DataShapeDefinition dataShape = new DataShapeDefinition();
		
		for (FieldDefinition fieldDefinition: fields) {
			// Fields are added in list order, which for fromBinary is the serialized ordinal
			// order.
			dataShape.addFieldDefinition(fieldDefinition);
		}
		
		return dataShape;
	}

	/**
	 * Deserializes an array of bytes and returns a new {@link DataShapeDefinition} based on the contents
	 * 
	 * @param bytes
	 *            The serialized Data Shape byte array
	 * @return the deserialized {@link DataShapeDefinition}
	 * @throws Exception
	 *             if an error occurs
	 */
	public static DataShapeDefinition fromBytes(byte[] bytes) throws Exception {

		// Only the bytes up to the first 0 terminator are read; anything after it is ignored.
		FastByteArrayInputStream bis = new FastByteArrayInputStream(bytes);
		EnhancedDataInputStream dis = new EnhancedDataInputStream(bis);

		return fromBinary(dis);
	}

	/**
	 * Deserializes an array of bytes and returns its {@link ArrayList} of {@link FieldDefinition}
	 * 
	 * @param bytes
	 *            The serialized Data Shape byte array
	 * @return the deserialized {@link ArrayList} of {@link FieldDefinition}
	 * @throws Exception
	 *             if an error occurs
	 */
	public static ArrayList<FieldDefinition> fromBytesAsFields(byte[] bytes) throws Exception {

		FastByteArrayInputStream bis = new FastByteArrayInputStream(bytes);
		EnhancedDataInputStream dis = new EnhancedDataInputStream(bis);

		return fromBinaryAsFields(dis);
	}
	
	/**
	 * Decodes a {@link DataShapeDefinition} from its binary representation
	 * 
	 * @param dataStream
	 *            An {@link EnhancedDataInputStream} containing the binary
	 *            representation of a {@link DataShapeDefinition}
	 * @return a {@link DataShapeDefinition} object
	 * @throws Exception
	 *             if an error occurs
	 */
	public static DataShapeDefinition fromBinary(EnhancedDataInputStream dataStream) throws Exception {
		
		// Consumes the stream through the 0 terminator, leaving it positioned after the shape.
		return fromFields(fromBinaryAsFields(dataStream));
	}

	/**
	 * Decodes an ordered list of {@link FieldDefinition} from its binary representation
	 * 
	 * @param dis
	 *            An {@link EnhancedDataInputStream} containing the binary
	 *            representation of a the Data Shape's field definitions
	 * @return a {@link ArrayList} of {@link FieldDefinition} objects
	 * @throws Exception
	 *             if an error occurs
	 */
	public static ArrayList<FieldDefinition> fromBinaryAsFields(EnhancedDataInputStream dis) throws Exception {

		// read fields until the terminating 0 marker
		ArrayList<FieldDefinition> fields = new ArrayList<FieldDefinition>();
		byte fieldMarker;
		// Any nonzero marker starts a field, not only 1.
		for (fieldMarker = dis.readByte(); fieldMarker != 0; fieldMarker = dis.readByte()) {

			// get the field name and description
			String fieldName = dis.readUTF8();
			String fieldDescription = dis.readUTF8();
			BaseTypes fieldType = BaseTypes.fromCode(dis.readByte());

			// create the field definition
			FieldDefinition fieldDefinition = new FieldDefinition(fieldName, fieldDescription, fieldType);

			// next loop over aspects
			short aspectCount = dis.readShort();
			// A count of zero or below skips aspect reading and leaves the field's aspects as
			// constructed.
			if (aspectCount > 0) {
				
				AspectCollection aspects = new AspectCollection();
				for (int i = 0; i < aspectCount; i++) {
					
					String aspectName = dis.readUTF8();
					IPrimitiveType aspectValue = BaseTypes.ReadPrimitiveFromStream(dis);
					// Aspects that read back as null are dropped, so fewer may be kept than the
					// count says.
					if (aspectValue != null) {
						aspects.put(aspectName, aspectValue);
					}
				}
				
				fieldDefinition.setAspects(aspects);
			}
			fields.add(fieldDefinition);
		}

		return fields;
	}
}
