/*
 * The grid is backed by the photos list. loadMore appends server pages, and onUploadFinished puts
 * new uploads at the front. Scrolling to the last cell triggers loadMore. The loading and complete
 * flags keep it to one request at a time and stop it after the last page. The uploaded set records
 * the ids added from uploads, so later pages skip them. The activity observes UploadManager2 from
 * onCreate to onDestroy.
 */
package com.application.zomato.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.model.Photo;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

/**
 * A grid of photos, loaded 30 at a time as the grid scrolls: a restaurant's ("restaurant_object"
 * or "res_id", titled "res_name") or, with "user_id", the photos a user uploaded. A tap opens the
 * photo in ZGallery; with "isShowPhotosAdd" the restaurant's photos can be added to. Photos
 * uploaded to the restaurant while it is open (UploadManager2's 200) come first, as the server lists them.
 */
public class ShowPhotos extends ZToolBarActivity implements UploadListener {

    /**
     * Page size for each request. A page shorter than this marks the end of the list.
     */
    static final int PAGE = 30;
    /**
     * Request code used when starting PhotoUploadActivity from the add button.
     */
    static final int ADD_PHOTOS_REQUEST = 2331;

    /**
     * Backs the adapter. Upload batches are inserted at index 0, and fetched pages are appended at
     * the end.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    private int resId;
    private int userId;
    private String resName;
    private boolean canAdd;
    /**
     * True while a page request is running, so scroll events don't start a second one.
     */
    private boolean loading;
    /**
     * Set once a short or failed page arrives. After that, loadMore does nothing.
     */
    private boolean complete;
    private BaseAdapter adapter;
    /** The photos uploaded here, by id: a page that comes after them lists each once. */
    private final java.util.Set<String> uploaded = new java.util.HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Bundle, so every lookup below returns its default instead of
        // failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getSerializable("restaurant_object") instanceof Restaurant2) {
            Restaurant2 restaurant = (Restaurant2) extras.getSerializable("restaurant_object");
            resId = restaurant.getId();
            resName = restaurant.getName();
        }
        // A "res_id" extra overrides the restaurant object's id. With neither one present, resId
        // stays 0.
        resId = extras.getInt("res_id", resId);
        if (extras.getString("res_name") != null) {
            resName = extras.getString("res_name");
        }
        userId = extras.getInt("user_id", 0);
        // Adding is offered only on a restaurant's grid, never on a user's grid.
        canAdd = userId == 0 && extras.getBoolean("isShowPhotosAdd", false);
        setUpActionBar(userId == 0 && !StringUtils.isBlank(resName) ? resName : getString(R.string.photos_title));

        GridView grid = new GridView(this);
        grid.setId(R.id.photos_grid);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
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
                // Reuses a recycled ImageView when the grid gives one, and creates a new one only
                // otherwise.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ShowPhotos.this);
                // Makes square cells a third of the grid's width. For example, a 1080 px grid
                // gives 360 × 360 cells.
                int side = parent.getWidth() / 3;
                image.setLayoutParams(new AbsListView.LayoutParams(side, side));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.load(photos.get(position).getThumbUrl(), image, ImageLoader.defaultOptions);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGallery(position);
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last visible cell reaches the end. For example, first 24 +
                // visible 6 >= total 30 starts the next page. total > 0 skips the empty grid
                // before the first page arrives, and the loading flag makes repeated scroll events
                // harmless.
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
        setContentView(grid);
        UploadManager2.addObserver(this);
        // Requests the first page. After that, further pages come only from scrolling.
        loadMore();
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        if (type == 100 && data instanceof com.zomato.model.Review2) { // 100: a review posted to restaurant "id": its photos join as on 200
            data = ((com.zomato.model.Review2) data).getPhotos();
        }
        if (type == 101 && data instanceof com.zomato.model.Review2 && ((com.zomato.model.Review2) data).getPhotos() != null) { // 101: her review there edited: the photos it added (those not listed) join as on 100
            // Ids already in the grid, so photos the edited review already had are not added
            // again.
            java.util.Set<String> listed = new java.util.HashSet<>();
            for (Photo photo : photos) listed.add(photo.getId());
            ArrayList<Photo> added = new ArrayList<>();
            for (Photo photo : ((com.zomato.model.Review2) data).getPhotos()) if (!listed.contains(photo.getId())) added.add(photo);
            data = added;
        }
        // 200: photos uploaded to restaurant "id" (data is the list the server stored), newest first
        // a user's grid ("user_id") takes the photos that user uploaded anywhere, as her profile counts them (UserPageFragment)
        if ((type == 200 || type == 100 || type == 101) && success && (this.userId == 0 && id == resId || this.userId > 0 && userId == this.userId) && data instanceof ArrayList) {
            // Inserted at index 0, so the newest uploads show first.
            photos.addAll(0, (ArrayList<Photo>) data);
            for (Photo photo : (ArrayList<Photo>) data) {
                // Recorded so a later page that also lists these photos does not show them twice.
                uploaded.add(photo.getId());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** Fetches the next page unless one is on its way or the last page has come. */
    void loadMore() {
        if (loading || complete) {
            return;
        }
        loading = true;
        // The server offset is the number of photos already in the grid. For example, the second
        // request starts at 30.
        final int start = photos.size();
        new AsyncTask<Void, Void, ArrayList<Photo>>() {
            @Override
            @SuppressWarnings("unchecked")
            protected ArrayList<Photo> doInBackground(Void... params) {
                // Requests count PAGE from start for resId. by_user is added only on a user's
                // grid, along with the viewer's stored uid and the common parameters.
                String url = ApiClient.getBaseUrl() + "photos.json/" + resId + "?start=" + start + "&count=" + PAGE
                        + (userId > 0 ? "&by_user=" + userId : "")
                        + "&user_id=" + AppPreferences.getInt("uid", 0) + ApiParams.getParams();
                return (ArrayList<Photo>) RequestCache.fetchFromNetwork(url, "multiple photo details", 0);
            }

            @Override
            protected void onPostExecute(ArrayList<Photo> page) {
                // Cleared before the isFinishing check, so the flag never stays set.
                loading = false;
                if (isFinishing()) {
                    return;
                }
                // A null result also ends paging, so a failed fetch is not retried on scroll. For
                // example, 30 photos means more may follow, while 12 photos means this was the
                // last page.
                if (page == null || page.size() < PAGE) {
                    complete = true;
                }
                if (page != null) {
                    for (Photo photo : page) {
                        // Skips photos that were already put at the front from an upload.
                        if (!uploaded.contains(photo.getId())) {
                            photos.add(photo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void openGallery(int position) {
        // Passes the ids of every photo in the grid. position indexes this same list, so the
        // gallery opens on the tapped photo.
        ArrayList<String> ids = new ArrayList<>();
        for (Photo photo : photos) {
            ids.add(photo.getId());
        }
        Intent intent = new Intent(this, ZGallery.class);
        intent.putExtra("source", "show_photos");
        intent.putExtra("photo_id_array", ids);
        intent.putExtra("position", position);
        intent.putExtra("total_photo_count", ids.size());
        intent.putExtra("res_id", resId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button is shown only when canAdd was set in onCreate.
        if (canAdd) {
            menu.add(Menu.NONE, R.id.photos_add, Menu.NONE, R.string.add_photos)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photos_add) {
            Intent intent = new Intent(this, PhotoUploadActivity.class);
            // The upload screen gets the restaurant's id and name, and "show_photos" as its
            // source.
            intent.putExtra("EXTRA_RES_ID", resId);
            intent.putExtra("EXTRA_RES_NAME", resName);
            intent.putExtra("photo_upload_source", "show_photos");
            startActivityForResult(intent, ADD_PHOTOS_REQUEST);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
