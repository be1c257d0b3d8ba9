/*
 * Draws page dots for a ViewPager by listening to its page changes. setViewPager registers this
 * view as the listener and reads the current page, onPageSelected updates mCurrentPage and
 * redraws, and onMeasure and onDraw size and place the row from getPagesCount. Adapter positions
 * are mapped to dot indexes by toPage, so an AdapterWrapper pager's repeated positions fill the
 * right dot.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. A pager that
 * implements AdapterWrapper (an endless pager) is counted by its real pages.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * A pager whose adapter positions differ from its pages.
     */
    public interface AdapterWrapper {
        /** The page shown at the given adapter position. */
        int getCorrectedPosition(int position);

        /** The number of real pages. */
        int getPagesCount();
    }

    /**
     * Sizes in dp, turned into pixels once in the constructor; with density 2.0 the radius is 7 px
     * and the gap 12 px.
     */
    private static final float RADIUS_DP = 3.5f;
    private static final float GAP_DP = 6f;

    /**
     * The selected dot is opaque white, the other dots white with alpha 0x66.
     */
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0x66FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes no longer move this indicator's
        // dot.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // Reads the current item now, since onPageSelected fires only on later changes.
            mCurrentPage = toPage(mViewPager.getCurrentItem());
        }
        // The page count may have changed, so both the size and the drawing are redone.
        requestLayout();
        invalidate();
    }

    private int getPagesCount() {
        if (mViewPager == null) {
            return 0;
        }
        // Checked before the adapter so an endless pager reports its real pages, not its adapter's
        // count.
        if (mViewPager instanceof AdapterWrapper) {
            return ((AdapterWrapper) mViewPager).getPagesCount();
        }
        return mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
    }

    private int toPage(int position) {
        return mViewPager instanceof AdapterWrapper
                ? ((AdapterWrapper) mViewPager).getCorrectedPosition(position) : position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPagesCount();
        // Room for count dots and count-1 gaps plus one pixel for rounding; with 4 pages, radius 7
        // px, gap 12 px and no padding: 4*14 + 3*12 + 1 = 93 px. With no pages, Math.max keeps the
        // gap term at 0.
        int width = (int) (getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mGap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets an EXACTLY spec, or a smaller AT_MOST limit, override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPagesCount();
        // One page or none draws no dots, although onMeasure still sizes the view for them.
        if (count < 2) {
            return;
        }
        // The dots are centred in the view.
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Centres step by one diameter plus a gap; with left 0, radius 7 and gap 12 the dots
            // sit at x = 7, 33, 59.
            float cx = left + mRadius + i * (2 * mRadius + mGap);
            // If mCurrentPage lies outside 0..count-1, no dot is filled.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the adapter position back to a page so the matching dot fills.
        mCurrentPage = toPage(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
