/*
 * Draws a flat rectangle with an outline and a solid shadow offset down and right by mPadding. It
 * reports padding so that content stays inside the outline and clear of the shadow.
 */
package com.brilalor.datingapp.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.brilalor.datingapp.R;

public class SearchItemDrawable extends Drawable {
    private int mPadding;
    private Paint mBgPaint;
    private Paint mStrokePaint;
    private Paint mShadowPaint;
    private int mStrokeSize;

    public SearchItemDrawable(Context ctx) {
        mPadding = ctx.getResources().getDimensionPixelSize(R.dimen.button_text_left_margin);
        mStrokeSize = ctx.getResources().getDimensionPixelSize(R.dimen.button_icon_size);

        mBgPaint = new Paint();
        mBgPaint.setColor(ctx.getResources().getColor(R.color.search_grdnt_one));
        mBgPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(ctx.getResources().getColor(R.color.search_solid));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeSize);

        mShadowPaint = new Paint();
        mShadowPaint.setColor(ctx.getResources().getColor(R.color.search_shadow));
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The shadow is drawn first, shifted by mPadding on both axes. The fill and outline then
        // cover the same rect inset by mPadding on the right and bottom, so only an L-shaped strip
        // of shadow shows.
        canvas.drawRect(r.left + mPadding, r.top + mPadding, r.right, r.bottom, mShadowPaint);
        canvas.drawRect(r.left, r.top, r.right - mPadding, r.bottom - mPadding, mBgPaint);
        canvas.drawRect(r.left, r.top, r.right - mPadding, r.bottom - mPadding, mStrokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // One alpha is applied to all three paints so the shadow fades together with the item.
        mBgPaint.setAlpha(alpha);
        mStrokePaint.setAlpha(alpha);
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The corners beside the offset shadow are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Reports the stroke size on every side plus the shadow offset on the right and bottom;
        // stroke 2 and padding 4 give left and top 2, right and bottom 6.
        padding.left = mStrokeSize;
        padding.top = mStrokeSize;
        padding.right = mStrokeSize + mPadding;
        padding.bottom = mStrokeSize + mPadding;
        return true;
    }
}
