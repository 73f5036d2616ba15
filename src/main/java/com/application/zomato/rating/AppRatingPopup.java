/*
 * Builds the app-rating prompt from the app_rating_popup layout, either as an AlertDialog through
 * showDialog or as a view returned by createRatingView for the caller to place. setRateUsContent
 * and setImproveUsContent rewrite that same view with a different question and listeners, so the
 * caller steps through a short flow on one view. AppPreferences holds the shared state: a
 * first-check timestamp and whether feedback was given; shouldShowPopup reads both, and
 * openFeedback and rateOnPlayStore set the second. getInstance keeps one shared object, while
 * createInstance returns a separate one bound to the given context.
 */
package com.application.zomato.rating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.FeedbackPage;
import com.application.zomato.init.AppPreferences;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.TextViews.ZTextView;

public class AppRatingPopup {


    private Context context;
    /**
     * Shared object; it keeps the Context it was first created with, and later getInstance calls
     * ignore their argument.
     */
    public static volatile AppRatingPopup instance = null;
    /**
     * View inflated by createRatingView or setRateUsContent and reused by the later content
     * setters.
     */
    View popupView;


    public static AppRatingPopup getInstance(Context context) {

        if (instance == null) {
            instance = new AppRatingPopup(context);

        }
        return instance;
    }

    public static AppRatingPopup createInstance(Context context) {
        return new AppRatingPopup(context);
    }


    /**
     * Last dialog built by showDialog; dismiss closes it.
     */
    AlertDialog dialog;

    private AppRatingPopup(Context context){
        this.context = context;
    }
    /**
     * Each call inflates a fresh layout and replaces dialog. setCancelable(true) after create
     * overrides the builder's false, so the shown dialog can be dismissed with back.
     */
    public void showDialog(String title, String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener){


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.app_rating_popup, null);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create();
        ((ZTextView)view.findViewById(R.id.app_rating_title)).setText(title);
        ((ZButton) view.findViewById(R.id.app_rating_positive_button)).setText(positiveText);
        ((ZButton) view.findViewById(R.id.app_rating_negative_button)).setText(negativeText);
        ((ZButton) view.findViewById(R.id.app_rating_positive_button)).setOnClickListener(positiveListener);
        ((ZButton) view.findViewById(R.id.app_rating_negative_button)).setOnClickListener(negativeListener);
        dialog.setCancelable(true);
        if(!dialog.isShowing()) {
            dialog.show();
        }


    }

    public void openFeedback(){
        Intent feedbackIntent = new Intent(context, FeedbackPage.class);
        feedbackIntent.putExtra("trigger_page", "app_rating_manager");
        context.startActivity(feedbackIntent);
        // Opening the feedback page counts as rated, so shouldShowPopup returns false from then
        // on.
        markAsRated();
    }

    public void rateOnPlayStore() {
        // If Play Store is installed on the device, this opens the app's page in it
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + "com.application.zomato"));
            context.startActivity(i);
            // markAsRated runs only after startActivity returns; if it throws, the flag stays
            // unset and the prompt can appear again.
            markAsRated();
        } catch (ActivityNotFoundException e) {
            // Play Store not installed or can't be opened; nothing to do
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    private void markAsRated(){
        AppPreferences.setRatingFeedbackGiven(true);
    }

    /**
     * Returns true on the very first call, storing the current time as the start; later calls
     * return true once more than 172800000 ms have passed since it, e.g. start T and now T +
     * 172800001.
     */
    private boolean isPromptDue(){
        long current = System.currentTimeMillis();
        long installed = AppPreferences.getAppRatingValidity();
        if(installed == 0){
            // first check only records the time
            AppPreferences.setAppRatingValidity(System.currentTimeMillis());
            return true;
        }
        // two days in milliseconds
        return (current-installed > 172800000L);
    }

    private boolean hasRated(){
        return AppPreferences.isRatingFeedbackGiven();
    }

    /**
     * isPromptDue runs first, so the start time is stored on the first call even when the user has
     * already rated.
     */
    public boolean shouldShowPopup(){
        if(isPromptDue() && !hasRated()) return true;
        return false;
    }

    /**
     * Inflates a new view on each call and keeps it in popupView, so the content setters
     * afterwards change this view; clicks are forwarded to the given listeners.
     */
    public View createRatingView(final RefreshClickListener positiveListener, final RefreshClickListener negativeListener){

        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.app_rating_popup, null);
        ((ZTextView)popupView.findViewById(R.id.app_rating_title)).setText(context.getResources().getString(R.string.enjoying_zomato));
        ((ZButton) popupView.findViewById(R.id.app_rating_positive_button)).setText(context.getResources().getString(R.string.yes_with_exclamation));
        ((ZButton) popupView.findViewById(R.id.app_rating_negative_button)).setText(context.getResources().getString(R.string.not_really));
        popupView.findViewById(R.id.app_rating_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(v);
            }
        });
        popupView.findViewById(R.id.app_rating_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(v);
            }
        });

        return popupView;

    }

    /**
     * Inflates only if no view exists, so after createRatingView it rewrites the same view in
     * place, replacing its title, button labels and click listeners.
     */
    public void setRateUsContent(final RefreshClickListener positiveListener, final RefreshClickListener negativeListener) {
        if (popupView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            popupView = inflater.inflate(R.layout.app_rating_popup, null);
        }
        ((ZTextView)popupView.findViewById(R.id.app_rating_title)).setText(context.getResources().getString(R.string.rate_us));
        ((ZButton) popupView.findViewById(R.id.app_rating_positive_button)).setText(context.getResources().getString(R.string.ok_sure));
        ((ZButton) popupView.findViewById(R.id.app_rating_negative_button)).setText(context.getResources().getString(R.string.not_now));
        popupView.findViewById(R.id.app_rating_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(v);
            }
        });
        popupView.findViewById(R.id.app_rating_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(v);
            }
        });
    }
    /**
     * Expects popupView to exist already, from createRatingView or setRateUsContent, since this
     * method doesn't inflate one.
     */
    public void setImproveUsContent(final RefreshClickListener positiveListener, final RefreshClickListener negativeListener) {
        ((ZTextView)popupView.findViewById(R.id.app_rating_title)).setText(context.getResources().getString(R.string.improve_us));
        ((ZButton) popupView.findViewById(R.id.app_rating_positive_button)).setText(context.getResources().getString(R.string.ok_sure));
        ((ZButton) popupView.findViewById(R.id.app_rating_negative_button)).setText(context.getResources().getString(R.string.not_now));
        popupView.findViewById(R.id.app_rating_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(v);
            }
        });
        popupView.findViewById(R.id.app_rating_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(v);
            }
        });
    }
    /**
     * Only affects a dialog built by showDialog; views from createRatingView are left to the
     * caller.
     */
    public void dismiss(){
        if(dialog!=null) dialog.dismiss();
    }


}
