package com.brilabex.common;

import java.util.HashMap;

/**
 * A plain HashMap keyed by name, so null keys and null values are both allowed and a repeated put
 * replaces the earlier value.
 */
public final class NamedValueCollection extends HashMap<String, Object>
{
    /**
     * Gets the value with the provided name
     * @param name    {@link String} - Value name
     * @return The value, or null if it is not found
     */
    public Object getValue(String name)
    {
        return get(name);
    }

    /**
     * Gets the value with the provided name
     * @param name    {@link String} - Value name
     * @param defaultValue the default value to use in case it is not found
     * @return The value, or default value if it is not found, or null if no default has been given
     */
    public Object getValueWithDefault(String name, Object defaultValue)
    {
    	// A name mapped to null returns the default just as an absent name does, so the two cases
    	// cannot be told apart here.
    	Object value = get(name);
    	
    	if (value != null)
    	{
    		return value;
    	}
    	else
    	{
    		return defaultValue;
    	}
    }
}
