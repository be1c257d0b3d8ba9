// Stand-in for Smaato SOMA's BannerView, an ad service: a plain stand-in; no ad is ever loaded
// (see BaseView).
package com.smaato.soma;

import android.content.Context;

public class BannerView extends BaseView {

    public BannerView(Context context) {
        super(context);
    }
}
