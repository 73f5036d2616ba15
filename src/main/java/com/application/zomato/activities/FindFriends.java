package com.application.zomato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.main.Feed.SuggestedUsersTask;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.user.UserPage;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.Snippets.UserSnippet;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.ArrayList;

/**
 * Finding friends to follow (extras group_id and fromShowNotification when a notification opens
 * it): the users suggested for the city, each with a follow button; a tap on one opens the profile.
 * A follow or unfollow that reaches the server (here or on a profile opened from here) sets the
 * row's follow state, as the feed's suggested users and the leaderboard do (300/301); one that fails
 * sets the row back.
 */
public class FindFriends extends ZToolBarActivity implements UploadListener {

    private UsersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friends);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.find_friends_title));
        final ListView list = (ListView) findViewById(R.id.find_friends_list);
        new SuggestedUsersTask(this, false) {
            @Override
            protected void onLoadStart() {
            }

            @Override
            protected void onUsersLoaded(boolean result) {
                if (result && !isFinishing()) {
                    list.setAdapter(adapter = new UsersAdapter(suggestedUsers));
                }
            }
        };
        UploadManager2.addListener(this);
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        if ((type == 300 || type == 301) && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (success ? adapter.getItem(i).equals(data) : adapter.getItem(i).getId() == id) {
                    // one the server did not take (id, the user tapped) goes back to how it was before the tap
                    adapter.getItem(i).setFollowedByBrowser(success ? ((UserData) data).getFollowedByBrowser() : type == 301);
                    if (success) { // and his followers as the server now counts them (the feed's suggested users take its whole answer)
                        adapter.getItem(i).setFollowersCount(((UserData) data).getFollowersCount());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class UsersAdapter extends ArrayAdapter<UserData> {

        UsersAdapter(ArrayList<UserData> users) {
            super(FindFriends.this, R.layout.user_snippet_new, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.user_snippet_new, parent, false);
            final UserData user = getItem(position);
            final UserSnippet snippet = (UserSnippet) row.findViewById(R.id.user_item);
            snippet.setUser(user);
            snippet.setFollow(user.getFollowedByBrowser());
            snippet.setOnUserClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View v) {
                    startActivity(new Intent(FindFriends.this, UserPage.class).putExtra("USERID", user.getId()));
                }
            });
            snippet.setOnFollowButtonClickListener(new RefreshClickListener() {
                @Override
                public void onClick(@Nullable View v) {
                    if (!AppUtils.hasAccessToken()) {
                        AppUtils.openZomatoActivity(false, FindFriends.this);
                        return;
                    }
                    // the state the server last told stands until its answer (as the feed's suggested users): a second tap
                    // meanwhile sends the same again, not the opposite, whose answer could come first
                    UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                    snippet.setFollow(!user.getFollowedByBrowser());
                }
            });
            return row;
        }
    }
}
