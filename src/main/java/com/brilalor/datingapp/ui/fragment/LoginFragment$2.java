package com.brilalor.datingapp.ui.fragment;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.Util;

class LoginFragment$2
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    LoginFragment$2(LoginFragment loginFragment)
    {
        fragment = loginFragment;
    }

    // Sizes the square logo to fit its container once laid out, then stops listening.
    @Override
    @TargetApi(16)
    public void onGlobalLayout()
    {
        // Waits until the logo has a width. The listener stays registered, so the next layout pass
        // tries again.
        if(fragment.mLogoView == null || fragment.mLogoView.getWidth() == 0)
            return;
        int maxSize = fragment.getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_text_padding);
        int minMargin = fragment.getResources().getDimensionPixelSize(R.dimen.com_facebook_likebutton_compound_drawable_padding);
        View parent = fragment.mLoginContainerView;
        int availableHeight = parent.getHeight();
        int parentWidth = parent.getWidth();
        ViewGroup.LayoutParams layoutParams = fragment.mLogoView.getLayoutParams();
        int size;
        // With maxSize 300 and minMargin 20: height 310 and width 400 gives 290. Height 400 and
        // width 280 gives 260. Height 250 gives 230, and width is not checked.
        if(availableHeight >= maxSize)
        {
            if(parentWidth < maxSize)
                size = parentWidth - minMargin;
            else if(availableHeight - minMargin < maxSize)
                size = availableHeight - minMargin;
            else
                size = maxSize;
        } else
        {
            size = availableHeight - minMargin;
        }
        layoutParams.width = size;
        layoutParams.height = size;
        fragment.mLogoView.setLayoutParams(layoutParams);
        // The removal method was renamed in API 16, so older versions call the deprecated name.
        if(Util.hasJellyBean())
            fragment.mLogoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            fragment.mLogoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    final LoginFragment fragment;
}
