/*
 * Lists three social accounts, and reads each one's connected state from the app preferences
 * whenever its row is drawn; refreshing therefore means writing preferences and then calling
 * notifyDataSetChanged. A tap on a row that is not connected starts the Facebook flow in place, or
 * opens the Twitter or Instagram screen for a result. On creation the screen also reattaches a
 * Facebook flow kept across a configuration change, and fetches the user's details to mark
 * accounts already linked on the server. Each of these paths ends in a redraw of the list.
 */
package com.application.zomato.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.FacebookConnectFlow;
import com.application.zomato.app.listeners.SocialConnectListener;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.application.zomato.user.UserDetailsFetcher;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * The social accounts connected to the profile (extra trigger_page): Facebook, Twitter and
 * Instagram, each connected or not as the app keeps it (facebook_connect_flag, twitter_connected,
 * INSTAGRAM_ACCESS_TOKEN). A tap on one not connected starts its connect flow; the list shows the
 * result.
 */
public class ConnectedAccounts extends ZToolBarActivity implements SocialConnectListener {

    /**
     * The row order fixes the positions used everywhere: 0 is Facebook, 1 is Twitter and 2 is
     * Instagram, and isConnected and the click handler rely on it.
     */
    private static final int[] ACCOUNTS = {R.string.connected_account_facebook, R.string.connected_account_twitter, R.string.connected_account_instagram};
    private ArrayAdapter<Integer> adapter;
    private FacebookConnectFlow connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.connected_accounts_title));
        // The adapter holds only the indexes 0 to 2; getView ignores the default text and sets
        // both lines itself from ACCOUNTS and isConnected.
        adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(ACCOUNTS[position]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(isConnected(position) ? R.string.connected_account_connected : R.string.connected_account_connect);
                return row;
            }
        };
        // One Integer per ACCOUNTS entry, so the row count follows that array.
        for (int i = 0; i < ACCOUNTS.length; i++) {
            adapter.add(i);
        }
        ListView list = (ListView) findViewById(R.id.user_simple_page_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a connected row does nothing; this screen offers no disconnect.
                if (isConnected(position)) {
                    return;
                }
                if (position == 0) {
                    // The flow is kept in connecting so that
                    // onRetainCustomNonConfigurationInstance can hand it to the next instance of
                    // this screen.
                    connecting = new FacebookConnectFlow(ConnectedAccounts.this, ConnectedAccounts.this, FacebookConnectFlow.MODE_CONNECT);
                    connecting.start();
                } else {
                    // The request code is the row position (1 or 2); onActivityResult ignores it
                    // and redraws every row.
                    startActivityForResult(new Intent(ConnectedAccounts.this, position == 1 ? TwitterWebviewActivity.class : InstagramConnectActivity.class), position);
                }
            }
        });
        // a connect still on its way when the screen was built again (the window resized, the phone turned) answers here
        connecting = (FacebookConnectFlow) getLastCustomNonConfigurationInstance();
        // null on a fresh start; otherwise the kept flow is pointed at this new instance as both
        // its context and its listener, as the constructor had them.
        if (connecting != null) {
            connecting.reportTo(this, this);
        }
        // the accounts she linked before this sign-in are in her details, as her own profile keeps them (UserPageFragment.saveUserPrefs)
        new UserDetailsFetcher(new UserDetailsFetcher.UserDetailsCallback() {
            @Override
            public void onUserLoaded(UserData user) {
                SharedPreferences.Editor editor = AppPreferences.getPreferences().edit();
                // The server's details only ever set a flag to true and never clear one, so a
                // connection recorded locally survives.
                if ("1".equals(user.getFacebookConnectFlag())) editor.putBoolean("facebook_connect_flag", true);
                if (user.getTwitterHandle() != null && !user.getTwitterHandle().isEmpty()) editor.putBoolean("twitter_connected", true);
                // The Instagram token is stored only when the details mark Instagram as connected
                // and the token is non-blank.
                if (user.getInstagramConnected() && user.getInstagramAccessToken().trim().length() > 0) editor.putString("INSTAGRAM_ACCESS_TOKEN", user.getInstagramAccessToken());
                // apply updates the in-memory preferences at once, so the redraw on the next line
                // already sees the new values.
                editor.apply();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadFailed() {
            }
        }).execute();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Whatever this returns is what getLastCustomNonConfigurationInstance gives the recreated
        // screen in onCreate.
        return connecting;
    }

    boolean isConnected(int position) {
        SharedPreferences preferences = AppPreferences.getPreferences();
        switch (position) {
            case 0:
                return preferences.getBoolean("facebook_connect_flag", false);
            case 1:
                return preferences.getBoolean("twitter_connected", false);
            default:
                // Instagram counts as connected when it has a non-blank token; a missing key
                // defaults to "", and trim makes a token of only spaces count as not connected.
                return !preferences.getString("INSTAGRAM_ACCESS_TOKEN", "").trim().isEmpty();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are all ignored; the redraw shows whatever the
        // preferences now hold.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTwitterConnected() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFacebookResult(Bundle bundle) {
        // Status 1 records the flag as true only when facebookConnectFlag is "1". Any other status
        // shows the message if one is given, and a null bundle changes nothing.
        if (bundle != null && bundle.getInt("status") == 1) {
            AppPreferences.getPreferences().edit().putBoolean("facebook_connect_flag", "1".equals(bundle.getString("facebookConnectFlag"))).apply();
        } else if (bundle != null && bundle.getString("message") != null) {
            Toast.makeText(this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
        }
        // The list redraws on every outcome, including a failure.
        adapter.notifyDataSetChanged();
    }
}
