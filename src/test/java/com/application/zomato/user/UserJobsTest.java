package com.application.zomato.user;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.db.CountProvider;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.HiddenState;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.push.ZomatoService;
import com.application.zomato.red.RedFragmentContainerActivity;
import com.application.zomato.red.screens.cart.RedCartActivity;
import com.application.zomato.red.screens.search.RedSearchActivity;
import com.application.zomato.settings.account.accountDeletion.activities.DeleteAccountActivity;
import com.application.zomato.settings.account.activities.AccountSettingsActivity;
import com.application.zomato.settings.privacy.activities.PrivacySettingsActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.zomato.ui.android.EditTexts.ZEditTextTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.AppApi;
import apiserver.UserApi;
import paymentgateway.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
        waitFor(() -> "Bram Oduya".equals(text(page.findViewById(R.id.infoview_user_name))));
        final String followers = text(page.findViewById(R.id.user_stat_count_followers));

        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        final Set<?> follows = (Set<?>) api.state.get(AppApi.FOLLOWS);
        waitFor(() -> follows.contains("11:12"));
        assertEquals(page.getString(R.string.iconfont_followed),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());

        // once the page counts the new follower, a second tap asks first, then unfollows
        waitFor(() -> String.valueOf(Integer.parseInt(followers) + 1).equals(text(page.findViewById(R.id.user_stat_count_followers))));
        page.findViewById(R.id.infoview_user_follow_or_edit_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !follows.contains("11:12"));
        assertEquals(page.getString(R.string.iconfont_follow),
                ((TextView) page.findViewById(R.id.infoview_user_follow_or_edit_icon)).getText().toString());
    }

    @Test
    public void editProfileSavesANewNameAndRefusesAnEmptyOne() throws Exception {
        final UserPage page = open(UserPage.class, new Intent().putExtra("USERID", 11));
        waitFor(() -> "Ada Fernsby".equals(text(page.findViewById(R.id.infoview_user_name))));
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

    @Test
    public void changePasswordReachesTheServerWhichRefusesAWrongOldPassword() throws Exception {
        Intent intent = new Intent().putExtra("trigger_page", "Settings_page").putExtra("LOGIN_TYPE", "email")
                .putExtra("PRIVACY_PREFERENCES", (android.os.Parcelable) new HiddenState());
        final AccountSettingsActivity account = open(AccountSettingsActivity.class, intent);
        final RecyclerView list = account.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).findViewById(R.id.title_label).performClick();
        idle();
        Map<?, ?> passwords = (Map<?, ?>) api.state.get(UserApi.PASSWORDS);

        final TextView failure = submitPasswords(account, "not-my-password", "fresh-secret");
        waitFor(() -> "The old password is not correct".contentEquals(failure.getText()));
        assertFalse(passwords.containsKey("11"));

        submitPasswords(account, "ada-secret", "fresh-secret");
        waitFor(() -> "fresh-secret".equals(passwords.get("11")));
    }

    @Test
    public void deletingTheAccountSignsOut() throws Exception {
        Intent intent = new Intent().putExtra("trigger_page", "Settings_page").putExtra("LOGIN_TYPE", "email")
                .putExtra("PRIVACY_PREFERENCES", (android.os.Parcelable) new HiddenState());
        AccountSettingsActivity account = open(AccountSettingsActivity.class, intent);
        final RecyclerView list = account.findViewById(R.id.rv_items);
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).findViewById(R.id.title_label).performClick();
        final DeleteAccountActivity delete = open(DeleteAccountActivity.class, shadowOf(account).getNextStartedActivity());

        final RecyclerView reasons = delete.findViewById(R.id.rv_items);
        waitFor(() -> reasons.getChildCount() == 7);
        reasons.getChildAt(2).findViewById(R.id.title_label).performClick();
        idle();
        final View finalPage = delete.getSupportFragmentManager().findFragmentByTag("FinalDelete").getView();
        waitFor(() -> finalPage.findViewById(R.id.b_primary) != null);
        finalPage.findViewById(R.id.b_primary).performClick();

        waitFor(() -> ((Map<?, ?>) api.state.get(UserApi.DELETED)).containsKey("11"));
        waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(delete).getNextStartedActivity();
        assertEquals(ZomatoActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(0, AppPreferences.getPreferences().getInt("uid", -1));
        assertEquals("", AppPreferences.getPreferences().getString("access_token", ""));
    }

    @Test
    public void theMembershipCartPricesAPlanAndThePurchaseEndsUnpaid() throws Exception {
        PaymentGateway.reset();
        // as the membership page's buy link opens the cart
        Intent cartIntent = new Intent().putExtra("plan_id", 1).putExtra("plan_amount", 499.0);
        final RedCartActivity cart = open(RedCartActivity.class, cartIntent);
        waitFor(() -> "ada@users.example".equals(text(cart.findViewById(R.id.red_cart_email_with_icon).findViewById(R.id.item_edittext))));
        cart.findViewById(R.id.red_cart_button).performClick();

        final RedFragmentContainerActivity payment = open(RedFragmentContainerActivity.class, shadowOf(cart).getNextStartedActivity());
        final ViewGroup bill = payment.findViewById(R.id.extra_costs_container);
        waitFor(() -> bill.getChildCount() == 3);
        assertTrue(text(bill.getChildAt(2).findViewById(R.id.cost)).endsWith("588.82"));

        payment.findViewById(R.id.place_order_button).performClick();
        waitFor(() -> !PaymentGateway.answers().isEmpty()
                && payment.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        // the purchase was asked for the plan's price, and the gateway stand-in left it unpaid
        Map<?, ?> purchases = (Map<?, ?>) api.state.get(UserApi.PURCHASES);
        assertEquals("499.0", ((Map<?, ?>) purchases.get("red-11-1")).get("amount"));
        assertEquals(Boolean.FALSE, PaymentGateway.answers().get("red-11-1"));
        assertEquals(null, shadowOf(payment).peekNextStartedActivity());
    }

    @Test
    public void partnerSearchListsThePartnersMatchingTheQuery() throws Exception {
        // a user browsing Springfield (city 1)
        CityInfo city = new CityInfo();
        city.setCityId(1);
        city.setName("Springfield");
        EntityInfo place = new EntityInfo();
        place.setEntity(1);
        place.setEntityType("city");
        ZomatoApp.getInstance().setCityAndEntity(place, city);
        final RedSearchActivity search = open(RedSearchActivity.class, new Intent().putExtra("page", "drawer"));
        final RecyclerView list = search.findViewById(R.id.red_search_rv);
        // the city's four partners, then the two whose name matches
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("lantern");
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && names(list).equals(Arrays.asList("Lantern House", "Little Lantern Noodles")));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = text(list.getChildAt(i).findViewById(R.id.tv_restaurant_name));
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void aPushPostsANotificationWhoseTapOpensTheDeepLinkRouter() throws Exception {
        String json = "{\"notification\": {\"groupId\": \"g-41\", \"target\": \"zomato://u/12\", \"title\": \"New follower\", \"summary\": \"2#$name| started following you\","
                + " \"subject\": {\"id\": \"12\", \"name\": \"Bram Oduya\", \"type\": \"FOLLOW\", \"is_following\": 0},"
                + " \"objects\": [{\"object\": {\"template_text\": \"Bram Oduya started following you\"}}]}}";
        byte[] plain = json.getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] packed = new byte[plain.length + 64];
        int packedLength = deflater.deflate(packed);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("Notification", Base64.encodeToString(packed, 0, packedLength, Base64.DEFAULT))
                .putExtra("length", String.valueOf(plain.length)).putExtra("command", "push");

        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(push.addCategory(app.getPackageName()).setPackage(app.getPackageName()), null);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZomatoService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ZomatoService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New follower", shadowOf(shown).getContentTitle().toString());
        assertEquals("Bram Oduya started following you", shadowOf(shown).getContentText().toString());
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        Intent route = tap[tap.length - 1];
        assertEquals(DeepLinkRouter.class.getName(), route.getComponent().getClassName());
        DeepLinkRouter router = open(DeepLinkRouter.class, route);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(UserPage.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("USERID", 0));
    }

    private static TextView submitPasswords(Activity account, String old, String fresh) {
        ((ZEditTextTitle) account.findViewById(R.id.et_old_password)).getEditText().setText(old);
        ((ZEditTextTitle) account.findViewById(R.id.et_new_password)).getEditText().setText(fresh);
        ((ZEditTextTitle) account.findViewById(R.id.et_confirm_password)).getEditText().setText(fresh);
        account.findViewById(R.id.b_primary).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.Failure_Subtitle);
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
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
