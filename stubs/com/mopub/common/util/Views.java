// Stand-in for MoPub's com.mopub.common.util.Views, part of an ad service: a plain stand-in.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    private Views() {
    }

    public static void removeFromParent(View view) {
        if (null != view && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
