package com.library.zomato.ordering;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.zomato.activities.SignIn;
import com.application.zomato.main.Home;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.LocationSelectionActivity;
import com.library.zomato.ordering.order.PhoneVerificationActivity;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.home.ZomatoOrderingHome;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
 * The ordering jobs of the second half, each from where the app starts it (its ordering link, Home's
 * drawer, a push) or the intent its own caller builds, with the API stand-in answering: menu and cart, placing a cash order, an online payment, rating, the treats
 * plan purchase and an ordering link.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;
    private Context app;
    private final List<ActivityController<ZomatoOrderingHome>> homes = new ArrayList<>();
    /** The restaurant page's time and minimum order line, as menuAt last found it. */
    private String infoDetails;

    @Before
    public void start() throws Exception {
        api = ApiServer.start();
        PaymentGateway.reset();
        app = RuntimeEnvironment.getApplication();
        signIn.as("ada");
    }

    @After
    public void stop() {
        // the ordering homes leave the app-wide bar's listeners, as when their screens close
        for (ActivityController<ZomatoOrderingHome> home : homes) {
            home.pause().stop().destroy();
        }
        api.stop();
        com.library.zomato.ordering.common.OrderSDK.reset(); // the library's singleton keeps the position; a new process starts without it
    }

    @Test
    @Config(qualifiers = "h640dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void menuLoadsAndTwoDishesGiveTheCartTotalTheServerComputed() throws Exception {
        // the user reads large text (the phone's font size setting)
        RuntimeEnvironment.setFontScale(1.3f);
        // the ordering home at the user's saved address; a tap on a restaurant opens its menu
        final DeliveryMenuActivity menu = menuAt("Home - 12 Elm Street", "Dragon Wok");
        assertEquals("501", api.calls("order/menu.json/102").get(0).param("address_id"));
        // the menu's header names the restaurant
        assertTrue(texts(menu.getWindow().getDecorView()).contains("Dragon Wok"));
        // the category heading that stays pinned over the dishes scrolling under it hides them (not drawn through)
        ExpandableListView dishes = menu.findViewById(R.id.menu_category_list);
        assertEquals(0xFF, ((android.graphics.drawable.ColorDrawable) dishes.getExpandableListAdapter().getGroupView(0, true, null, dishes).getBackground()).getAlpha());
        // and a tap on that heading, pinned over the top of its first dish's Add, is the heading's: nothing is added
        int flat = dishes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        int[] add = new int[2], top = new int[2];
        findAll(dishes.getChildAt(flat), R.id.delivery_menu_item_add_new_button).get(0).getLocationInWindow(add);
        dishes.getChildAt(flat).getLocationInWindow(top);
        dishes.setSelectionFromTop(flat, top[1] - add[1] + 2);
        idle();
        dishes.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(dishes.getWidth(), dishes.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            dishes.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, add[0] + 20, 12, 0));
        }
        idle();
        assertFalse(texts(dishes).contains("1 in cart"));
        dishes.setSelection(0);
        idle();
        // the bar's search button shows its icon, and its clear button waits for a query
        assertTrue(((TextView) menu.findViewById(R.id.search_icon)).length() > 0 && !menu.findViewById(R.id.menu_search_close).isShown());
        // a tap on it opens the dish search in the bar beside the title, as wide as the title leaves it (not a sliver)
        menu.findViewById(R.id.search_icon).performClick();
        idle();
        assertTrue(menu.findViewById(R.id.menu_search).getWidth() > menu.getWindow().getDecorView().getWidth() / 3);
        // a query's results (or its no-dishes note) cover the menu down to the screen's bottom, where the list's padding expects the cart bar
        ((TextView) menu.findViewById(R.id.menu_search)).setText("Brown");
        idle();
        View results = menu.findViewById(R.id.delivery_menu_search_container);
        assertEquals(((View) results.getParent()).getHeight(), results.getBottom());
        // the query is typed white on the red bar, its clear cross beside it and not under the results below the bar
        int[] cross = new int[2], under = new int[2];
        menu.findViewById(R.id.menu_search_close).getLocationInWindow(cross);
        results.getLocationInWindow(under);
        assertTrue(under[1] >= cross[1] + menu.findViewById(R.id.menu_search_close).getHeight());
        assertEquals(0xFFFFFFFF, ((TextView) menu.findViewById(R.id.menu_search)).getCurrentTextColor());
        // a dish found there is added from its row, and a tap on its "1 in cart" adds one more, as on the menu's own rows;
        // both taken back off there, the emptied cart closes the search
        ((TextView) menu.findViewById(R.id.menu_search)).setText("Spring");
        idle();
        findAll(results, R.id.delivery_menu_item_add_new_button).get(0).performClick();
        idle();
        touch(menu, withText(results, "1 in cart"));
        idle();
        assertTrue(texts(results).contains("2 in cart"));
        findAll(results, R.id.delivery_menu_item_remove).get(0).performClick();
        idle();
        findAll(results, R.id.delivery_menu_item_remove).get(0).performClick();
        idle();
        assertFalse(results.isShown());

        // spring rolls alone are below the restaurant's minimum order for the address: the cart refuses to go on
        addDish(menu, "Spring Rolls");
        assertTrue("the dish's row shows its count", texts(menu.findViewById(R.id.menu_category_list)).contains("1 in cart"));
        // a second one, and the row's - takes it back off
        addDish(menu, "Spring Rolls");
        View dishRow = withText(menu.findViewById(R.id.menu_category_list), "Spring Rolls");
        while (findAll(dishRow, R.id.delivery_menu_item_remove).isEmpty()) {
            dishRow = (View) dishRow.getParent();
        }
        findAll(dishRow, R.id.delivery_menu_item_remove).get(0).performClick();
        idle();
        assertTrue(texts(menu.findViewById(R.id.menu_category_list)).contains("1 in cart"));
        // its -, count and + show whole in the fixed box the menu gives them: the + is not squeezed out, no text cut at the bottom
        for (View counter : findAll(menu.findViewById(R.id.menu_category_list), R.id.menu_snippet_item_quantity_layout)) {
            for (View cell : counter.isShown() ? findAll(counter, TextView.class) : new ArrayList<View>()) {
                TextView text = (TextView) cell;
                assertTrue(!text.isShown() || text.getRight() <= counter.getWidth() && text.getWidth() > text.getTotalPaddingLeft() + text.getTotalPaddingRight()
                        && text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom()
                        && text.getLayout().getEllipsisCount(0) == 0); // "1 in cart" whole, not "1 in …"
            }
        }
        // the cart bar's "View cart" lies on the screen, beside the cart's count and price
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(menu.findViewById(R.id.proceed_button).getRight() <= menu.findViewById(R.id.action_button_layout).getWidth());
        // its word is white on the bar's green, as the other green buttons' words are
        assertEquals(0xFFFFFFFF, ((TextView) menu.findViewById(R.id.proceedTextView)).getCurrentTextColor());
        // and so are the count and price beside it, and the red top bar's "Delivering to", its arrow and the search icon
        for (int id : new int[]{R.id.cart_item_count, R.id.cart_price, R.id.delivers_to_label, R.id.title_dropdown, R.id.search_icon}) {
            assertEquals(0xFFFFFFFF, ((TextView) menu.findViewById(id)).getCurrentTextColor());
        }
        // (on a phone set to Arabic, Egypt: its amounts are written as the server's bill lines are, "Rs.180" beside the subtotal's "Rs.180", not "Rs.١٨٠")
        java.util.Locale region = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
        menu.findViewById(R.id.proceed_button).performClick();
        waitFor(() -> cartShows(menu, "Rs.219"));
        cart(menu).getView().findViewById(R.id.proceed_button).performClick();
        idle();
        // its word, sentence by sentence, each closed with its full stop
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The minimum order value is Rs.200. Your current order value is Rs.180. Please add more items."));
        java.util.Locale.setDefault(region);
        ShadowDialog.getLatestDialog().dismiss();
        menu.onBackPressed();
        idle();

        addDish(menu, "Chilli Chicken");
        // the server fails as the cart opens (the base URL points where it answers errors): the cart's retry shows
        // clear of its red header, and once the server answers again it brings the cart's total
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        menu.findViewById(R.id.proceed_button).performClick();
        final View retry = cart(menu).getView().findViewById(R.id.no_content_view);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the cart tries once more after half a second
            return retry.isShown();
        });
        assertTrue(retry.getTop() >= cart(menu).getView().findViewById(R.id.ordering_cart_actionbar_header).getBottom());
        System.setProperty("api.base.url", api.baseUrl());
        int carts = api.calls("order/new_cart.json").size();
        clickRow(withText(retry, app.getString(R.string.retry)));
        waitFor(() -> api.calls("order/new_cart.json").size() > carts);
        // the cart shows the total the stand-in computed from the menu: 180 + 260, 5% tax, 30 delivery
        waitFor(() -> cartShows(menu, "Rs.492"));
        assertTrue("the cart lists its dishes", cartShows(menu, "Chilli Chicken") && cartShows(menu, "Spring Rolls"));
        // the bill's amounts end at the one inset the subtotal's row keeps, the tax and total rows too (not against the screen's edge)
        assertEquals(1, findAll(cart(menu).getView().findViewById(R.id.cost_container), R.id.cost).stream().filter(View::isShown).map(v -> {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            return at[0] + v.getWidth(); }).distinct().count());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // its rows' -, count and + show whole in the box the cart gives them (not cut at the bottom)
        for (View cell : findAll(findAll(cart(menu).getView(), R.id.delivery_menu_item_quantity_layout).get(0), TextView.class)) assertTrue(((TextView) cell).getLayout().getHeight() <= cell.getHeight() - ((TextView) cell).getTotalPaddingTop() - ((TextView) cell).getTotalPaddingBottom());
        // its list ends above the proceed bar, so its last row (the cooking instructions) can be reached
        assertTrue(cart(menu).getView().findViewById(R.id.cart_recycler_view).getBottom() <= cart(menu).getView().findViewById(R.id.cart_summary_container).getTop());
        // the + of the dish's row in the cart adds one more: 2 x 180 + 260, 5% tax, 30 delivery
        View row = withText(cart(menu).getView(), "Spring Rolls");
        while (findAll(row, R.id.delivery_menu_item_quantity_layout).isEmpty()) {
            row = (View) row.getParent();
        }
        findAll(findAll(row, R.id.delivery_menu_item_quantity_layout).get(0), R.id.delivery_menu_item_add).get(0).performClick();
        // while the cart counts again, its bar shows its loader in place of the hidden proceed
        assertTrue(cart(menu).getView().findViewById(R.id.progressBar).isShown());
        waitFor(() -> cartShows(menu, "Rs.681"));
        assertTrue(api.calls("order/new_cart.json").get(carts).param("order").contains("\"quantity\":1"));
        // and its - takes the one back off
        findAll(findAll(row, R.id.delivery_menu_item_quantity_layout).get(0), R.id.delivery_menu_item_remove).get(0).performClick();
        waitFor(() -> cartShows(menu, "Rs.492"));
        // proceed with no verified phone: the tooltip's overlay dims the cart and its bar without pushing the list down
        final View list = cart(menu).getView().findViewById(R.id.cart_recycler_view);
        int listTop = list.getTop();
        cart(menu).getView().findViewById(R.id.proceed_button).performClick();
        waitFor(() -> cart(menu).getView().findViewById(R.id.tooltip_overlay).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(listTop, list.getTop());

        // back on the home, an area picked after the saved address replaces it: a restaurant there opens for that area
        final ZomatoOrderingHome home = homes.get(0).get();
        pickPlace(home, home.findViewById(R.id.locality_header_container), "Old Town");
        waitFor(() -> withText(home.findViewById(R.id.restaurant_list), "Dosa Corner") != null);
        clickRow(withText(home.findViewById(R.id.restaurant_list), "Dosa Corner"));
        assertEquals(3, started(home).getIntExtra("deliverySubzoneId", 0));
        // the cart is kept as the menu is covered, and the home shown again offers it; the menu opened again, its dishes
        // taken off there and the menu left empty, the home shown again no longer offers it (as a fresh home does not)
        new android.app.Instrumentation().callActivityOnSaveInstanceState(menu, new android.os.Bundle());
        homes.get(0).pause().stop().restart().start().resume();
        waitFor(() -> home.findViewById(R.id.fab_home_container).isShown());
        // the app started again meanwhile (a permission taken back in the phone's Settings ends its process): the cart is still kept
        ((com.application.zomato.app.ZomatoApp) app).onCreate();
        final DeliveryMenuActivity again = Robolectric.buildActivity(DeliveryMenuActivity.class, menu.getIntent()).setup().get();
        waitFor(() -> again.findViewById(R.id.delivery_info_view_menu) != null);
        again.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> withText(again.findViewById(R.id.menu_category_list), "1 in cart") != null);
        for (View count : findAll(again.findViewById(R.id.menu_category_list), R.id.delivery_menu_item_quantity)) {
            if ("1 in cart".contentEquals(((TextView) count).getText())) ((View) count.getParent()).findViewById(R.id.delivery_menu_item_remove).performClick();
        }
        idle();
        assertFalse(again.findViewById(R.id.proceed_button).isShown()); // the cart bar goes with the last dish
        again.onBackPressed();
        homes.get(0).pause().stop().restart().start().resume();
        waitFor(() -> !home.findViewById(R.id.fab_home_container).isShown());
    }

    @Test
    public void cashOrderIsPlacedAndThePlacedOrderScreenShowsItsStatus() throws Exception {
        // her checkout is left open for the ordering link (as a push opens it), whose home's Punjabi Tadka brings her kept cart to a second checkout
        final ZFragmentContainerActivity left = checkout();
        final ZomatoOrderingHome linked = orderingHome();
        waitFor(() -> linked.findViewById(R.id.locality_header_container) != null);
        pickPlace(linked, linked.findViewById(R.id.locality_header_container), "Home - 12 Elm Street");
        waitFor(() -> withText(linked.findViewById(R.id.restaurant_list), "Punjabi Tadka") != null);
        clickRow(withText(linked.findViewById(R.id.restaurant_list), "Punjabi Tadka"));
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class, started(linked)).setup().get();
        waitFor(() -> menu.findViewById(R.id.delivery_info_view_menu) != null);
        menu.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> menu.findViewById(R.id.menu_category_list) != null && withText(menu.findViewById(R.id.menu_category_list), "Dal Makhani") != null);
        final ZFragmentContainerActivity checkout = payment(menu, openCart(menu));
        RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        assertEquals("cash", checkout.findViewById(methods.getCheckedRadioButtonId()).getTag());

        // tapped twice quickly: the progress overlay that shows while the order is placed takes the second tap
        View place = checkout.findViewById(R.id.place_order_button);
        place.requestRectangleOnScreen(new android.graphics.Rect(0, 0, place.getWidth(), place.getHeight()), true);
        touch(checkout, place);
        touch(checkout, place);
        waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent placedIntent = shadowOf(checkout).getNextStartedActivity();
        assertEquals(PlacedOrderActivity.class.getName(), placedIntent.getComponent().getClassName());
        assertEquals("cash", api.calls("order/makeonlineorder.json").get(0).param("payment_method_type"));
        assertTrue("the menu under the checkout closes too", shadowOf(checkout).getResultIntent().getBooleanExtra("killParent", false));
        assertFalse("the ordered dishes are no saved cart", com.library.zomato.ordering.utils.ZOrderHelperFunctions.isCartSaved(com.library.zomato.ordering.utils.ZUtil.getSavedCartFromCache()));
        // the checkout left under it did not place this order: it opens no second order page and stays open
        assertTrue(shadowOf(left).peekNextStartedActivity() == null && !left.isFinishing());
        left.finish();

        ActivityController<PlacedOrderActivity> placedScreen = Robolectric.buildActivity(PlacedOrderActivity.class, placedIntent).setup();
        final PlacedOrderActivity placed = placedScreen.get();
        // the status the server gave the new order, and its bill
        waitFor(() -> texts(placed.getWindow().getDecorView()).contains("Your order has been sent to the restaurant."));
        assertTrue(texts(placed.getWindow().getDecorView()).contains("Rs.597"));
        // going to the address picked on the ordering home, as the order was stored with it
        assertTrue(texts(placed.getWindow().getDecorView()).contains("12 Elm Street, Central Market"));
        assertEquals(1, api.calls("order/makeonlineorder.json").size());
        // the restaurant's number, to call about the order
        assertTrue(texts(placed.getWindow().getDecorView()).contains("+1 555 0101"));
        // its red bar's title is white
        assertEquals(0xFFFFFFFF, ((TextView) placed.getSupportActionBar().getCustomView().findViewById(R.id.header_text)).getCurrentTextColor());
        // the restaurant rejects it: its push (as the app's push service hands it on) brings the closed-for-delivery word, which,
        // also once the phone is turned, is closed with OK and leaves the order's page open
        String tabId = tabs().keySet().iterator().next();
        tabs().get(tabId).addProperty("status", 7);
        TabNotification rejected = new TabNotification();
        rejected.setTabType("delivery");
        rejected.setUrl("zomato://delivery/" + tabId);
        com.library.zomato.ordering.common.OrderSDK.getInstance().pushReceived(rejected, app);
        waitFor(() -> placed.getFragmentManager().findFragmentByTag("DeliveryClosedDialog") != null);
        final PlacedOrderActivity turned = placedScreen.recreate().get();
        idle();
        ((android.app.AlertDialog) ((android.app.DialogFragment) turned.getFragmentManager().findFragmentByTag("DeliveryClosedDialog")).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(turned.isFinishing());
        // once delivered, the order opened again is as the server has it now: it can be repeated
        tabs().values().iterator().next().addProperty("status", 6);
        final PlacedOrderActivity again = Robolectric.buildActivity(PlacedOrderActivity.class, placedIntent).setup().get();
        waitFor(() -> again.findViewById(R.id.repeat_order_button) != null && again.findViewById(R.id.repeat_order_button).isShown());
    }

    @Test
    public void aPickupOrderIsPlacedAtTheTotalItsCheckoutShowed() throws Exception {
        // pickup, picked on the ordering home: the checkout's total has no delivery charge (540 + 5% tax)
        DeliveryMenuActivity menu = menuAt("Home - 12 Elm Street", "Punjabi Tadka", true, true);
        // the restaurant's page gives its pickup time, 15 mins, as the home's row did (not its 35 mins of delivery), also once the phone is turned there
        assertTrue(infoDetails, infoDetails.startsWith("15 mins"));
        // the menu's bar names the restaurant, not tappable in pickup, still in the bar's white (not a faint disabled grey on red)
        assertEquals(0xFFFFFFFF, ((TextView) menu.findViewById(R.id.title)).getCurrentTextColor());
        addDish(menu, "Butter Chicken");
        addDish(menu, "Dal Makhani");
        final ZFragmentContainerActivity checkout = payment(menu, openCart(menu));
        assertTrue(texts(checkout.getWindow().getDecorView()).contains("Rs.567"));
        checkout.findViewById(R.id.place_order_button).performClick();
        final PlacedOrderActivity placed = Robolectric.buildActivity(PlacedOrderActivity.class, started(checkout, PlacedOrderActivity.class)).setup().get();
        // nor has the order placed, whose page shows the same total
        waitFor(() -> texts(placed.getWindow().getDecorView()).contains("Your order has been sent to the restaurant."));
        assertTrue(texts(placed.getWindow().getDecorView()).contains("Rs.567") && !texts(placed.getWindow().getDecorView()).contains("Delivery charge"));
        assertEquals("pickup", tabs().values().iterator().next().get("delivery_mode").getAsString());
        // the ordering home's open order expects it by the restaurant's pickup time, 15 mins after it was placed
        final ZomatoOrderingHome home = orderingHome();
        waitFor(() -> home.findViewById(R.id.me_delivery_time_text) != null && home.findViewById(R.id.me_delivery_time_text).getVisibility() == View.VISIBLE);
        assertEquals("Expected by " + new java.text.SimpleDateFormat("h:mm a", java.util.Locale.US).format(new java.util.Date((tabs().values().iterator().next().get("created_timestamp").getAsLong() + 15 * 60) * 1000)),
                ((TextView) home.findViewById(R.id.me_delivery_time_text)).getText().toString());
        // delivered, its page's Repeat order, with Pickup picked again when asked, opens the menu for pickup (not the restaurant's usual delivery)
        tabs().values().iterator().next().addProperty("status", 6);
        final PlacedOrderActivity page = Robolectric.buildActivity(PlacedOrderActivity.class, placed.getIntent()).setup().get();
        waitFor(() -> page.findViewById(R.id.repeat_order_button) != null && page.findViewById(R.id.repeat_order_button).isShown());
        page.findViewById(R.id.repeat_order_button).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Pickup").performClick();
        waitFor(page::isFinishing);
        assertEquals("pickup", started(page).getStringExtra("preferred_mode"));
    }

    @Test
    public void anOnlinePaymentEndsUnpaid() throws Exception {
        final ZFragmentContainerActivity shown = checkout();
        RadioGroup methods = shown.findViewById(R.id.payment_methods_group);
        methods.check(methods.findViewWithTag("card").getId());

        // a promo code applied on the checkout takes its share off the bill
        ((android.widget.EditText) shown.findViewById(R.id.promo_text)).setText("TENOFF");
        shown.findViewById(R.id.apply_promo).performClick();
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("Promo (TENOFF)"));
        // the window resized meanwhile (split screen), the checkout is rebuilt: still with card chosen and the promo taken off
        android.os.Bundle state = new android.os.Bundle();
        new android.app.Instrumentation().callActivityOnSaveInstanceState(shown, state);
        RuntimeEnvironment.setQualifiers("+w320dp-h400dp");
        final ZFragmentContainerActivity checkout = Robolectric.buildActivity(ZFragmentContainerActivity.class, shown.getIntent()).setup(state).get();
        waitFor(() -> texts(checkout.getWindow().getDecorView()).contains("Promo (TENOFF)"));
        assertEquals("card", checkout.findViewById(((RadioGroup) checkout.findViewById(R.id.payment_methods_group)).getCheckedRadioButtonId()).getTag());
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
        // left unpaid, back on the ordering home: its open orders list the order as waiting for its payment, not as sent to the restaurant
        final ZomatoOrderingHome ordering = orderingHome();
        waitFor(() -> ordering.findViewById(R.id.fab_home_container).isShown());
        ordering.findViewById(R.id.fab_home_container).performClick();
        final ZFragmentContainerActivity open = Robolectric.buildActivity(ZFragmentContainerActivity.class, started(ordering)).setup().get();
        waitFor(() -> texts(open.getWindow().getDecorView()).contains("Payment pending"));

        // she (her phone verified above) signs out from Home's drawer and Bram signs in: his cart asks him to verify his phone
        Home home = signIn.home("ada");
        home.findViewById(R.id.sign_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zcustomdialog_positive_button).performClick();
        signIn.on(Robolectric.buildActivity(com.application.zomato.activities.ZomatoActivity.class, started(home, com.application.zomato.activities.ZomatoActivity.class)).setup().get(), "bram");
        // (he refuses the location prompt, as menuAt's users do; the ordering home opens at her last place, where he picks his area)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final ZomatoOrderingHome again = orderingHome();
        again.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> again.findViewById(R.id.locality_header_container).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.drawer_user_photo_verified).getVisibility()); // her verified badge is not his (he is not verified)
        pickPlace(again, again.findViewById(R.id.locality_header_container), "Old Town");
        final ListView list = again.findViewById(R.id.restaurant_list);
        waitFor(() -> {
            list.scrollListBy(withText(list, "Dragon Wok") == null ? 200 : 0);
            return withText(list, "Dragon Wok") != null;
        });
        clickRow(withText(list, "Dragon Wok"));
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class, started(again)).setup().get();
        waitFor(() -> menu.findViewById(R.id.delivery_info_view_menu) != null);
        menu.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> withText(menu.findViewById(R.id.menu_category_list), "Spring Rolls") != null);
        addDish(menu, "Spring Rolls");
        assertEquals(app.getString(R.string.verify_phone_number), ((TextView) findAll(openCart(menu), R.id.delivery_phone).get(0)).getText().toString());
        assertEquals("", ((TextView) findAll(openCart(menu), R.id.delivery_name).get(0)).getText().toString()); // not the name her order went out under
        // he verifies it from the cart's row: the code is sent, and the window is resized while he reads it (split screen beside his messages)
        findAll(menu.getWindow().getDecorView(), R.id.delivery_phone_container).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult verify = shadowOf(menu).getNextStartedActivityForResult();
        final PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class, verify.intent).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.phone_verification_number)).setText("5550202");
        phone.findViewById(R.id.phone_verification_send).performClick();
        waitFor(() -> phone.findViewById(R.id.phone_verification_code_container).isShown());
        android.os.Bundle sent = new android.os.Bundle();
        new android.app.Instrumentation().callActivityOnSaveInstanceState(phone, sent);
        RuntimeEnvironment.setQualifiers("+w480dp-h360dp");
        ActivityController<PhoneVerificationActivity> resizedScreen = Robolectric.buildActivity(PhoneVerificationActivity.class, verify.intent).setup(sent);
        final PhoneVerificationActivity resized = resizedScreen.get();
        // the rebuilt screen still asks for the code sent to his number, and takes it
        assertTrue(resized.findViewById(R.id.phone_verification_code_container).isShown());
        ((android.widget.EditText) resized.findViewById(R.id.phone_verification_code)).setText(((Map<?, ?>) api.state.get(OrderApi2.PHONE_CODES)).get("5550202").toString());
        // the phone turned while the server checks the code: the screen built again hands the verified number back to the cart
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler check = ((Map<String, ApiServer.Handler>) routes.get(api)).get("order/verify_phone_code.json");
        java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
        api.route("order/verify_phone_code.json", call -> turned.await(10, java.util.concurrent.TimeUnit.SECONDS) ? check.handle(call) : null);
        resized.findViewById(R.id.phone_verification_check).performClick();
        RuntimeEnvironment.setQualifiers("+w360dp-h480dp");
        final PhoneVerificationActivity rebuilt = resizedScreen.recreate().get();
        // and while it checks, he sends a code to another number (his work phone): the check's answer is for 5550202, which the cart then shows
        ((android.widget.EditText) rebuilt.findViewById(R.id.phone_verification_number)).setText("5550303");
        rebuilt.findViewById(R.id.phone_verification_send).performClick();
        waitFor(() -> ((Map<?, ?>) api.state.get(OrderApi2.PHONE_CODES)).containsKey("5550303"));
        turned.countDown();
        waitFor(rebuilt::isFinishing);
        assertTrue(shadowOf(rebuilt).getResultIntent().getBooleanExtra("phone_verification_complete", false));
        shadowOf(menu).receiveResult(verify.intent, shadowOf(rebuilt).getResultCode(), shadowOf(rebuilt).getResultIntent());
        assertEquals("5550202", ((TextView) findAll(openCart(menu), R.id.delivery_phone).get(0)).getText().toString());
        // his new number typed as his contacts write it, with spaces and a dash: the code goes to it, and once checked the cart shows it as he typed it
        findAll(menu.getWindow().getDecorView(), R.id.delivery_phone_container).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult verifyTyped = shadowOf(menu).getNextStartedActivityForResult();
        final PhoneVerificationActivity typed = Robolectric.buildActivity(PhoneVerificationActivity.class, verifyTyped.intent).setup().get();
        ((android.widget.EditText) typed.findViewById(R.id.phone_verification_number)).setText("+1 555-0404");
        typed.findViewById(R.id.phone_verification_send).performClick();
        waitFor(() -> !typed.findViewById(R.id.phone_verification_progress).isShown());
        assertEquals("A verification code has been sent to +1 555-0404.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) typed.findViewById(R.id.phone_verification_code)).setText(((Map<?, ?>) api.state.get(OrderApi2.PHONE_CODES)).get("+1 555-0404").toString());
        typed.findViewById(R.id.phone_verification_check).performClick();
        waitFor(typed::isFinishing);
        shadowOf(menu).receiveResult(verifyTyped.intent, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
        assertEquals("+1 555-0404", ((TextView) findAll(openCart(menu), R.id.delivery_phone).get(0)).getText().toString());
    }

    @Test
    public void theUsersOrdersAreListedRatedAndReorderedAsTheAppOpensThem() throws Exception {
        // the ordering home asks for the user's open orders (none yet) as it opens
        orderingHome();
        waitFor(() -> !api.calls("order/minttabs.json").isEmpty());
        final String tabId = placeCashOrder("token-ada-11", 106, 1022, 1023);
        String bramsTab = placeCashOrder("token-bram-12", 101, 1001, 1002);

        // back in the ordering home, its open-orders button lists this user's order only
        final ZomatoOrderingHome home = orderingHome();
        waitFor(() -> home.findViewById(R.id.fab_home_container).isShown());
        // the drawer's notifications badge counts it, and seeing the notifications clears it
        final TextView badge = (TextView) home.findViewById(R.id.drawer_notification_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));
        ((View) badge.getParent()).performClick();
        shadowOf(home).receiveResult(started(home), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, badge.getVisibility());
        home.findViewById(R.id.fab_home_container).performClick();
        final ZFragmentContainerActivity status = Robolectric.buildActivity(ZFragmentContainerActivity.class, started(home)).setup().get();
        waitFor(() -> withText(status.getWindow().getDecorView(), "Green Bowl") != null);
        assertTrue(withText(status.getWindow().getDecorView(), "Punjabi Tadka") == null);
        // the order's row shows its status and its call and details actions
        assertTrue(texts(status.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Order placed", "Call", "Order details")));
        // its details action opens that order's page
        clickRow(withText(status.getWindow().getDecorView(), "Order details"));
        assertEquals(tabId, started(status).getStringExtra("tabId"));
        // its chat row opens the support chat about orders (chat is on, so not the contact form) once its setup came
        clickRow(withText(status.getWindow().getDecorView(), app.getString(R.string.chat_with_Zomato)));
        waitFor(() -> !api.calls("order/ordering_config/chat_config.json").isEmpty() && !status.findViewById(R.id.progress_container).isShown());
        assertEquals("order", api.calls("order/ordering_config/chat_config.json").get(0).param("chat_type"));
        // the open orders' heading over that row names them (not a blank heading)
        assertTrue(texts(status.findViewById(R.id.open_orders_header)).contains(app.getString(R.string.open_orders)));
        // the restaurant takes the order: its push, as the app's push service hands it on, brings the open list the order's new status
        tabs().get(tabId).addProperty("delivery_label", "Being prepared");
        TabNotification accepted = new TabNotification();
        accepted.setType("DELIVERY_ORDER_ACCEPTED");
        accepted.setUrl("zomato://delivery/" + tabId);
        com.library.zomato.ordering.common.OrderSDK.getInstance().pushReceived(accepted, app);
        waitFor(() -> texts(status.getWindow().getDecorView()).contains("Being prepared"));
        // opened while the server fails, its failure note shows without that heading beside it (no open orders came)
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        final ZFragmentContainerActivity failed = Robolectric.buildActivity(ZFragmentContainerActivity.class, status.getIntent()).setup().get();
        waitFor(() -> failed.findViewById(R.id.no_content_layout).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        assertFalse(failed.findViewById(R.id.open_orders_header).isShown());
        // the filters page, opened over the list, lies over that button too: a tap there reaches the page, not the button
        home.findViewById(R.id.filters).performClick();
        touch(home, home.findViewById(R.id.fab_home_container));
        assertEquals(null, started(home));

        // once it is delivered, the ordering home opens the unrated order's page in its rating flow
        tabs().get(tabId).addProperty("status", 6);
        final ZomatoOrderingHome later = orderingHome();
        final Intent[] ratingPage = new Intent[1];
        waitFor(() -> (ratingPage[0] = started(later)) != null);
        CrystalDetailsActivity page = Robolectric.buildActivity(CrystalDetailsActivity.class, ratingPage[0]).create().get();
        WebView web = (WebView) findAll(page.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webview/o2/crystal?tab_id=" + tabId + "&rating_flow=1"));

        // the page's order-details link opens the placed order, whose repeat button orders the same dishes again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.ordering.example/webview/o2/crystal?action=order_details&tab_id=" + tabId);
        Intent details = started(page);
        // opened while the server fails, the page's failure note has the red bar's back arrow over it, which leaves the page
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        final PlacedOrderActivity failedPage = Robolectric.buildActivity(PlacedOrderActivity.class, details).setup().get();
        waitFor(() -> failedPage.findViewById(R.id.no_content_layout).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        touch(failedPage, failedPage.getSupportActionBar().getCustomView().findViewById(R.id.header_button_left));
        assertTrue(failedPage.isFinishing());
        final PlacedOrderActivity placed = Robolectric.buildActivity(PlacedOrderActivity.class, details).setup().get();
        waitFor(() -> placed.findViewById(R.id.repeat_order_button) != null && placed.findViewById(R.id.repeat_order_button).isShown());
        // its payment line says how it is paid
        assertEquals("Cash on delivery", ((TextView) placed.findViewById(R.id.payment_mode_text)).getText().toString());
        // a dish with no tag picture has no empty icon slot before its name
        assertEquals(View.GONE, placed.findViewById(R.id.veg_or_non_veg_icon).getVisibility());
        // its heart makes the order one of the user's favourites, tapped through the first-run tip circling it
        touch(placed, placed.getSupportActionBar().getCustomView().findViewById(R.id.favorite_icon));
        waitFor(() -> tabs().get(tabId).has("is_favorite") && tabs().get(tabId).get("is_favorite").getAsBoolean());
        placed.findViewById(R.id.repeat_order_button).performClick();
        waitFor(() -> placed.isFinishing());
        Intent again = started(placed);
        assertEquals(DeliveryMenuActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(tabId, api.calls("order/reorder.json").get(0).param("tab_id"));
        assertEquals(106, again.getIntExtra("res_id", 0));
        assertEquals(2, ((Order) again.getSerializableExtra("availableOrder")).getDishes().size());
        // the menu it opens shows its cart, with those two dishes counted, also when the app went to the background (Home key) while the menu loaded
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler menuRoute = ((Map<String, ApiServer.Handler>) routes.get(api)).get("order/menu.json/");
        java.util.concurrent.CountDownLatch away = new java.util.concurrent.CountDownLatch(1);
        api.route("order/menu.json/", call -> away.await(10, java.util.concurrent.TimeUnit.SECONDS) ? menuRoute.handle(call) : null);
        ActivityController<DeliveryMenuActivity> reorderedScreen = Robolectric.buildActivity(DeliveryMenuActivity.class, again).setup();
        reorderedScreen.pause().saveInstanceState(new android.os.Bundle()).stop();
        away.countDown();
        waitFor(() -> cart(reorderedScreen.get()) != null);
        idle();
        final DeliveryMenuActivity reordered = reorderedScreen.restart().start().resume().get();
        waitFor(() -> cartShows(reordered, "Quinoa Bowl") && texts(reordered.getWindow().getDecorView()).contains("2 items in cart"));
        assertEquals("Asha Rao", ((TextView) findAll(cart(reordered).getView(), R.id.delivery_name).get(0)).getText().toString()); // the name her orders went out under, from the menu's user details (none typed on this phone)
        assertFalse("the bar's count alone: the dish picture's cart badge stays hidden", reordered.findViewById(R.id.actionbar_cart_container).isShown());
        // Bram's order, opened on her phone, is not hers to mark: its heart, refused, stays empty and his order unmarked
        final PlacedOrderActivity his = Robolectric.buildActivity(PlacedOrderActivity.class, new Intent(placed.getIntent()).putExtra("tabId", bramsTab)).setup().get();
        waitFor(() -> his.findViewById(R.id.payment_mode_text) != null && his.findViewById(R.id.payment_mode_text).isShown());
        TextView heart = his.getSupportActionBar().getCustomView().findViewById(R.id.favorite_icon);
        heart.performClick();
        waitFor(() -> api.calls("order/favorite.json").size() == 2 && app.getString(R.string.iconfont_heart_empty).contentEquals(heart.getText()));
        assertFalse(tabs().get(bramsTab).has("is_favorite"));
    }

    @Test
    public void aTreatsPurchaseEndsUnpaid() throws Exception {
        // the ordering home's drawer offers the membership page that the ordering config names
        final ZomatoOrderingHome home = orderingHome();
        waitFor(() -> home.findViewById(R.id.treats_membership).getVisibility() == View.VISIBLE);
        // its row is labelled, not a blank row
        assertEquals(app.getString(R.string.zomato_treats), ((com.zomato.ui.android.CustomViews.ZCustomLabelCell) home.findViewById(R.id.treats_membership)).getTitleTextView().getText().toString());
        home.findViewById(R.id.treats_membership).performClick();
        Intent pageIntent = started(home);
        assertEquals(api.baseUrl() + "treats/membership?navigation_type=action_bar&navigation_bar_title=Treats", pageIntent.getStringExtra("url"));
        // the page's "buy" link, tapped in its web view, opens the plan's payment screen
        TreatsWebViewActionBarActivity page = Robolectric.buildActivity(TreatsWebViewActionBarActivity.class, pageIntent).setup().get();
        WebView web = (WebView) findAll(page.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<a href=\"https://www.zomato.com/treats?action=buy_treats_plan&amp;plan_id=1&amp;duration_id=1\">"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zomato.com/treats?action=buy_treats_plan&plan_id=1&duration_id=1"));
        final TreatsPaymentsActivity payment = Robolectric.buildActivity(TreatsPaymentsActivity.class, started(page)).setup().get();
        final RadioGroup methods = payment.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && payment.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        assertEquals("card", payment.findViewById(methods.getCheckedRadioButtonId()).getTag());
        // the plan and its price, as the server's bill gives them
        assertTrue(texts(payment.getWindow().getDecorView()).contains("Rs.99"));
        assertTrue(texts(payment.getWindow().getDecorView()).contains("Treats membership (3 months)"));

        payment.findViewById(R.id.place_order_button).performClick();
        waitFor(() -> !PaymentGateway.answers().isEmpty()
                && payment.getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment") == null);
        idle();
        // the gateway stand-in answered unpaid: the plan's page is not opened
        assertEquals(Boolean.FALSE, PaymentGateway.answers().values().iterator().next());
        assertEquals(null, started(payment));
        assertEquals(1, payments().size());
        JsonObject paid = payments().values().iterator().next();
        assertEquals("treats", paid.get("kind").getAsString());
        assertFalse(paid.get("paid").getAsBoolean());

        // sent to the background while a purchase is on its way, which fails: the app takes the failure there and, brought back, the screen's loader is gone
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zomato.com/treats?action=buy_treats_plan&plan_id=1&duration_id=1");
        ActivityController<TreatsPaymentsActivity> away = Robolectric.buildActivity(TreatsPaymentsActivity.class, started(page)).setup();
        final RadioGroup awayMethods = away.get().findViewById(R.id.payment_methods_group);
        waitFor(() -> awayMethods.getChildCount() > 0 && away.get().findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        away.get().findViewById(R.id.place_order_button).performClick();
        away.pause().saveInstanceState(new android.os.Bundle()).stop();
        waitFor(() -> !api.calls("down/treats/purchase.json").isEmpty()
                && away.get().getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment") == null); // (the failure taken while away, however slow)
        idle();
        System.setProperty("api.base.url", api.baseUrl());
        away.restart().resume();
        idle();
        assertEquals(null, away.get().getFragmentManager().findFragmentByTag("OrderLoaderScreenFragment"));

        // a link for a plan duration that isn't offered: the screen shows the server's word
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zomato.com/treats?action=buy_treats_plan&plan_id=1&duration_id=9"));
        Robolectric.buildActivity(TreatsPaymentsActivity.class, started(page)).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This plan is not available."));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes pictures as a phone does
    public void anOrderingLinkFromAPushOpensTheOrderPage() throws Exception {
        // the app's ordering search link, opened before any place is known: its list offers to detect it, asks for the location (request 3), the user allows it, and the list shows the area's restaurants
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // (the user has picked Shelbyville in Home's place picker: the ordering data has delivery areas in Springfield only)
        Activity city = Robolectric.buildActivity(com.application.zomato.selectCity.SelectCity.class, new Intent(app, com.application.zomato.selectCity.SelectCity.class).putExtra("source", "home")).setup().get();
        ((android.widget.EditText) city.findViewById(com.application.zomato.R.id.select_city_search)).setText("Shelby");
        waitFor(() -> ((ExpandableListView) city.findViewById(com.application.zomato.R.id.select_city_list)).getChildCount() > 1);
        ((ExpandableListView) city.findViewById(com.application.zomato.R.id.select_city_list)).getChildAt(1).performClick();
        final Activity found = Robolectric.buildActivity(com.library.zomato.ordering.order.RestaurantListActivity.class, started(Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://o2?search=1"))).setup().get())).setup().get();
        waitFor(() -> found.findViewById(R.id.location_auto_detect).isShown());
        found.findViewById(R.id.location_manual_select).performClick(); // picking the area by hand: that city's delivery areas are asked for, not Springfield's
        Robolectric.buildActivity(LocationSelectionActivity.class, started(found)).setup();
        waitFor(() -> api.calls("order/delivery_subzones.json").size() == 1);
        assertEquals("2", api.calls("order/delivery_subzones.json").get(0).param("city_id"));
        found.findViewById(R.id.location_auto_detect).performClick();
        assertEquals(3, shadowOf(found).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        found.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(40.09);
        here.setLongitude(-75.09);
        shadowOf(locations).simulateLocation(here);
        waitFor(() -> withText(found.findViewById(R.id.restaurant_list), "Dragon Wok") != null);
        com.application.zomato.app.ZomatoApp.getInstance().loadSelectedEntity(); // the list stored Springfield as the app's city: its next start names that place, not Shelbyville over Springfield's restaurants
        assertEquals("Springfield", com.application.zomato.app.ZomatoApp.getInstance().getSelectedEntity().getEntityName());
        String tabId = placeCashOrder("token-ada-11", 101, 1001, 1002);
        TabNotification push = new TabNotification();
        push.setTabType("delivery");
        push.setAction("DELIVERY_ORDER_ACCEPTED");
        push.setTitle("Punjabi Tadka");
        push.setSummary("Your order is being prepared.");
        push.setGroupId("g-77");
        push.setTarget("zomato://delivery/" + tabId);
        push.setImage("drawable://" + R.drawable.rate_logo);
        new ZPushNotificationGenerator(app).generateNotification(push);

        // tapping the notification goes through the ordering link router to the order's page
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID) != null);
        Notification shown = shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID);
        assertTrue("the push's picture is shown", shadowOf(shown).getBigPicture() != null);
        // with the app's status-bar icon (a phone refuses a notification without one) and its logo
        assertTrue(shown.getSmallIcon() != null && shown.getLargeIcon() != null);
        assertEquals("Punjabi Tadka: Your order is being prepared.", shadowOf(shown).getContentTitle() + ": " + shadowOf(shown).getContentText());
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
        web.scrollTo(0, 5000); // scrolled, the red bar has an opaque status-bar band above it, not the page showing through
        assertTrue(page.findViewById(R.id.view_toolbar_dummy).getAlpha() == 1f && page.findViewById(R.id.view_toolbar_dummy).getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        // the push was reported received, and the tap on it
        waitFor(() -> !api.calls("push_received.json").isEmpty() && !api.calls("track_notification.json").isEmpty());
        assertEquals("g-77", api.calls("track_notification.json").get(0).param("notification_id"));
        // a rate push, as the app's push service gets it: its tap opens that order's page
        String rate = "{\"notification\": {\"groupId\": \"g-78\", \"target\": \"zomato://delivery/" + tabId + "?action=rate\", \"tab_type\": \"delivery\", \"action\": \"DELIVERY_ORDER_DELIVERED\","
                + " \"summary\": \"How was your order?\", \"subject\": {\"type\": \"DELIVERY_ORDER_DELIVERED\"}, \"objects\": [{\"object\": {\"template_text\": \"How was your order?\"}}]}}";
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(rate.getBytes("UTF-8"));
        deflater.finish();
        byte[] packed = new byte[rate.length() + 64];
        int packedLength = deflater.deflate(packed);
        while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
            // services started before
        }
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("Notification", android.util.Base64.encodeToString(packed, 0, packedLength, android.util.Base64.DEFAULT))
                .putExtra("length", String.valueOf(rate.length())).putExtra("command", "push"), null);
        idle();
        Robolectric.buildIntentService(com.application.zomato.push.ZomatoService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().handleIntent();
        waitFor(() -> "How was your order?".contentEquals(shadowOf(shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID)).getContentText()));
        Intent rated = shadowOf(Robolectric.buildActivity(DeepLinkRouter.class, shadowOf(shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID).contentIntent)
                .getSavedIntent()).setup().get()).getNextStartedActivity();
        assertEquals(CrystalDetailsActivity.class.getName() + " " + tabId, rated.getComponent().getClassName() + " " + rated.getStringExtra("tabId"));
        // a push that names no action (its kind is in its subject) is shown as well
        pushed("{\"notification\": {\"groupId\": \"g-79\", \"target\": \"zomato://delivery/" + tabId + "\", \"tab_type\": \"delivery\", \"summary\": \"Your order is on its way.\","
                + " \"subject\": {\"type\": \"DELIVERY_ORDER_MOVED_TO_DELIVERY\"}, \"objects\": [{\"object\": {\"template_text\": \"Your order is on its way.\"}}]}}");
        waitFor(() -> "Your order is on its way.".contentEquals(shadowOf(shadowOf(manager).getNotification(ZPushNotificationGenerator.ONLINE_ORDERING_NOTIFICATION_ID)).getContentText()));

        // the app's express link opens the menu with its dish in the cart; an express cart is never kept as a saved cart
        ActivityController<DeliveryMenuActivity> expressScreen = Robolectric.buildActivity(DeliveryMenuActivity.class, started(Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://order/101?delivery_subzone_id=1&express_item=1001"))).setup().get())).setup();
        final DeliveryMenuActivity express = expressScreen.get();
        waitFor(() -> express.findViewById(R.id.menu_category_list) != null && texts(express.getWindow().getDecorView()).contains("1 item in cart"));
        // its cart, shown at once over the menu, hides the menu under it (not drawn through its list)
        assertEquals(0xFF, ((android.graphics.drawable.ColorDrawable) cart(express).getView().getBackground()).getAlpha());
        assertFalse(findAll(cart(express).getView(), R.id.delivery_menu_item_sub_description).get(0).isShown()); // its dish row, with no sub-line, has no blank line under the name
        assertFalse(findAll(cart(express).getView(), R.id.veg_or_non_veg_icon).get(0).isShown()); // nor an empty tag-icon gap before its name
        new android.app.Instrumentation().callActivityOnSaveInstanceState(express, new android.os.Bundle()); // as Android does once a screen covers it
        assertFalse(com.library.zomato.ordering.utils.ZOrderHelperFunctions.isCartSaved(com.library.zomato.ordering.utils.ZUtil.getSavedCartFromCache()));
        // the restaurant's link tapped again while this menu is open: the menu it opens on top counts its own two dishes, and this
        // one, covered, still counts its one (not the other menu's "2 items in cart" beside its own dish's price)
        expressScreen.pause().stop();
        final DeliveryMenuActivity over = Robolectric.buildActivity(DeliveryMenuActivity.class, started(Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://order/101?delivery_subzone_id=1"))).setup().get())).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delivery") != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delivery").performClick(); // the restaurant asks: delivery or pickup
        waitFor(() -> over.findViewById(R.id.delivery_info_view_menu) != null);
        over.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> withText(over.findViewById(R.id.menu_category_list), "Dal Makhani") != null);
        addDish(over, "Butter Chicken");
        addDish(over, "Dal Makhani");
        assertTrue(texts(over.getWindow().getDecorView()).contains("2 items in cart"));
        assertEquals("1 item in cart", ((TextView) express.findViewById(R.id.cart_item_count)).getText().toString());
    }

    /** The ordering home as the app's ordering link opens it. */
    private ZomatoOrderingHome orderingHome() throws Exception {
        return home(OrderingTestSupport.orderingHome());
    }

    /**
     * The restaurant's menu, shown, as the ordering home opens it: the user refuses the location
     * prompt, picks the place of that row in the home's place picker and taps the restaurant.
     */
    private DeliveryMenuActivity menuAt(final String place, final String restaurant) throws Exception {
        return menuAt(place, restaurant, false, false);
    }

    /** The same, with pickup picked on the ordering home first when asked, and the phone turned on the restaurant's page when asked. */
    private DeliveryMenuActivity menuAt(final String place, final String restaurant, boolean pickup, boolean turn) throws Exception {
        final ZomatoOrderingHome home = orderingHome();
        waitFor(() -> home.findViewById(R.id.restaurant_list) != null);
        home.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> home.findViewById(R.id.location_manual_select).isShown());
        pickPlace(home, home.findViewById(R.id.location_manual_select), place);
        final ListView list = home.findViewById(R.id.restaurant_list);
        if (pickup) {
            waitFor(() -> withText(list, restaurant) != null);
            home.findViewById(R.id.mode_right).performClick();
            waitFor(() -> {
                List<ApiServer.Call> searches = api.calls("order/search.json"); // read once: the home may ask again meanwhile
                return "pickup".equals(searches.get(searches.size() - 1).param("mode"));
            });
            idle();
        }
        waitFor(() -> {
            list.scrollListBy(withText(list, restaurant) == null ? 200 : 0); // down the list until the restaurant shows
            return withText(list, restaurant) != null;
        });
        clickRow(withText(list, restaurant));
        ActivityController<DeliveryMenuActivity> screen = Robolectric.buildActivity(DeliveryMenuActivity.class, started(home)).setup();
        waitFor(() -> screen.get().findViewById(R.id.delivery_info_view_menu) != null);
        final DeliveryMenuActivity menu = turn ? screen.recreate().get() : screen.get();
        // (turned, the page leaves and the reloaded menu adds it again: no view in between)
        waitFor(() -> menu.findViewById(R.id.delivery_info_details) != null && ((TextView) menu.findViewById(R.id.delivery_info_details)).length() > 0);
        infoDetails = ((TextView) menu.findViewById(R.id.delivery_info_details)).getText().toString();
        menu.findViewById(R.id.delivery_info_view_menu).performClick();
        waitFor(() -> menu.findViewById(R.id.menu_category_list) != null
                && ((ExpandableListView) menu.findViewById(R.id.menu_category_list)).getChildCount() > 2);
        return menu;
    }

    /** The user opens the home's place picker with the view and picks the place of that row. */
    private void pickPlace(ZomatoOrderingHome home, View opener, final String place) throws Exception {
        opener.performClick();
        Intent pick = started(home);
        LocationSelectionActivity picker = Robolectric.buildActivity(LocationSelectionActivity.class, pick).setup().get();
        final ListView places = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        final int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < places.getAdapter().getCount(); i++) {
                row[0] = place.equals(places.getAdapter().getItem(i).toString()) ? i : row[0];
            }
            return row[0] >= 0;
        });
        shadowOf(places).performItemClick(row[0]);
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The cart as the menu's proceed shows it. */
    private static View openCart(DeliveryMenuActivity menu) throws Exception {
        menu.findViewById(R.id.proceed_button).performClick();
        waitFor(() -> !findAll(menu.getWindow().getDecorView(), R.id.delivery_address_container).isEmpty());
        return menu.getSupportFragmentManager().findFragmentByTag(DeliveryMenuActivity.CART_FRAGMENT_TAG).getView();
    }

    /** The payment screen for Butter Chicken and Dal Makhani of Punjabi Tadka, to Ada's Home, as the cart's proceed opens it. */
    private ZFragmentContainerActivity checkout() throws Exception {
        DeliveryMenuActivity menu = menuAt("Home - 12 Elm Street", "Punjabi Tadka");
        addDish(menu, "Butter Chicken");
        addDish(menu, "Dal Makhani");
        return payment(menu, openCart(menu));
    }

    /**
     * The payment screen as the cart's proceed opens it, once the name the order goes out under is
     * typed on the cart and the phone is verified from the cart's row.
     */
    private ZFragmentContainerActivity payment(DeliveryMenuActivity menu, View cart) throws Exception {
        ((android.widget.EditText) findAll(cart, R.id.delivery_name).get(0)).setText("Asha Rao");
        findAll(cart, R.id.delivery_phone_container).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult verify = shadowOf(menu).getNextStartedActivityForResult();
        final PhoneVerificationActivity phone = Robolectric.buildActivity(PhoneVerificationActivity.class, verify.intent).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.phone_verification_number)).setText("5550101");
        phone.findViewById(R.id.phone_verification_send).performClick();
        waitFor(() -> phone.findViewById(R.id.phone_verification_code_container).isShown());
        String code = ((Map<?, ?>) api.state.get(OrderApi2.PHONE_CODES)).get("5550101").toString();
        ((android.widget.EditText) phone.findViewById(R.id.phone_verification_code)).setText(code);
        phone.findViewById(R.id.phone_verification_check).performClick();
        waitFor(phone::isFinishing);
        shadowOf(menu).receiveResult(verify.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        waitFor(() -> !findAll(cart, R.id.proceed_button).isEmpty());
        findAll(cart, R.id.proceed_button).get(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DeliveryMenuActivity.REQUEST_CODE_PLACE_ORDER, pay.requestCode);
        final ZFragmentContainerActivity checkout = Robolectric.buildActivity(ZFragmentContainerActivity.class, pay.intent).setup().get();
        new android.app.Instrumentation().callActivityOnSaveInstanceState(menu, new android.os.Bundle()); // as Android does for the menu it covers
        assertTrue("the cart is kept while the checkout covers the menu", com.library.zomato.ordering.utils.ZOrderHelperFunctions.isCartSaved(com.library.zomato.ordering.utils.ZUtil.getSavedCartFromCache()));
        if (checkout.findViewById(R.id.pickup_proceed) != null) {
            assertEquals("Central Market, Springfield", ((TextView) checkout.findViewById(R.id.pickup_res_address)).getText().toString()); // where to pick it up
            assertTrue(texts(checkout.findViewById(R.id.pickup_time)).contains("Ready for pickup in about 15 mins")); // and how soon
            checkout.findViewById(R.id.pickup_proceed).performClick(); // a pickup order's step before the payment screen
            idle();
        }
        final RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        waitFor(() -> methods.getChildCount() > 0 && checkout.findViewById(R.id.payment_detail_progress_container).getVisibility() == View.GONE);
        while (shadowOf(checkout).getNextStartedActivity() != null) {
            // the screens of the steps up to here, opened above
        }
        return checkout;
    }

    private ZomatoOrderingHome home(Intent intent) {
        homes.add(Robolectric.buildActivity(ZomatoOrderingHome.class, intent).setup());
        return homes.get(homes.size() - 1).get();
    }

    /** The next screen the activity started, passing over the system's permission prompts. */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** A finger's tap where the view shows on the activity's screen (it lands on whatever lies on top there). */
    private static void touch(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    private static void addDish(DeliveryMenuActivity menu, String dish) throws Exception {
        View row = withText(menu.findViewById(R.id.menu_category_list), dish);
        while (findAll(row, R.id.delivery_menu_item_add_new_button).isEmpty()) {
            row = (View) row.getParent();
        }
        View add = findAll(row, R.id.delivery_menu_item_add_new_button).get(0);
        (add.isShown() ? add : findAll(row, R.id.delivery_menu_item_add).get(0)).performClick();
        idle();
    }

    private static android.support.v4.app.Fragment cart(DeliveryMenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentByTag(DeliveryMenuActivity.CART_FRAGMENT_TAG);
    }

    private static boolean cartShows(DeliveryMenuActivity menu, String text) {
        return cart(menu) != null && cart(menu).getView() != null && texts(cart(menu).getView()).contains(text);
    }

    private static View withText(View root, String text) {
        for (View view : findAll(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private static void clickRow(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A cash order for one of each dish of the restaurant, placed on the stand-in for the user as the checkout posts it. */
    private String placeCashOrder(String accessToken, int resId, int... dishes) throws Exception {
        StringBuilder order = new StringBuilder();
        for (int dish : dishes) {
            order.append(order.length() == 0 ? "" : ",").append("{\"id\":").append(dish).append(",\"quantity\":1}");
        }
        okhttp3.FormBody form = new okhttp3.FormBody.Builder()
                .add("res_id", String.valueOf(resId)).add("address_id", "501").add("payment_method_type", "cash")
                .add("name", "Asha Rao").add("phone", "5550101")
                .add("order", "{\"dishes\":[" + order + "]}")
                .build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(api.baseUrl() + "order/makeonlineorder.json").header("X-Access-Token", accessToken).post(form).build()).execute()) {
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

    /** A push as the app's push service gets it (the payload zlib-packed in Base64), handled by that service. */
    private void pushed(String payload) throws Exception {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(payload.getBytes("UTF-8"));
        deflater.finish();
        byte[] packed = new byte[payload.length() + 64];
        int packedLength = deflater.deflate(packed);
        while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
            // services started before
        }
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("Notification", android.util.Base64.encodeToString(packed, 0, packedLength, android.util.Base64.DEFAULT))
                .putExtra("length", String.valueOf(payload.length())).putExtra("command", "push"), null);
        idle();
        Robolectric.buildIntentService(com.application.zomato.push.ZomatoService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().handleIntent();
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
        // Dosa Corner delivers to Lake View (Ada's Work), not to Central Market (her Home)
        DeliveryMenuActivity menu = menuAt("Work - 4 Harbour Road", "Dosa Corner");
        findAll(menu.findViewById(R.id.menu_category_list), R.id.delivery_menu_item_add_new_button).get(0).performClick();
        idle();
        final View cart = openCart(menu);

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
        final ZFragmentContainerActivity checkout = payment(menu, cart);
        assertEquals(502, checkout.getIntent().getIntExtra("addressId", 0));
        RadioGroup methods = checkout.findViewById(R.id.payment_methods_group);
        methods.check(methods.findViewWithTag("cash").getId());
        checkout.findViewById(R.id.place_order_button).performClick();
        started(checkout, PlacedOrderActivity.class);
        assertEquals("502", api.calls("order/makeonlineorder.json").get(0).param("address_id"));
    }

    @Test
    public void theDrawersOrderingItemsListTheSignedInUsersAddressesOrdersAndFavourites() throws Exception {
        String first = placeCashOrder("token-ada-11", 101, 1001, 1002);
        String second = placeCashOrder("token-ada-11", 101, 1001, 1002);
        Home home = signIn.home("ada");
        // the drawer offers its online-orders section, ordering serving her city (the server's user details say so)
        waitFor(() -> home.findViewById(R.id.online_orders).getVisibility() == View.VISIBLE);
        // no favourite yet: the empty state shows its picture (OrderEmptyStateDrawables), not a dot
        home.findViewById(R.id.favourite_orders).performClick();
        final ZFragmentContainerActivity none = opened(home);
        waitFor(() -> none.findViewById(R.id.no_content_layout).isShown());
        assertTrue(findAll(none.findViewById(R.id.no_content_layout), android.widget.ImageView.class).get(0).getHeight() > 20);
        tabs().get(first).addProperty("is_favorite", true);

        // opened while the server fails, the address book says its load failed (not the empty list's note); its Retry, the server back, lists them
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        home.findViewById(R.id.address_book).performClick();
        final ZFragmentContainerActivity failed = opened(home);
        waitFor(() -> failed.findViewById(R.id.no_content_layout).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        assertEquals(java.util.Arrays.asList(app.getString(R.string.error_generic), app.getString(R.string.retry)), texts(failed.findViewById(R.id.no_content_layout)));
        clickRow(withText(failed.findViewById(R.id.no_content_layout), app.getString(R.string.retry)));
        assertTrue(listShows(failed, "Home", "Work"));
        assertFalse(failed.findViewById(R.id.no_content_layout).isShown());

        home.findViewById(R.id.order_history).performClick();
        ZFragmentContainerActivity history = opened(home);
        assertTrue(listShows(history, "Punjabi Tadka", "1 x Butter Chicken, 1 x Dal Makhani"));
        // the open orders that the drawer hands on show until the server's list arrives
        waitFor(() -> !api.calls("order/order_history.json").isEmpty());
        waitFor(() -> second.equals(((com.library.zomato.ordering.data.ZTab) ((ListView) history.findViewById(R.id.ordering_list)).getItemAtPosition(0)).getId())); // the server's list, latest first, has arrived
        assertEquals(2, ((ListView) history.findViewById(R.id.ordering_list)).getCount());
        // a past order opens its details, where it is reordered or made a favourite
        shadowOf((ListView) history.findViewById(R.id.ordering_list)).performItemClick(0);
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(PlacedOrderActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(second, details.getStringExtra("tabId"));
        assertTrue(details.getBooleanExtra(PlacedOrderActivity.TAB_DETAILS_FRAGMENT, false));

        home.findViewById(R.id.favourite_orders).performClick();
        ActivityController<ZFragmentContainerActivity> shown = Robolectric.buildActivity(ZFragmentContainerActivity.class, started(home, ZFragmentContainerActivity.class)).setup();
        ZFragmentContainerActivity favourites = shown.get();
        assertTrue(listShows(favourites, "Punjabi Tadka"));
        assertEquals(1, ((ListView) favourites.findViewById(R.id.ordering_list)).getCount());
        shadowOf((ListView) favourites.findViewById(R.id.ordering_list)).performItemClick(0);
        Intent favourite = shadowOf(favourites).getNextStartedActivity();
        assertEquals(first, favourite.getStringExtra("tabId"));
        // no longer marked on its details, opened over the list, it has left the list when she is back there (at once, while the server is slow to answer)
        shown.pause().stop();
        final PlacedOrderActivity marked = Robolectric.buildActivity(PlacedOrderActivity.class, favourite).setup().get();
        waitFor(() -> marked.findViewById(R.id.payment_mode_text) != null && marked.findViewById(R.id.payment_mode_text).isShown());
        api.route("order/favorite.json", call -> { Thread.sleep(500); tabs().get(call.param("tab_id")).addProperty("is_favorite", call.intParam("favorite", 0) == 1); return "{\"response\":{\"status\":\"success\"}}"; });
        marked.getSupportActionBar().getCustomView().findViewById(R.id.favorite_icon).performClick();
        shown.restart().start().resume();
        waitFor(() -> ((ListView) favourites.findViewById(R.id.ordering_list)).getCount() == 0);
        assertFalse(tabs().get(first).get("is_favorite").getAsBoolean());
    }

    @Test
    public void theDrawersAndLinksRewardScreensShowTheUsersStampsInvitationAndCredits() throws Exception {
        String tab = placeCashOrder("token-ada-11", 101, 1001, 1002);
        tabs().get(tab).addProperty("status", 6); // delivered: a stamp at Punjabi Tadka
        for (int k = 0; k < 3; k++) tabs().get(placeCashOrder("token-ada-11", 101, 1001, 1002)).addProperty("status", 6); // and three more
        Home home = signIn.home("ada");

        // opened while the server fails, the invitation says its load failed (not an empty page's note); its Retry, the server back, brings her code
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        home.findViewById(R.id.free_meals).performClick();
        final ZFragmentContainerActivity referral = opened(home);
        waitFor(() -> referral.findViewById(R.id.no_content_layout).isShown());
        System.setProperty("api.base.url", api.baseUrl());
        assertEquals(java.util.Arrays.asList(app.getString(R.string.error_generic), app.getString(R.string.retry)), texts(referral.findViewById(R.id.no_content_layout)));
        clickRow(withText(referral.findViewById(R.id.no_content_layout), app.getString(R.string.retry)));
        waitFor(() -> texts(referral.getWindow().getDecorView()).contains("ADA11"));
        assertFalse(referral.findViewById(R.id.no_content_layout).isShown());
        referral.findViewById(R.id.referral_share).performClick();
        Intent shared = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("ADA11"));

        home.findViewById(R.id.zomato_credits).performClick();
        final Activity credits = Robolectric.buildActivity(PaymentsFragmentContainerActivity.class,
                started(home, PaymentsFragmentContainerActivity.class)).setup().get();
        waitFor(() -> texts(credits.getWindow().getDecorView()).contains("Rs.0"));

        // the ordering home's drawer offers her stamps too
        final ZomatoOrderingHome ordering = orderingHome();
        waitFor(() -> ordering.findViewById(R.id.stamps_container).getVisibility() == View.VISIBLE);
        // its header marks her a verified user, with a badge that draws (not an empty box)
        View badge = ordering.findViewById(R.id.drawer_user_photo_verified);
        assertTrue(badge.getVisibility() == View.VISIBLE && badge.getBackground() != null);
        ordering.findViewById(R.id.stamps_container).performClick();
        assertTrue(listShows(opened(ordering), "Punjabi Tadka", "4 of 5 stamps"));

        com.application.zomato.activities.DeepLinkRouter router = Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://stamps"))).setup().get();
        final ZFragmentContainerActivity stamps = opened(router);
        assertTrue(listShows(stamps, "Punjabi Tadka", "4 of 5 stamps"));
        shadowOf((ListView) stamps.findViewById(R.id.ordering_list)).performItemClick(0);
        idle();
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("4 of 5 stamps"));
        // its "next order" line sets the reward in white: the line lies on green, not the card's white
        assertEquals(0xFF388E3C, ((android.graphics.drawable.ColorDrawable) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.loyalty_text).getBackground()).getColor());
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
