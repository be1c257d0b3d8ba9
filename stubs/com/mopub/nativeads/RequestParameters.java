// Stand-in for MoPub's RequestParameters, an ad service: a plain stand-in; no ad is ever loaded.
package com.mopub.nativeads;

public class RequestParameters {

    private RequestParameters() {
    }

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
