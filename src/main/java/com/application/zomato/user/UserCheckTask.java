package com.application.zomato.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.Photo;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

/**
 * Loads the photos tab of a profile. On the viewer's own profile the tab offers the photo upload,
 * and onUploadAllowed runs when it is tapped; on anyone else's the upload stays hidden.
 */
public abstract class UserCheckTask extends AsyncTask<Void, Void, ArrayList<Photo>> {

    private final int userId;
    private final String userName;
    private final int viewerId;
    private final Activity activity;
    private final View tabView;
    private final Fragment fragment;
    private PhotoFeedAdapter adapter;
    private ArrayList<Photo> shown = new ArrayList<>();

    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(int type, int id, String extra, Object data) {
        }

        @Override
        public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
            if (adapter != null) {
                // a photo row's heart (PhotoFeedAdapter marks only the bookmark running): its place follows 600/601, as the journey rows do
                for (int i = 0; (type == 600 || type == 601) && i < shown.size(); i++) {
                    Restaurant2 restaurant = shown.get(i).getRestaurant();
                    if (restaurant != null && restaurant.getId() == id) {
                        restaurant.setWishlistRunning(false);
                        if (success) {
                            restaurant.setWishlistFlag(type == 600);
                        }
                    }
                }
                // a photo row's like (PhotoFeedAdapter flips only the heart): its count follows the answer to 203/204, as the journey's photos do
                for (int i = 0; (type == 203 || type == 204) && success && i < shown.size(); i++) {
                    if (extra.equals(shown.get(i).getId())) {
                        shown.get(i).setLikeRunning(false);
                        shown.get(i).setLiked(((Photo) data).isLiked());
                        shown.get(i).setLikeCount(((Photo) data).getLikeCount());
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // the user's photos uploaded (200, which the profile's count adds), or a review posted with its photos (100, whose photos
            // it adds too): the tab lists them, as the reopened profile does; so too a review edited (101, on which the profile's journey
            // loads again), whose added photos are hers
            if ((type == 200 || type == 100 || type == 101) && success && userId == UserCheckTask.this.userId) {
                new AsyncTask<Void, Void, ArrayList<Photo>>() {
                    @Override
                    protected ArrayList<Photo> doInBackground(Void... params) {
                        return UserCheckTask.this.doInBackground();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Photo> photos) {
                        UserCheckTask.this.onPostExecute(photos);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    public UserCheckTask(int userId, String userName, int viewerId, Activity activity, View tabView, Fragment fragment) {
        this.userId = userId;
        this.userName = userName;
        this.viewerId = viewerId;
        this.activity = activity;
        this.tabView = tabView;
        this.fragment = fragment;
        UploadManager2.addObserver(uploadListener);
    }

    public abstract void onUploadAllowed();

    public UploadListener getUploadListener() {
        return uploadListener;
    }

    @Override
    protected void onPreExecute() {
        tabView.findViewById(R.id.dineline_tab_progress_container).setVisibility(View.VISIBLE);
        View upload = tabView.findViewById(R.id.dineline_add_photo);
        upload.setVisibility(userId == viewerId ? View.VISIBLE : View.GONE);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId == viewerId) {
                    onUploadAllowed();
                }
            }
        });
    }

    @Override
    protected ArrayList<Photo> doInBackground(Void... params) {
        try {
            UserData data = (UserData) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id=" + viewerId + "&type=photos" + ApiParams.getCommonParams(), "activities", 86400);
            if (data != null) {
                return data.getPhotos();
            }
        } catch (Exception e) {
            // shown as an empty list
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Photo> photos) {
        if (!fragment.isAdded()) {
            return;
        }
        tabView.findViewById(R.id.dineline_tab_progress_container).setVisibility(View.GONE);
        shown = photos != null ? photos : shown;
        adapter = new PhotoFeedAdapter(R.layout.dineline_photo_snippet, shown, activity, fragment);
        ((ListView) tabView.findViewById(R.id.photo_list)).setAdapter(adapter);
    }
}
