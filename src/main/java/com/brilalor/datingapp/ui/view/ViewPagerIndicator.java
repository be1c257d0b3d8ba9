/*
 * Fills its bounds with a background color and draws a strip one page wide that follows a
 * ViewPager's scroll position. setPager registers this view as the pager's page change listener.
 * Scroll and selection callbacks then store the current page and fractional offset and trigger a
 * redraw. The strip width is the view width divided by the adapter's page count. It is recomputed
 * when a pager is attached and when the size changes, so it needs both a pager with an adapter and
 * a laid-out width.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brilalor.datingapp.R;

/**
 * View Pager Indicator
 *
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private int mCurrentPage;
    private float mCurrentOffset;

    private float mPageWidth;
    private Rect mPageRect;

    private Paint mPagePaint;
    private Paint mStripPaint;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int pageColor = getResources().getColor(R.color.default_indicator_page);
        int stripColor = getResources().getColor(R.color.default_indicator_strip);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator, 0, 0);
            pageColor = a.getColor(R.styleable.ViewPagerIndicator_featuredAppIndicatorBackground, pageColor);
            stripColor = a.getColor(R.styleable.ViewPagerIndicator_featuredAppIndicatorStrip, stripColor);
            a.recycle();
        }

        mPagePaint = new Paint();
        mPagePaint.setColor(pageColor);
        mPagePaint.setStyle(Paint.Style.FILL);

        mStripPaint = new Paint();
        mStripPaint.setColor(stripColor);
        mStripPaint.setStyle(Paint.Style.FILL);

        mPageRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPageRect.left = 0;
        mPageRect.top = 0;
        mPageRect.right = w;
        mPageRect.bottom = h;
        calcPageWidth();
    }

    private void calcPageWidth() {
        // Without a pager or adapter, mPageWidth keeps its previous value (0 initially), so the
        // strip is drawn with no width.
        if (mPager == null || mPager.getAdapter() == null) return;
        // For example, a 300 px wide view with 3 pages gives a 100 px strip.
        mPageWidth = getWidth() / (float) mPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(mPageRect, mPagePaint);
        // The offset slides the strip toward the next page: page 1, offset 0.25 and width 100 give
        // a strip from 125 to 225.
        float left = mCurrentPage * mPageWidth + mPageWidth * mCurrentOffset;
        canvas.drawRect(left, 0, left + mPageWidth, getHeight(), mStripPaint);
    }

    /**
     * Set View Pager that will be controlled
     * @param pager the view pager
     */
    public void setPager(ViewPager pager) {
        if (mPager != null) {
            // The old pager's listener slot is cleared so it stops driving this view. Because this
            // setter holds a single listener, attaching also replaces any listener the new pager
            // had.
            mPager.setOnPageChangeListener(null);
        }
        mPager = pager;
        if (mPager != null) {
            mPager.setOnPageChangeListener(this);
            // If this runs before layout, getWidth is 0, and the width stays 0 until onSizeChanged
            // recomputes it.
            calcPageWidth();
            mCurrentPage = mPager.getCurrentItem();
            mCurrentOffset = 0;
            invalidate();
        }
    }

    /**
     * Set the color of the indicator's background
     */
    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    /**
     * Set the color of the strip that marks the current page
     */
    public void setStripColor(int color) {
        mStripPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        // positionOffset is the fraction of the way from position toward the next page, so the
        // strip moves smoothly during a drag.
        mCurrentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Clearing the offset snaps the strip onto the selected page.
        mCurrentOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }
}
