package cn.m4399.analy.core;

/** Holds a key and a value for the analytics builder. */
public final class KeyValuePair {
    /**
     * Both fields start null; each setter returns this so calls can be chained.
     */
    public String key;
    public String value;

    /** Set the value. */
    public KeyValuePair setValue(String value) {
        this.value = value;
        return this;
    }

    public String getValue() {
        return this.value;
    }

    /** Set the key */
    public KeyValuePair setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return this.key;
    }
}
