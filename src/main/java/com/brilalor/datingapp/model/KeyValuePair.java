/*
 * Declares read access to a string key and its string value.
 */
package com.brilalor.datingapp.model;

public interface KeyValuePair {
    String getKey();
    String getValue();
}
