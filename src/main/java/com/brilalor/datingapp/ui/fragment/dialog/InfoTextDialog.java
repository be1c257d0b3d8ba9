/*
 * Shows a light-themed MaterialDialog with an optional title, an optional message and up to three
 * buttons, and reports which button was pressed. createSimple packs the texts into the fragment's
 * arguments. onCreate reads them back into the fields and the button array. onCreateDialog, which
 * the fragment runs after onCreate, adds only the parts that are non-null. Each of the three
 * button presses goes through onButtonClick, which tells the listener set through
 * setOnInfoButtonClickListener and then dismisses the fragment.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.brilalor.datingapp.R;

public class InfoTextDialog extends BaseDialogFragment {

    /**
     * Each button constant is both the id handed to the listener and the index of that button's
     * text in mButtons, so the values must stay within 0 to BUTTONS - 1.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEUTRAL = 1;
    public static final int BUTTON_NEGATIVE = 2;
    /**
     * The maximum buttons available to show
     */
    private static final int BUTTONS = 3;
    /**
     * Argument keys; a null value stored under a key reads back as null and leaves that part out
     * of the dialog.
     */
    public static final String EXTRA_TITLE = "extra.TITLE";
    public static final String EXTRA_MESSAGE = "extra.MESSAGE";
    public static final String EXTRA_BUTTON_POSITIVE = "extra.BUTTON_POSITIVE";
    public static final String EXTRA_BUTTON_NEUTRAL = "extra.BUTTON_NEUTRAL";
    public static final String EXTRA_BUTTON_NEGATIVE = "extra.BUTTON_NEGATIVE";
    private CharSequence mTitle;
    private CharSequence mMessage;
    private OnInfoButtonClickListener mOnInfoButtonClickListener;
    /**
     * Button texts indexed by the BUTTON_ constants; a null slot means no button of that kind is
     * shown.
     */
    private CharSequence[] mButtons = new CharSequence[BUTTONS];

    public static InfoTextDialog createSimple(@Nullable CharSequence title, CharSequence message, @Nullable CharSequence positiveButtonText) {
        return createSimple(title, message, positiveButtonText, null);
    }

    /**
     * No neutral text is stored, so dialogs built here show at most a positive and a negative
     * button; for example createSimple(title, msg, "OK") gives a single OK button.
     */
    public static InfoTextDialog createSimple(@Nullable CharSequence title, CharSequence message, @Nullable CharSequence positiveButtonText, @Nullable CharSequence negativeButtonText) {
        // The 4 is only the bundle's starting capacity, one slot per key put below.
        Bundle args = new Bundle(4);
        args.putCharSequence(EXTRA_TITLE, title);
        args.putCharSequence(EXTRA_MESSAGE, message);
        args.putCharSequence(EXTRA_BUTTON_POSITIVE, positiveButtonText);
        args.putCharSequence(EXTRA_BUTTON_NEGATIVE, negativeButtonText);

        final InfoTextDialog dialog = new InfoTextDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The normal style: the MaterialDialog holds its content from construction on, and the
     * no-title feature that a frameless style requests after that would throw.
     */
    public InfoTextDialog() {
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here: if getArguments() returns null, the next line throws. The
        // fields are refilled from the arguments each time the fragment is created, while the
        // listener is not kept in them.
        Bundle args = getArguments();
        mTitle = args.getCharSequence(EXTRA_TITLE);
        mMessage = args.getCharSequence(EXTRA_MESSAGE);
        mButtons[BUTTON_POSITIVE] = args.getCharSequence(EXTRA_BUTTON_POSITIVE);
        mButtons[BUTTON_NEUTRAL] = args.getCharSequence(EXTRA_BUTTON_NEUTRAL);
        mButtons[BUTTON_NEGATIVE] = args.getCharSequence(EXTRA_BUTTON_NEGATIVE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Colours and theme are set for all three buttons, but a button only appears once its text
        // is given below.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .positiveColorRes(R.color.primary_color)
                .negativeColorRes(R.color.accent_secondary)
                .neutralColorRes(R.color.primary_color)
                .theme(Theme.LIGHT);

        if (mTitle != null) {
            builder.title(mTitle);
        }

        if (mMessage != null) {
            builder.content(mMessage);
        }

        if (mButtons[BUTTON_POSITIVE] != null) {
            builder.positiveText(mButtons[BUTTON_POSITIVE]);
        }

        if (mButtons[BUTTON_NEUTRAL] != null) {
            builder.neutralText(mButtons[BUTTON_NEUTRAL]);
        }

        if (mButtons[BUTTON_NEGATIVE] != null) {
            builder.negativeText(mButtons[BUTTON_NEGATIVE]);
        }

        // Each of the three button callbacks passes its own constant to onButtonClick.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog materialDialog) {
                onButtonClick(BUTTON_NEUTRAL);
            }

            @Override
            public void onNegative(MaterialDialog materialDialog) {
                onButtonClick(BUTTON_NEGATIVE);
            }

            @Override
            public void onPositive(MaterialDialog materialDialog) {
                onButtonClick(BUTTON_POSITIVE);
            }
        });

        return builder.build();
    }

    /**
     * The listener runs before dismiss(), so it sees the fragment still attached; with no
     * listener, a press only closes the dialog.
     */
    private void onButtonClick(int buttonIndex) {
        if (mOnInfoButtonClickListener != null) {
            mOnInfoButtonClickListener.onInfoButtonClicked(buttonIndex);
        }
        dismiss();
    }

    public void setOnInfoButtonClickListener(OnInfoButtonClickListener l) {
        mOnInfoButtonClickListener = l;
    }

    /**
     * Limits the listener's int to the three BUTTON_ values for lint checks; plain ints still
     * compile.
     */
    @IntDef({BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE})
    public @interface InfoButton {
    }

    public interface OnInfoButtonClickListener {
        void onInfoButtonClicked(@InfoButton int buttonId);
    }
}
