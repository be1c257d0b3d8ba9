package com.brilalor.datingapp.ui.fragment;

import android.view.View;

/**
 * Forwards a click to onLoginClicked on the given fragment. It is a plain listener without
 * debouncing.
 */
final class LoginFragment$$ViewInjector$4
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        target.onLoginClicked();
    }

    final LoginFragment target;

    LoginFragment$$ViewInjector$4(LoginFragment loginFragment)
    {
        target = loginFragment;
    }
}
