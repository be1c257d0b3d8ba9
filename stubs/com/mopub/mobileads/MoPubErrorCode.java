// Stand-in for MoPub's MoPubErrorCode, an ad service: a plain stand-in; no ad is ever loaded.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_INVALID_STATE,
    INTERNAL_ERROR,
    UNSPECIFIED
}
