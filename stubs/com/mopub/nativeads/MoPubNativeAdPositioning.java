// Stand-in for MoPub's MoPubNativeAdPositioning, an ad service: a plain stand-in; no ad is ever
// loaded, so no position is asked for.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    private MoPubNativeAdPositioning() {
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
        MoPubServerPositioning() {
        }
    }
}
