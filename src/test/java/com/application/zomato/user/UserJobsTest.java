package com.application.zomato.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.db.CountProvider;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.HiddenState;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.AppApi;
import apiserver.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // screens left open would stay upload observers for the next test
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        api.stop();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void privacySwitchReachesTheServerAndClosesTheScreen() throws Exception {
        Intent intent = new Intent().putExtra("trigger_page", "Settings_page")
                .putExtra("PRIVACY_PREFERENCES", (android.os.Parcelable) new HiddenState());
        final PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class, intent);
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

    @Test
    public void aProfileShowsAndItsFollowToggles() throws Exception {
        Intent intent = new Intent().putExtra("Source", "Restaurant Review").putExtra("USERID", 12);
        final UserPage page = open(UserPage.class, intent);
        final TextView name = page.findViewById(R.id.infoview_user_name);
        waitFor(() -> "Bram Oduya".contentEquals(name.getText()));

        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final Set<?> follows = (Set<?>) api.state.get(AppApi.FOLLOWS);
        waitFor(() -> follows.contains("11:12"));
        assertEquals(page.getString(R.string.iconfont_followed),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());

        // a second tap asks first, then unfollows
        idle();
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !follows.contains("11:12"));
        assertEquals(page.getString(R.string.iconfont_follow),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());
    }

    @Test
    public void editProfileSavesANewNameAndRefusesAnEmptyOne() throws Exception {
        final UserPage page = open(UserPage.class, new Intent().putExtra("USERID", 11));
        final TextView name = page.findViewById(R.id.infoview_user_name);
        waitFor(() -> "Ada Fernsby".contentEquals(name.getText()));
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        EditProfile edit = open(EditProfile.class, shadowOf(page).getNextStartedActivity());
        EditText nameField = edit.findViewById(R.id.edit_username);
        assertEquals("Ada Fernsby", nameField.getText().toString());
        Map<?, ?> edits = (Map<?, ?>) api.state.get(UserApi.EDITS);

        nameField.setText("");
        edit.findViewById(R.id.action_text).performClick();
        assertEquals(edit.getString(R.string.name_cant_blank), ShadowToast.getTextOfLatestToast());
        assertFalse(edits.containsKey("11"));

        nameField.setText("Ada Fernsby-Lowe");
        edit.findViewById(R.id.action_text).performClick();
        waitFor(() -> edits.containsKey("11"));
        assertEquals("Ada Fernsby-Lowe", ((Map<?, ?>) edits.get("11")).get("name"));
        final View success = ShadowDialog.getLatestDialog().findViewById(R.id.Success);
        waitFor(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDraftSavedByTheReviewScreenListsInMyDraftsAndDeletes() throws Exception {
        Intent write = new Intent().putExtra("res_id", 502).putExtra("res_name", "Casa Verde")
                .putExtra("REQUEST_CODE", 2333).putExtra("trigger_identifier", "restaurant_page");
        ReviewRestaurant review = open(ReviewRestaurant.class, write);
        ((EditText) review.findViewById(R.id.ReviewText)).setText("Lovely courtyard, slow service.");
        review.onBackPressed();
        waitFor(() -> CountProvider.isDraftSaved(502));

        final MyDrafts drafts = open(MyDrafts.class, new Intent());
        final ListView list = drafts.findViewById(R.id.my_drafts_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Casa Verde", ((TextView) row.findViewById(R.id.drafts_restaurant_name)).getText().toString());

        row.findViewById(R.id.action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !CountProvider.isDraftSaved(502) && list.getAdapter().getCount() == 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
