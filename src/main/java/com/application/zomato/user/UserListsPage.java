/*
 * Shows one user's followers and followed users in a single list, and reloads it each time the
 * activity is created or restarted. load runs both requests off the main thread and merges them
 * into one list of heading strings and Follower objects. It hands that list to showUsers on the
 * main thread, and the loads counter drops any answer but the newest. showUsers rebuilds the
 * adapter, which tells headings from users by type, and keeps the scroll position across the
 * rebuild.
 */
package com.application.zomato.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.user.Follower;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.Snippets.UserSnippet;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.ArrayList;

/**
 * A user's followers and the people they follow (extras USERID, user_name): one list, the followers
 * ("followedBy") under a Followers heading, then the followed users ("follows") under a Following
 * heading, each heading only over users; a tap on a user opens their profile.
 */
public class UserListsPage extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        // Without a user_name extra the title falls back to the Followers string.
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra("user_name") != null ? getIntent().getStringExtra("user_name") : getString(R.string.followers));
        load();
    }

    /** A follow changed on a profile opened from here is listed as it now is on return, as UserBookmarks does. */
    @Override
    protected void onRestart() {
        super.onRestart();
        load();
    }

    /** The loads started, so that only the latest one's answer is shown (an earlier one may come after it). */
    private int loads;

    private void load() {
        // A missing USERID extra reads as 0 and is still requested.
        final int userId = getIntent().getIntExtra("USERID", 0);
        // Each call takes the next number and keeps it: if the first load (1) answers after the
        // one started on return (2), 1 differs from loads and its rows are dropped.
        final int load = ++loads;
        new AsyncTask<Void, Void, ArrayList<Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            protected ArrayList<Object> doInBackground(Void... params) {
                String url = ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + AppPreferences.getUid() + ApiParams.getCommonParams();
                ArrayList<Follower> followers = (ArrayList<Follower>) RequestCache.fetchFromNetwork(url + "&type=followers", "followedBy", 0);
                ArrayList<Follower> following = (ArrayList<Follower>) RequestCache.fetchFromNetwork(url + "&type=following", "follows", 0);
                // If either request returns null, the page shows only the connection message
                // rather than one list without the other.
                if (followers == null || following == null) {
                    return null;
                }
                ArrayList<Object> rows = new ArrayList<>();
                // A heading is added only above a non-empty list; e.g. 3 followers and none
                // followed give four rows: the Followers heading and the 3 users.
                if (!followers.isEmpty()) {
                    rows.add(getString(R.string.followers));
                    rows.addAll(followers);
                }
                if (!following.isEmpty()) {
                    rows.add(getString(R.string.following));
                    rows.addAll(following);
                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<Object> rows) {
                // Skips the update once the activity is finishing or a newer load has started.
                if (!isFinishing() && load == loads) {
                    showUsers(rows);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showUsers(final ArrayList<Object> rows) {
        ListView list = (ListView) findViewById(R.id.user_simple_page_list);
        TextView empty = (TextView) findViewById(R.id.user_simple_page_empty);
        // null rows mean a failed load; an empty list means neither list had users.
        empty.setText(rows == null ? R.string.could_not_connect : R.string.no_followers);
        list.setEmptyView(empty);
        int shown = list.getFirstVisiblePosition(), top = list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0; // kept across a reload on return
        // A null result becomes an empty list so the empty view shows; resource 0 is never
        // inflated because getView builds each row itself.
        list.setAdapter(new ArrayAdapter<Object>(this, 0, rows != null ? rows : new ArrayList<Object>()) {
            @Override
            public int getViewTypeCount() {
                // Two view types keep recycling apart, so a convertView handed to getView is
                // always of the kind that row needs and the casts there hold.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position) instanceof Follower ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position) {
                // Headings are disabled so they take no clicks, which leaves onItemClick only
                // Follower positions.
                return getItem(position) instanceof Follower;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (!(getItem(position) instanceof Follower)) {
                    TextView heading = convertView != null ? (TextView) convertView : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                    heading.setText((String) getItem(position));
                    return heading;
                }
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.user_snippet_new, parent, false);
                UserSnippet snippet = (UserSnippet) row.findViewById(R.id.user_item);
                snippet.setUser((Follower) getItem(position));
                snippet.showFollowButton(false);
                return row;
            }
        });
        list.setSelectionFromTop(shown, top);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly, as the list has no header views of its own.
                startActivity(new Intent(UserListsPage.this, UserPage.class).putExtra("USERID", ((Follower) rows.get(position)).getId()));
            }
        });
    }
}
