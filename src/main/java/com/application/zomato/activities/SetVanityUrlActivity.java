/*
 * Saving first checks the handle, then loads the user's profile through UserDetailsFetcher. It
 * then asks UploadManager2 to edit the profile with the new handle. The screen listens to
 * UploadManager2 from onCreate to onDestroy, and closes once the matching upload reports success.
 */
package com.application.zomato.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.user.UserDetailsFetcher;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * Lets a user pick the handle of their profile link (extras name, uid). It is saved with the rest
 * of the profile as the profile editor saves it, and the screen ends with RESULT_OK and
 * "vanity_url".
 */
public class SetVanityUrlActivity extends ZToolBarActivity implements UploadListener {

    /**
     * Set by save(). It stays null until the first save, so upload callbacks that arrive before
     * any save are ignored.
     */
    private String handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_vanity_url);
        setUpActionBarFromXmlWithStringAction((Toolbar) findViewById(R.id.toolbar), getString(R.string.set_vanity_url),
                getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });
        // Registered here and removed in onDestroy. Between the two, every finished upload reaches
        // onUploadFinished.
        UploadManager2.addObserver(this);
    }

    private void save() {
        handle = ((EditText) findViewById(R.id.edit_handle)).getText().toString().trim();
        // A handle that is empty or only blanks is rejected with a toast, and nothing is fetched.
        if (handle.length() == 0) {
            Toast.makeText(this, R.string.vanity_url_blank, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = AppPreferences.getPreferences();
        // The "name" extra wins. Without it, the stored "username" is used, and "" if that is
        // missing too.
        final String name = getIntent().getStringExtra("name") != null ? getIntent().getStringExtra("name") : prefs.getString("username", "");
        // the rest is the user's own profile (her details as Settings loads them), not the device's city or phone
        new UserDetailsFetcher(new UserDetailsFetcher.UserDetailsCallback() {
            @Override
            public void onUserLoaded(UserData user) {
                // The array order is name, phone, bio, city, city id as text, then handle. Null
                // profile fields go in as "".
                UploadManager2.editProfile(new String[]{name, orEmpty(user.get_phone()), orEmpty(user.getBio()),
                        orEmpty(user.get_city()), Integer.toString(user.getCityId()), handle});
            }

            @Override
            public void onLoadFailed() {
                Toast.makeText(SetVanityUrlActivity.this, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        // Acts only on uploads of type 1001, and only once save() has set a handle.
        if (type == 1001 && handle != null) {
            if (success) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("vanity_url", handle));
                finish();
            } else if (data instanceof Intent) {
                Toast.makeText(this, ((Intent) data).getStringExtra("message"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so later uploads no longer call back into the destroyed
        // screen.
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }
}
