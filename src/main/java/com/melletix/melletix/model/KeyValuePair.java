package com.melletix.melletix.model;

import org.apache.http.NameValuePair;

/**
 * One form field (name and value) of a request that HttpRequest posts.
 */
public class KeyValuePair implements NameValuePair {
    private final String name, value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
