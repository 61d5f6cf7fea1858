package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

/**
 * Compares two rows on one named field. resolveFields must run first; until then every pair
 * compares as 0.
 */
public final class GenericSorter implements ISort {

	public static final boolean ASCENDING = true;
	public static final boolean DESCENDING = false;

	private String _fieldName = "";
	private boolean _isAscending = true;
	private boolean _isValidField = false;
	private boolean _isCaseSensitive = true;

	private BaseTypes _baseType = BaseTypes.NOTHING;

	public GenericSorter() {

	}

	public GenericSorter(String fieldName, boolean isAscending) {
		_fieldName = fieldName;
		_isAscending = isAscending;
	}

	public GenericSorter(String fieldName, boolean isAscending,
			boolean isCaseSensitive) {
		_fieldName = fieldName;
		_isAscending = isAscending;
		_isCaseSensitive = isCaseSensitive;
	}

	public final String getFieldName() {
		return _fieldName;
	}

	public final void setFieldName(String value) {
		_fieldName = value;
	}

	public final boolean isAscending() {
		return _isAscending;
	}

	public final void setAscending(boolean value) {
		_isAscending = value;
	}

	/**
	 * A field missing from the shape makes the sorter invalid, and then compare returns 0.
	 * _baseType keeps its earlier value, which starts as NOTHING.
	 */
	public final void resolveFields(DataShapeDefinition metadata) {
		FieldDefinition field = metadata.getFieldDefinition(_fieldName);
		_isValidField = (field != null);
		if (field != null) {
			_baseType = field.getBaseType();
		}
	}

	public final int compare(ValueCollection r1, ValueCollection r2) {
		// if we don't have a valid field, the order is neither
		// growing nor shrinking
		int result = -1;
		if (!_isValidField) {
			result = 0;
		} else {

			IPrimitiveType v1 = r1.getPrimitive(_fieldName);
			IPrimitiveType v2 = r2.getPrimitive(_fieldName);

			// A missing value sorts first when ascending and last when descending. Two missing
			// values compare equal.
			if ((v1 == null) && (v2 == null)) {
				// at this point both values are empty, we should report no
				// difference (!)
				result = 0;

			}
			else
			if (v1 == null) {
				// if we are ascending, empty values precede non-empty ones
				if (_isAscending) {
					result = -1;
				}
				else {
					// if we are descending, non-empty values should precede
					// empty ones
					result = 1;
				}
			}
			else
			if (v2 == null)
			{
				// if we are ascending, empty values precede non-empty ones
				if (_isAscending) {
					result = 1;
				}
				else {
					// if we are descending, non-empty values should precede
					// empty ones
					result = -1;
				}
			} else if (BaseTypes.isStringBaseType(_baseType)) {

				// String values must be special-cased for sorting.
				if (_isCaseSensitive) {
					int direction = (_isAscending) ? 1 : -1;

					// Case-sensitive strings use the primitive's own compareTo, the same as
					// non-string types.
					result = v1.compareTo(v2.getValue()) * direction;
				} else {
					int direction = (_isAscending) ? 1 : -1;

					// Both strings are lowercased with the default locale before comparing.
					result = v1.getStringValue().toLowerCase()
							.compareTo(v2.getStringValue().toLowerCase())
							* direction;
				}
			} else {
				// get the direction first.
				int direction = (_isAscending) ? 1 : -1;

				// A direction of -1 reverses the primitive's natural order.
				result = v1.compareTo(v2.getValue()) * direction;
			}
		}
		return result;
	}

	@Override
	public boolean isCaseSensitive() {
		return _isCaseSensitive;
	}
}
