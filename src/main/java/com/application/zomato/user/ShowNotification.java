package com.application.zomato.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.push.PushNotificationHelper;
import com.application.zomato.push.ZomatoService;
import com.zomato.resources.models.TabNotification;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The user's notifications (extras source, group_id): those the push service keeps
 * (ZomatoService.pendingNotifications), newest first. A tap opens the notification's target through
 * DeepLinkRouter, as a tap on the notification itself does. A push that comes while the list shows
 * ("gcm-push-notification", as Home hears it) lists it anew.
 */
public class ShowNotification extends ZToolBarActivity {

    private BroadcastReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.notifications));

        final ArrayList<TabNotification> notifications = new ArrayList<>(ZomatoService.pendingNotifications);
        Collections.reverse(notifications);
        ListView list = (ListView) findViewById(R.id.user_simple_page_list);
        TextView empty = (TextView) findViewById(R.id.user_simple_page_empty);
        empty.setText(R.string.no_notifications);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<TabNotification>(this, android.R.layout.simple_list_item_2, android.R.id.text1, notifications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // a push with no title is titled with the app's name, as its notification is (PushNotificationHelper)
                ((TextView) row.findViewById(android.R.id.text1)).setText(StringUtils.isBlank(getItem(position).getTitle()) ? getString(R.string.app_name) : getItem(position).getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(PushNotificationHelper.buildTickerText(getItem(position)));
                return row;
            }
        });
        final ArrayAdapter<?> rows = (ArrayAdapter<?>) list.getAdapter();
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifications.clear();
                notifications.addAll(ZomatoService.pendingNotifications);
                Collections.reverse(notifications);
                rows.notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("gcm-push-notification"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TabNotification notification = notifications.get(position);
                if (notification.getTarget() == null || notification.getTarget().trim().length() == 0) {
                    // no target: as the push's own tap, a follower's profile (else this list)
                    if ("FOLLOW".equals(notification.getType()) || "FRIEND_JOINED".equals(notification.getType())) {
                        new PushNotificationHelper(ShowNotification.this).cancelNotification(1); // as below
                        startActivity(new Intent(ShowNotification.this, UserPage.class).putExtra("source", "zpush")
                                .putExtra("group_id", notification.getGroupId()).putExtra("USERID", Integer.parseInt(notification.getEntityId())));
                    }
                    return;
                }
                // a row opened takes the pushes away as a tap on their notification does (DeepLinkRouter, UserPage clear them): their summary in the status bar goes too
                new PushNotificationHelper(ShowNotification.this).cancelNotification(1);
                startActivity(new PushNotificationHelper(ShowNotification.this).createDeepLinkIntent(notification, notification.getTarget()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }
}
