/*
 * Base screen that shows one list fragment under a toolbar and stacks further fragments in
 * R.id.main_container. onCreate sets the layout, reads the caller's trigger page and sets up the
 * toolbar with a back arrow. It then checks that the container exists and, on a fresh start only,
 * adds the subclass's fragment. Every added fragment goes on the back stack. onBackPressed pops
 * them one at a time until a single one is left, then finishes. The trigger page survives
 * recreation through the saved state bundle.
 */
package com.application.zomato.settings.generic.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.generic.fragments.GenericListFragment;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.util.UiUtils;

public abstract class ListFragmentActivity extends ZToolBarActivity {

    /**
     * Empty unless the launching Intent or a restored state supplies "trigger_page".
     */
    private String triggerPage = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        // This is read before the subclass hooks below run, so a subclass can use getTriggerPage
        // in its own onCreate once super returns.
        readTriggerPage();

        setUpActionBar(getScreenTitle(), true, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if(!shouldShowActionBar()) {
            getSupportActionBar().hide();
        }

        // Checked after setContentView, since the container must come from the layout given by
        // getLayoutResId.
        if(findViewById(R.id.main_container) == null) {
            throw new RuntimeException("Fragment container with id R.id.main_container not found.");
        }

        // On recreation the fragment manager restores the fragments itself, so adding the fragment
        // again would stack a duplicate.
        if(savedInstanceState == null) {
            GenericListFragment fragment = createContentFragment();
            if(fragment != null) {
                addFragment(fragment, getFragmentTag(), false);
            }
        }
    }

    // context of the page from where this activity is triggered
    public void readTriggerPage() {
        if(getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("trigger_page")){
            triggerPage = getIntent().getStringExtra("trigger_page");
        }
    }

    protected abstract GenericListFragment createContentFragment();

    protected abstract String getFragmentTag();

    protected void addFragment(Fragment fragment, String tag, boolean animate) {
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        if(animate) {
            transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.slide_out_right);
        }
        // The tag doubles as the back stack entry name, which onBackPressed uses to find the top
        // fragment.
        transaction.add(R.id.main_container, fragment, tag)
                        .addToBackStack(tag)
                        .commit();
    }

    protected void addAnimatedFragment(Fragment fragment, String tag) {
        addFragment(fragment, tag, true);
    }

    @Override
    public void onBackPressed() {
        UiUtils.hideKeyboard(this);
        // pop the top fragment while more than one is stacked, otherwise close the screen
        if(getSupportFragmentManager().getBackStackEntryCount() != 0 &&
                getSupportFragmentManager().getBackStackEntryCount()!=1){

            // The last back stack entry is the most recently added fragment; it is removed with an
            // exit animation and then its entry is popped. Example: with a list and a detail
            // stacked, back removes the detail; with only the list left, the else branch finishes
            // the activity.
            String goingBackFragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment goingBackFragment = getSupportFragmentManager().findFragmentByTag(goingBackFragmentTag);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.activity_close_exit)
                    .remove(goingBackFragment)
                    .commit();
            getSupportFragmentManager().popBackStack();

        } else {
            finish();
        }
    }

    public String getTriggerPage() {
        return triggerPage;
    }

    protected int getLayoutResId() {
        return R.layout.activity_list_fragment;
    }

    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("trigger_page", triggerPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("trigger_page")) {
            triggerPage = savedInstanceState.getString("trigger_page");
        }
    }

    protected abstract String getScreenTitle();
}
