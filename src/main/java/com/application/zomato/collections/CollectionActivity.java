/*
 * Hosts one collections fragment in R.id.collection_fragment, chosen from the intent extras: a
 * CollectionTabsFragment when "SHOW_TABS" is true, otherwise a CollectionFragment configured by
 * "COLLECTION_TYPE", "USER_ID" and "source". onCreate reads the extras first because both the
 * fragment choice and the toolbar depend on them. When the shown user id matches the stored "uid"
 * and an access token exists, the toolbar gets an info icon that opens a dialog inviting feedback;
 * otherwise it shows just the title.
 */
package com.application.zomato.collections;

import android.graphics.Typeface;
import android.graphics.Color;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.CollectionTabsFragment;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;

public class CollectionActivity extends ZToolBarActivityWithAeroBar {

    /**
     * False unless the caller passes "SHOW_TABS" as true.
     */
    private boolean showTabs;
    /**
     * Defaults to "featured" when the caller gives no type; "me" and "user" add extra fragment
     * arguments.
     */
    private String collectionType = "featured";
    /**
     * Empty unless "USER_ID" is passed; when not blank it has to be numeric, since onCreate parses
     * it.
     */
    private String userId = "";
    private String source = "";
    private ZomatoApp zomatoApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_activity);
        readIntentExtras();
        if (showTabs) {
            showMyCollectionFragment();
        } else {
            showCollectionFragment();
        }
        zomatoApp = ZomatoApp.getInstance();

        // isBlank is checked first so parseInt never sees an empty id. The icon appears only for
        // the signed-in user's own page, e.g. USER_ID "42" with stored uid 42 and an access token.
        if ((!(StringUtils.isBlank(userId))) && Integer.parseInt(userId) == AppPreferences.getInt("uid", 0) && AppUtils.hasAccessToken()) {
            setUpActionBar(ResourceUtils.getString(R.string.Collections), ResourceUtils.getString(R.string.iconfont_info), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCollectionAlert();
                }
            });
        } else {
            setUpActionBar(ResourceUtils.getString(R.string.Collections));
        }
    }

    /**
     * Reuses the rating popup layout as a two-button dialog: the positive button opens the
     * feedback page and then dismisses, the negative one only dismisses. Any exception while
     * building or showing it is passed to CrashReporter instead of ending the screen.
     */
    private void showCollectionAlert() {

        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.app_rating_popup, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            ZTextView appRatingTitle = (ZTextView) view.findViewById(R.id.app_rating_title);
            appRatingTitle.setFontFace(ZTextView.FontFace.REGULAR);

            ZButton appRatingPrimaryButton = (ZButton) view.findViewById(R.id.app_rating_positive_button);
            ZButton appRatingSecondaryButton = (ZButton) view.findViewById(R.id.app_rating_negative_button);

            styleButton(appRatingPrimaryButton);
            styleButton(appRatingSecondaryButton);

            appRatingTitle.setText(ResourceUtils.getString(R.string.collection_alert_text));
            appRatingPrimaryButton.setText(ResourceUtils.getString(R.string.feedback));
            view.findViewById(R.id.app_rating_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedback();
                    alertDialog.dismiss();
                }
            });

            appRatingSecondaryButton.setText(ResourceUtils.getString(R.string.maybe_later));
            view.findViewById(R.id.app_rating_negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Set after create() so the dialog already has a window whose attributes can be
            // changed.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

    }

    private void styleButton(ZButton button) {
        // Regular face, flat (no filled background) and compact (no minimum height).
        button.setTypeface(Typeface.DEFAULT);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        // Text size is given in pixels, taken from the padding_small dimension.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.padding_small));
    }

    /**
     * The "trigger_page" extra tells the feedback page it was opened from the collection page.
     */
    private void openFeedback() {
        Intent feedbackIntent = new Intent(this, FeedbackPage.class);
        feedbackIntent.putExtra("trigger_page", "collection_page");
        startActivity(feedbackIntent);
    }

    /**
     * The tag lookup reuses a fragment already registered under this tag, e.g. after the activity
     * is recreated, and one that is already added is not added again.
     */
    private void showMyCollectionFragment() {
        CollectionTabsFragment tabsFragment = new CollectionTabsFragment();
        if (getSupportFragmentManager().findFragmentByTag("MY_COLLECTION_TAG") == null) {
            tabsFragment = new CollectionTabsFragment();
        } else {
            tabsFragment = (CollectionTabsFragment) getSupportFragmentManager().findFragmentByTag("MY_COLLECTION_TAG");
        }

        if (!tabsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.collection_fragment, tabsFragment, "MY_COLLECTION_TAG").commit();
        }
    }

    /**
     * Arguments are attached only to a newly created fragment; a fragment found under the tag
     * keeps the arguments it was created with.
     */
    private void showCollectionFragment() {
        CollectionFragment collectionFragment;
        Bundle bundle = new Bundle();
        bundle.putString("COLLECTION_TYPE", collectionType);
        if (collectionType.equals("me")) {
            bundle.putBoolean("SHOW_CREATE_COLLECTION", true);
        }
        if(collectionType.equals("user")){
            bundle.putString("USER_ID", userId);
        }
        bundle.putString("source", source);
        if (getSupportFragmentManager().findFragmentByTag("MY_COLLECTION_TAG") == null) {
            collectionFragment = new CollectionFragment();
            collectionFragment.setArguments(bundle);
        } else {
            collectionFragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("MY_COLLECTION_TAG");
        }

        if (!collectionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.collection_fragment, collectionFragment, "MY_COLLECTION_TAG").commit();
        }
    }

    /**
     * Each field keeps its default unless its key is present in the extras.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("SHOW_TABS"))
                    showTabs = extras.getBoolean("SHOW_TABS");
                if (extras.containsKey("COLLECTION_TYPE")) {
                    collectionType = extras.getString("COLLECTION_TYPE");
                }
                if (extras.containsKey("source")) {
                    source = extras.getString("source");
                }
                if(extras.containsKey("USER_ID")){
                    userId = extras.getString("USER_ID");
                }
            }
        }
    }

    /**
     * The toolbar home button behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
