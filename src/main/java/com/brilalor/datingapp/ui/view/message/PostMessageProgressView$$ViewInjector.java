/*
 * Binds the four views that PostMessageProgressView animates and casts the status view to
 * ImageView. reset sets the same four fields back to null.
 */
package com.brilalor.datingapp.ui.view.message;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class PostMessageProgressView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, PostMessageProgressView target, Object source) {
        // Each lookup is required, so a missing id fails here, with the quoted field name, instead
        // of later on.
        target.mOverlay = finder.findRequiredView(source, R.id.v_post_overlay, "field 'mOverlay'");
        target.mProgress = finder.findRequiredView(source, R.id.v_post_progress, "field 'mProgress'");
        target.mStatus = (ImageView) finder.findRequiredView(source, R.id.iv_post_status, "field 'mStatus'");
        target.mProgressContainer = finder.findRequiredView(source, R.id.ll_post_progress_container, "field 'mProgressContainer'");
    }

    public static void reset(PostMessageProgressView target) {
        target.mOverlay = null;
        target.mProgress = null;
        target.mStatus = null;
        target.mProgressContainer = null;
    }
}
