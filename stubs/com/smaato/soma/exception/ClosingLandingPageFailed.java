// Stand-in for Smaato SOMA's exception.ClosingLandingPageFailed, an ad service: a plain stand-in.
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {

    private static final long serialVersionUID = 1L;
}
