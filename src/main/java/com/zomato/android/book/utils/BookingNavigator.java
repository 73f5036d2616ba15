/*
 * Routes booking actions to screens and requests. The modify and check-availability flows open
 * either the booking form web view or the native availability screen, depending on the
 * restaurant's web-view flag. The cancel and seated popups both go to one popup activity, told
 * apart by a "flow" argument and by request codes 44 and 45. The cancel and modify submissions
 * build a request object, prepare it, then send it with the caller's progress callback.
 */
package com.zomato.android.book.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zomato.android.book.activities.CheckAvailabilityActivity;
import com.zomato.android.book.activities.PopupActivity;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.CancelReasons;
import com.zomato.android.book.models.UserSeated;
import com.zomato.android.book.requests.CancelBookingRequest;
import com.zomato.android.book.requests.ModifyBookingRequest;
import com.zomato.android.book.webviews.BookingFormWebViewActivity;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.application.zomato.model.Restaurant2;
import com.zomato.commons.callbacks.ProgressCallback;

public class BookingNavigator {

    /**
     * Does nothing when the booking carries no restaurant. The web form is chosen from the
     * booking's own restaurant flag and URL, and the "url" extra is read from that same
     * restaurant.
     */
    public static void openModifyBooking(Activity activity, Restaurant2 restaurant, BookingDetails bookingDetails) {
        if (bookingDetails.getRestaurant() != null) {
            // The web view needs both the flag and a non-blank form URL; otherwise the native
            // screen opens even when the flag is set.
            if (bookingDetails.getRestaurant().isBookingFormWebView() && !StringUtils.isBlank(bookingDetails.getRestaurant().getBookformUrl())) {
                Intent intent = new Intent(activity, BookingFormWebViewActivity.class);
                if (!StringUtils.isBlank(bookingDetails.getRestaurant().getBookformUrl())) {
                    intent.putExtra("url", bookingDetails.getRestaurant().getBookformUrl());
                }
                // Started without a result, so no 3456 result comes back from this branch.
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, CheckAvailabilityActivity.class);
                // The restaurant argument is used only here; the branch is chosen from the
                // booking's own restaurant.
                intent.putExtra("res", (restaurant));
                intent.putExtra("source", "modify");
                intent.putExtra("booking_details", bookingDetails);

                // Uses the same request code as openCheckAvailability, so one result handler can
                // serve both flows.
                activity.startActivityForResult(intent, 3456);
            }
        }
    }

    public static void openCheckAvailability(Activity activity, Restaurant2 restaurant, @Nullable String source) {
        // Unlike the modify flow, the flag alone picks the web view here. A blank URL still opens
        // it, just without the "url" extra.
        if (restaurant.isBookingFormWebView()) {
            Intent intent = new Intent(activity, BookingFormWebViewActivity.class);
            if (!StringUtils.isBlank(restaurant.getBookformUrl())) {
                intent.putExtra("url", restaurant.getBookformUrl());
            }
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, CheckAvailabilityActivity.class);
            intent.putExtra("res", restaurant);
            // A null or empty source is left out rather than stored as an empty extra.
            if (source != null && !source.isEmpty()) {
                intent.putExtra("source", source);
            }
            // If the availability screen is already in the task, the activities above it are
            // finished and it comes to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 3456);
        }
    }

    public static void showCancelPopup(FragmentActivity activity, String orderId, boolean isMedioSupport, CancelReasons cancelReasons) {
        // Nothing opens when the reasons say no popup is needed.
        if (cancelReasons.shouldShowPopup()) {

            try {
                Bundle arguments = new Bundle();
                arguments.putString("order_id", orderId);
                // flow 0: cancellation
                arguments.putInt("flow", 0);
                arguments.putBoolean("is_medio_support", isMedioSupport);
                arguments.putSerializable("cancel_reasons", cancelReasons);

                Intent intent = new Intent(activity, PopupActivity.class);
                intent.putExtras(arguments);
                activity.startActivityForResult(intent, 44);
            } catch (IllegalStateException e) {
                CrashReporter.logException(e);
            }
        }
    }

    public static void showSeatedPopup(FragmentActivity activity, UserSeated userSeated) {
        try {
            Bundle args = new Bundle();
            // The numeric order id is passed as a string, the same type the cancel flow puts under
            // "order_id".
            args.putString("order_id", String.valueOf(userSeated.getOrderId()));
            // flow 1: user seated
            args.putInt("flow", 1);
            // userSeated.getRestaurant() must be non-null here.
            args.putBoolean("is_medio_support", userSeated.getRestaurant().isMedioSupport());
            args.putSerializable("user_seated", userSeated);

            Intent intent = new Intent(activity, PopupActivity.class);
            intent.putExtras(args);
            activity.startActivityForResult(intent, 45);
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
        }
    }

    public static void submitCancelRequest(String orderId, boolean isMedio, String reason, String comment, final ProgressCallback progressCallback) {
        // onStart fires before the request is built, so the caller can show progress at once.
        progressCallback.onStart();
        CancelBookingRequest request = new CancelBookingRequest();
        request.setOrderId(orderId);
        request.setReason(reason);
        request.setComment(comment);
        request.setMedio(isMedio);
        // Both submit methods keep the same order: the setters, then prepare, then send.
        request.prepare();
        request.send(progressCallback);
    }

    /**
     * Follows the same pattern as the cancel submit, with a request string and an amount flag in
     * place of a reason and comment.
     */
    public static void submitModifyRequest(String orderId, boolean isMedio, String requestString, boolean isAmount, final ProgressCallback progressCallback) {
        progressCallback.onStart();
        ModifyBookingRequest request = new ModifyBookingRequest();
        request.setOrderId(orderId);
        request.setRequestString(requestString);
        request.setIsAmount(isAmount);
        request.setMedio(isMedio);
        request.prepare();
        request.send(progressCallback);
    }
}
