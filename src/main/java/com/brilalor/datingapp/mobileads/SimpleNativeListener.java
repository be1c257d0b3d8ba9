/*
 * Gives each MoPub native-ad listener callback an empty body, so subclasses override only the
 * events they need; the class is abstract, so it is used only through a subclass.
 */
package com.brilalor.datingapp.mobileads;

import android.view.View;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeResponse;

public abstract class SimpleNativeListener implements MoPubNative.MoPubNativeListener {

    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        // do nothing
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // do nothing
    }

    @Override
    public void onNativeImpression(View view) {
        // do nothing
    }

    @Override
    public void onNativeClick(View view) {
        // do nothing
    }
}
