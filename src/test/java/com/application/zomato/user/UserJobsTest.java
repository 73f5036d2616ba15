package com.application.zomato.user;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.HiddenState;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.UserApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user part's jobs, each from the intent its own caller builds, with the API stand-in answering
 * for the signed-in user 11 (data/app/users.json).
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    private ApiServer api;

    @Before
    public void startServerAndSignIn() throws Exception {
        api = ApiServer.start();
        AppPreferences.getPreferences().edit().putInt("uid", 11).putString("access_token", "token-ada-11").commit();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void privacySwitchReachesTheServerAndClosesTheScreen() throws Exception {
        Intent intent = new Intent().putExtra("trigger_page", "Settings_page")
                .putExtra("PRIVACY_PREFERENCES", (android.os.Parcelable) new HiddenState());
        final PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class, intent).setup().get();
        final RecyclerView list = privacy.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() > 0);
        View submit = privacy.findViewById(R.id.submit_button);
        assertEquals(View.GONE, submit.getVisibility());

        list.getChildAt(0).findViewById(R.id.parent_layout).performClick();
        assertEquals("a changed choice offers submit", View.VISIBLE, submit.getVisibility());
        submit.performClick();

        waitFor(() -> Boolean.TRUE.equals(((Map<?, ?>) api.state.get(UserApi.HIDDEN)).get("11")));
        waitFor(privacy::isFinishing);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
