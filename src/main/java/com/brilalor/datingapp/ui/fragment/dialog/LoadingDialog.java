/*
 * Shows an indeterminate spinner ProgressDialog with a message that can be changed while it is
 * visible. The message comes from the arguments or, if that is missing, from a default string
 * resource. onCreateDialog uses it, and updateLoadingMessage changes both the stored text and,
 * once it exists, the live dialog.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.brilalor.datingapp.R;

public class LoadingDialog extends BaseDialogFragment {
    public static final String EXTRA_LOADING_MESSAGE = "extra.LOADING_MESSAGE";
    private String mLoadingMessage;
    private ProgressDialog mProgressDialog;

    public static LoadingDialog newInstance(String loadingMessage) {
        Bundle args = new Bundle(1);
        args.putString(EXTRA_LOADING_MESSAGE, loadingMessage);
        LoadingDialog dialog = new LoadingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; no arguments, or newInstance(null), both end with the default
        // message below.
        if (getArguments() != null) {
            mLoadingMessage = getArguments().getString(EXTRA_LOADING_MESSAGE);
        }
        if (mLoadingMessage == null) {
            mLoadingMessage = getString(R.string.default_loading_message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The built dialog is kept so that updateLoadingMessage can reach it later.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mLoadingMessage);
        return mProgressDialog;
    }

    /**
     * Called before onCreateDialog, it only stores the text, which the dialog picks up when built.
     * The new text is not written to the arguments, so a recreated fragment shows the argument
     * message again.
     */
    public void updateLoadingMessage(String loadingMessage) {
        mLoadingMessage = loadingMessage;
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mLoadingMessage);
        }
    }
}
