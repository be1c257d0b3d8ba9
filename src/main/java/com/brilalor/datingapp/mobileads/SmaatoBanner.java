/*
 * Adapts a Smaato BannerView to MoPub's custom banner contract. MoPub calls loadBanner, which
 * builds the view once from the server extras and starts an async load. Smaato then calls back
 * onReceiveAd and the landing-page hooks, which are forwarded to the stored MoPub listener.
 * onInvalidate detaches and drops the view so the next load starts fresh.
 */
package com.brilalor.datingapp.mobileads;

import android.app.Activity;
import android.content.Context;

import com.brilalor.datingapp.utils.Logger;
import com.mopub.common.util.Views;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.util.Map;

public class SmaatoBanner extends CustomEventBanner implements AdListenerInterface, BannerStateListener {
    /**
     * Set at the start of each loadBanner call, and every Smaato callback reports through it, so
     * callbacks go to the listener of the most recent load.
     */
    private CustomEventBannerListener mBannerListener;
    private BannerView mBanner;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;

        // Only an Activity context gets a banner; any other context, including null, is reported
        // as failed right away without touching the view.
        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;

        if (activity == null)
            mBannerListener.onBannerFailed(null);
        else {
            // The view is kept across calls until onInvalidate clears it, so ids, size and
            // listeners are applied only when it is first built, and server extras on later loads
            // are not read.
            if ( mBanner == null ) {
                mBanner = new BannerView(context);
                // Integer.parseInt throws NumberFormatException if either extra is missing or is
                // not a decimal integer.
                int pubId = Integer.parseInt(serverExtras.get("publisherId"));
                int adSpaceId = Integer.parseInt(serverExtras.get("adSpaceId"));
                mBanner.getAdSettings().setPublisherId(pubId);
                mBanner.getAdSettings().setAdspaceId(adSpaceId);
                mBanner.getAdSettings().setAdDimension(AdDimension.DEFAULT);
                mBanner.addAdListener(this);
                mBanner.setBannerStateListener(this);
            }
            mBanner.asyncLoadNewBanner();
        }
    }

    @Override
    protected void onInvalidate() {
        if (mBanner != null) {
            mBanner.setBannerStateListener(null);
            Views.removeFromParent(mBanner);
            mBanner = null;
        }
    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed {
        ErrorCode smaatoErrorCode = receivedBannerInterface.getErrorCode();
        // A null error code counts as success, the same as NO_ERROR.
        if (smaatoErrorCode == null || smaatoErrorCode == ErrorCode.NO_ERROR)
            mBannerListener.onBannerLoaded(mBanner);
        else {
            // Codes with no mapping reach MoPub as UNSPECIFIED; this includes the unknown
            // publisher or ad space case, which is only logged.
            MoPubErrorCode moPubError = MoPubErrorCode.UNSPECIFIED;
            if (smaatoErrorCode == ErrorCode.NO_CONNECTION_ERROR)
                moPubError = MoPubErrorCode.NETWORK_INVALID_STATE;
            else if (smaatoErrorCode == ErrorCode.PARSING_ERROR)
                moPubError = MoPubErrorCode.INTERNAL_ERROR;
            else if (smaatoErrorCode == ErrorCode.NO_AD_AVAILABLE)
                moPubError = MoPubErrorCode.NO_FILL;
            else if (smaatoErrorCode == ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID)
                Logger.LOGE("SmaatoBanner", "Unknown publisher or adspace id");
            mBannerListener.onBannerFailed(moPubError);
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {
        // Opening and closing Smaato's landing page map to MoPub's expanded and collapsed events.
        mBannerListener.onBannerExpanded();
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {
        mBannerListener.onBannerCollapsed();
    }
}
