/*
 * Lays out text tabs in one horizontal row, tracks which one is selected, and draws a filled bar
 * along the bottom edge under that tab. Every tab shares one click listener that reads the tab's
 * index from its tag and passes it to setSelectedTab. That method notifies the registered
 * listener, picks the bar color from the palette by cycling on the index, and redraws.
 * setIndicatorColors applies the same cycling rule to tab text colors. The first tab added becomes
 * the selection, and the listener is told about it.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalor.datingapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Simple Tab View that holds tabs and draws an indicator bar under the selected one.
 *
 */
public class TabView extends LinearLayout {
    /**
     * Converted to pixels with the display density in createDefaultTabView, where horizontal
     * padding is twice this value and vertical padding is once.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final float TAB_VIEW_TEXT_SIZE_SP = 14;

    /**
     * Interface to Listen to Tab Changes
     */
    public interface OnTabClickListener {
        public void onTabClicked(int position);
    }

    /**
     * -1 means no tab exists yet; addTab switches it to 0 when the first tab is added.
     */
    private int mCurrentSelectedPosition = -1;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the child count at the moment addTab ran, so it equals the tab's index:
            // the first tab is 0, the second 1.
            int selectedPosition = (Integer) v.getTag();
            setSelectedTab(selectedPosition);
        }
    };

    private OnTabClickListener mOnTabClickedListener;
    private int mTabIndicatorHeight;
    private int[] mTabIndicatorColors;
    private Paint mTabIndicatorPaint;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        // ViewGroups skip onDraw by default, so without this the indicator bar would never be
        // painted.
        setWillNotDraw(false);

        Resources res = getResources();
        mTabIndicatorHeight = res.getDimensionPixelSize(R.dimen.tab_selected_bar);
        final int bottomBarColor = res.getColor(R.color.tabview_bar);
        // A one-entry palette lets the modulo lookups in addTab and setSelectedTab work before
        // setIndicatorColors is ever called.
        mTabIndicatorColors = new int[] { bottomBarColor };

        mTabIndicatorPaint = new Paint();
        mTabIndicatorPaint.setStyle(Paint.Style.FILL);
        mTabIndicatorPaint.setColor(bottomBarColor);
    }

    /**
     * Set colors for the indicator bar and the tab texts
     * @param colors
     */
    public void setIndicatorColors(int... colors) {
        // An empty array is ignored and the previous palette kept; the modulo lookups elsewhere
        // would otherwise divide by zero.
        if (colors.length == 0) return;

        mTabIndicatorColors = colors;
        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i ++) {
            // Colors cycle by index, so with colors {A, B} and three tabs the texts become A, B,
            // A. The bar paint is not changed here and only picks up the new palette on the next
            // selection change.
            int color = colors[i % colors.length];
            TextView textView = (TextView)getChildAt(i);
            textView.setTextColor(color);
        }
        if (tabCount != 0) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) return;

        // The bar spans the selected tab's horizontal extent and the bottom mTabIndicatorHeight
        // pixels of this view.
        View selectedView = getChildAt(mCurrentSelectedPosition);

        canvas.drawRect(
                selectedView.getLeft(),
                getHeight() - mTabIndicatorHeight,
                selectedView.getRight(),
                getHeight(),
                mTabIndicatorPaint);
    }

    /**
     * Set tab click listener
     * @param tabClickListener the tab click listener
     */
    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        mOnTabClickedListener = tabClickListener;
        // A listener registered after tabs exist is called at once with the current selection.
        if (mOnTabClickedListener != null && mCurrentSelectedPosition != -1) {
            mOnTabClickedListener.onTabClicked(mCurrentSelectedPosition);
        }
    }

    /**
     * Add a tab
     * @param name the name
     */
    public void addTab(String name, int imageResId) {
        if (mCurrentSelectedPosition == -1) {
            mCurrentSelectedPosition = 0;
        }

        TextView textView = createDefaultTabView(getContext());
        textView.setText(name);
        // This stores the index that the shared click listener later reads back.
        textView.setTag(getChildCount());
        textView.setOnClickListener(mOnClickListener);
        textView.setCompoundDrawablesWithIntrinsicBounds(imageResId,0,0,0);
        String fontName = getContext().getString(R.string.font_semibold);
        CalligraphyUtils.applyFontToTextView(getContext(), textView, fontName);

        int color = mTabIndicatorColors[getChildCount() % mTabIndicatorColors.length];
        textView.setTextColor(color);

        // A width of 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(lp);
        addView(textView);

        // The first tab is reported as selected (position 0) to a listener that is already
        // registered; later tabs trigger no callback.
        if (getChildCount() == 1 && mOnTabClickedListener != null) {
            mOnTabClickedListener.onTabClicked(mCurrentSelectedPosition);
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setBackgroundResource(R.drawable.selector_default);

        // For example, a density of 2.0 gives 32 px, so the tab gets 64 px left and right and 32
        // px top and bottom.
        int paddingValue = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(paddingValue * 2, paddingValue, paddingValue * 2, paddingValue);

        return textView;
    }

    public int getCurrentTab() {
        return mCurrentSelectedPosition;
    }

    public void setSelectedTab(int selectedTab) {
        // Selecting the tab that is already current does nothing and sends no callback.
        if (mCurrentSelectedPosition != selectedTab) {
            mCurrentSelectedPosition = selectedTab;
            if (mOnTabClickedListener != null) {
                mOnTabClickedListener.onTabClicked(mCurrentSelectedPosition);
            }
            // The bar color cycles like the text colors: with a two-color palette, tab 3 uses 3 %
            // 2 = 1.
            int color = mTabIndicatorColors[mCurrentSelectedPosition % mTabIndicatorColors.length];
            mTabIndicatorPaint.setColor(color);
            invalidate();
        }
    }
}
