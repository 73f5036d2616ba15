package com.application.zomato.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.Review2;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

/**
 * Loads one list of a profile tab (the user's reviews or blog posts, by path) and shows it in the
 * tab's list with the journey rows. Its upload listener redraws the rows when an upload on the
 * page ends (a like, a new review).
 */
public class FollowListTask extends AsyncTask<Void, Void, ArrayList<FeedGroup>> {

    private final String path;
    private final int userId;
    private final String userName;
    private final int viewerId;
    private final View tabView;
    private final Activity activity;
    private final Fragment fragment;
    private JourneyFeedAdapter adapter;

    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(int type, int id, String extra, Object data) {
        }

        @Override
        public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
            if (adapter != null) {
                // a review row's like (JourneyFeedAdapter marks it pending only): it follows the answer to 103/104, as the profile's journey does
                for (int i = 0; (type == 103 || type == 104) && success && i < adapter.items.size(); i++) {
                    Review2 review = adapter.items.get(i).getAction().equals("REVIEW") ? adapter.items.get(i).getObjects().get(0).getReview() : null;
                    if (review != null && review.getId() == id) {
                        review.setLikePending(false);
                        review.setLikeCount(((Review2) data).getLikeCount());
                        review.setLiked(((Review2) data).isLiked());
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // the user's review posted (100, which the profile's count adds) or edited (101, on which the profile's journey loads again): the reviews tab lists it as it now is, as the reopened profile does
            if ((type == 100 || type == 101) && success && userId == FollowListTask.this.userId && AppUtils.reviewsPath.equals(path)) {
                new AsyncTask<Void, Void, ArrayList<FeedGroup>>() {
                    @Override
                    protected ArrayList<FeedGroup> doInBackground(Void... params) {
                        return FollowListTask.this.doInBackground();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<FeedGroup> groups) {
                        FollowListTask.this.onPostExecute(groups);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    public FollowListTask(String path, int userId, String userName, int viewerId, View tabView, Activity activity, Fragment fragment) {
        this.path = path;
        this.userId = userId;
        this.userName = userName;
        this.viewerId = viewerId;
        this.tabView = tabView;
        this.activity = activity;
        this.fragment = fragment;
        UploadManager2.addObserver(uploadListener);
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    @Override
    protected void onPreExecute() {
        tabView.findViewById(R.id.dineline_tab_progress_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected ArrayList<FeedGroup> doInBackground(Void... params) {
        try {
            UserData data = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + viewerId + "&type=" + path + ApiParams.getCommonParams(), "activities", 86400);
            if (data != null && data.getSocialFeed() != null) {
                return data.getSocialFeed().getNewsfeed();
            }
        } catch (Exception e) {
            // shown as an empty list
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<FeedGroup> groups) {
        if (!fragment.isAdded()) {
            return;
        }
        tabView.findViewById(R.id.dineline_tab_progress_container).setVisibility(View.GONE);
        adapter = new JourneyFeedAdapter(activity, R.layout.activity_details, groups != null ? groups : new ArrayList<FeedGroup>(),
                "feed_all", true, fragment, "user_page", viewerId == userId);
        ListView listView = (ListView) tabView.findViewById(R.id.reviews_list);
        listView.setAdapter(adapter);
    }
}
