/*
 * Plain holder for a requested change to one profile property; TEXT is the only value type.
 */
package com.brilalor.datingapp.manager.userprofile.event;

public class UserUpdateRequestEvent {

    public enum ValueType {TEXT}

    public String propertyId;
    public String value;
    public ValueType valueType;
    public boolean hasErrors;


}
