package com.library.zomato.ordering.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.freshdesk.hotline.ConversationOptions;
import com.freshdesk.hotline.Hotline;
import com.google.gson.Gson;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.PreferencesManager;
import com.library.zomato.ordering.data.MakeOnlineOrderResponse;
import com.library.zomato.ordering.data.SavedCart;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.firstRunOverlay.ViewTarget;
import com.library.zomato.ordering.order.placedorderflow.PlacedOrderActivity;
import com.library.zomato.ordering.webview.TreatsWebViewActionBarActivity;
import com.library.zomato.ordering.webview.TreatsWebViewObservableActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The ordering library's shared helpers: sign-in state, prices, the saved cart, order-tab
 * broadcasts, chat options, first-run hints, keyboard and small view helpers.
 */
public class ZUtil {

    public static final int REQUEST_CODE_SELECT_LOCATION = 4001;
    public static final String QUERY_PARAMS = "query_params";
    public static final String IS_O2_AD_PARAM = "is_o2_ad=1";
    public static final long ANIMATION_DURATION_IN_MILLIS = 300L;
    public static final String USER_CHOICE_YES = "yes";
    public static final String USER_CHOICE_NO = "no";

    /** The chat tag of order conversations. */
    private static final String ORDER_CHAT_TAG = "order";
    /** The cache key of the cart the user left unfinished. */
    private static final String SAVED_CART = "SAVED_CART";

    /** Whether the device can place phone calls; the call buttons hide when it cannot. */
    public static boolean callCapable = true;

    public enum TrackerName {
        APPLICATION_TRACKER,
        GLOBAL_TRACKER
    }

    public enum EMOJI {
        SMILING_FACE_WITH_SUNGLASSES(0x1F60E),
        SMILING_FACE_WITH_SMILING_EYES(0x1F60A),
        FLUSHED_FACE(0x1F633);

        final int codePoint;

        EMOJI(int codePoint) {
            this.codePoint = codePoint;
        }
    }

    public static void ZLog(String tag, String message) {
        if (tag != null && message != null) {
            Log.d(tag, message);
        }
    }

    // ---------------------------------------------------------------------------- user

    public static boolean isUserLoggedIn(Context context) {
        return context.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getInt("uid", 0) > 0;
    }

    /**
     * A signed-out user needs a guest token before ordering; one fetched before is kept for the
     * session.
     */
    public static boolean isGuestLoginRequired() {
        Context context = OrderSDK.getInstance().getMainApplicationContext();
        return context != null && !isUserLoggedIn(context) && StringUtils.isBlank(ApiClient.getAccessUuid());
    }

    /** A fresh identifier for the signed-out user, stored in place of the one of the last user. */
    public static void createAndStoreCleverTapIdentifierInPrefs() {
        PreferencesManager.putString(PreferencesManager.CLEVERTAP_IDENTIFIER, UUID.randomUUID().toString());
    }

    /** The company's own staff accounts are left out of the analytics. */
    public static boolean isZomatoUser(Context context) {
        return context.getSharedPreferences("application_settings", Context.MODE_PRIVATE).getBoolean("is_zomato_user", false);
    }

    // ---------------------------------------------------------------------------- prices

    /** "Rs.120.50" (or "120.50 AED" with the symbol after): whole amounts show no decimals. */
    public static String getPriceString(String currency, double amount, boolean isCurrencySuffix) {
        String number = amount == Math.rint(amount) ? amountFormat("#,##0").format(amount) : amountFormat("#,##0.00").format(amount);
        return withCurrency(currency, number, isCurrencySuffix);
    }

    public static String getPriceString(String currency, Double amount, boolean isCurrencySuffix) {
        return getPriceString(currency, amount == null ? 0 : amount.doubleValue(), isCurrencySuffix);
    }

    /** The amount rounded to a whole number, with its currency. */
    public static String getPriceStringInteger(String currency, double amount, boolean isCurrencySuffix) {
        return withCurrency(currency, amountFormat("#,##0").format(Math.round(amount)), isCurrencySuffix);
    }

    /** An offer's amount always shows its two decimals. */
    public static String getOfferPriceString(String currency, double amount, boolean isCurrencySuffix) {
        return withCurrency(currency, amountFormat("#,##0.00").format(amount), isCurrencySuffix);
    }

    /**
     * The pattern with the digits, decimal point and grouping of the bill lines that the server
     * writes ("Rs.1,234.50"), whatever the phone's region: in the phone's own format a dish row
     * beside them would read "Rs.1.234,50" (de-DE) or "Rs.١٨٠" (ar-EG) for the same amount.
     */
    private static DecimalFormat amountFormat(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    private static String withCurrency(String currency, String number, boolean isCurrencySuffix) {
        String symbol = currency == null ? "" : currency;
        return isCurrencySuffix ? number + symbol : symbol + number;
    }

    public static int compareDoubleValues(double first, double second) {
        return Double.compare(first, second);
    }

    public static boolean isStringDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The colour of a rating from 1 to 5: below 2 red, then orange, yellow, light and dark green. */
    public static int getRatingColor(double rating) {
        if (rating < 2) {
            return R.color.rating_color_1;
        } else if (rating < 3) {
            return R.color.rating_color_2;
        } else if (rating < 3.5) {
            return R.color.rating_color_3;
        } else if (rating < 4) {
            return R.color.rating_color_4;
        }
        return R.color.rating_color_5;
    }

    public static boolean isValidColor(String color) {
        try {
            Color.parseColor(color);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getEmoji(EMOJI emoji) {
        return new String(Character.toChars(emoji.codePoint));
    }

    public static String pad(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    public static String unescapeHTML(String text, int start) {
        return Html.fromHtml(text.substring(start)).toString();
    }

    // ---------------------------------------------------------------------------- copies

    /** A copy of the list whose elements are copies too (through serialization). */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopy(ArrayList<T> list) {
        if (list == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            return (ArrayList<T>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            CrashReporter.logException(e);
            return new ArrayList<>(list);
        }
    }

    // ---------------------------------------------------------------------------- saved cart

    public static SavedCart getSavedCartFromCache() {
        String json = RequestWrapper.readString(SAVED_CART, SAVED_CART);
        return json == null ? null : OrderGsonParser.localGson().fromJson(json, SavedCart.class);
    }

    public static void updateSavedCartInCache(SavedCart cart) {
        RequestWrapper.storeString(SAVED_CART, SAVED_CART, OrderGsonParser.localGson().toJson(cart));
    }

    public static void removeSavedCartFromCache() {
        RequestWrapper.remove(SAVED_CART);
    }

    /** Frees the in-memory image cache, after memory ran out. */
    public static void clearCache(Activity activity) {
        if (OrderSDK.getInstance().cache != null) {
            OrderSDK.getInstance().cache.clear();
        }
    }

    // ---------------------------------------------------------------------------- order tabs

    /** Tells the open ordering screens about a change of an order tab. */
    public static void sendTabBroadcast(Context context, TabNotification tabNotification) {
        Intent intent = new Intent("gcm-push-tab-notification");
        intent.putExtra("tabNotification", tabNotification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A pre-order is one placed for a later delivery slot. */
    public static boolean isPreOrder(ZTab tab) {
        return tab != null && tab.getPreOrderTabInfo() != null && !StringUtils.isBlank(tab.getPreOrderTabInfo().getTitle());
    }

    /** A delivery timeline can be shown for a tab that has an id and a delivery time. */
    public static boolean isTabDeliveryStatusValid(ZTab tab) {
        return tab != null && !StringUtils.isBlank(tab.getId()) && tab.getDeliveryTimestamp() > 0;
    }

    /**
     * Opens the placed order's page after it was placed, tells the host app, and closes the
     * checkout screen with "killParent", which closes the menu under it too. The ordered dishes
     * are no longer a saved cart (the menu saved them when the checkout covered it).
     */
    public static void openOrderingTab(Activity activity, MakeOnlineOrderResponse response) {
        ZTab tab = response.getTab();
        removeSavedCartFromCache();
        activity.getSharedPreferences("application_settings", Context.MODE_PRIVATE).edit().putInt("NEW_ORDER_PLACED", 1).apply();
        double amount = 0;
        if (tab.getOrder() != null && tab.getOrder().getTotal() != null && !tab.getOrder().getTotal().isEmpty()) {
            amount = tab.getOrder().getTotal().get(0).getTotal_cost();
        }
        OrderSDK.getInstance().orderPlaced(tab.getId(), amount, null);
        Intent intent = new Intent(activity, PlacedOrderActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("tabId", tab.getId());
        intent.putExtra("fromOrderingFlow", true);
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("killParent", true));
        activity.finish();
    }

    // ---------------------------------------------------------------------------- web and chat

    /** Treats pages asking for a plain title bar open in the action-bar screen, others in the scrolling one. */
    public static Class getClassForWebViewNavigationType(Uri uri) {
        if ("action_bar".equalsIgnoreCase(uri.getQueryParameter("navigation_type"))) {
            return TreatsWebViewActionBarActivity.class;
        }
        return TreatsWebViewObservableActivity.class;
    }

    public static List<String> getOrderChatTagList() {
        return Arrays.asList(ORDER_CHAT_TAG);
    }

    public static ConversationOptions getOrderConversationOptions() {
        return new ConversationOptions().filterByTags(getOrderChatTagList(), "");
    }

    public static ConversationOptions getConversationOptions(String tag) {
        return new ConversationOptions().filterByTags(Arrays.asList(tag), "");
    }

    /** A signed-out user's chat history is cleared from the chat library. */
    public static void updateKonotorDetails(Activity activity) {
        if (!isUserLoggedIn(activity)) {
            Hotline.clearUserData(activity.getApplicationContext());
        }
    }

    /** Opens a page of the consumer app through its deep link, e.g. ("u", "42") for a user. */
    public static void navigateToConsumerApp(Activity activity, String host, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OrderSDK.SCHEME_CONSUMER + "://" + host + "/" + id));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /** Links that open the app are counted by the attribution library once per session. */
    public static void initializeApsalar(Activity activity) {
        Apsalar.setDeferredDeepLinkTimeout(activity, 60);
    }

    public static void copyTextToClipboard(Context context, String text, String toastMessage) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------- views

    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int dipToPixels(float dip) {
        Context context = OrderSDK.getInstance().getMainApplicationContext();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyBoard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void hideKeyBoardOnResume(Activity activity) {
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyBoard(activity);
    }

    /** The keyboard is taken to be up when it covers more than a quarter of the window. */
    public static boolean isKeyboardShown(View rootView) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int covered = rootView.getHeight() - visible.bottom;
        return covered > rootView.getHeight() / 4;
    }

    public static void animateToShowView(View view, Context context) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(ANIMATION_DURATION_IN_MILLIS).start();
    }

    public static void animateToHideView(final View view, Context context) {
        view.animate().alpha(0f).setDuration(ANIMATION_DURATION_IN_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Loading an image into view: an image that was not cached fades in; when loading fails the
     * placeholder ("drawable://<id>" or the id alone) is shown instead.
     */
    public static ImageLoader.ImageLoadingListener getImageLoadingListener(final ImageView view, final boolean isCached, final String placeholder) {
        return new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(View v) {
            }

            @Override
            public void onLoadingFailed(View v, FailReason failReason) {
                try {
                    view.setImageResource(Integer.parseInt(placeholder.replace("drawable://", "").trim()));
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }

            @Override
            public void onLoadingComplete(View v, Bitmap bitmap) {
                if (!isCached) {
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(ANIMATION_DURATION_IN_MILLIS).start();
                }
            }

            @Override
            public void onLoadingCancelled(View v) {
            }
        };
    }

    /**
     * Shows the first-run hint of the entry the iterator is at; when the user dismisses it, the
     * next entry's hint follows. Each entry maps a target to {title, text, circle size}.
     */
    public static ShowcaseView showFirstRun(final Map<ViewTarget, int[]> targets, final Iterator iterator, final Activity activity) {
        if (!iterator.hasNext()) {
            return null;
        }
        Map.Entry<ViewTarget, int[]> entry = (Map.Entry<ViewTarget, int[]>) iterator.next();
        int[] info = entry.getValue();
        ShowcaseView showcaseView = new ShowcaseView(activity, entry.getKey(), activity.getString(info[0]), activity.getString(info[1]), info[2]);
        showcaseView.setOnHideListener(new ShowcaseView.OnHideListener() {
            @Override
            public void onHide(ShowcaseView hidden) {
                showFirstRun(targets, iterator, activity);
            }
        });
        showcaseView.show(activity);
        return showcaseView;
    }
}
