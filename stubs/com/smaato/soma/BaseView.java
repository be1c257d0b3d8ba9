// Stand-in for Smaato SOMA's BaseView, an ad service: a plain stand-in; no ad is ever loaded.
// asyncLoadNewBanner() answers every ad listener with NO_AD_AVAILABLE on the main looper.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BaseView extends RelativeLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdSettings mAdSettings = new AdSettings();
    private final List<AdListenerInterface> mAdListeners = new ArrayList<AdListenerInterface>();

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    public void addAdListener(AdListenerInterface adListener) {
        mAdListeners.add(adListener);
    }

    /**
     * The listener is dropped in this stub, unlike SOMA's BaseView, which keeps it and calls it
     * around opening and closing a landing page.
     */
    public void setBannerStateListener(BannerStateListener bannerStateListener) {
    }

    public void asyncLoadNewBanner() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdDownloaderInterface downloader = new AdDownloaderInterface() {
                };
                ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                    @Override
                    public ErrorCode getErrorCode() {
                        return ErrorCode.NO_AD_AVAILABLE;
                    }
                };
                for (AdListenerInterface adListener : new ArrayList<AdListenerInterface>(mAdListeners)) {
                    try {
                        adListener.onReceiveAd(downloader, banner);
                    } catch (AdReceiveFailed e) {
                        Log.w("SmaatoStandIn", "onReceiveAd", e);
                    }
                }
            }
        });
    }
}
