/*
 * A constructor writes the name and the opening bracket, each append adds an item with a comma
 * before all but the first, and toString closes a copy, so appending can continue afterwards.
 */
package com.brilabex.communications.common;

/**
 * Builds toString text of the form {@code Name[key=value, value, ...]}.
 */
public final class ObjectToString {
    private final StringBuilder buf = new StringBuilder();
    private boolean first = true;

    public ObjectToString(Object object) {
        this(object.getClass().getSimpleName());
    }

    public ObjectToString(String name) {
        buf.append(name).append('[');
    }

    public ObjectToString append(String key, Object value) {
        return append(key + "=" + value);
    }

    /**
     * Example: new ObjectToString("Name"), then append("id", 7), then append(null) gives
     * Name[id=7, null].
     */
    public ObjectToString append(Object value) {
        if (!first) {
            buf.append(", ");
        }
        first = false;
        buf.append(value);
        return this;
    }

    @Override
    public String toString() {
        return buf.toString() + "]";
    }
}
