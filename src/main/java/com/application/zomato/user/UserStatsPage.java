/*
 * Loads one user's details once in the background and shows them as a fixed two-line list of
 * labels and values. onCreate sets a provisional title and starts the request. onPostExecute hands
 * the result to showStats on the main thread. showStats either shows the connection message or
 * sets the title and fills the six rows.
 */
package com.application.zomato.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * A user's foodie level and stats (extras USERID, stats_user_name, ...): the level and the counts
 * of the user's details, loaded for USERID. The title is stats_user_name, or the loaded name when
 * a link opens the page without one.
 */
public class UserStatsPage extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        // The title stays empty until showStats can put the loaded name in.
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getIntent().getStringExtra("stats_user_name") != null ? getIntent().getStringExtra("stats_user_name") : "");
        // A missing USERID extra reads as 0.
        final int userId = getIntent().getIntExtra("USERID", 0);
        new AsyncTask<Void, Void, UserData>() {
            @Override
            protected UserData doInBackground(Void... params) {
                // type=info selects the details request; whatever comes back, null included, goes
                // to showStats.
                return (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id="
                        + AppPreferences.getUid() + "&type=info" + ApiParams.getCommonParams(), "UserData", 86400);
            }

            @Override
            protected void onPostExecute(UserData user) {
                // No view work once the activity is finishing.
                if (!isFinishing()) {
                    showStats(user);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showStats(UserData user) {
        TextView empty = (TextView) findViewById(R.id.user_simple_page_empty);
        // A null result leaves the list without an adapter and shows only the message.
        if (user == null) {
            empty.setText(R.string.could_not_connect);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        // A name passed by the caller wins; the loaded name is used only when none was.
        if (getIntent().getStringExtra("stats_user_name") == null && getCurrentToolBar() != null) {
            getCurrentToolBar().setTitleString(user.get_name());
        }
        // Each row is {label, value}; the level row formats the level name and its number into one
        // string, and the five counts are shown as plain numbers.
        String[][] stats = {
                {getString(R.string.user_stats_level), getString(R.string.user_stats_level_value, user.getLevel(), user.getLevelNum())},
                {getString(R.string.Reviews), String.valueOf(user.getReviewsCount())},
                {getString(R.string.Photos), String.valueOf(user.getPhotosCount())},
                {getString(R.string.blogs), String.valueOf(user.getBlogsCount())},
                {getString(R.string.followers), String.valueOf(user.getFollowersCount())},
                {getString(R.string.following), String.valueOf(user.getFollowingCount())}};
        ((ListView) findViewById(R.id.user_simple_page_list)).setAdapter(new ArrayAdapter<String[]>(this, android.R.layout.simple_list_item_2, android.R.id.text1, stats) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super picks or recycles a simple_list_item_2 row and writes the array's toString
                // into text1, so both lines are set again from the item.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
                return row;
            }
        });
    }
}
