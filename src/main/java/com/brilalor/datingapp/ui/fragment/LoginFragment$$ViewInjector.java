package com.brilalor.datingapp.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;

public class LoginFragment$$ViewInjector
{

    /**
     * Binds the logo, its container and the three buttons. findRequiredView fails, naming the
     * field or method in its message, if a view is missing from the layout.
     * DebouncingOnClickListener drops rapid repeat taps, so a double tap cannot open two Facebook
     * sessions.
     */
    public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source)
    {
        View view = finder.findRequiredView(source, R.id.iv_login_logo, "field 'mLogoView'");
        target.mLogoView = view;
        view = finder.findRequiredView(source, R.id.fl_login_container, "field 'mLoginContainerView'");
        target.mLoginContainerView = view;
        view = finder.findRequiredView(source, R.id.bt_setup_facebook, "method 'onLoginWithFacebookClicked'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onLoginWithFacebookClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.bt_setup_manual, "method 'onManualSetupClicked'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onManualSetupClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.bt_login, "method 'onLoginClicked'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onLoginClicked();
            }
        });
    }

    /**
     * Clears the view fields; the click listeners stay on the views.
     */
    public static void reset(LoginFragment target)
    {
        target.mLogoView = null;
        target.mLoginContainerView = null;
    }
}
