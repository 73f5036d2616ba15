/*
 * Static helpers for the booking screens: per-activity-class active flags, sizing a ListView to
 * its content, a share chooser with per-app text, email checks, dp-to-pixel conversion and chat
 * options filtered to the reservation tag. The active flags live in one static map keyed by class
 * name, so every instance of an activity class shares one flag.
 */
package com.zomato.android.book.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.freshdesk.hotline.ConversationOptions;
import com.zomato.android.book.R;
import com.zomato.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AppUtils {

    /**
     * Keys are activity class names, and a later mark call overwrites the earlier value.
     */
    private static WeakHashMap<String, Boolean> activityStates = new WeakHashMap<>();

    public static boolean isActivityActive(Activity activity){
        // Needs an earlier mark call for this class, because the stored Boolean is unboxed. The
        // activity also counts as inactive once it is finishing.
        return activityStates.get(activity.getClass().getName()) && !activity.isFinishing();
    }

    public static void markActivityActive(Activity activity){
        activityStates.put(activity.getClass().getName(), true);
    }

    public static void markActivityInactive(Activity activity){
        activityStates.put(activity.getClass().getName(), false);
    }

    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;

            // Builds every row through the adapter and measures it unconstrained, then sums the
            // heights so the list can show all rows without scrolling.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Adds one divider per item, using count rather than count minus one. Example: three
            // 50px rows with a 2px divider give 150 + 2*3 = 156px.
            layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount())) ;
            listView.setLayoutParams(layoutParams);
        }
    }

    public static void shareText(Context context, String fbText, String defaultText){

        final Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);

        intent.setType("text/plain");
        final PackageManager pm = context.getPackageManager();

        final Intent chooserIntent = Intent.createChooser(intent, context.getResources().getString(R.string.intent_chooser_heading));

        // Lists every activity that accepts the plain-text send intent. Each gets its own
        // explicitly targeted copy so that its text can differ.
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        String title = defaultText;
        for (int i = 0; i < activities.size(); i++) {
            ResolveInfo ri = activities.get(i);
            String packageName = ri.activityInfo.packageName;
            ComponentName comp = new ComponentName(packageName, ri.activityInfo.name);
            Intent target = new Intent(intent);
            target.setComponent(comp);

            // Package names containing twitter or facebook get fbText, and all others get
            // defaultText, which is reset on each pass.
            if(packageName.contains("twitter") || packageName.contains("facebook")){
                title = fbText;
            }
            else {
                title = defaultText;
            }

            target.putExtra(Intent.EXTRA_TEXT, title);
            intentList.add(new LabeledIntent(target, packageName, ri.loadLabel(pm), ri.icon));
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[ intentList.size() ]);
        // The chooser's base intent carries no text; only these labeled per-app intents hold it.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(chooserIntent);
    }

    public static boolean isValidEmail(String target) {
        // Null and empty input return false before the platform email pattern is tried, and that
        // pattern must match the whole string.
        return !(target == null || target.isEmpty()) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical display density. With density 2.0,
        // 10dp gives round(10 * 2.0) = 20px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    public static ConversationOptions buildChatOptions(){
        // Restricts the chat conversation to the tags below and titles it with the support string
        // resource.
        return new ConversationOptions().filterByTags(getChatTags(), ResourceUtils.getString(R.string.table_reservation_chat_support));
    }

    public static List<String> getChatTags(){
        // Builds a fresh single-tag list on every call.
        List<String> tags = new ArrayList<>();
        tags.add("table_reservation");
        return tags;
    }
}
