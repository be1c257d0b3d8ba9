// Stand-in for the Facebook SDK 3 FacebookException, a sign-in service: a plain stand-in; no
// Facebook service is reached.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }
}
