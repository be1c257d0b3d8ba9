/*
 * Shows the welcome wizard: a WizardPager filled by the factory from WizardFactoryProvider, with a
 * CirclePageIndicator bound to it. The activity itself answers the pager's questions through
 * WizardPagerControls and hears its page animations. Whether sign-in pages show comes from the
 * starting intent, and sign-in state from Preferences. Browsing opens MainActivity without login
 * and closes the wizard. Signing in opens MainActivity for a result and closes the wizard on
 * RESULT_OK. A user who is already created is sent on to MainActivity when a page animation ends.
 */
package com.brilalor.datingapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.ui.view.CirclePageIndicator;
import com.brilalor.datingapp.ui.view.wizard.WizardFactoryProvider;
import com.brilalor.datingapp.ui.view.wizard.WizardPage;
import com.brilalor.datingapp.ui.view.wizard.WizardPageAnimationListener;
import com.brilalor.datingapp.ui.view.wizard.WizardPager;
import com.brilalor.datingapp.ui.view.wizard.WizardPagerControls;

/**
 * Hosts the wizard: the first screen at launch, and the tutorial opened from the settings.
 */
public class WelcomeActivity extends ActionBarActivity implements WizardPagerControls,
		WizardPageAnimationListener
{
	/**
	 * When this is true in the starting intent, shouldShowSignInPages returns false, and
	 * onPageAnimationEnd then never forwards a signed-in user.
	 */
	public static final String EXTRA_SKIP_SIGN_IN_PAGES = "extra.skip_sign_in_pages";

	/**
	 * onActivityResult matches this code so that it reacts only to the sign-in launch.
	 */
	private static final int REQUEST_SIGN_IN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		WizardPager pager = (WizardPager)findViewById(R.id.wizard_pager);
		pager.setWizardPageFactory(WizardFactoryProvider.getFactory(this));
		pager.setPageAnimationListener(this);
		((CirclePageIndicator)findViewById(R.id.wizard_indicator)).setViewPager(pager);
	}

	@Override
	public boolean shouldShowSignInPages()
	{
		return !getIntent().getBooleanExtra(EXTRA_SKIP_SIGN_IN_PAGES, false);
	}

	@Override
	public boolean isUserLoggedIn()
	{
		return Preferences.isUserCreated();
	}

	@Override
	public boolean canDisplaySignInOption()
	{
		return !isUserLoggedIn();
	}

	@Override
	public void onBrowseSelected()
	{
		// The extra tells MainActivity to open without a login; finish() removes the wizard from
		// the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_BROWSE_WITHOUT_LOGIN, true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSignInSelected()
	{
		startActivityForResult(new Intent(this, MainActivity.class), REQUEST_SIGN_IN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A user was created in MainActivity, so the wizard is not needed any more.
		if(requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK)
			finish();
	}

	@Override
	public void onPageAnimationStart(WizardPage page, long duration)
	{
	}

	@Override
	public void onPageAnimationEnd(WizardPage page)
	{
		// A signed-in user only sees the logo, then the app.
		if(shouldShowSignInPages() && isUserLoggedIn())
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
