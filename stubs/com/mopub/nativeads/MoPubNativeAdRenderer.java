// Stand-in for MoPub's MoPubNativeAdRenderer, an ad service: a plain stand-in; no ad is ever
// loaded, so nothing is rendered.
package com.mopub.nativeads;

public class MoPubNativeAdRenderer {

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
    }
}
