// Stand-in for MoPub's NativeErrorCode, an ad service: a plain stand-in; no ad is ever loaded.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
