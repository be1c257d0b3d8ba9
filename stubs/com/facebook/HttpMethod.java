// Stand-in for the Facebook SDK 3 HttpMethod, a sign-in service: a plain stand-in; no Facebook
// service is reached.
package com.facebook;

public enum HttpMethod {
    GET
}
