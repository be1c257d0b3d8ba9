/*
 * Builds a profile row with an icon, a title and a content field whose behaviour depends on an
 * item type read from XML attributes: plain text, editable text, number picker, single choice or
 * multi choice. Construction inflates the layout and applies the styled attributes. It then
 * creates either a ChoiceEditControl or a TextEditControl, which the public setters delegate to.
 * The package-private update methods cache a new value, refresh the content field and forward the
 * change to the ValueChangedListener with the property id from setPropertyValueListener, except
 * for read-only rows. An ItemViewDivider paints a bottom strip, with its geometry refreshed on
 * every layout pass.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.KeyValuePair;

import java.util.List;

public class ItemView extends FrameLayout {

    /**
     * Stays -1 only until init reads itemType, which defaults to TYPE_TEXT; most members branch on
     * this value.
     */
    int mItemType = -1;
    protected String mValuePropertyId;

    /**
     * These constants are compared with the integer read from the itemType attribute, so they must
     * equal the values that attribute defines.
     */
    public static final int TYPE_TEXT           = 0;
    public static final int TYPE_EDIT_TEXT      = 1;
    public static final int TYPE_SINGLE_CHOICE  = 2;
    public static final int TYPE_MULTI_CHOICE   = 3;
    public static final int TYPE_NUMBER_PICKER  = 4;
    
    /**
     * Input length limit for TYPE_EDIT_TEXT rows when itemMaxLength is not set in XML.
     */
    static final int MAX_TEXT_LENGTH_DEFAULT = 300;

    @SuppressWarnings("WeakerAccess")
    public static final String CHOICE_GROUP_SELECT_ANY_KEY = ":any_selected";

    ImageView mIconView;
    ImageView mIconRightView;
    TextView  mTitleView;
    EditText  mContentView;
    protected ValueChangedListener mOnValueChangedListener;
    boolean mIsReadOnly;
    /**
     * Holds the selectedKeys last passed to updateChoiceValue, not the choice labels, and is null
     * until that first call.
     */
    private String[] mChoiceValues;
    /**
     * Raw text from the last updateTextValue call; it may be null or empty.
     */
    private String mTextValue;
    /**
     * configureEditType creates exactly one of mTextControl and mChoiceControl, chosen by item
     * type; in layout preview neither is created.
     */
    private TextEditControl mTextControl;
    private ChoiceEditControl mChoiceControl;
    private ItemViewDivider mDivider;
    private String mChoiceSelectAnyGroupingLabel;
    private boolean mGroupMultiSelect;

    public ItemView(Context context) {
        super(context);
        init(null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ItemView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The id is handed back unchanged with every notification so one listener can serve several
     * rows; a null listener turns notifications off.
     */
    @SuppressWarnings("SameParameterValue")
    public void setPropertyValueListener(final String valuePropertyId,
                                         final ValueChangedListener l)
    {
        mOnValueChangedListener = l;
        mValuePropertyId = valuePropertyId;
    }

    /**
     * In layout preview the default layout and no default style are used, and the edit controls
     * and choice arrays are skipped, so only the static title, icon, hint and colours appear.
     */
    private void init(final AttributeSet attrs) {
        final Context context = getContext();
        final Resources res = getResources();
        int layoutResId = getLayoutResId();
        if (isInEditMode()) {
            layoutResId = R.layout.view_profile_item;
        }

        mDivider = new ItemViewDivider(this);
        LayoutInflater.from(context).inflate(layoutResId, this, true);

        // The layout must supply the icon, title and content views, which are used without null
        // checks; only the right icon is optional.
        mIconView = (ImageView) findViewById(R.id.icon);
        mIconRightView = (ImageView) findViewById(R.id.iconRight);
        mTitleView = (TextView) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);

        // remove the default EditText background
        mContentView.setBackgroundResource(0);
        int defStyle = isInEditMode() ? 0 : R.style.Default_ProfileItemView;
        // Values set on the view itself override the Default_ProfileItemView style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView, 0, defStyle);

        mTitleView.setText(a.getString(R.styleable.ItemView_itemTitle));
        mIconView.setImageDrawable(a.getDrawable(R.styleable.ItemView_itemIcon));
        mItemType = a.getInt(R.styleable.ItemView_itemType, TYPE_TEXT);
        mGroupMultiSelect = a.getBoolean(R.styleable.ItemView_itemGroupMultiSelect, false);

        Drawable iconRightDrawable = a.getDrawable(R.styleable.ItemView_itemIconRight);
        if (iconRightDrawable != null && mIconRightView != null) {
            mIconRightView.setImageDrawable(iconRightDrawable);
        } else if (mIconRightView != null) {
            // With no right icon, hideRightIcon also resets the content field's right margin.
            hideRightIcon();
        }

        mDivider.setDividerColor(a.getColor(R.styleable.ItemView_itemDividerColor, Color.TRANSPARENT));
        showDivider(a.getBoolean(R.styleable.ItemView_itemShowDivider, false));

        mIsReadOnly = a.getBoolean(R.styleable.ItemView_itemReadOnly, false);

        final String hintText;
        // When the title doubles as the hint, itemHint is ignored and the separate title view is
        // hidden.
        if (a.getBoolean(R.styleable.ItemView_itemTitleAsHint, false)) {
            hintText = a.getString(R.styleable.ItemView_itemTitle);
            showTitleAsContentHint();
        } else {
            hintText = a.getString(R.styleable.ItemView_itemHint);
        }

        mContentView.setHint(hintText);
        // contentText is applied only at the very end, only for read-only rows, and after the
        // controls exist, because choice types route it through mChoiceControl.
        final String contentText = a.getString(R.styleable.ItemView_itemContentText);

        // Each colour is applied only when its attribute is present, so the layout's own colours
        // remain otherwise.
        if (a.hasValue(R.styleable.ItemView_itemTitleTextColor)) {
            int textColor = a.getColor(R.styleable.ItemView_itemTitleTextColor, 0);
            mTitleView.setTextColor(textColor);
        }

        if (a.hasValue(R.styleable.ItemView_itemContentTextColor)) {
            int textColor = a.getColor(R.styleable.ItemView_itemContentTextColor, 0);
            mContentView.setTextColor(textColor);
        }

        if (a.hasValue(R.styleable.ItemView_itemHintTextColor)) {
            int textColor = a.getColor(R.styleable.ItemView_itemHintTextColor, 0);
            mContentView.setHintTextColor(textColor);
        }

        // For EditText types, check for setting the max length
        if (TYPE_EDIT_TEXT == mItemType) {
            int maxLength = a.getInt(R.styleable.ItemView_itemMaxLength, MAX_TEXT_LENGTH_DEFAULT);

            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            // setFilters replaces any filters already on the field with this single length limit.
            mContentView.setFilters(new InputFilter[]{ lengthFilter });
        }

        // A resource id of 0 means the attribute was not given.
        int choiceKeysArrayResId = a.getResourceId(R.styleable.ItemView_itemChoiceKeys, 0);
        int choiceValuesArrayResId = a.getResourceId(R.styleable.ItemView_itemChoiceValues, 0);
        this.mChoiceSelectAnyGroupingLabel = a.getString(R.styleable.ItemView_itemChoiceSelectAnyLabel);

        a.recycle();

        if (!isInEditMode()) {

            initViews(attrs);
            configureEditType();

            // Example: keys set and values absent gives a nonzero and a 0 id, which differ, so
            // this throws; both absent gives 0 and 0, which are equal, so it passes.
            if ((TYPE_SINGLE_CHOICE == mItemType ||
                 TYPE_MULTI_CHOICE == mItemType) &&
                ((choiceKeysArrayResId == 0 || choiceValuesArrayResId == 0)
                && choiceKeysArrayResId != choiceValuesArrayResId))
            {
                throw new IllegalArgumentException("Cannot specify only of the itemChoiceKeys or itemChoiceValues. If one is specified, the other should be also.");
            }

            // Only the keys id is tested; the values array is loaded along with it, and
            // setChoicePairs goes through mChoiceControl, so a keys array requires a choice type.
            if (choiceKeysArrayResId != 0) {
                String[] keys = res.getStringArray(choiceKeysArrayResId);
                String[] values = res.getStringArray(choiceValuesArrayResId);

                setChoicePairs(keys, values);
            }

            if (mIsReadOnly) {
                setContentText(contentText);
            }
        }
    }

    /**
     * Applies ps to the left and right and pe to the top and bottom.
     */
    private void setPadding(final int ps, final int pe) {
        setPadding(ps, pe, ps, pe);
    }

    /**
     * Delegates to the text control, which exists only for non-choice types.
     */
    @SuppressWarnings("SameParameterValue")
    public void setNumberRange(final int min, final int max) {
        mTextControl.setNumberRange(min, max);
    }

    /**
     * This and the choice methods below delegate to mChoiceControl, so they require a single- or
     * multi-choice row outside layout preview.
     */
    public void setGroupMultiSelection() {
        mChoiceControl.setGroupMultiSelection();
    }

    @SuppressWarnings("SameParameterValue")
    public void setGroupMultiChoiceWithSelectAll(final String selectAllOptionText) {
        mChoiceControl.setGroupChoiceWithSelectAny(selectAllOptionText);
    }

    /**
     * The choice list is replaced first and the selection applied afterwards; calling with no
     * selectedKeys passes an empty array.
     */
    public void setChoicePairs(final List<String> keys,
                               final List<String> values,
                               final String... selectedKeys)
    {
        mChoiceControl.setChoiceStringList(keys, values);
        mChoiceControl.setSelectionStringArray(selectedKeys);
    }

    public void setChoicePairs(final String[] keys,
                               final String[] values,
                               final String... selectedKeys)
    {
        mChoiceControl.setChoiceStringArray(keys, values);
        mChoiceControl.setSelectionStringArray(selectedKeys);
    }

    public void setChoiceKeyValuePairs(final List<? extends KeyValuePair> pairs) {
        mChoiceControl.setChoiceKeyValuePairList(pairs);
    }

    public void setSelectedKeys(final String... selectedKeys) {
        mChoiceControl.setSelectionStringArray(selectedKeys);
    }

    public void setSelectedKeyValuePairs(final List<? extends KeyValuePair> selections) {
        mChoiceControl.setSelectionKeyValuePairList(selections);
    }

    /**
     * Subclasses may return another layout, but it must still contain the icon, title and content
     * ids that init looks up.
     */
    protected int getLayoutResId() {
        return R.layout.view_profile_item;
    }

    /**
     * Hook for subclasses, run after the attributes are read and before the edit controls are
     * created.
     */
    protected void initViews(final AttributeSet attrs) {}

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The content field is a separate child view, so it has to be enabled or disabled
        // explicitly.
        mContentView.setEnabled(enabled);
    }

    private void configureEditType()
    {
        // Only an editable TYPE_EDIT_TEXT row gets an enabled content field; every other type
        // displays content but takes no typing or focus.
        if (mIsReadOnly || (TYPE_EDIT_TEXT != mItemType) ) {
            mContentView.setEnabled(false);
            mContentView.setFocusable(false);
        } else {
            mContentView.setEnabled(true);
        }

        if (mItemType == TYPE_SINGLE_CHOICE
            || mItemType == TYPE_MULTI_CHOICE)
        {
            mChoiceControl = new ChoiceEditControl(this);

            // Group multi-select and the select-any label from XML are applied right after the
            // choice control is built.
            if (mGroupMultiSelect) {
                mChoiceControl.setGroupMultiSelection();
            }

            if (!TextUtils.isEmpty(mChoiceSelectAnyGroupingLabel)) {
                mChoiceControl.setGroupChoiceWithSelectAny(mChoiceSelectAnyGroupingLabel);
            }

        } else {
            mTextControl = new TextEditControl(this);
        }
    }

    /**
     * Multi-choice rows take a List whose first element is a String, or a String array, as
     * selected keys; an empty list, a non-String list or any other type is ignored.
     */
    public void setValue(final Object value) {
        if (mItemType == TYPE_MULTI_CHOICE) {
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                if (list.isEmpty() || !(list.get(0) instanceof String)) {
                    return;
                }

                setSelectedKeys(list.toArray(new String[list.size()]));
            } else if (value instanceof String[]) {
                setSelectedKeys((String[]) value);
            }

        } else {
            // Example: a Double 25.7 becomes the Integer 25 and is shown as "25", while null is
            // shown as an empty string.
            Object val = (value == null) ? "" :
                         (value instanceof Number) ? ((Number) value).intValue() : value;

            setContentText(String.valueOf(val));
        }
    }

    public void setContentText(final String text) {
        if ((TYPE_SINGLE_CHOICE != mItemType) &&
            (TYPE_MULTI_CHOICE != mItemType)) {
            
            mContentView.setText(text);
        } else {
            setSelectedKeys(text);
        }
    }

    public String getItemTitle() {
        CharSequence titleText = mTitleView.getText();
        return (titleText == null ? null : titleText.toString());
    }

    @SuppressWarnings("unused")
    public String getTextValue() {
        return mTextValue;
    }

    @SuppressWarnings("unused")
    public @Nullable String getSelectedChoiceValue() {
        // Returns the first selected key, or null when no selection has been reported or it was
        // empty.
        return ((mChoiceValues != null) && (mChoiceValues.length > 0))
               ? mChoiceValues[0]
               : null;
    }

    @SuppressWarnings("unused")
    public @Nullable String[] getSelectedChoiceValues() {
        return mChoiceValues;
    }

    @SuppressWarnings("unused")
    public @Nullable List<String> getChoiceValues() {
        return mChoiceControl.getChoiceValues();
    }

    @SuppressWarnings("unused")
    public @Nullable List<String> getChoiceKeys() {
        return mChoiceControl.getChoiceKeys();
    }

    @SuppressWarnings("unused")
    public int getChoiceCount() {
        return mChoiceControl.getChoiceCount();
    }

    @SuppressWarnings("unused")
    public boolean isSingleChoice() {
        return mItemType == TYPE_SINGLE_CHOICE;
    }

    @SuppressWarnings("unused")
    public boolean isMultiChoice() {
        return  mItemType == TYPE_MULTI_CHOICE;
    }

    /**
     * Shows the number, then runs the normal text path, so for 42 the listener receives the string
     * "42".
     */
    void updateNumberValue(final int value) {
        String strValue = String.valueOf(value);
        mContentView.setText(strValue);
        updateTextValue(strValue);
    }

    void updateTextValue(@Nullable final String text) {
        // The cache keeps the raw text, possibly null, while the listener always receives a
        // non-null string.
        String notifyText = TextUtils.isEmpty(text) ? "" : text;

        mTextValue = text;

        if (canNotifyListener()) {
            mOnValueChangedListener.onTextValueChanged(this, mValuePropertyId, notifyText);
        }
    }

    /**
     * The display text goes into the content field and the keys into mChoiceValues; a null or
     * empty display text clears the field.
     */
    void updateChoiceValue(@Nullable final String displayText,
                           final String... selectedKeys)
    {
        final boolean hasText = !TextUtils.isEmpty(displayText);
        final String text = !hasText ? "" : displayText;

        mChoiceValues = selectedKeys;
        mContentView.setText(text);

        if (canNotifyListener()) {
            // A single choice reports only the first key, and reports "" when the display text is
            // empty, so a non-empty display text needs at least one key; a multi choice reports
            // the whole key array.
            if (TYPE_SINGLE_CHOICE == mItemType) {
                mOnValueChangedListener.onTextValueChanged(this,
                                                           mValuePropertyId,
                                                           hasText ? selectedKeys[0] : "");
            } else {
                mOnValueChangedListener.onMultiChoiceValueChanged(this,
                                                                  mValuePropertyId,
                                                                  selectedKeys);
            }
        }
    }

    /**
     * Read-only rows never notify; subclasses can override this to add conditions.
     */
    protected boolean canNotifyListener() {
        return !mIsReadOnly && (mOnValueChangedListener != null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The divider needs the final width and height, so its strip is recomputed after every
        // layout pass.
        mDivider.onLayout();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A FrameLayout skips onDraw while willNotDraw is set, so this runs only after
        // showDivider(true) has cleared it through the divider.
        mDivider.onDraw(canvas);
    }

    public void showDivider(final boolean show) {
        mDivider.setShouldDraw(show);
    }

    @SuppressWarnings("SameParameterValue")
    private void setDividerColor(final int color) {
        mDivider.setDividerColor(color);
    }

    /**
     * The cast assumes the content view sits directly in a FrameLayout; with the icon gone, the
     * right margin is set to the standard row padding.
     */
    private void hideRightIcon() {
        mIconRightView.setVisibility(View.GONE);

        ViewGroup.LayoutParams vlp = mContentView.getLayoutParams();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vlp;
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.profile_item_padding_right);
        mContentView.setLayoutParams(lp);
    }

    /**
     * Hides the title, centres the content field vertically and shrinks the icon, so the row shows
     * a single line.
     */
    private void showTitleAsContentHint() {
        mTitleView.setVisibility(View.GONE);
        centerContentViewInLayout();
        decreaseIconViewSize();
    }

    /**
     * Replaces the content field's top and bottom margins with the row paddings and centres it
     * vertically.
     */
    private void centerContentViewInLayout() {
        final Resources res = getResources();
        final int paddingTop = res.getDimensionPixelSize(R.dimen.profile_item_padding_top);
        final int paddingBottom = res.getDimensionPixelSize(R.dimen.profile_item_padding_bottom);

        ViewGroup.LayoutParams vlp = mContentView.getLayoutParams();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vlp;
        lp.topMargin = paddingTop;
        lp.bottomMargin = paddingBottom;
        lp.gravity = Gravity.CENTER_VERTICAL;
        mContentView.setLayoutParams(lp);
    }

    /**
     * Keeps the icon's horizontal padding, swaps its height and vertical padding for the small
     * dimensions and leaves its width unchanged.
     */
    private void decreaseIconViewSize() {
        final int padding;
        final int height;
        Resources res = getResources();

        ViewGroup.LayoutParams vlp = mIconView.getLayoutParams();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vlp;

        height = res.getDimensionPixelSize(R.dimen.profile_item_icon_size_small);
        lp.height = height;

        int paddingStart = mIconView.getPaddingLeft();
        int paddingEnd = mIconView.getPaddingRight();
        padding = res.getDimensionPixelSize(R.dimen.profile_item_icon_padding_small);
        mIconView.setPadding(paddingStart, padding, paddingEnd, padding);
        mIconView.setLayoutParams(lp);
    }

    /**
     * Text, number and single-choice changes arrive through onTextValueChanged, and multi-choice
     * changes through onMultiChoiceValueChanged.
     */
    public interface ValueChangedListener {
        @SuppressWarnings("SameParameterValue")
        void onTextValueChanged(final ItemView itemView,
                                final String itemPropertyId,
                                final String valueString);

        @SuppressWarnings("SameParameterValue")
        void onMultiChoiceValueChanged(final ItemView itemView,
                                       final String itemPropertyId,
                                       final String[] allSelectedStrings);
    }
}
