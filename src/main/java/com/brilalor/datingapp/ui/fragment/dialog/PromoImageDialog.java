/*
 * Shows a frameless, full-screen promo image that opens a link when tapped. newInstance stores the
 * image URL, the click URL and whether the user may leave. onCreate checks and reads them, and
 * onCreateView inflates and binds the views. onViewCreated starts the Picasso load with its
 * progress bar, and onActivityCreated sizes the window and, when leaving is not allowed, swallows
 * all key presses. With leaving allowed, a tap or the exit button dismisses the dialog; without
 * it, a tap finishes the whole host activity.
 */
package com.brilalor.datingapp.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.ProgressImageView;
import com.brilalor.datingapp.utils.IntentUtil;
import com.squareup.picasso.Picasso;

public final class PromoImageDialog extends BaseDialogFragment {

    public static final String EXTRA_IMAGE_URL = "extra.IMAGE_URL";
    /**
     * The key text differs from the constant name; it is the same text PromoTextDialog uses for
     * its click URL.
     */
    public static final String EXTRA_CLICK_URL = "extra.DOWNLOAD_URL";
    public static final String EXTRA_CAN_EXIT = "extra.CAN_EXIT";
    @InjectView(R.id.iv_promo_image)
    protected ProgressImageView mPromoImageView;
    @InjectView(R.id.bt_promo_exit)
    protected View mPromoExitButton;
    @InjectView(R.id.pb_promo_loading)
    protected ProgressBar mPromoLoadingBar;
    private String mImageUrl;
    private String mClickUrl;
    private boolean mShowExitButton;

    public static PromoImageDialog newInstance(String imageUrl, String clickUrl, boolean canExit) {
        Bundle args = new Bundle(3);
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        args.putString(EXTRA_CLICK_URL, clickUrl);
        args.putBoolean(EXTRA_CAN_EXIT, canExit);
        final PromoImageDialog fr = new PromoImageDialog();
        fr.setArguments(args);
        return fr;
    }

    public PromoImageDialog() {
        // No frame, so the layout's own views make up the whole dialog.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // An empty bundle is rejected too, so newInstance is the expected way in; only the image
        // URL is checked further, and the click URL may be null or empty.
        if (args == null || args.isEmpty()) {
            throw new IllegalArgumentException("The dialog has nothing to show if the extras are not included in the arguments");
        }
        // If the flag is missing, the user may exit by default.
        mShowExitButton = args.getBoolean(EXTRA_CAN_EXIT, true);
        mImageUrl = args.getString(EXTRA_IMAGE_URL);
        mClickUrl = args.getString(EXTRA_CLICK_URL);
        if (TextUtils.isEmpty(mImageUrl)) {
            throw new IllegalArgumentException("Extra EXTRA_IMAGE_URL is invalid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_promo_image, container, false);
        ButterKnife.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress bar is handed to the image view before Picasso begins loading into it.
        mPromoImageView.setProgressView(mPromoLoadingBar);
        Picasso.with(getActivity()).load(mImageUrl).into(mPromoImageView);
        // Hiding the exit button is one half of the no-exit mode; the key listener in
        // onActivityCreated is the other half.
        if (!mShowExitButton) {
            mPromoExitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is added as a plain fragment instead of being
        // shown as a dialog.
        if (getDialog() == null) {
            throw new IllegalStateException("Fragment can be shown only as a Dialog");
        }
        // super.onActivityCreated has already put the content view into the dialog, so the window
        // is set to fill the screen after it.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (!mShowExitButton) {
            // Returning true consumes every key, Back included, so keys cannot cancel the dialog.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
    }

    @OnClick(R.id.iv_promo_image)
    protected void onPromoImageClicked() {
        // The link is opened first; in no-exit mode the host activity is then finished, otherwise
        // only this dialog closes.
        openUrl(mClickUrl);
        if (!mShowExitButton) {
            getActivity().finish();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.bt_promo_exit)
    protected void onPromoExitClicked() {
        dismiss();
    }

    private void openUrl(String url) {
        IntentUtil.openUri(getActivity(), url);
    }
}
