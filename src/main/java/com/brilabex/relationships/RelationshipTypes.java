package com.brilabex.relationships;

/**
 * Names of entity kinds and of the relationships between them.
 */
public final class RelationshipTypes {
	private RelationshipTypes() {
	}

	/** Used by name, as XML element names. */
	public enum BrilabexRelationshipTypes {
		ConfigurationTable, DataShape, FieldDefinition, FieldDefinitions
	}

	/** Entity types; the name appears in URIs and the code on the binary wire. */
	public enum BrilabexEntityTypes {
		Unknown((byte) 0xFF),
		Things((byte) 0x01);

		private final byte _code;

		BrilabexEntityTypes(byte code) {
			_code = code;
		}

		public byte code() {
			return _code;
		}

		/** Throws IllegalArgumentException for a code no type has. */
		public static BrilabexEntityTypes fromCode(byte code) {
			for (BrilabexEntityTypes type : values()) {
				if (type.code() == code)
					return type;
			}
			throw new IllegalArgumentException("Unknown entity type code [" + code + "]");
		}
	}
}
