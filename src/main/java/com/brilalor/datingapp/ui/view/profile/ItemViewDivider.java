/*
 * Draws a filled divider strip along the bottom edge of a host view, inset from the left, in a
 * colour that can change at runtime. The host must call onLayout once its size is known and onDraw
 * from its own onDraw, while setShouldDraw decides whether anything is painted.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.R;

public class ItemViewDivider {
    private final View mDrawOnView;
    private Paint mDividerPaint;
    private int mDividerHeight;
    private int mPaddingLeft;
    private boolean mShouldDraw;
    private float[] mDividerPts;

    public ItemViewDivider(final View view) {
        this.mDividerPts = new float[8];
        this.mDividerPaint = new Paint();

        mDrawOnView = view;

        // In layout preview no resources are read, so the height and inset stay 0.
        if (!mDrawOnView.isInEditMode()) {

            final Resources res = mDrawOnView.getContext().getResources();

            mDividerPaint.setStyle(Paint.Style.FILL);
            mDividerPaint.setColor(res.getColor(R.color.profile_item_divider_default));
            mDividerHeight = res.getDimensionPixelSize(R.dimen.profile_item_divider_height);
            mPaddingLeft = res.getDimensionPixelSize(R.dimen.profile_item_divider_padding_left);
        }
    }

    public void setDividerColor(final int color) {
        mDividerPaint.setColor(color);
        // Repaints only when the divider is visible, since a hidden one shows no change.
        if (mShouldDraw) mDrawOnView.invalidate();
    }

    public void setShouldDraw(final boolean draw) {
        this.mShouldDraw = draw;

        // ViewGroups skip onDraw while willNotDraw is set, so the flag is cleared only when a
        // divider is wanted.
        if (mDrawOnView instanceof ViewGroup) {
            mDrawOnView.setWillNotDraw(!draw);
        }
    }

    public void onDraw(final Canvas canvas) {
        if (this.mShouldDraw) {
            canvas.drawRect(mDividerPts[0], mDividerPts[1], mDividerPts[2], mDividerPts[3], mDividerPaint);
            canvas.drawRect(mDividerPts[4], mDividerPts[5], mDividerPts[6], mDividerPts[7], mDividerPaint);
        }
    }

    public void onLayout() {
        final int w = mDrawOnView.getWidth();
        final int h = mDrawOnView.getHeight();

        // Example: on a 1080x144 host with a 2px height and a 72px inset, the strip spans x 72 to
        // 1080 and y 142 to 144.
        this.mDividerPts[0] = mPaddingLeft; this.mDividerPts[1] = h - mDividerHeight;
        this.mDividerPts[2] = w;            this.mDividerPts[3] = h;
    }
}
