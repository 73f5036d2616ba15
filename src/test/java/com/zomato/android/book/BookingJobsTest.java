package com.zomato.android.book;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.SignIn;
import com.application.zomato.restaurant.MapsActivity;
import com.application.zomato.restaurant.RestaurantPage;
import com.zomato.android.book.activities.BookingSummary;
import com.zomato.android.book.activities.CheckAvailabilityActivity;
import com.zomato.android.book.activities.PopupActivity;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.AddBookingResponse;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.rating.RatingFragment;
import com.zomato.android.book.utils.JsBridge;
import com.zomato.android.book.utils.PrefsUtils;
import com.zomato.android.book.verification.BookPhoneVerificationActivity;
import com.zomato.android.book.webviews.BookingFormWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.BookApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking jobs, each from where the app starts it (a link, Home, a restaurant's page) or the
 * intent its own caller builds, with the API stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void bookingSummaryShowsTheBookingAndCancelsItWithAReason() throws Exception {
        final BookingSummary summary = Robolectric.buildActivity(BookingSummary.class, routed("zomato://bookingsummary?provider=table&id=5001")).setup().get();
        final TextView status = summary.findViewById(R.id.booking_status_text);
        waitFor(() -> "Confirmed".contentEquals(status.getText()));
        assertTrue(((TextView) summary.findViewById(R.id.first_name_text)).getText().toString().contains("Bram Oduya"));
        // a week from the day the server started, whatever day this runs
        String shown = ((TextView) summary.findViewById(R.id.booking_date_text)).getText().toString();
        assertTrue(shown, shown.startsWith(inDays(7)) || shown.startsWith(inDays(6)));
        // share, call and modify, as their taps start them
        shadowOf(summary).getOptionsMenu().getItem(0).getActionView().performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(summary).getNextStartedActivity().getAction());
        View share = shadowOf(summary).getOptionsMenu().getItem(0).getActionView();
        int[] shareAt = new int[2];
        share.getLocationInWindow(shareAt);
        assertTrue("Share is not cut at the toolbar's right edge", shareAt[0] + share.getWidth() - share.getPaddingRight() < summary.getWindow().getDecorView().getWidth());
        summary.findViewById(R.id.call_support).performClick();
        assertEquals("tel:+1 555 0100", shadowOf(summary).getNextStartedActivity().getDataString());
        // chat needs an account: signed out, the sign-in screen opens over the booking (not the launcher, which ends on Home)
        summary.findViewById(R.id.chat_support).performClick();
        assertEquals(com.application.zomato.activities.ZomatoActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
        summary.findViewById(R.id.modify_booking_container).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        Intent modify = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals("modify", modify.getStringExtra("source"));
        final CheckAvailabilityActivity changing = Robolectric.buildActivity(CheckAvailabilityActivity.class, modify).setup().get();
        String day = ((EditText) changing.findViewById(R.id.check_date)).getText().toString();
        assertTrue("modify starts from the booking's day: " + day, day.equals(java.time.LocalDate.now().plusDays(7).toString()) || day.equals(java.time.LocalDate.now().plusDays(6).toString()));
        // the other table of his 7:30 PM is booked on the booking site: his own time is still offered to him, as his table is his
        try (okhttp3.Response site = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(api.baseUrl() + "bookings/add.json").post(new okhttp3.FormBody.Builder()
                .add("res_id", "18363").add("party_size", "2").add("date", day).add("time", "19:30:00").build()).build()).execute()) {
            assertTrue(site.body().string().contains("\"success\""));
        }
        changing.findViewById(R.id.check_button).performClick();
        waitFor(() -> ((TextView) changing.findViewById(R.id.check_message)).length() > 0);
        java.util.List<String> times = new java.util.ArrayList<>();
        for (int i = 0; i < ((ListView) changing.findViewById(R.id.check_slots)).getAdapter().getCount(); i++) {
            times.add(String.valueOf(((ListView) changing.findViewById(R.id.check_slots)).getAdapter().getItem(i)));
        }
        assertTrue(times.toString(), times.contains("7:30 PM"));

        // the same booking opened again over it by its link (from a message, or a push's button) and left with back: this page still shows its cancel once made
        Robolectric.buildActivity(BookingSummary.class, routed("zomato://bookingsummary?provider=table&id=5001")).setup().pause().stop().destroy();
        assertTrue("its short link (a message's) leaves no router's spinner beneath for back to land on", Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://book/5001"))).setup().get().isFinishing());
        summary.findViewById(R.id.cancel_container).performClick();
        org.robolectric.RuntimeEnvironment.setFontScale(1.3f); // the user reads large text: a reason takes two lines
        Intent popupIntent = shadowOf(summary).getNextStartedActivityForResult().intent;
        ActivityController<PopupActivity> popup = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup();
        // the popup's dimmed screen lets the booking show through (its window is translucent)
        assertTrue(popup.get().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        android.view.ViewGroup reasons = (android.view.ViewGroup) popup.get().findViewById(R.id.left_view).getParent().getParent();
        for (int i = 0; i < reasons.getChildCount(); i++) {
            View right = reasons.getChildAt(i).findViewById(R.id.right_view), left = reasons.getChildAt(i).findViewById(R.id.left_view);
            assertTrue("a reason in two lines stays level with its neighbour, not cut", right == null || !right.isShown() || right.getTop() == left.getTop());
        }
        // a tap on the dimmed screen below the reasons' card closes the popup (the card's scroll view does not take it)
        ActivityController<PopupActivity> dismissed = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup();
        View bottom = dismissed.get().findViewById(R.id.root_layout);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            dismissed.get().getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, bottom.getWidth() / 2f, bottom.getHeight() - 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed.get().isFinishing());
        popup.get().findViewById(R.id.left_view).performClick();
        idleUntilQuiet();
        popup.recreate(); // the phone turned (or the process ended in the background) with the reason picked: the pick shown is the one sent
        popup.get().findViewById(R.id.btn_rating_submit).performClick();
        assertTrue(popup.get().isFinishing());
        shadowOf(summary).receiveResult(popupIntent, Activity.RESULT_OK, shadowOf(popup.get()).getResultIntent());
        // while the cancel is on its way the page's loader covers it: a tap where Cancel was asks no second time
        assertEquals(null, tapOnScreen(summary, summary.findViewById(R.id.cancel_container)).getNextStartedActivityForResult());

        waitFor(() -> "Cancelled".contentEquals(status.getText()));
        assertEquals(View.GONE, summary.findViewById(R.id.cancel_container).getVisibility());
        List<Map<String, String>> cancellations = (List<Map<String, String>>) api.state.get(BookApi.CANCELLATIONS);
        assertEquals("5001", cancellations.get(0).get("order_id"));
        assertEquals("1", cancellations.get(0).get("reason_ids"));
        assertEquals("Call us", ((com.zomato.ui.android.CustomViews.ZCustomLabelCell) summary.findViewById(R.id.call_support)).getTitleTextView().getText().toString());
        summary.findViewById(R.id.layout_address).performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

        // a past booking's "book again" checks the same restaurant's tables
        final BookingSummary past = Robolectric.buildActivity(BookingSummary.class, routed("zomato://bookingsummary?provider=table&id=5002")).setup().get();
        waitFor(() -> past.findViewById(R.id.btn_book_again).getVisibility() == View.VISIBLE);
        assertEquals("its deal's header is titled", "Deal", ((TextView) ((android.view.ViewGroup) past.findViewById(R.id.tv_deal_header)).getChildAt(0)).getText().toString());
        past.findViewById(R.id.btn_book_again).performClick();
        Intent again = shadowOf(past).getNextStartedActivityForResult().intent;
        assertEquals(18420, ((com.application.zomato.model.Restaurant2) again.getSerializableExtra("res")).getId());
    }

    @Test
    public void webFormSavesAndReadsFormDataThroughItsBridge() throws Exception {
        ActivityController<BookingFormWebViewActivity> form = Robolectric.buildActivity(BookingFormWebViewActivity.class,
                routed("zomato://bookformweb?title=Book&url=" + Uri.encode(api.baseUrl() + "form"))).setup();
        WebView webView = form.get().findViewById(R.id.webView);
        assertEquals("the form loads its address", api.baseUrl() + "form", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("Android");
        SharedPreferences prefs = PrefsUtils.getPreferences();

        bridge.saveData("guests", "4");
        assertEquals("4", prefs.getString("guests", null));
        bridge.getData("guests");
        idleUntilQuiet();
        assertEquals("javascript:getData('guests','4');", shadowOf(webView).getLastLoadedUrl());

        bridge.clearData("guests");
        assertFalse(prefs.contains("guests"));
        bridge.saveData("date", "2030-06-14");
        // the page itself failing on Android 6 and later (whose WebView calls the newer callback): its error is told once
        final Uri page = Uri.parse(api.baseUrl() + "form");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return page; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new android.webkit.WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
        waitFor(() -> api.calls("event").stream().anyMatch(call -> call.body.contains("\"BookWebViewError\"")));
        idleUntilQuiet();
        assertEquals(1, api.calls("event").stream().mapToInt(call -> call.body.split("\"BookWebViewError\"", -1).length - 1).sum());
        // the form failing to load: the web view shows again once the load ends, and the note lies over it, opaque
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", api.baseUrl() + "form");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, api.baseUrl() + "form");
        View note = form.get().findViewById(R.id.webview_empty_view);
        assertTrue(webView.isShown() && note.isShown() && note.getBackground() != null && note.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        // its retry asks for the form again as the first load did, with the app's headers
        ((android.view.ViewGroup) note).getChildAt(((android.view.ViewGroup) note).getChildCount() - 1).performClick();
        assertEquals(api.baseUrl() + "form " + headers, shadowOf(webView).getLastLoadedUrl() + " " + shadowOf(webView).getLastAdditionalHttpHeaders());
        // a link to the form's next page is loaded once, by the form with the app's headers, not by the web view again without them
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, api.baseUrl() + "form?step=2"));
        assertEquals(api.baseUrl() + "form?step=2 " + headers, shadowOf(webView).getLastLoadedUrl() + " " + shadowOf(webView).getLastAdditionalHttpHeaders());
        form.get().onBackPressed();
        assertTrue(form.get().isFinishing());
        form.pause().stop().destroy();
        assertFalse("the form's data goes when the last form is left", prefs.contains("date"));
    }

    @Test
    public void phoneVerificationSendsACodeRefusesAWrongOneAndAcceptsTheRightOne() throws Exception {
        Intent intent = new Intent().putExtra("country_id", 216);
        final BookPhoneVerificationActivity activity = Robolectric.buildActivity(BookPhoneVerificationActivity.class, intent).setup().get();
        // the country picker opens without its search field focused (PhoneVerificationFragment clears its focus)
        activity.findViewById(R.id.tv_isd_code).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.findViewById(R.id.et_search).isFocused());
        assertEquals("Select country code", ((TextView) picker.findViewById(android.R.id.title)).getText().toString());
        // and keeps the app's colours: its search field draws text as the screen's own phone field does
        assertEquals(((TextView) activity.findViewById(R.id.phone_number)).getCurrentTextColor(), ((TextView) picker.findViewById(R.id.et_search)).getCurrentTextColor());
        picker.dismiss();
        ((EditText) activity.findViewById(R.id.phone_number)).setText("5550199");
        activity.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> activity.findViewById(R.id.et_verification_code) != null);
        // the code box asks to read SMS, and the user allows it
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        List<Map<String, String>> messages = (List<Map<String, String>>) api.state.get(BookApi.MESSAGES);
        assertEquals("5550199", messages.get(0).get("phone"));
        String code = messages.get(0).get("code");

        EditText codeInput = activity.findViewById(R.id.et_verification_code);
        codeInput.setText(code.equals("1234") ? "4321" : "1234");
        waitFor(() -> "Incorrect verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        // the right code arrives by SMS (a GSM deliver PDU, UCS-2 text) and fills the code box
        byte[] text = (code + " is your verification code").getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length});
        pdu.write(text);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        waitFor(activity::isFinishing);
        assertEquals(code, codeInput.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("phone_verification_complete", false));
        assertEquals("5550199", result.getStringExtra("book_user_phone"));
        assertTrue(PrefsUtils.getBooleanValue("book_user_phone_verified", false));
    }

    @Test
    public void ratingPromptSubmitsARatingThatTheServerRecords() throws Exception {
        // Home, as the app opens it for Bram, prompts for his unrated booking
        final AppCompatActivity home = signIn.home("bram");
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("RatingFragment") != null);
        RatingFragment fragment = (RatingFragment) home.getSupportFragmentManager().findFragmentByTag("RatingFragment");
        idleUntilQuiet();

        View view = fragment.getView();
        view.findViewById(R.id.positive_button).performClick();
        idleUntilQuiet();
        // five stars and "Food", then his finger slides off the bar's left end: no stars, and no rating to submit
        android.widget.RatingBar bar = view.findViewById(R.id.order_rating_bar);
        for (int[] touch : new int[][]{{android.view.MotionEvent.ACTION_DOWN, bar.getWidth() - 1}, {android.view.MotionEvent.ACTION_UP, bar.getWidth() - 1}, {android.view.MotionEvent.ACTION_DOWN, bar.getWidth() - 1}, {android.view.MotionEvent.ACTION_MOVE, -10}, {android.view.MotionEvent.ACTION_UP, -10}}) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, touch[0], touch[1], bar.getHeight() / 2f, 0));
            if (touch[0] == android.view.MotionEvent.ACTION_UP && bar.getRating() == 5) {
                ((android.view.ViewGroup) view.findViewById(R.id.reasons_layout)).getChildAt(0).findViewById(R.id.left_view).performClick();
                idleUntilQuiet();
            }
        }
        assertEquals("0.0 false", bar.getRating() + " " + view.findViewById(R.id.btn_rating_submit).isEnabled());
        ((android.view.ViewGroup) view.findViewById(R.id.reasons_layout)).getChildAt(0).findViewById(R.id.left_view).performClick(); // "Food" let go again
        idleUntilQuiet();
        bar.setRating(5); idleUntilQuiet(); ((android.view.ViewGroup) view.findViewById(R.id.reasons_layout)).getChildAt(0).findViewById(R.id.left_view).performClick(); idleUntilQuiet(); // "Food" at five stars once more, then he settles on two: it is not sent with two
        ((android.widget.RatingBar) view.findViewById(R.id.order_rating_bar)).setRating(2);
        idleUntilQuiet();
        android.view.ViewGroup reasons = view.findViewById(R.id.reasons_layout);
        reasons.getChildAt(0).findViewById(R.id.right_view).performClick();
        idleUntilQuiet();
        TextView other = reasons.getChildAt(reasons.getChildCount() - 1).findViewById(R.id.right_view);
        assertEquals("Other", other.getText().toString());
        other.performClick();
        idleUntilQuiet();
        EditText comment = view.findViewById(R.id.other_edittext);
        assertEquals("\"Other\" opens its comment", View.VISIBLE, comment.getVisibility());
        comment.setText("Mains came after forty minutes");
        view.findViewById(R.id.btn_rating_submit).performClick();

        final List<Map<String, String>> ratings = (List<Map<String, String>>) api.state.get(BookApi.RATINGS);
        waitFor(() -> !ratings.isEmpty());
        assertEquals("5002", ratings.get(0).get("order_id"));
        assertEquals("2", ratings.get(0).get("rating"));
        assertEquals("12,13", ratings.get(0).get("reason_ids"));
        assertEquals("Mains came after forty minutes", ratings.get(0).get("comment"));
        assertEquals("0", ratings.get(0).get("not_visited"));
        idleUntilQuiet();
        assertFalse("the prompt closes once submitted", fragment.isAdded());

        // his bookings, from Home's drawer: while they load, the spinner turns without "No bookings" under it; then they list
        home.findViewById(com.application.zomato.R.id.table_bookings).performClick();
        home.findViewById(com.application.zomato.R.id.booking_history).performClick();
        final Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null && com.zomato.android.book.activities.BookingHistoryActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        // while the server can't give them, the list says so (not "No bookings yet")
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler historyRoute = ((Map<String, ApiServer.Handler>) routes.get(api)).get("bookings/history.json");
        api.route("bookings/history.json", call -> { throw new java.io.IOException("down"); });
        Activity failed = Robolectric.buildActivity(com.zomato.android.book.activities.BookingHistoryActivity.class, opened[0]).create().get();
        waitFor(() -> failed.findViewById(R.id.booking_history_loader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE + " Something went wrong. Please try again.", failed.findViewById(R.id.booking_history_empty).getVisibility() + " " + ((TextView) failed.findViewById(R.id.booking_history_empty)).getText());
        api.route("bookings/history.json", historyRoute);
        Activity history = Robolectric.buildActivity(com.zomato.android.book.activities.BookingHistoryActivity.class, opened[0]).create().get();
        assertTrue(history.findViewById(R.id.booking_history_loader).getVisibility() == View.VISIBLE && history.findViewById(R.id.booking_history_empty).getVisibility() != View.VISIBLE);
        final ListView bookings = history.findViewById(R.id.booking_history_list);
        waitFor(() -> bookings.getAdapter().getCount() > 0 && history.findViewById(R.id.booking_history_loader).getVisibility() == View.GONE);
        // a row opens that booking's details
        shadowOf(history).clearNextStartedActivities();
        bookings.performItemClick(bookings.getAdapter().getView(0, null, bookings), 0, 0);
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(BookingSummary.class.getName(), details.getComponent().getClassName());
        assertEquals(((BookingDetails) bookings.getAdapter().getItem(0)).getOrderId(), details.getStringExtra("order_id"));
        // his past visit booked again (its details' "book again", two days on): back on the list, the new booking is listed with the others
        final int listed = bookings.getAdapter().getCount();
        // (a return before it whose list comes last over a slow network, held 1.5 s, leaves it listed all the same)
        java.util.concurrent.atomic.AtomicBoolean held = new java.util.concurrent.atomic.AtomicBoolean(true), back = new java.util.concurrent.atomic.AtomicBoolean();
        api.route("bookings/history.json", call -> { Object answer = historyRoute.handle(call); if (held.getAndSet(false)) { Thread.sleep(1500); back.set(true); } return answer; });
        // (the return's own load, kept to wait for: once it is done, its answer waits on the main thread, which the idle after the wait hands it)
        final java.util.List<java.util.concurrent.Future<?>> heldLoad = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { heldLoad.add((java.util.concurrent.Future<?>) task); android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task); });
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(history);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        waitFor(() -> !held.get());
        BookingSummary past = Robolectric.buildActivity(BookingSummary.class, routed("zomato://bookingsummary?provider=table&id=5002")).setup().get();
        waitFor(() -> past.findViewById(R.id.btn_book_again).getVisibility() == View.VISIBLE);
        past.findViewById(R.id.btn_book_again).performClick();
        final CheckAvailabilityActivity check = Robolectric.buildActivity(CheckAvailabilityActivity.class, shadowOf(past).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) check.findViewById(R.id.check_party_size)).setText("3");
        ((EditText) check.findViewById(R.id.check_date)).setText(java.time.LocalDate.now().plusDays(2).toString());
        check.findViewById(R.id.check_button).performClick();
        waitFor(() -> ((ListView) check.findViewById(R.id.check_slots)).getAdapter().getCount() > 0);
        ((ListView) check.findViewById(R.id.check_slots)).performItemClick(null, 0, 0);
        waitFor(check::isFinishing);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(history);
        waitFor(() -> back.get() && heldLoad.get(0).isDone());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        api.route("bookings/history.json", historyRoute);
        waitFor(() -> bookings.getAdapter().getCount() == listed + 1);
        // the server run afresh, his visit unrated again: he answers No and picks "Plans changed", then "Table not ready": only that one is sent
        api.stop();
        api = ApiServer.start();
        final AppCompatActivity again = signIn.home("bram");
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("RatingFragment") != null);
        idleUntilQuiet();
        View missed = again.getSupportFragmentManager().findFragmentByTag("RatingFragment").getView();
        missed.findViewById(R.id.negative_button).performClick();
        idleUntilQuiet();
        for (int side : new int[]{R.id.left_view, R.id.right_view}) {
            ((android.view.ViewGroup) missed.findViewById(R.id.reasons_layout)).getChildAt(0).findViewById(side).performClick();
            idleUntilQuiet();
        }
        missed.findViewById(R.id.btn_rating_submit).performClick();
        final List<Map<String, String>> sent = (List<Map<String, String>>) api.state.get(BookApi.RATINGS);
        waitFor(() -> !sent.isEmpty());
        assertEquals("1 42", sent.get(0).get("not_visited") + " " + sent.get(0).get("reason_ids"));
    }

    @Test
    public void theRestaurantPagesBookButtonBooksATableForTheSignedInUserWhoseBookingsAreHisOnly() throws Exception {
        signIn.home("bram");
        // Harbour Grill has Bram's upcoming booking and Ada's; Olive Courtyard only his past one.
        assertEquals(java.util.Collections.singletonList("5001"), upcomingBookings(18363));
        assertEquals("only a past booking there", null, upcomingBookings(18420));

        final RestaurantPage page = Robolectric.buildActivity(RestaurantPage.class, routed("zomato://r/502")).setup().get();
        final View book = page.findViewById(com.application.zomato.R.id.container_book);
        waitFor(() -> book.getVisibility() == View.VISIBLE);
        assertTrue(book.isEnabled());
        assertEquals("Book a table", ((TextView) book.findViewById(com.application.zomato.R.id.text_book)).getText().toString());
        book.performClick();
        // the first free time from now on (today's or tomorrow's) where the clock reads GMT-12
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        Intent checkIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        try {
            // at a quarter to nine in the evening only the day's last time (9 PM) is left, told as one time
            java.time.LocalDateTime evening = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atTime(20, 45), utc = java.time.LocalDateTime.now(java.time.ZoneOffset.UTC);
            java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) java.time.Duration.between(utc, evening.minusDays(evening.isAfter(utc.plusHours(12)) ? 1 : 0)).toMillis(), "evening"));
            // the phone turned while the server looks for tables: the screen built again shows the answer, and keeps it through another turn
            java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
            routes.setAccessible(true);
            @SuppressWarnings("unchecked") ApiServer.Handler availability = ((Map<String, ApiServer.Handler>) routes.get(api)).get("bookings/availability.json");
            java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
            api.route("bookings/availability.json", call -> turned.await(10, java.util.concurrent.TimeUnit.SECONDS) ? availability.handle(call) : null);
            ActivityController<CheckAvailabilityActivity> checking = Robolectric.buildActivity(CheckAvailabilityActivity.class, checkIntent).setup();
            ((EditText) checking.get().findViewById(R.id.check_party_size)).setText("2");
            checking.get().findViewById(R.id.check_button).performClick();
            RuntimeEnvironment.setQualifiers("+land");
            checking.recreate();
            assertEquals(View.VISIBLE, checking.get().findViewById(R.id.check_loader).getVisibility());
            turned.countDown();
            final CheckAvailabilityActivity late = checking.get();
            waitFor(() -> ((TextView) late.findViewById(R.id.check_message)).length() > 0);
            RuntimeEnvironment.setQualifiers("+port");
            checking.recreate();
            assertEquals("1 time with a table for 2 guests 1", ((TextView) checking.get().findViewById(R.id.check_message)).getText() + " " + ((ListView) checking.get().findViewById(R.id.check_slots)).getAdapter().getCount());
            api.route("bookings/availability.json", availability);
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-12:00"));
            ActivityController<CheckAvailabilityActivity> booking = Robolectric.buildActivity(CheckAvailabilityActivity.class, checkIntent).setup();
            CheckAvailabilityActivity check = booking.get();
            ((EditText) check.findViewById(R.id.check_party_size)).setText("2");
            final ListView slots = check.findViewById(R.id.check_slots);
            final TextView message = check.findViewById(R.id.check_message);
            for (int days = 0; days < 2 && slots.getAdapter().getCount() == 0; days++) {
                message.setText("");
                ((EditText) check.findViewById(R.id.check_date)).setText(java.time.LocalDate.now().plusDays(days).toString());
                check.findViewById(R.id.check_button).performClick();
                waitFor(() -> message.length() > 0);
            }
            // the phone turned while the server books the tapped time: the screen built again shows the spinner, then opens the booking and closes
            @SuppressWarnings("unchecked") ApiServer.Handler add = ((Map<String, ApiServer.Handler>) routes.get(api)).get("bookings/add.json");
            java.util.concurrent.CountDownLatch turnedBooking = new java.util.concurrent.CountDownLatch(1);
            api.route("bookings/add.json", call -> turnedBooking.await(10, java.util.concurrent.TimeUnit.SECONDS) ? add.handle(call) : null);
            slots.performItemClick(slots.getChildAt(0), 0, 0);
            slots.performItemClick(slots.getChildAt(0), 0, 0); // tapped twice before the answer: one table is booked
            check.findViewById(R.id.check_button).performClick(); // Check tapped again meanwhile, and the time once more: still one table
            slots.performItemClick(slots.getChildAt(0), 0, 0);
            RuntimeEnvironment.setQualifiers("+land");
            booking.recreate();
            assertEquals(View.VISIBLE, booking.get().findViewById(R.id.check_loader).getVisibility());
            turnedBooking.countDown();
            final CheckAvailabilityActivity rebuilt = booking.get();
            waitFor(rebuilt::isFinishing);
            api.route("bookings/add.json", add);
            RuntimeEnvironment.setQualifiers("+port");

            Intent summary = shadowOf(check).getNextStartedActivity();
            assertEquals(BookingSummary.class.getName(), summary.getComponent().getClassName());
            BookingDetails booked = ((AddBookingResponse) summary.getSerializableExtra("response")).getBookingDetails();
            assertEquals("Casa Verde", booked.getRestaurant().getName());
            assertEquals("Bram Oduya bram@users.example", booked.getDinerFirstName() + " " + booked.getDinerLastName() + " " + booked.getDinerEmail());
            assertEquals(java.util.Collections.singletonList(booked.getOrderId()), upcomingBookings(502));
            waitFor(() -> page.findViewById(com.application.zomato.R.id.open_table_container).getVisibility() == View.VISIBLE); // the page behind the booking lists it, as it does after a cancel
            // bookings cancelled elsewhere, one and then another (BookingSummary's "BookingReceiver" each time), list the page's bookings anew: his new one once
            final android.view.ViewGroup listed = page.findViewById(com.application.zomato.R.id.open_table_container);
            for (int cancel = 1; cancel <= 2; cancel++) {
                final int asked = api.calls("bookings/history.json").size();
                android.support.v4.content.LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("BookingReceiver"));
                waitFor(() -> api.calls("bookings/history.json").size() == asked + 1 && listed.getVisibility() == View.VISIBLE);
                idleUntilQuiet();
            }
            assertEquals(1, java.util.stream.IntStream.range(0, listed.getChildCount()).filter(i -> listed.getChildAt(i).findViewById(com.application.zomato.R.id.tv_booking_date_time) != null).count());
            // a quarter of an hour into the booked slot, Bram's Home asks whether he is seated at it
            java.time.LocalDateTime slot = java.time.LocalDateTime.parse(booked.getBookingTime().replace(' ', 'T')).plusMinutes(15);
            java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) java.time.Duration.between(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC), slot).toMillis(), "slot"));
            final AppCompatActivity home = signIn.home("bram");
            final org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
            waitFor(() -> (asked[0] = shadowOf(home).getNextStartedActivityForResult()) != null && PopupActivity.class.getName().equals(asked[0].intent.getComponent().getClassName()));
            PopupActivity seated = Robolectric.buildActivity(PopupActivity.class, asked[0].intent).setup().get();
            assertEquals(booked.getOrderId() + " Have you been seated?", asked[0].intent.getStringExtra("order_id") + " " + ((TextView) seated.findViewById(R.id.order_question)).getText());
            // 26 hours on (GMT+14) the dinner is over: the booking is past, no longer upcoming
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+14:00"));
            assertEquals("a past booking is not upcoming", null, upcomingBookings(502));
            final BookingSummary over = Robolectric.buildActivity(BookingSummary.class, routed("zomato://bookingsummary?provider=table&id=" + booked.getOrderId())).setup().get();
            waitFor(() -> over.findViewById(R.id.btn_book_again).getVisibility() == View.VISIBLE); // its details read it as over, as the data's past booking does
            assertEquals("Completed Hope you enjoyed your meal.", ((TextView) over.findViewById(R.id.booking_status_text)).getText() + " " + ((TextView) over.findViewById(R.id.booking_status_description)).getText());
            // back on that day he books for three but leaves with the back key while it is on its way: once made, the page behind lists it
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-12:00"));
            final CheckAvailabilityActivity left = Robolectric.buildActivity(CheckAvailabilityActivity.class, checkIntent).setup().get();
            // (his check for two first, its answer slow, held 1.5 s, and come after the check for three: the times for three stay listed)
            java.util.concurrent.atomic.AtomicBoolean held = new java.util.concurrent.atomic.AtomicBoolean(true), back = new java.util.concurrent.atomic.AtomicBoolean();
            api.route("bookings/availability.json", call -> { Object answer = availability.handle(call); if (held.getAndSet(false)) { Thread.sleep(1500); back.set(true); } return answer; });
            ((EditText) left.findViewById(R.id.check_party_size)).setText("2");
            ((EditText) left.findViewById(R.id.check_date)).setText(booked.getBookingTime().substring(0, 10));
            left.findViewById(R.id.check_button).performClick();
            // (the check for two, kept to wait for: it marks itself answered when its answer comes, shown or not)
            java.lang.reflect.Field latest = CheckAvailabilityActivity.class.getDeclaredField("checking");
            latest.setAccessible(true);
            final Object forTwo = latest.get(left);
            final java.lang.reflect.Field answered = forTwo.getClass().getDeclaredField("answered");
            answered.setAccessible(true);
            waitFor(() -> !held.get());
            ((EditText) left.findViewById(R.id.check_party_size)).setText("3");
            ((EditText) left.findViewById(R.id.check_date)).setText(booked.getBookingTime().substring(0, 10));
            left.findViewById(R.id.check_button).performClick();
            waitFor(() -> back.get() && answered.getBoolean(forTwo));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            api.route("bookings/availability.json", availability);
            waitFor(() -> ((ListView) left.findViewById(R.id.check_slots)).getAdapter().getCount() > 0);
            assertTrue(((TextView) left.findViewById(R.id.check_message)).getText().toString(), ((TextView) left.findViewById(R.id.check_message)).getText().toString().contains("for 3 guests"));
            ((ListView) left.findViewById(R.id.check_slots)).performItemClick(null, 0, 0);
            left.onBackPressed();
            waitFor(() -> listed.findViewById(com.application.zomato.R.id.tv_booking_date_time) != null && ((TextView) listed.findViewById(com.application.zomato.R.id.tv_booking_date_time)).getText().toString().contains("3 guests"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** A finger's tap on the screen where the view is (what lies over it takes the tap); the screens started before it are passed over. */
    private static org.robolectric.shadows.ShadowActivity tapOnScreen(Activity activity, View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // screens started before the tap
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity);
    }

    /** The day that many days from today, as BookingSummary shows a booking's day. */
    private static String inDays(int days) {
        return com.zomato.android.book.utils.DateUtils.formatDate("EEE d MMM", java.sql.Date.valueOf(java.time.LocalDate.now().plusDays(days)));
    }

    /** The screen that the link opens, as the app's DeepLinkRouter starts it. */
    private static Intent routed(String link) {
        return shadowOf(Robolectric.buildActivity(DeepLinkRouter.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()).getNextStartedActivity();
    }

    /** The order ids that BookingManager.fetchBookings hands on for a restaurant (null for none upcoming). */
    private static List<String> upcomingBookings(int resId) throws Exception {
        final List<List<String>> loaded = new java.util.ArrayList<>();
        BookingManager.fetchBookings(resId, new BookingManager.BookingsCallback() {
            @Override
            public void onBookingsLoaded(java.util.ArrayList<BookingDetails> bookings) {
                List<String> ids = bookings == null ? null : new java.util.ArrayList<String>();
                for (int i = 0; bookings != null && i < bookings.size(); i++) {
                    ids.add(bookings.get(i).getOrderId());
                }
                loaded.add(ids);
            }
        });
        waitFor(() -> loaded.size() == 1);
        return loaded.get(0);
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

    private static void idleUntilQuiet() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // and until the app's pool tasks have ended (a reason picked is added on the pool) and handed their results over
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
