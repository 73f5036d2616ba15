/*
 * Hosts the photo-selection fragment in its own activity and relays its outcome: a selection
 * becomes RESULT_OK with the fragment's intent, and a cancel just finishes. readExtras copies the
 * social type and any preselected social and device photos from the launching intent into fields,
 * and addSelectionFragment then passes them to the fragment as arguments, so the two must run in
 * that order. An Instagram connect request starts InstagramConnectActivity with request code 1301,
 * and a successful return carrying a token tells the fragment it is connected.
 */
package com.application.zomato.upload.reviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.application.zomato.R;
import com.application.zomato.activities.InstagramConnectActivity;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ReviewPhoto;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.util.ArrayList;

public class SelectSocialImageActivity extends BaseAppCompactActivity {
    /**
     * Defaults to 109 unless the launching intent carries EXTRA_TYPE_SOCIAL.
     */
    private int socialType = 109;
    private ArrayList<ReviewPhoto> selectedSocialPhotos;
    private ArrayList<Photo> selectedDevicePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the window must draw system bar backgrounds for the status bar
        // colour to take effect.
        if (DeviceUtils.isLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            UiUtils.setStatusBarColor(SelectSocialImageActivity.this, R.color.color_primary_dark);
        }
        setContentView(R.layout.layout_select_social_image_activity);
        readExtras();
        addSelectionFragment();
    }

    private void addSelectionFragment() {
        // After recreation the fragment manager has already restored the fragment under its tag,
        // so it is reused: its arguments are left as they were and no second add transaction is
        // made, which would otherwise put a duplicate fragment in the container.
        SelectSocialImageFragment restored = (SelectSocialImageFragment) getSupportFragmentManager().findFragmentByTag(SelectSocialImageFragment.TAG);
        SelectSocialImageFragment fragment = restored != null ? restored : new SelectSocialImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TYPE_SOCIAL", socialType);
        if (selectedSocialPhotos != null)
            bundle.putSerializable("EXTRA_SELECTED_SOCIAL_PHOTOS", selectedSocialPhotos);
        bundle.putSerializable("EXTRA_SELECTED_PHOTOS_ON_DEVICE", selectedDevicePhotos);
        if (restored == null)
            fragment.setArguments(bundle);
        // The listener is attached on both paths, so a reused fragment also reports to the current
        // activity instance.
        fragment.setSelectionListener(new SelectSocialImageFragment.SelectionListener() {
            @Override
            public void onCancelled() {
                finish();
            }

            @Override
            public void onSelected(Intent intent) {
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onConnectInstagram() {
                startActivityForResult(new Intent(SelectSocialImageActivity.this, InstagramConnectActivity.class), 1301);
            }
        });
        if (restored == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, SelectSocialImageFragment.TAG).commit();
    }

    private void readExtras() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("EXTRA_TYPE_SOCIAL")) {
                    socialType = bundle.getInt("EXTRA_TYPE_SOCIAL");
                }
                if (bundle.containsKey("EXTRA_SELECTED_SOCIAL_PHOTOS")) {
                    selectedSocialPhotos = (ArrayList<ReviewPhoto>) bundle.getSerializable("EXTRA_SELECTED_SOCIAL_PHOTOS");
                }
                if (bundle.containsKey("EXTRA_SELECTED_PHOTOS_ON_DEVICE")) {
                    selectedDevicePhotos = (ArrayList<Photo>) bundle.getSerializable("EXTRA_SELECTED_PHOTOS_ON_DEVICE");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The press is ignored here while the fragment reports hasContent as true; otherwise the
        // fragment back stack is popped and, if there was nothing to pop, default back handling
        // runs. With no fragment in the container the press does nothing.
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (f != null) {
            if (!f.hasContent()) {
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // check if connected to instagram
            case 1301:
                // The fragment is notified only when both the stored preferences and the returned
                // intent hold a non-blank token; otherwise the result is dropped.
                if (resultCode == RESULT_OK) {
                    final SharedPreferences preferences = AppPreferences.getPreferences();
                    if (preferences != null) {
                        if (preferences.getString("INSTAGRAM_ACCESS_TOKEN", "") != ""
                                && !preferences.getString("INSTAGRAM_ACCESS_TOKEN", "").trim().isEmpty()) {
                            if (data != null && data.getExtras() != null && data.getExtras().containsKey("INSTAGRAM_ACCESS_TOKEN")
                                    && data.getStringExtra("INSTAGRAM_ACCESS_TOKEN") != null
                                    && !data.getStringExtra("INSTAGRAM_ACCESS_TOKEN").trim().isEmpty()) {
                                SelectSocialImageFragment selectSocialImageFragment = (SelectSocialImageFragment) getSupportFragmentManager().findFragmentByTag(SelectSocialImageFragment.TAG);
                                if (selectSocialImageFragment != null) {
                                    selectSocialImageFragment.onInstagramConnected();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
