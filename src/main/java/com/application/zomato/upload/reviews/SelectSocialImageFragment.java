/*
 * Builds the whole screen in code: a connect button, a three-column grid and a Done button. It
 * tracks picks as Instagram photo ids, seeded from the ReviewPhotos under
 * "EXTRA_SELECTED_SOCIAL_PHOTOS". showAccount uses the stored token to choose between the connect
 * button and the grid, and with a token it loads the account's photos off the main thread. A tap
 * toggles an id. Done turns the ids back into the loaded ReviewPhotos and sends them to the
 * listener in one Intent, together with the device photos from the arguments.
 */
package com.application.zomato.upload.reviews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.activities.fragments.BaseFragment;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ReviewPhoto;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.images.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Picks photos from the user's Instagram account for a review. Without a connected account it
 * offers to connect one (the host opens the connect screen); with one it shows the account's
 * photos, those picked before already marked. "Done" hands the picked ones (ReviewPhoto,
 * TYPE_INSTAGRAM, under "EXTRA_SOCIAL_IMAGES") and the device photos it was given ("photos") to
 * the host.
 */
public class SelectSocialImageFragment extends BaseFragment {

    public static final String TAG = "SelectSocialImageFragment";

    /** What the host does with the outcome. */
    public interface SelectionListener {
        void onCancelled();

        void onSelected(Intent intent);

        void onConnectInstagram();
    }

    private SelectionListener listener;
    private final ArrayList<ReviewPhoto> photos = new ArrayList<>();
    /**
     * Ids rather than photo objects, so picks passed in the arguments match the freshly loaded
     * photos; the ids outlast each reload of photos.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private BaseAdapter adapter;
    private Button connectButton;
    private GridView grid;

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        Serializable picked = arguments.getSerializable("EXTRA_SELECTED_SOCIAL_PHOTOS");
        if (picked instanceof ArrayList) {
            for (ReviewPhoto photo : (ArrayList<ReviewPhoto>) picked) {
                selectedIds.add(photo.getId());
            }
        }
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        connectButton = new Button(getActivity());
        connectButton.setId(R.id.social_connect);
        connectButton.setText(R.string.instagram_connect_title);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConnectInstagram();
                }
            }
        });
        column.addView(connectButton);
        grid = new GridView(getActivity());
        grid.setId(R.id.social_photos_grid);
        grid.setNumColumns(3);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String photoId = photos.get(position).getId();
                // remove returns false when the id was absent, so one tap adds an absent id and
                // removes a present one.
                if (!selectedIds.remove(photoId)) {
                    selectedIds.add(photoId);
                }
                // Redraws every tile so the dimming follows the new picks.
                adapter.notifyDataSetChanged();
            }
        });
        column.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(getActivity());
        done.setId(R.id.social_done);
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection();
            }
        });
        column.addView(done);
        showAccount();
        return column;
    }

    /** Called by the host when the connect screen returned a token. */
    public void onInstagramConnected() {
        // Rechecks the stored token, which hides the connect button and loads the photos once a
        // token is saved.
        showAccount();
    }

    private String token() {
        // A missing or blank token reads as empty, and showAccount treats empty as not connected.
        return AppPreferences.getPreferences().getString("INSTAGRAM_ACCESS_TOKEN", "").trim();
    }

    private void showAccount() {
        // Called from onCreateView and again after connecting; with no token the grid is hidden
        // and nothing is loaded.
        boolean connected = !token().isEmpty();
        connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        grid.setVisibility(connected ? View.VISIBLE : View.GONE);
        if (connected) {
            loadPhotos(token());
        }
    }

    private void loadPhotos(final String token) {
        new AsyncTask<Void, Void, ArrayList<ReviewPhoto>>() {
            @Override
            protected ArrayList<ReviewPhoto> doInBackground(Void... params) {
                ArrayList<ReviewPhoto> found = new ArrayList<>();
                try {
                    // The request goes to instagram/media.json under ApiClient's base URL; the
                    // reply's "data" array holds one object per photo.
                    Request request = new Request.Builder().url(ApiClient.getBaseUrl() + "instagram/media.json?access_token=" + token).build();
                    Response response = ApiClient.execute(request);
                    try {
                        JSONArray media = new JSONObject(response.body().string()).optJSONArray("data");
                        // A reply without "data" gives an empty list; optString turns keys missing
                        // from an item into empty strings.
                        for (int i = 0; media != null && i < media.length(); i++) {
                            JSONObject item = media.getJSONObject(i);
                            ReviewPhoto photo = new ReviewPhoto(item.optString("url"), "TYPE_INSTAGRAM", item.optString("id"), item.optString("thumb_url"));
                            // ReviewRestaurant.buildInstagramPhotosJson sends each picked one's own JSON (instagram_json)
                            photo.setJson(item.toString());
                            found.add(photo);
                        }
                    } finally {
                        // Closed in finally, so the response is released even when its body is not
                        // valid JSON.
                        response.close();
                    }
                } catch (Exception e) {
                    // Any network or parse failure is logged, and the photos read before it, often
                    // none, are returned, so the grid may simply stay empty.
                    CrashReporter.logException(e);
                }
                return found;
            }

            @Override
            protected void onPostExecute(ArrayList<ReviewPhoto> found) {
                // The load can finish after the fragment is detached; the result is then dropped
                // instead of touching views that are gone.
                if (!isAdded()) {
                    return;
                }
                // The whole list is replaced; selectedIds is left alone, so earlier picks stay
                // marked when the same ids come back.
                photos.clear();
                photos.addAll(found);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @SuppressWarnings("unchecked")
    void finishSelection() {
        ArrayList<ReviewPhoto> picked = new ArrayList<>();
        // Only loaded photos can be returned: a picked id whose photo is not in the current list,
        // for example after a failed load, is left out. The result follows the grid's order, not
        // the order of the taps.
        for (ReviewPhoto photo : photos) {
            if (selectedIds.contains(photo.getId())) {
                // Marks the ReviewPhoto objects held in photos, not copies.
                photo.setSelected(true);
                picked.add(photo);
            }
        }
        Serializable device = getArguments() == null ? null : getArguments().getSerializable("EXTRA_SELECTED_PHOTOS_ON_DEVICE");
        // Anything other than a list under that key, including nothing, becomes an empty list, so
        // "photos" is never null in the result.
        ArrayList<com.zomato.zmultipleimagelibrary.models.Photo> devicePhotos = device instanceof ArrayList
                ? (ArrayList<com.zomato.zmultipleimagelibrary.models.Photo>) device
                : new ArrayList<com.zomato.zmultipleimagelibrary.models.Photo>();
        Intent result = new Intent();
        result.putExtra("EXTRA_SOCIAL_IMAGES", picked);
        result.putParcelableArrayListExtra("photos", devicePhotos);
        if (listener != null) {
            listener.onSelected(result);
        }
    }

    /**
     * The host's back goes through only when this answers false (an answer of true means the
     * fragment took the press itself, as CaptionFragment does); back leaves the picker as Cancel.
     */
    @Override
    public boolean hasContent() {
        return false;
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getActivity());
            // Each tile is a third of the grid's width, for example 360 px squares on a 1080 px
            // grid.
            int side = parent.getWidth() / 3;
            image.setLayoutParams(new AbsListView.LayoutParams(side, side));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picked photos are drawn at half opacity, which is the only mark of a pick.
            image.setAlpha(selectedIds.contains(photos.get(position).getId()) ? 0.5f : 1f);
            ImageLoader.load(photos.get(position).getThumbnail(), image, ImageLoader.defaultOptions);
            return image;
        }
    }
}
