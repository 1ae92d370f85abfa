/*
 * Holds a mutable, serializable pair of strings. The no-argument constructor leaves both null, and
 * DataAcquirer.post takes lists of these as request parameters.
 */
package com.solsabex.framework.bean;

import java.io.Serializable;

/**
 * 键值对
 */
public class KeyValuePair implements Serializable {

    private String key;
    private String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
