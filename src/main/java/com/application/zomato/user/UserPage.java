package com.application.zomato.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.push.ZomatoService;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.toolbar.ZToolBar;

/**
 * Hosts the profile of one user (UserPageFragment). The intent's extras (USERID, Source, source,
 * group_id, request_code, ...) are the fragment's arguments. Results of the screens the fragment
 * starts on this activity (edit profile 600, vanity URL 786, photo upload 2331) are handed on to it.
 */
public class UserPage extends ZToolBarActivity implements UserPageFragment.ActionCallback {

    private UserPageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setUpActionBarFromXml(toolbar, "");
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.onTitleClicked();
                }
            }
        });

        if (savedInstanceState == null) {
            if ("zpush".equals(getIntent().getStringExtra("source"))) { // a follower's push tapped: taken away as DeepLinkRouter takes a tapped push, so the next one is not summed up with it
                ZomatoService.notificationCount = 0;
                ZomatoService.pendingNotifications.clear();
            }
            fragment = new UserPageFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.user_page_container, fragment, "UserPage").commit();
        } else {
            fragment = (UserPageFragment) getSupportFragmentManager().findFragmentByTag("UserPage");
        }
    }

    @Override
    public void onResult2(String vanityUrl, String name) {
        ZToolBar zToolBar = getCurrentToolBar();
        if (zToolBar != null && name != null) {
            zToolBar.setTitleString(name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 600 && resultCode == 601 && data != null && !"".equals(data.getStringExtra("name"))) {
            onResult2(null, data.getStringExtra("name")); // the edited name (the header's, set by the fragment) also titles the page, as on a reopened profile
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
