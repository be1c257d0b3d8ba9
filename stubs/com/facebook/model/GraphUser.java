// Stand-in for the Facebook SDK 3 GraphUser, a sign-in service: a plain stand-in; no Facebook
// service is reached.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getFirstName();

    String getBirthday();
}
