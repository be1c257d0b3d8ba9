package com.brilalor.datingapp.ui.view.profile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.brilalor.datingapp.ui.view.NoSaveEditText;
import com.brilalor.datingapp.utils.Util;

public class ExpandableEditText extends NoSaveEditText {

    private ObjectAnimator mAnimation;
    private boolean mForceDisableLabels;
    private int mLabelColor;
    private int mTextLineCount;

    private String mLabelLess = "less";
    private String mLabelMore = "more";

    private Spannable mTextLess;
    private Spannable mTextMore;

    private int mSetMaxLines;
    private int mMaxCollapsedLines;
    private int mInitialWidth;
    private int mInitialHeight;
    private ExpandableTextListener mListener;

    /**
     * Listener interface for all changes in the textView
     *
     * @see #onTextCollapsed()
     * @see #onTextExpanded()
     */
    public static interface ExpandableTextListener {

        /**
         * Method triggered when the text has been collapsed
         */
        public void onTextCollapsed();

        /**
         * Method triggered when the text has been expanded
         */
        public void onTextExpanded();

    }

    public ExpandableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ExpandableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Labels stay off until showLabels is called.
        mForceDisableLabels = true;
    }

    /**
     * Sets the listener that should be notified for this textView
     *
     * @param listener Listener to be notified in case sth will happen with this textView
     */
    public void setExpandableTextListener(ExpandableTextListener listener) {
        mListener = listener;
    }

    /**
     * Enables the show more/show less labels for this textView
     *
     * @param labelColor Color used for the labels
     */
    public void showLabels(int labelColor) {
        mForceDisableLabels = false;
        mLabelColor = labelColor;
        //Refresh the labels on top of the text provided
        createLabelsTextSpans();
    }

    public void setContentText(String text) {
        setText(text);
        // Before the first size change there is no measured layout, so line positions cannot be
        // read. onSizeChanged builds the labels then.
        if(mInitialWidth != 0 && mInitialHeight != 0) {
            createLabelsTextSpans();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero old size means this is the first layout, which is when the initial size is
        // recorded and the labels are built.
        if(oldw == 0 || oldh == 0) {
            mInitialWidth = w;
            mInitialHeight = h;
            createLabelsTextSpans();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getMaxLines() {
        // TextView.getMaxLines exists only from Jelly Bean on. Older versions report the first
        // value passed to setMaxLines. The animator reads and writes the "maxLines" property
        // through these two methods.
        return Util.hasJellyBean() ? super.getMaxLines() : mMaxCollapsedLines;
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Only the first call fixes the collapsed line count. Later calls, including the
        // animator's, change the current limit but not mMaxCollapsedLines.
        if(mMaxCollapsedLines == 0) {
            mMaxCollapsedLines = maxlines;
        }
        mSetMaxLines = maxlines;
        super.setMaxLines(maxlines);
    }

    private void createLabelsTextSpans() {
        String text = getText() != null ? getText().toString() : null;
        // Labels appear only when the view is disabled (read-only) and the text has more lines
        // than the collapsed limit. Otherwise both label texts are cleared.
        if(mForceDisableLabels || mMaxCollapsedLines == 0 || text == null ||
                text.length() == 0 || getLineCount() <= mMaxCollapsedLines ||
                isEnabled()) {
            //Text is less than the default lines, or editable, no need for labels
            mTextLess = mTextMore = null;
            return;
        }
        final TextPaint paint = getPaint();
        //Setup the "show more" bit first
        mTextMore = getSpannable(text + " " + mLabelLess, text.length() + 1,
                text.length() + mLabelLess.length() + 1);
        // The width available for text excludes padding.
        final float expandedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float showMoreCutWidth = paint.measureText(" " + mLabelMore);
        //Obtain the last collapsed line of text
        final int lastLineStart = getLayout().getLineStart(mMaxCollapsedLines - 1);
        final int lastLineEnd = getLayout().getLineEnd(mMaxCollapsedLines - 1);
        String lastLineText = text.substring(lastLineStart, lastLineEnd);
        //Remove newline character and cut off the line to fit width
        StringBuilder lastLineBuilder = new StringBuilder(lastLineText.replace("\n", ""));
        float lastLineTextWidth = paint.measureText(lastLineBuilder.toString());
        // Drops trailing words until the line plus " more" fits. A single word that is still too
        // wide stays as it is, because there is no space left to cut at.
        while(lastLineTextWidth > expandedWidth - showMoreCutWidth) {
            //Cut off the last word until the line and the label fit
            int lastSpace = lastLineBuilder.lastIndexOf(" ");
            if (lastSpace < 0) {
                break;
            }
            lastLineBuilder.delete(lastSpace, lastLineBuilder.length());
            lastLineTextWidth = paint.measureText(lastLineBuilder.toString());
        }
        //Since we found the longest words for the last line, concat it with the more label
        lastLineBuilder.append(" ");
        int ellipsisStart = lastLineBuilder.length();
        lastLineBuilder.append(mLabelMore).append("\n"); //Append with more label and a newline
        int ellipsisEnd = ellipsisStart + mLabelMore.length();
        //Get the rest of the original text after the part of the cut line that is kept
        String restOfText = text.substring(lastLineStart + ellipsisStart - 1);
        //Append the rest of the text to the builder
        lastLineBuilder.append(restOfText);
        //Prepend the preceding lines
        String linesNotIncluded = text.substring(0, lastLineStart);
        lastLineBuilder.insert(0, linesNotIncluded);
        // The label offsets are shifted by the length of the preceding lines. If those lines hold
        // 40 chars and ellipsisStart is 20, the span covers 60 to 60 + the label length.
        mTextLess = getSpannable(lastLineBuilder.toString(), linesNotIncluded.length() + ellipsisStart,
                linesNotIncluded.length() + ellipsisEnd);
        setText(mTextLess);
    }

    private Spannable getSpannable(String newText, int start, int end) {
        // With exclusive bounds, text typed next to the label does not pick up its styling.
        final int spFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        final SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append(newText);
        sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, spFlags);
        sp.setSpan(new UnderlineSpan(), start, end, spFlags);
        sp.setSpan(new ForegroundColorSpan(mLabelColor), start, end, spFlags);
        return sp;
    }

    public void expandOrCollapse() {
        int maxLines = mMaxCollapsedLines;
        if(maxLines >= getLineCount()) {
            return;
        }
        // mTextLineCount holds the last target and starts at 0, so the first call expands. After
        // an expand it exceeds mMaxCollapsedLines, so the next call collapses.
        final boolean expand = maxLines >= mTextLineCount;
        int actualMaxLines = expand ? getLineCount() + 2 : maxLines;
        // Cancelling the running animation triggers its cancel handler, which applies the
        // collapsed text if that animation was collapsing.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mAnimation = ObjectAnimator.ofInt(this, "maxLines", actualMaxLines);
        mAnimation.setDuration(150);
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On expand, the full text goes in before the lines grow. On collapse, the
                // shortened text is swapped in only at the end, so the full text shows while
                // shrinking.
                if (expand) {
                    if (mTextMore != null) {
                        setText(mTextMore);
                    }
                    if (mListener != null) {
                        mListener.onTextExpanded();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onTextCollapsed();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand && mTextLess != null) {
                    setText(mTextLess);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Routes cancel to end, so an interrupted collapse still leaves the shortened text
                // in place.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimation.start();
        mTextLineCount = actualMaxLines;
    }
}
