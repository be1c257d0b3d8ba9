/*
 * Shows one web page whose title and address come from the fragment arguments. onCreate reads both
 * extras. onCreateView inflates the layout, configures the WebView and starts loading the address.
 * setActionBarTitle shows the stored title, and onDestroyView destroys the WebView.
 */
package com.brilalor.datingapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class WebViewFragment extends BaseFragment {

    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_URL = "extra.url";

    private String mTitle;
    private String mUrl;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, since getArguments is dereferenced
        // directly.
        final Bundle args = getArguments();
        mTitle = args.getString(EXTRA_TITLE);
        mUrl = args.getString(EXTRA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_webview, container, false);

        mWebView = ButterKnife.findById(content, R.id.web_view);
        final WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // A wide viewport with an initial scale of 1 makes the page start zoomed out to fit the
        // screen. Zoom support is on, while the built-in zoom controls are off.
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setBuiltInZoomControls(false);
        webViewSettings.setSupportZoom(true);
        mWebView.setInitialScale(1);
        mWebView.loadUrl(mUrl);
        return content;
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(mTitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the WebView; the field still points to it afterwards, so it must not be used
        // after this call.
        mWebView.destroy();
    }
}
