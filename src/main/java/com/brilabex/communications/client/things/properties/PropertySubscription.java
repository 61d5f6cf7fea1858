/*
 * Holds a change threshold and a DataChangeType parsed from its name. Any name that valueOf
 * rejects, including null, falls back to ALWAYS.
 */
package com.brilabex.communications.client.things.properties;

import com.brilabex.types.constants.DataChangeType;

public final class PropertySubscription {

	private Double _threshold;
	private DataChangeType _type;

	public PropertySubscription(Double dataChangeThreshold, String dataChangeType) {
		_threshold = dataChangeThreshold;
		try {
			_type = DataChangeType.valueOf(dataChangeType);
		}
		catch (Exception e) {
			_type = DataChangeType.ALWAYS;
		}
	}
	
	public DataChangeType getDataChangeType() {
		return _type;
	}
	
	public Double getDataChangeThreshold() {
		return _threshold;
	}
}
