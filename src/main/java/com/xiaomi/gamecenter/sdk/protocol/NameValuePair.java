/*
 * A mutable name/value entry that stores both parts as strings. The Map.Entry methods return them
 * as Object, and setValue casts its argument to String, so a non-String argument throws
 * ClassCastException.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import java.util.Map;

final class NameValuePair implements Map.Entry {
    String name;
    String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the value just stored.
     */
    public final String replaceValue(String newValue) {
        this.value = newValue;
        return this.value;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.name;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    public final String getStoredValue() {
        return this.value;
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object object) {
        return replaceValue((String) object);
    }
}
