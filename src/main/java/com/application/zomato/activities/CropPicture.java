package com.application.zomato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.application.zomato.R;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Sets the picked picture (extra imagePath) as the profile picture: it is uploaded as it is (no
 * cropping is offered), and on success the screen ends with result 701 and the new picture's
 * thumbUrl, largeUrl and thumbExists.
 */
public class CropPicture extends ZToolBarActivity implements UploadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.profile_picture));
        UploadManager2.addObserver(this);
        if (savedInstanceState == null) {
            UploadManager2.uploadProfilePicture(getIntent().getStringExtra("imagePath"));
        }
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        if (type == 1002) {
            if (success && data instanceof Intent) {
                setResult(701, (Intent) data);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }
}
