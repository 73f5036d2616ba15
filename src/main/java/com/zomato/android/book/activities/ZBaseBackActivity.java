package com.zomato.android.book.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the booking screens: an action bar with a title and a back arrow that goes back, and
 * optionally one action on the right.
 */
public class ZBaseBackActivity extends AppCompatActivity {

    private String menuText;
    private View.OnClickListener menuListener;

    public void setActionBarTitle(String title) {
        setupActionBar(title);
    }

    public void setupActionBar(String title) {
        setupActionBarWithMenu(null, null, title, true, null, false, null);
    }

    /**
     * The left icon is a glyph of the icon font (a cross on the new-booking path); the back arrow
     * stands for it here. The menu text is shown as the action and the listener hears its taps.
     */
    public void setupActionBarWithMenu(String leftIcon, String subtitle, String title, boolean showBack,
                                       String menuIcon, boolean showMenu, View.OnClickListener listener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
        menuText = showMenu ? menuIcon : null;
        menuListener = listener;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(menuText)) {
            MenuItem item = menu.add(menuText);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            TextView action = new TextView(getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this, null, android.support.v7.appcompat.R.attr.actionButtonStyle);
            action.setText(menuText);
            action.setOnClickListener(menuListener);
            item.setActionView(action);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
