// Stand-in for MoPub's NativeResponse, an ad service: a plain stand-in; no ad is ever loaded, so
// nothing makes one.
package com.mopub.nativeads;

import android.view.View;

public abstract class NativeResponse {

    public abstract String getTitle();

    public abstract String getText();

    public abstract String getMainImageUrl();

    public abstract String getCallToAction();

    public abstract void prepare(View view);

    public abstract void recordImpression(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
