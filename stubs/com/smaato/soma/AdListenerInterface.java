// Stand-in for Smaato SOMA's AdListenerInterface, an ad service: a plain stand-in; no ad is ever
// loaded.
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner)
            throws AdReceiveFailed;
}
