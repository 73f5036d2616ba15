package com.library.zomato.ordering;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.application.zomato.main.Home;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.placedorderflow.PlacedOrderActivity;
import com.library.zomato.ordering.notifications.DeepLinkRouter;
import com.library.zomato.ordering.notifications.ZPushNotificationGenerator;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;
import com.library.zomato.ordering.order.placedorderflow.CrystalDetailsActivity;
import com.zomato.resources.models.TabNotification;
import com.library.zomato.ordering.treats.TreatsPaymentsActivity;
import com.zomato.library.payments.common.PaymentsFragmentContainerActivity;
import com.library.zomato.ordering.webview.TreatsWebViewActionBarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.OrderApi2;
import paymentgateway.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ordering jobs of the second half, each from the intent its own caller builds, with the API
 * stand-in answering: menu and cart, placing a cash order, an online payment, rating, the treats
 * plan purchase and an ordering link.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {

    private ApiServer api;
    private Context app;

    @Before
    public void start() throws Exception {
        api = ApiServer.start();
        PaymentGateway.reset();
        app = RuntimeEnvironment.getApplication();
        // a signed-in user with a name and a verified phone, as the app stores them
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putInt("uid", 11).putString("delivery_alias", "Asha Rao").putString("phone", "5550101")
                .putBoolean("is_phone_verified", true).commit();
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void menuLoadsAndTwoDishesGiveTheCartTotalTheServerComputed() throws Exception {
        UserAddress home = new Gson().fromJson("{\"id\":501,\"alias\":\"Home\",\"address\":\"12 Elm Street\","
                + "\"delivery_subzone_id\":1,\"is_delivery_location_for_restaurant\":1}", UserAddress.class);
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", 101);
        bundle.putSerializable("selectedAddress", home);
        bundle.putString("preferred_mode", "delivery");
        bundle.putString("Source", "fromHome");
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OrderSDK.openRestaurantMenuPage(caller, bundle);
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();

        waitFor(() -> menu.findViewById(R.id.delivery_info_view_menu) != null);
        menu.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> menu.findViewById(R.id.menu_category_list) != null
                && ((ExpandableListView) menu.findViewById(R.id.menu_category_list)).getChildCount() > 2);

        List<View> addButtons = findAll(menu.findViewById(R.id.menu_category_list), R.id.delivery_menu_item_add_new_button);
        addButtons.get(0).performClick();
        idle();
        addButtons = findAll(menu.findViewById(R.id.menu_category_list), R.id.delivery_menu_item_add_new_button);
        addButtons.get(1).performClick();
        idle();

        menu.findViewById(R.id.proceed_button).performClick();
        waitFor(() -> !api.calls("order/new_cart.json").isEmpty());
        // the cart shows the total the stand-in computed from the menu: 320 + 220, 5% tax, 30 delivery
        final View cart = menu.getSupportFragmentManager().findFragmentByTag(DeliveryMenuActivity.CART_FRAGMENT_TAG).getView();
        waitFor(() -> texts(cart).contains("Rs.597"));
        assertEquals(1, api.calls("order/new_cart.json").size());
        assertTrue(api.calls("order/new_cart.json").get(0).param("order").contains("\"quantity\":1"));
    }

    @Test
    public void cashOrderIsPlacedAndThePlacedOrderScreenShowsItsStatus() throws Exception {
        final ZFragmentContainerActivity checkout = Robolectric.buildActivity(ZFragmentContainerActivity.class, checkoutIntent()).setup().get();
        final RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && checkout.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        assertEquals("cash", checkout.findViewById(methods.getCheckedRadioButtonId()).getTag());

        checkout.findViewById(R.id.place_order_button).performClick();
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent placedIntent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PlacedOrderActivity.class.getName(), placedIntent.getComponent().getClassName());
        assertEquals("cash", api.calls("order/makeonlineorder.json").get(0).param("payment_method_type"));

        final PlacedOrderActivity placed = Robolectric.buildActivity(PlacedOrderActivity.class, placedIntent).setup().get();
        // the status the server gave the new order, and its bill
        waitFor(() -> texts(placed.getWindow().getDecorView()).contains("Your order has been sent to the restaurant."));
        assertTrue(texts(placed.getWindow().getDecorView()).contains("Rs.597"));
    }

    @Test
    public void anOnlinePaymentEndsUnpaid() throws Exception {
        final ZFragmentContainerActivity checkout = Robolectric.buildActivity(ZFragmentContainerActivity.class, checkoutIntent()).setup().get();
        final RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && checkout.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        methods.check(methods.findViewWithTag("card").getId());

        checkout.findViewById(R.id.place_order_button).performClick();
        // the gateway stand-in answers unpaid: the screen stays, offering help, and no order page opens
        waitFor(() -> checkout.findViewById(R.id.more_support_container).getVisibility() == View.VISIBLE);
        idle();
        assertEquals(Boolean.FALSE, PaymentGateway.answers().values().iterator().next());
        assertEquals(null, shadowOf(checkout).peekNextStartedActivity());
        assertEquals("card", api.calls("order/makeonlineorder.json").get(0).param("payment_method_type"));
        assertEquals(1, payments().size());
        assertFalse(payments().values().iterator().next().get("paid").getAsBoolean());
        assertEquals(View.GONE, checkout.findViewById(R.id.payment_detail_progress_container).getVisibility());
    }

    @Test
    public void aRatingOfOneToThreeStarsWithoutAReasonIsRefused() throws Exception {
        String tabId = placeCashOrder();
        tabs().get(tabId).addProperty("status", 6); // delivered
        Intent intent = new Intent(app, PlacedOrderActivity.class)
                .putExtra("tabId", tabId).putExtra(PlacedOrderActivity.RATE_ORDER_FRAGMENT, true);
        final PlacedOrderActivity placed = Robolectric.buildActivity(PlacedOrderActivity.class, intent).setup().get();
        waitFor(() -> placed.findViewById(R.id.order_rating_bar) != null
                && placed.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);

        ((RatingBar) placed.findViewById(R.id.order_rating_bar)).setRating(2);
        idle();
        // two stars and no reason: the rating can't be sent
        View submit = placed.findViewById(R.id.btn_rating_submit);
        assertFalse(submit.isEnabled());

        placed.findViewById(R.id.btn_feedback_2).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> !api.calls("order/rating/rate_order.json").isEmpty());
        ApiServer.Call rated = api.calls("order/rating/rate_order.json").get(0);
        assertEquals("2", rated.param("rating"));
        assertEquals("Delivered late", rated.param("feedback_text"));
        waitFor(() -> tabs().get(tabId).get("your_delivery_rating").getAsInt() == 2);
    }

    @Test
    public void aTreatsPurchaseEndsUnpaid() throws Exception {
        // the treats page's "buy" link opens the plan's payment screen
        TreatsWebViewActionBarActivity page = Robolectric.buildActivity(TreatsWebViewActionBarActivity.class,
                new Intent(app, TreatsWebViewActionBarActivity.class).putExtra("url", api.baseUrl() + "treats")).setup().get();
        assertTrue(page.overRideUrlAction("https://www.zomato.com/treats?action=buy_treats_plan&plan_id=1&duration_id=1"));
        final TreatsPaymentsActivity payment = Robolectric.buildActivity(TreatsPaymentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final RadioGroup methods = payment.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && payment.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        assertEquals("card", payment.findViewById(methods.getCheckedRadioButtonId()).getTag());

        payment.findViewById(R.id.place_order_button).performClick();
        waitFor(() -> !PaymentGateway.answers().isEmpty()
                && payment.getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment") == null);
        idle();
        // the gateway stand-in answered unpaid: the plan's page is not opened
        assertEquals(Boolean.FALSE, PaymentGateway.answers().values().iterator().next());
        assertEquals(null, shadowOf(payment).peekNextStartedActivity());
        assertEquals(1, payments().size());
        JsonObject paid = payments().values().iterator().next();
        assertEquals("treats", paid.get("kind").getAsString());
        assertFalse(paid.get("paid").getAsBoolean());
    }

    @Test
    public void anOrderingLinkFromAPushOpensTheOrderPage() throws Exception {
        String tabId = placeCashOrder();
        TabNotification push = new TabNotification();
        push.setTabType("delivery");
        push.setAction("DELIVERY_ORDER_ACCEPTED");
        push.setTitle("Punjabi Tadka");
        push.setSummary("Your order is being prepared.");
        push.setGroupId("g-77");
        push.setTarget("zomato://delivery/" + tabId);
        new ZPushNotificationGenerator(app).generateNotification(push);

        // tapping the notification goes through the ordering link router to the order's page
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DeepLinkRouter.class.getName(), tap.getComponent().getClassName());
        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class, tap).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(CrystalDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tabId, opened.getStringExtra("tabId"));
        assertTrue(router.isFinishing());

        CrystalDetailsActivity page = Robolectric.buildActivity(CrystalDetailsActivity.class, opened).create().get();
        WebView web = (WebView) findAll(page.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webview/o2/crystal?tab_id=" + tabId));
        // the push was reported received, and the tap on it
        waitFor(() -> !api.calls("push_received.json").isEmpty() && !api.calls("track_notification.json").isEmpty());
        assertEquals("g-77", api.calls("track_notification.json").get(0).param("notification_id"));
    }

    /** A cash order for dishes 1001 and 1002 of restaurant 101, placed on the stand-in as the checkout posts it. */
    private String placeCashOrder() throws Exception {
        okhttp3.FormBody form = new okhttp3.FormBody.Builder()
                .add("res_id", "101").add("address_id", "501").add("payment_method_type", "cash")
                .add("name", "Asha Rao").add("phone", "5550101")
                .add("order", "{\"dishes\":[{\"id\":1001,\"quantity\":1},{\"id\":1002,\"quantity\":1}]}")
                .build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(api.baseUrl() + "order/makeonlineorder.json").post(form).build()).execute()) {
            JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
            return answer.getAsJsonObject("response").getAsJsonObject("tab").get("id").getAsString();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> payments() {
        return (Map<String, JsonObject>) api.state.get(OrderApi2.PAYMENTS);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> tabs() {
        return (Map<String, JsonObject>) api.state.get(OrderApi2.TABS);
    }

    /** The checkout as the cart starts it: the order, the address, the name and phone, the payment screen's key. */
    private Intent checkoutIntent() {
        Order order = new Order();
        order.getDishes().add(dish(1001, "Butter Chicken", 320));
        order.getDishes().add(dish(1002, "Dal Makhani", 220));
        UserAddress home = new Gson().fromJson("{\"id\":501,\"alias\":\"Home\",\"address\":\"12 Elm Street\","
                + "\"delivery_subzone_id\":1,\"is_delivery_location_for_restaurant\":1}", UserAddress.class);
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", 101);
        bundle.putInt("city_id", 1);
        bundle.putBoolean("is_pre_address", false);
        bundle.putBoolean("has_online_payment", true);
        bundle.putString("res_name", "Punjabi Tadka");
        bundle.putDouble("minOrderAmount", 150);
        bundle.putString("currency", "Rs.");
        bundle.putBoolean("isCurrencySuffix", false);
        bundle.putString("name", "Asha Rao");
        bundle.putString("phone", "5550101");
        bundle.putInt("addressId", home.getId());
        bundle.putSerializable("selectedAddress", home);
        bundle.putBoolean("PaymentDetailsFragment", true);
        bundle.putSerializable("order", order);
        return new Intent(app, ZFragmentContainerActivity.class).putExtras(bundle);
    }

    private static OrderItem dish(int id, String name, double price) {
        OrderItem dish = new OrderItem();
        dish.item_id = id;
        dish.item_name = name;
        dish.type = "dish";
        dish.quantity = 1;
        dish.unit_cost = price;
        dish.total_cost = price;
        return dish;
    }

    private static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    private static List<View> findAll(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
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

    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // ------------------------------------------------------------- checkout's steps and the drawer's lists

    @Test
    public void theCartsAddressStepReturnsAnAddressTheRestaurantServesAndCheckoutGoesOnWithIt() throws Exception {
        signInAsAda();
        // Dosa Corner delivers to Lake View (Ada's Work), not to Central Market (her Home)
        UserAddress work = null;
        for (UserAddress address : savedAddresses("res_id=104")) {
            work = address.getId() == 502 ? address : work;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("res_id", 104);
        bundle.putSerializable("selectedAddress", work);
        bundle.putString("preferred_mode", "delivery");
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OrderSDK.openRestaurantMenuPage(caller, bundle);
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> menu.findViewById(R.id.delivery_info_view_menu) != null);
        menu.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> menu.findViewById(R.id.menu_category_list) != null
                && ((ExpandableListView) menu.findViewById(R.id.menu_category_list)).getChildCount() > 2);
        findAll(menu.findViewById(R.id.menu_category_list), R.id.delivery_menu_item_add_new_button).get(0).performClick();
        idle();
        menu.findViewById(R.id.proceed_button).performClick();
        waitFor(() -> !findAll(menu.getWindow().getDecorView(), R.id.delivery_address_container).isEmpty());
        final View cart = menu.getSupportFragmentManager().findFragmentByTag(DeliveryMenuActivity.CART_FRAGMENT_TAG).getView();

        // the cart's address row opens the address step with the user's saved addresses
        findAll(cart, R.id.delivery_address_container).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult step = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DeliveryMenuActivity.REQUEST_CODE_SELECT_ADDRESS, step.requestCode);
        final ZFragmentContainerActivity picker = Robolectric.buildActivity(ZFragmentContainerActivity.class, step.intent).setup().get();
        final ListView addresses = picker.findViewById(R.id.ordering_list);
        waitFor(() -> addresses.getChildCount() == 2);
        // an address it doesn't deliver to is refused
        shadowOf(addresses).performItemClick(0);
        assertFalse(picker.isFinishing());
        assertTrue(texts(addresses.getChildAt(0)).toString().contains(app.getString(R.string.checkout_not_delivering)));
        shadowOf(addresses).performItemClick(1);
        assertTrue(picker.isFinishing());
        UserAddress chosen = (UserAddress) shadowOf(picker).getResultIntent().getSerializableExtra("selected_address");
        assertEquals(502, chosen.getId());
        shadowOf(menu).receiveResult(step.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the cart's proceed opens the payment screen for the chosen address; a cash order is placed there
        waitFor(() -> !findAll(cart, R.id.proceed_button).isEmpty());
        findAll(cart, R.id.proceed_button).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DeliveryMenuActivity.REQUEST_CODE_PLACE_ORDER, pay.requestCode);
        assertEquals(502, pay.intent.getIntExtra("addressId", 0));
        final ZFragmentContainerActivity checkout = Robolectric.buildActivity(ZFragmentContainerActivity.class, pay.intent).setup().get();
        final RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && checkout.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        methods.check(methods.findViewWithTag("cash").getId());
        checkout.findViewById(R.id.place_order_button).performClick();
        started(checkout, PlacedOrderActivity.class);
        assertEquals("502", api.calls("order/makeonlineorder.json").get(0).param("address_id"));
    }

    @Test
    public void theDrawersOrderingItemsListTheSignedInUsersAddressesOrdersAndFavourites() throws Exception {
        signInAsAda();
        String first = placeCashOrder();
        String second = placeCashOrder();
        tabs().get(first).addProperty("is_favorite", true);
        ActivityController<Home> homeScreen = Robolectric.buildActivity(Home.class).setup();
        Home home = homeScreen.get();

        home.findViewById(R.id.address_book).performClick();
        assertTrue(listShows(opened(home), "Home", "Work"));

        home.findViewById(R.id.order_history).performClick();
        ZFragmentContainerActivity history = opened(home);
        assertTrue(listShows(history, "Punjabi Tadka", "1 x Butter Chicken, 1 x Dal Makhani"));
        assertEquals(2, ((ListView) history.findViewById(R.id.ordering_list)).getCount());
        // a past order opens its details, where it is reordered or made a favourite
        shadowOf((ListView) history.findViewById(R.id.ordering_list)).performItemClick(0);
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(PlacedOrderActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(second, details.getStringExtra("tabId"));
        assertTrue(details.getBooleanExtra(PlacedOrderActivity.TAB_DETAILS_FRAGMENT, false));

        home.findViewById(R.id.favourite_orders).performClick();
        ZFragmentContainerActivity favourites = opened(home);
        assertTrue(listShows(favourites, "Punjabi Tadka"));
        assertEquals(1, ((ListView) favourites.findViewById(R.id.ordering_list)).getCount());
        shadowOf((ListView) favourites.findViewById(R.id.ordering_list)).performItemClick(0);
        assertEquals(first, shadowOf(favourites).getNextStartedActivity().getStringExtra("tabId"));
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void theDrawersAndLinksRewardScreensShowTheUsersStampsInvitationAndCredits() throws Exception {
        signInAsAda();
        String tab = placeCashOrder();
        tabs().get(tab).addProperty("status", 6); // delivered: a stamp at Punjabi Tadka
        ActivityController<Home> homeScreen = Robolectric.buildActivity(Home.class).setup();
        Home home = homeScreen.get();

        home.findViewById(R.id.free_meals).performClick();
        final ZFragmentContainerActivity referral = opened(home);
        waitFor(() -> texts(referral.getWindow().getDecorView()).contains("ADA11"));
        referral.findViewById(R.id.referral_share).performClick();
        Intent shared = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("ADA11"));

        home.findViewById(R.id.zomato_credits).performClick();
        final Activity credits = Robolectric.buildActivity(PaymentsFragmentContainerActivity.class,
                started(home, PaymentsFragmentContainerActivity.class)).setup().get();
        waitFor(() -> texts(credits.getWindow().getDecorView()).contains("Rs.0"));
        homeScreen.pause().stop().destroy();

        com.application.zomato.activities.DeepLinkRouter router = Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://stamps"))).setup().get();
        final ZFragmentContainerActivity stamps = opened(router);
        assertTrue(listShows(stamps, "Punjabi Tadka", "1 of 5 stamps"));
        shadowOf((ListView) stamps.findViewById(R.id.ordering_list)).performItemClick(0);
        idle();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1 of 5 stamps"));
    }

    @Test
    public void anAgeRestrictedDishNeedsABirthDateOldEnoughForTheMenusLimit() throws Exception {
        // as the menu asks when such a dish is added (DeliveryMenuActivity.verifyAge)
        ZMenuItem wine = com.library.zomato.ordering.api.OrderGsonParser.replyGson().fromJson("{\"id\":1090,\"name\":\"House Wine\",\"price\":400}", ZMenuItem.class);
        Intent intent = new Intent(app, ZFragmentContainerActivity.class).putExtra("AgeVerificationFragment", true)
                .putExtra("item", wine).putExtra("ageLimitData", new Gson().fromJson("{\"minimum_age\":21}", ZMenuInfo.AgeLimitData.class));
        ZFragmentContainerActivity check = Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
        DatePicker birth = check.findViewById(R.id.age_verification_birth_date);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -21);
        // 21 tomorrow: refused
        born.add(Calendar.DAY_OF_MONTH, 1);
        birth.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        check.findViewById(R.id.age_verification_confirm).performClick();
        assertFalse(check.isFinishing());
        assertEquals(View.VISIBLE, check.findViewById(R.id.age_verification_error).getVisibility());
        // 21 today: the dish goes back to the menu with the birth date
        born.add(Calendar.DAY_OF_MONTH, -1);
        birth.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        check.findViewById(R.id.age_verification_confirm).performClick();
        assertTrue(check.isFinishing());
        Intent result = shadowOf(check).getResultIntent();
        assertTrue(result.getBooleanExtra("ageVerified", false));
        assertEquals(1090, ((ZMenuItem) result.getSerializableExtra("item")).getId());
        Calendar sent = Calendar.getInstance();
        sent.setTime((java.util.Date) result.getSerializableExtra("birthDate"));
        assertEquals(born.get(Calendar.YEAR), sent.get(Calendar.YEAR));
        assertEquals(born.get(Calendar.DAY_OF_YEAR), sent.get(Calendar.DAY_OF_YEAR));
    }

    private void signInAsAda() {
        app.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token-ada-11").putString("email", "ada@users.example").commit();
    }

    /** The user's saved addresses as the app's own address request answers them (for a restaurant with res_id=...). */
    private List<UserAddress> savedAddresses(String query) {
        return ((com.library.zomato.ordering.data.User) com.library.zomato.ordering.api.RequestWrapper.requestHttpThenCache(
                api.baseUrl() + "order/address/get_user_addresses.json?" + query, "UserData", 0)).getAddresses();
    }

    /** The container screen the activity started, opened. */
    private ZFragmentContainerActivity opened(Activity from) throws Exception {
        return Robolectric.buildActivity(ZFragmentContainerActivity.class, started(from, ZFragmentContainerActivity.class)).setup().get();
    }

    /** The next screen of the class that the activity started (others started before it are passed over). */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    /** Whether the screen's list comes to show all the texts (in its rows' lines). */
    private boolean listShows(ZFragmentContainerActivity screen, String... shown) throws Exception {
        final ListView list = screen.findViewById(R.id.ordering_list);
        waitFor(() -> list.getChildCount() > 0);
        String rows = texts(list).toString();
        for (String text : shown) {
            if (!rows.contains(text)) {
                return false;
            }
        }
        return true;
    }
}
