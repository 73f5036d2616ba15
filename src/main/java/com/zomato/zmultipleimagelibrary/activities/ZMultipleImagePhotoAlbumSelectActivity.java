/*
 * Shows the device's image folders as a grid of albums, with a combined all-photos album first and
 * optional header tiles for the camera and two social-share callbacks. onStart builds a
 * main-thread Handler, registers a ContentObserver on external images and checks the storage
 * permission; a grant posts WHAT_PERMISSION_GRANTED, which starts an AlbumLoadTask. The task
 * queries MediaStore on a pool thread and publishes each album as it is found; the Handler then
 * counts selected photos, inserts the album into the shared albums list and creates or refreshes
 * the adapter. Tapping an album opens ZMultipleImageSelectActivity for a result, and an OK result
 * is passed straight back to this screen's caller.
 */
package com.zomato.zmultipleimagelibrary.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zomato.core.utils.ActivityUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.CollectionViews.GridViewWithHeaderAndFooter;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.zmultipleimagelibrary.R;
import com.zomato.zmultipleimagelibrary.ZMultipleImageConfig;
import com.zomato.zmultipleimagelibrary.adapters.AlbumSelectAdapter;
import com.zomato.zmultipleimagelibrary.models.Album;
import com.zomato.zmultipleimagelibrary.models.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Album select activity
 */
public class ZMultipleImagePhotoAlbumSelectActivity extends ZToolBarActivity {

    /**
     * Handler message codes; each one is consumed by a case in the Handler built in onStart.
     */
    private static final int WHAT_IMAGE_LOAD_STARTED = 4001;
    private static final int WHAT_IMAGE_FINISH_LOADING = 4002;
    private static final int WHAT_PERMISSION_GRANTED = 4003;
    private static final int WHAT_PERMISSION_DENIED = 4004;
    private static final int WHAT_FETCH_ALBUM_IMAGES = 4005;
    /**
     * Matched in onRequestPermissionsResult to tell the storage prompt apart from the camera one.
     */
    private static final int REQUEST_CODE_READ_EXTRENAL_STORAGE_PERMISSION = 34;
    /**
     * Used as a permission request code: onRequestPermissionsResult treats a grant for it like a
     * tap on the camera tile.
     */
    private static final int INTENT_REQUEST_CODE_CAMERA = 4;
    /**
     * Matched in onActivityResult so that only the album picker's result is forwarded.
     */
    private static final int INTENT_REQUEST_CODE_PHOTO_SELECT = 4000;

    //image loading handler
    private Handler handler;
    private final String className = ZMultipleImagePhotoAlbumSelectActivity.class.getName();

    // Columns for local storage
    private final String[] projectionColumns = new String[]{
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };

    //queryProjection for local storage
    private final String[] queryProjection = new String[]{
            "DISTINCT " + projectionColumns[0],
            projectionColumns[1]
    };

    private GridViewWithHeaderAndFooter gridView;
    /**
     * The same list object is handed to AlbumSelectAdapter, so reloads clear and refill it in
     * place rather than replace it, and the adapter sees each change after notifyDataSetChanged.
     */
    private ArrayList<Album> albums;
    /**
     * Photos already chosen by the caller; countPhotosInAlbum reads them to set each album's
     * selectedCount.
     */
    private ArrayList<Photo> selectedPhotos;
    /**
     * Passed as-is to the share callbacks, and its size is passed to the album picker.
     */
    private ArrayList<Object> socialSelectedPhotos;
    private AlbumSelectAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Read from the launching intent in onCreate before setupHeader, which decides from them which
     * tiles respond to taps.
     */
    private boolean hasInstagram = false;
    private boolean hasZomato = false;
    private boolean hasCamera = false;
    /**
     * The Application object itself, cast in onCreate.
     */
    private ShareCallback shareCallback;
    private ActionBar actionBar;
    private String triggerIdentifier;
    private View headerView;
    private ContentObserver mediaObserver;

    /**
     * An AsyncTask can run only once, so reloadAlbums replaces this with a new instance before
     * each run.
     */
    AlbumLoadTask loadTask = new AlbumLoadTask();
    private TextView permissionDeniedView;

    /**
     * Builds the header before any albums load. An enabled tile gets a click listener; a disabled
     * tile is only tinted grey and gets none. The header joins the grid only if at least one tile
     * is enabled.
     */
    private void setupHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.album_select_gridview_header , null);
        if (hasCamera) {
            headerView.findViewById(R.id.album_select_gridview_header_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes with RESULT_OK and a "camera" flag only when canUseCamera returns
                    // true; otherwise this listener does nothing more.
                    if (ActivityUtils.canUseCamera(ZMultipleImagePhotoAlbumSelectActivity.this)) {
                        Intent data = new Intent();
                        data.putExtra("camera",  true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        } else {
            headerView.findViewById(R.id.album_select_gridview_header_camera).setBackgroundColor(getResources().getColor(R.color.color_text_grey));
        }
        if (hasInstagram) {
            headerView.findViewById(R.id.album_select_gridview_header_instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareCallback.shareToInstagram(ZMultipleImagePhotoAlbumSelectActivity.this , socialSelectedPhotos , selectedPhotos);
                }
            });
        } else {
            headerView.findViewById(R.id.album_select_gridview_header_instagram).setBackgroundColor(getResources().getColor(R.color.color_text_grey));
        }
        if (hasZomato) {
            headerView.findViewById(R.id.album_select_gridview_header_zomato).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareCallback.shareToZomato(ZMultipleImagePhotoAlbumSelectActivity.this , socialSelectedPhotos , selectedPhotos);
                }
            });
        } else {
            headerView.findViewById(R.id.album_select_gridview_header_zomato).setBackgroundColor(getResources().getColor(R.color.color_text_grey));
        }
        // headerView is inflated even when not added, because the Handler later looks up the
        // empty-state view inside it.
        if (hasCamera || hasInstagram || hasZomato)
            gridView.addHeaderView(headerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);

        setUpActionBar(ResourceUtils.getString(R.string.album_view));
        // The cast throws ClassCastException at startup unless the Application class implements
        // ShareCallback.
        shareCallback = (ShareCallback) getApplicationContext();

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        socialSelectedPhotos = (ArrayList<Object>)intent.getSerializableExtra("selected_zomato_photos");
        triggerIdentifier = getIntent().getStringExtra("trigger_identifier");
        // Stored in the static config so the picker and later screens share the same limit; it
        // defaults to 10 when the caller sends none.
        ZMultipleImageConfig.photoLimit = intent.getIntExtra("photo_limit", 10);
        hasInstagram = getIntent().hasExtra("instagram") && getIntent().getBooleanExtra("instagram" , false);
        hasZomato = getIntent().hasExtra("zomato") && getIntent().getBooleanExtra("zomato" , false);
        hasCamera = getIntent().hasExtra("camera") && getIntent().getBooleanExtra("camera", false);
        permissionDeniedView = (TextView) findViewById(R.id.text_view_permission_denied);
        permissionDeniedView.setVisibility(View.INVISIBLE);
        selectedPhotos = getIntent().getParcelableArrayListExtra("selected_photos");

        progressBar = findViewById(R.id.progress_bar_album_select);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view_album_select);

        // Each tap launches the picker for the tapped album's name, passing along the caller's
        // original selection, the social selection count and the photo limit.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = new Intent(getApplicationContext(), ZMultipleImageSelectActivity.class);
                intent.putExtra("trigger_identifier", triggerIdentifier);
                intent.putExtra("photo_album", albums.get(position).name);
                intent.putExtra("selected_photos" , getIntent().getParcelableArrayListExtra("selected_photos"));
                intent.putExtra("INTENT_EXTRA_SELECTED_SOCIAL_PHOTOS_COUNT", socialSelectedPhotos != null ? socialSelectedPhotos.size() : 0);
                intent.putExtra("photo_limit", ZMultipleImageConfig.photoLimit);
                startActivityForResult(intent, INTENT_REQUEST_CODE_PHOTO_SELECT);
            }
        });

        // Runs last because it needs gridView and the has* flags set above.
        setupHeader();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilt on every start because onStop clears it; the no-argument constructor binds it to
        // the main looper, so every case below runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent only on the first load, while no adapter exists; the grid stays hidden
                    // until the first album arrives.
                    case WHAT_IMAGE_LOAD_STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    case WHAT_IMAGE_FINISH_LOADING:
                        // Only the first album message creates the adapter and swaps the progress
                        // bar for the grid. Later messages just refresh it. The column count is
                        // applied once the adapter exists, because item width is set on the
                        // adapter. With no album at all, the list is made here.
                        if (albums == null) {
                            albums = new ArrayList<>();
                        }
                        if (adapter == null) {
                            adapter = new AlbumSelectAdapter(getApplicationContext(), albums);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateColumnCount(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (albums.size() == 0) {
                            NoContentView noContentView = headerView.findViewById(R.id.no_content_view);
                            noContentView.setNoContentViewType(2);
                            noContentView.setOnClickListener(null);
                            noContentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // One album per message, in the order the task found them. Its selectedCount
                    // is set before it is inserted, so the adapter never shows it without a count.
                    case WHAT_FETCH_ALBUM_IMAGES: {
                        if (msg.obj instanceof Album) {
                            if (albums == null) {
                                albums = new ArrayList<>();
                            }

                            final Album album = (Album) msg.obj;
                            countPhotosInAlbum(album);
                            addAlbum(album);
                        }

                        if (adapter == null) {
                            adapter = new AlbumSelectAdapter(getApplicationContext(), albums);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateColumnCount(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (albums.size() == 0) {
                            NoContentView noContentView = headerView.findViewById(R.id.no_content_view);
                            noContentView.setNoContentViewType(2);
                            noContentView.setOnClickListener(null);
                            noContentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Every start reaches here once storage access is granted, so returning to
                    // this screen always reloads the albums.
                    case WHAT_PERMISSION_GRANTED:
                        permissionDeniedView.setVisibility(View.INVISIBLE);
                        reloadAlbums();
                        break;
                    // Hides both the grid and the progress bar, leaving only the permission text
                    // on screen.
                    case WHAT_PERMISSION_DENIED:
                        Toast.makeText(getApplicationContext() , getString(R.string.permission_denied) , Toast.LENGTH_SHORT).show();
                        permissionDeniedView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Built with the handler, so onChange runs on the main thread; any change to image content
        // triggers a full reload.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                reloadAlbums();
            }
        };

        // With notifyForDescendants false, only changes reported on the image collection URI
        // itself (or its ancestors) reach the observer, not those on single image URIs beneath it.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

        // Must come after the handler is built, because both branches post to it.
        requestStoragePermission();
    }

    /**
     * Sets selectedCount from scratch by matching album names case-insensitively; the all-photos
     * album counts every non-null selected photo. Example: three selected photos, two from
     * "Camera", give Camera 2 and all-photos 3.
     */
    private void countPhotosInAlbum(Album album) {
        if (album != null) {
            album.selectedCount = 0;
            if (selectedPhotos != null && selectedPhotos.size() != 0) {
                for (Photo photo : selectedPhotos) {
                    if (photo != null && (photo.getAlbumName().equalsIgnoreCase(album.name) || album.name.equalsIgnoreCase(getString(R.string.all_photos)))) {
                        album.selectedCount+=1;
                    }
                }
            }
        }
    }

    /**
     * Returns the insertion index, or -1 for null. The all-photos album is always put at index 0
     * and others are appended; with [All, A], adding B returns 2.
     */
    private int addAlbum(Album album) {
        if (album == null) {
            return -1;
        }
        if (albums == null) {
            albums = new ArrayList<>();
        }
        int position = 0;
        if (album.name.equalsIgnoreCase(getString(R.string.all_photos))) {
            albums.add(0, album);
        } else {
            albums.add(album);
            position = albums.size() - 1;
        }
        return position;
    }

    /**
     * If the permission is already held, no prompt appears and the grant is posted to the handler
     * at once.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTRENAL_STORAGE_PERMISSION);
        } else {
            Message message = handler.obtainMessage();
            message.what = WHAT_PERMISSION_GRANTED;
            message.sendToTarget();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the prompt is dismissed, counts as a denial.
        if (requestCode == REQUEST_CODE_READ_EXTRENAL_STORAGE_PERMISSION) {
            Message message = handler.obtainMessage();
            message.what = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? WHAT_PERMISSION_GRANTED : WHAT_PERMISSION_DENIED;
            message.sendToTarget();
        } else if(requestCode == INTENT_REQUEST_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityUtils.canUseCamera(this)) {
                    Intent data = new Intent();
                    data.putExtra("camera",  true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if(permissions.length > 0){
                ActivityUtils.PermissionRequest request = new ActivityUtils.PermissionRequest(permissions[0], this);
                PermissionHelper.requestPermission(request, this, requestCode, true, null);
            }
        }
    }

    /**
     * Undoes onStart in reverse: stops the load, detaches the observer, then drops queued messages
     * and the handler so late task callbacks find it null and post nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelLoadTask();

        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;

        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
        }

        // The adapter keeps its own reference to the list; releaseResources is its own cleanup
        // step.
        albums = null;
        if(adapter != null) {
            adapter.releaseResources();
        }
        gridView.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount(newConfig.orientation);
    }

    /**
     * Portrait uses 2 columns and landscape 4, and each item is a screen-width share. Example: a
     * 1080 px portrait width gives 540 px items; a 1920 px landscape width gives 480 px.
     */
    private void updateColumnCount(int orientation){

        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        if (adapter != null) {
            // Item width is set only when the adapter exists; the Handler calls this again right
            // after creating one.
            int width = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels/2 : metrics.widthPixels/4;
            adapter.setItemWidth(width);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Implemented by the Application object; socialSelectedPhotos is passed untyped as Object.
     */
    public interface ShareCallback {
        void shareToInstagram(AppCompatActivity activity, Object socialSelectedPhotos,  ArrayList<Photo> selectedPhotos);
        void shareToZomato(AppCompatActivity activity, Object socialSelectedPhotos,  ArrayList<Photo> selectedPhotos);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A cancelled or data-less result leaves this screen open so another album can be chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_CODE_PHOTO_SELECT && resultCode == RESULT_OK) {
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home behaves like Back; the camera item returns the camera flag without the canUseCamera
     * check used by the header tile.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else
        if (item.getItemId() == R.id.menu_item_camera) {
            Intent data = new Intent();
            data.putExtra("camera",  true);
            setResult(RESULT_OK, data);
            finish();
        }
        return true;
    }

    /**
     * Progress values are albums: each one is sent to the UI thread as soon as it is found, so the
     * grid fills in while the scan continues.
     */
    private class AlbumLoadTask extends AsyncTask<Void, Album, Void> {

        /**
         * Set in onPreExecute and cleared in onPostExecute; cancelLoadTask acts only while it is
         * true.
         */
        boolean running = false;

        @Override
        protected Void doInBackground(Void... voids) {
            return loadAlbums(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(Album... values) {
            publishAlbum(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        /**
         * Runs on a pool thread, so it talks to the UI only through handler messages and
         * publishProgress.
         */
        protected Void loadAlbums(Void... voids) {
            if (adapter == null) {
                // No adapter yet means this is the first load, so show the progress bar.
                Message message = handler.obtainMessage();
                message.what = WHAT_IMAGE_LOAD_STARTED;
                message.sendToTarget();
            }

            // Rows come back oldest first by DATE_ADDED and are walked from the last row back, so
            // the newest image becomes each album's cover.
            final Cursor albumCursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, queryProjection,
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED);

            final ArrayList<Album> loadTempAlbums = new ArrayList<>(albumCursor.getCount());
            final HashSet<String> albumSet = new HashSet<>();
            String album;
            int count = albumCursor.getCount();
            Album albumFragment = null;

            // Example: rows a (Camera), b (Downloads), c (Camera), oldest to newest. Row c creates
            // All photos with cover c and count 3, then Camera with cover c; b creates Downloads;
            // a is skipped because Camera is already in albumSet.
            if (albumCursor.moveToLast()) {
                do {
                    album = albumCursor.getString(albumCursor.getColumnIndex(projectionColumns[0]));
                    final String sourceImage = albumCursor.getString(albumCursor.getColumnIndex(projectionColumns[1]));

                    // Rows with no path, or whose file is no longer on disk, give neither a cover
                    // nor a new album.
                    if (sourceImage != null && new File(sourceImage).exists()) {
                        // albumFragment is null only before the first usable row, so the
                        // all-photos album is made once, counting every row of the query.
                        if (albumFragment == null) {
                            albumFragment = new Album(getString(R.string.all_photos), sourceImage, count);
                            loadTempAlbums.add(albumFragment);
                            publishProgress(albumFragment);
                            albumSet.add(getString(R.string.all_photos));
                        }
                        // albumSet stops repeat rows of one folder from making duplicate albums;
                        // it also holds the all-photos name, so a folder with that exact name is
                        // skipped.
                        if (!albumSet.contains(album)) {
                            // A second query per new folder gives that album's photo count.
                            final Cursor pickCursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, null);

                            count += pickCursor != null ? pickCursor.getCount() : 0;

                            albumFragment = new Album(album, sourceImage, pickCursor.getCount());
                            loadTempAlbums.add(albumFragment);

                            albumSet.add(album);
                            publishProgress(albumFragment);
                            pickCursor.close();

                        }
                    }
                } while (albumCursor.moveToPrevious());
            }

            albumCursor.close();

            return null;
        }

        /**
         * Runs on the UI thread. Only the first album is forwarded, which matches the single album
         * passed to each publishProgress.
         */
        protected void publishAlbum(Album... album) {
            super.onProgressUpdate(album);

            // Drops the album if the screen is closing or onStop has cleared the handler.
            if (!isFinishing() && handler != null) {
                Message message = handler.obtainMessage();
                message.what = WHAT_FETCH_ALBUM_IMAGES;
                message.obj = album[0];
                message.sendToTarget();
            }
        }

        protected void onLoadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            running = false;
            // Tells the screen the load is over, so the progress bar goes and an empty list shows
            // its empty state.
            if (!isFinishing() && handler != null) {
                handler.sendEmptyMessage(WHAT_IMAGE_FINISH_LOADING);
            }
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Clears the shared list in place so the existing adapter shows no albums until the new task
     * publishes.
     */
    private void reloadAlbums() {
        cancelLoadTask();

        if (albums != null) {
            albums.clear();
        }

        loadTask = new AlbumLoadTask();
        // THREAD_POOL_EXECUTOR keeps this scan from queuing behind other AsyncTasks on the default
        // serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cancel(true) also stops AsyncTask from delivering later publishProgress calls and
     * onPostExecute, so a stale scan adds nothing to the cleared list.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.isRunning()) {
            loadTask.cancel(true);
        }
    }
}
