/*
 * Tests whether a row's tag-collection field matches a configured tag set, and inverts the outcome
 * when not inclusive. resolveFields accepts the field only if it exists and its base type is TAGS;
 * otherwise evaluateFilter rejects every row. The filter expression is the tag set in string form,
 * parsed by setFilterExpression and rebuilt by getFilterExpression.
 */
package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.TagCollection;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.TagCollectionPrimitive;

public final class TagFilter implements IFilter {

	private TagCollection _tags = new TagCollection();
	private String _fieldName = "";
	private boolean _isValidfield = false;
	private boolean _inclusive = true;

	public TagFilter(String fieldName, TagCollection tags, boolean inclusive) {
		this._fieldName = fieldName;
		this._tags = tags;
		this._inclusive = inclusive;
	}

	@Override
	public void resolveFields(DataShapeDefinition sourceShape) {
		this._isValidfield = sourceShape.getFields().containsEntity(
				this._fieldName);

		if (this._isValidfield) {
			this._isValidfield = sourceShape.getFields()
					.getFieldDefinition(this._fieldName).getBaseType() == BaseTypes.TAGS;
		}
	}

	@Override
	public String getFieldName() {
		return _fieldName;
	}

	@Override
	public void setFieldName(String value) {
		this._fieldName = value;
	}

	@Override
	public void setFilterExpression(String value) {

		try {
			// If parsing throws, the tags become an empty collection instead of keeping the
			// previous set.
			this._tags = TagCollection.fromString(value);
		} catch (Exception e) {
			_tags = new TagCollection();
		}

	}

	@Override
	public String getFilterExpression() {

		return this._tags.toString();
	}

	@Override
	public boolean evaluateValue(IPrimitiveType value) {

		boolean matches = false;
		if (value != null) {

			// evaluateFilter reaches this cast only for fields resolved as TAGS; a direct call
			// with any other primitive type throws ClassCastException.
			TagCollection values = ((TagCollectionPrimitive) value).getValue();

			boolean isMatch = values.matches(this._tags);

			// An inclusive filter returns the match result and an exclusive one returns its
			// negation, while a null value is false either way.
			if (this._inclusive) {
				matches = isMatch;
			} else {
				if (!isMatch)
					matches = true;
			}
		}

		return matches;
	}

	@Override
	public boolean evaluateFilter(ValueCollection row) {

		if (!this._isValidfield) {

			return false;
		}

		return evaluateValue(row.getPrimitive(this._fieldName));

	}

}
