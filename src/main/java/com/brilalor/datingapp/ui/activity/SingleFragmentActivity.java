/*
 * Hosts one fragment whose class name and arguments arrive as intent extras, under a toolbar whose
 * up button closes the activity. onCreate sets up the layout and toolbar, then builds the fragment
 * only on first creation. It also implements NavigationController so hosted fragments can call
 * back into it, but only the back calls act: both navigateTo overloads return false without doing
 * anything, both goBack calls finish the activity, and the result and drawer methods do nothing.
 */
package com.brilalor.datingapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FragmentTab;
import com.brilalor.datingapp.ui.navigation.NavigationController;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;

import java.util.ArrayList;

public class SingleFragmentActivity extends ActionBarActivity
        implements NavigationController {

    /**
     * Key for the fully qualified fragment class name that navigateToFragmentFromExtras passes to
     * Fragment.instantiate.
     */
    public static final String EXTRA_FRAGMENT = "extra.fragment";
    /**
     * Key for an optional Bundle that the fragment receives as its arguments.
     */
    public static final String EXTRA_ARGUMENTS = "extra.arguments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            navigateToFragmentFromExtras();
        }
    }

    private void navigateToFragmentFromExtras() {
        // The intent must carry extras with EXTRA_FRAGMENT set; a missing extras bundle or class
        // name makes this step fail.
        Bundle extras = getIntent().getExtras();
        String className = extras.getString(EXTRA_FRAGMENT);
        Bundle arguments = extras.getBundle(EXTRA_ARGUMENTS);


        Fragment fragment = Fragment.instantiate(this, className, arguments);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The toolbar's up arrow closes the activity instead of navigating to a parent screen.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public boolean navigateTo(Class <? extends NavigationFragment> fragmentClass,
                              Bundle arguments,
                              boolean clearBackstack,
                              String backstackTag)
    {
        return false;
    }

    @Override
    public boolean navigateTo(ArrayList <FragmentTab> tabList, String title,
                              boolean clearBackstack, String backstackTag) {
        return false;
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void goBack(Bundle result) {
        // The result bundle is dropped; this ends the activity the same way as goBack().
        goBack();
    }

    @Override
    public void setResult(Bundle result) {
    }

    @Override
    public boolean isDrawerOpened() {
        return false;
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
    }

}
