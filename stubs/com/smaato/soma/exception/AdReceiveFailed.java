// Stand-in for Smaato SOMA's exception.AdReceiveFailed, an ad service: a plain stand-in.
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {

    private static final long serialVersionUID = 1L;
}
