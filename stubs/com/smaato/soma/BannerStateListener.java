// Stand-in for Smaato SOMA's BannerStateListener, an ad service: a plain stand-in; no ad is ever
// loaded, so no landing page opens.
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed;
}
