/*
 * Shows a promo title and message in a MaterialDialog with an OK and a Close button, where OK
 * opens the click URL. Unlike the other dialogs here, it extends the support DialogFragment
 * directly. newInstance writes three string arguments, onCreate requires a non-empty title and
 * message, and onCreateDialog builds the dialog from those fields.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.IntentUtil;

public class PromoTextDialog extends DialogFragment {

    /**
     * These key texts match those used by InfoTextDialog and PromoImageDialog, though each class
     * reads only its own arguments.
     */
    public static final String EXTRA_TITLE = "extra.TITLE";
    public static final String EXTRA_MESSAGE = "extra.MESSAGE";
    public static final String EXTRA_CLICK_URL = "extra.DOWNLOAD_URL";
    private String mTitleText;
    private String mMessageText;
    private String mClickUrl;

    public static PromoTextDialog newInstance(String title, String message, String clickUrl) {
        Bundle args = new Bundle(3);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_CLICK_URL, clickUrl);
        final PromoTextDialog fr = new PromoTextDialog();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // The click URL is read but not checked, so it may be null or empty when OK is pressed.
        if (args == null || args.isEmpty()) {
            throw new IllegalArgumentException("The dialog has nothing to show if the extras are not included in the arguments");
        }
        mTitleText = args.getString(EXTRA_TITLE);
        mMessageText = args.getString(EXTRA_MESSAGE);
        mClickUrl = args.getString(EXTRA_CLICK_URL);

        // Both texts must be non-empty; for example, title "Sale" with message "" throws.
        if (TextUtils.isEmpty(mTitleText) || TextUtils.isEmpty(mMessageText)) {
            throw new IllegalArgumentException("Extra EXTRA_TITLE and/or EXTRA_MESSAGE is invalid");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(mTitleText)
                .content(mMessageText)
                .positiveColorRes(R.color.primary_color)
                .negativeColorRes(R.color.accent_secondary)
                .positiveText(R.string.promo_text_ok)
                .negativeText(R.string.promo_text_close)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        openUrl(mClickUrl);
                    }
                })
                .build();

    }

    private void openUrl(String url) {
        IntentUtil.openUri(getActivity(), url);
    }
}
