/*
 * Declares the calls the ordering code makes into the host app. These open app screens such as
 * notifications, FAQ, feedback and login, drive the rating and review flows, and report order
 * events like a placed order, a city change or a new position.
 */
package com.library.zomato.ordering.listeners;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.application.zomato.model.Restaurant2;
import com.freshdesk.hotline.ConversationOptions;
import com.library.zomato.ordering.data.EnterReviewViewData;

import java.util.Currency;

/**
 * What the ordering library asks of the app that hosts it. The app's Application implements it;
 * OrderSDK.Initialize takes it from the application context.
 */
public interface MainAppCommunicator {

    void showNotifications(Context context);

    void cityChangedFromOrder(int city);

    void logout(Context context);

    void aboutUs(Context context);

    void faq(Context context);

    void feedback(Context context);

    void showRatingDialog(Context context);

    void updateRatingDialog(Context context);

    void initiateLogin(Context context, Bundle bundle);

    /**
     * Two overloads, so that either an Activity or a framework Fragment can start login and get a
     * result under its own request code.
     */
    void initiateLoginForResult(Activity activity, int requestCode, Bundle bundle);

    void initiateLoginForResult(Fragment fragment, int requestCode, Bundle bundle);

    /**
     * currency is nullable, so implementations must cope with an amount that has no currency.
     */
    void orderPlaced(String orderId, double amount, @Nullable Currency currency);

    void setGuestAccessToken(String uuid);

    void saveDraftFromOrder(EnterReviewViewData reviewData);

    void postReviewFromOrder(Activity activity, Bundle bundle);

    void enterReviewFlowFromOrder(Activity activity, Restaurant2 restaurant, float rating);

    void updateLatLonFromOrder(double lat, double lon);

    ConversationOptions getRedConversationOptions();
}
