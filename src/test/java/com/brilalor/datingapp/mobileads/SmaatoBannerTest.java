/*
 * Loads a banner through SmaatoBanner with a listener that records its callbacks, and checks that
 * a request with no ad reaches MoPub as one NO_FILL failure. The failure arrives only once the
 * main looper runs, so the listener is checked both before and after idling it.
 */
package com.brilalor.datingapp.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SmaatoBannerTest {

    /**
     * Keeps, in arrival order, the loaded views and failure codes the test checks; expand and
     * collapse are ignored.
     */
    private static final class RecordingListener implements CustomEventBanner.CustomEventBannerListener {
        final List<View> loaded = new ArrayList<View>();
        final List<MoPubErrorCode> failed = new ArrayList<MoPubErrorCode>();

        @Override
        public void onBannerLoaded(View bannerView) {
            loaded.add(bannerView);
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            failed.add(errorCode);
        }

        @Override
        public void onBannerExpanded() {
        }

        @Override
        public void onBannerCollapsed() {
        }
    }

    @Test
    public void smaatoHavingNoAdReachesMoPubAsNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Map<String, String> serverExtras = new HashMap<String, String>();
        serverExtras.put("publisherId", "923817");
        serverExtras.put("adSpaceId", "65832123");
        RecordingListener listener = new RecordingListener();

        // The local extras are empty, and the server extras carry the publisher and ad space ids.
        new SmaatoBanner().loadBanner(activity, listener, new HashMap<String, Object>(), serverExtras);
        // Smaato answers asynchronously, on the main looper.
        assertTrue(listener.failed.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing with a singleton list also shows the failure is reported only once.
        assertEquals(Collections.singletonList(MoPubErrorCode.NO_FILL), listener.failed);
        assertTrue(listener.loaded.isEmpty());
    }
}
