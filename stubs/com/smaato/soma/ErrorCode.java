// Stand-in for Smaato SOMA's ErrorCode, an ad service: a plain stand-in; no ad is ever loaded.
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR,
    NO_CONNECTION_ERROR,
    PARSING_ERROR,
    NO_AD_AVAILABLE,
    UNKNOWN_PUBLISHER_OR_ADSPACE_ID
}
