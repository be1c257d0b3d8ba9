// Stand-in for MoPub's MoPubNative, an ad service: a plain stand-in; no ad is ever loaded.
// makeRequest() answers the listener with NETWORK_NO_FILL on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubNative {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mListener = listener;
    }

    public void makeRequest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mListener) {
                    mListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface MoPubNativeEventListener {
        void onNativeImpression(View view);

        void onNativeClick(View view);
    }

    /** As in MoPub 3.x, the old listener is both, so it can be held as a network listener. */
    public interface MoPubNativeListener extends MoPubNativeNetworkListener, MoPubNativeEventListener {
    }
}
