package com.zomato.zmultipleimagelibrary.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.SignIn;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.zomato.ui.android.R;
import com.zomato.zmultipleimagelibrary.DeviceMediaStore;
import com.zomato.zmultipleimagelibrary.models.Album;
import com.zomato.zmultipleimagelibrary.models.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.application.zomato.activities.SignIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMultipleImagePhotoAlbumSelectActivityTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void listsTheDeviceAlbumsAndReturnsTheChosenPhotosToTheCaller() throws Exception {
        DeviceMediaStore store = DeviceMediaStore.install();
        store.addImage("Camera", 1);
        String second = store.addImage("Camera", 2);
        String newest = store.addImage("Camera", 4);
        store.addImage("Screenshots", 3);

        Intent pick = openThePickerFromAReview();
        ActivityController<ZMultipleImagePhotoAlbumSelectActivity> controller =
                Robolectric.buildActivity(ZMultipleImagePhotoAlbumSelectActivity.class, pick).setup();
        ZMultipleImagePhotoAlbumSelectActivity albums = controller.get();
        GridView grid = albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_album_select);

        List<Album> shown = waitForAlbums(grid, 3);
        assertEquals("All photos 4, Camera 3, Screenshots 1", describe(shown));
        // above them, once the screen has settled, the camera entry of the header that the screen gives the grid
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.album_select_gridview_header_camera).isShown());

        // open "Camera" (the grid's positions count albums only), pick the two newest photos
        grid.performItemClick(null, grid.getAdapter().getCount() - 2, 0);
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals("Camera", open.intent.getStringExtra("photo_album"));
        ActivityController<ZMultipleImageSelectActivity> photoScreen = Robolectric.buildActivity(ZMultipleImageSelectActivity.class, open.intent).setup();
        GridView photoGrid = photoScreen.get().findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_image_select);
        photoGrid.performItemClick(null, 0, 0);
        photoGrid.performItemClick(null, 1, 0);
        photoGrid.performItemClick(null, 2, 0); // a third, tapped again: no longer chosen
        photoGrid.performItemClick(null, 2, 0);
        // her window dragged wider (a freeform window) while she picks: the photos fill their wider columns (her ticks stay: two come back below)
        RuntimeEnvironment.setQualifiers("+w470dp-h320dp");
        photoGrid = photoScreen.configurationChange().visible().get().findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_image_select);
        ShadowLooper.idleMainLooper();
        assertEquals(photoGrid.getColumnWidth(), photoGrid.getChildAt(0).getWidth());
        // the app left (Home key) with the album open and a photo taken meanwhile: back on it, it lists that photo too, as opened afresh; the ticks stay
        photoScreen.pause().stop();
        store.addImage("Camera", 5);
        photoScreen.restart().start().resume();
        assertEquals(4, photoGrid.getAdapter().getCount());
        // the user turns the phone: the ticks stay
        Configuration turned = new Configuration(photoScreen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ZMultipleImageSelectActivity photos = photoScreen.configurationChange(turned).get();
        photos.getCurrentToolBar().findViewById(R.id.action_text).performClick();
        assertTrue(photos.isFinishing());

        shadowOf(albums).receiveResult(open.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        ArrayList<Photo> chosen = shadowOf(albums).getResultIntent().getParcelableArrayListExtra("photos");
        assertEquals(2, chosen.size());
        assertEquals(newest, chosen.get(0).path);
        assertEquals(second, chosen.get(1).path);
        assertEquals("Camera", chosen.get(0).getAlbumName());
    }

    @Test
    public void aDeviceWithoutPicturesShowsTheEmptyStateOnceLoaded() throws Exception {
        DeviceMediaStore.install(); // a phone with no pictures: once the load ends, the spinner gives way to the empty state
        ZMultipleImagePhotoAlbumSelectActivity albums =
                Robolectric.buildActivity(ZMultipleImagePhotoAlbumSelectActivity.class, openThePickerFromAReview()).setup().get();
        waitFor(() -> albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.no_content_view) != null && albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.no_content_view).isShown());
        assertFalse(albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.progress_bar_album_select).isShown());
    }

    /** The picker's intent, as the review screen of a restaurant's page opens it for a signed-in user once storage is granted. */
    private Intent openThePickerFromAReview() throws Exception {
        // a signed-in user writes a review from a restaurant's page, opened by its link
        signIn.as("ada");
        DeepLinkRouter router = Robolectric.buildActivity(DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zomato://r/505"))).setup().get();
        RestaurantPage page = Robolectric.buildActivity(RestaurantPage.class, shadowOf(router).getNextStartedActivity()).setup().get();
        waitFor(() -> page.findViewById(com.application.zomato.R.id.reviewIcon) != null && page.findViewById(com.application.zomato.R.id.reviewIcon).isShown());
        page.findViewById(com.application.zomato.R.id.reviewIcon).performClick();
        ActivityController<ReviewRestaurant> screen = Robolectric.buildActivity(ReviewRestaurant.class, shadowOf(page).getNextStartedActivityForResult().intent).setup();
        ReviewRestaurant review = screen.get();

        // its add-photos button asks for the storage the user has not granted yet; granted, the picker opens
        review.findViewById(com.application.zomato.R.id.photoCountContainer).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(review).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(5, shadowOf(review).getNextStartedActivityForResult().requestCode); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        review.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(ZMultipleImagePhotoAlbumSelectActivity.class.getName(), pick.getComponent().getClassName());
        screen.pause().stop().destroy(); // ends its draft auto-save timer
        return pick;
    }

    private static List<Album> waitForAlbums(GridView grid, int count) throws InterruptedException {
        List<Album> albums = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            albums.clear();
            if (grid.getAdapter() != null) {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (grid.getAdapter().getItem(i) instanceof Album) {
                        albums.add((Album) grid.getAdapter().getItem(i));
                    }
                }
            }
            if (albums.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return albums;
    }

    private static String describe(List<Album> albums) {
        StringBuilder text = new StringBuilder();
        for (Album album : albums) {
            text.append(text.length() == 0 ? "" : ", ").append(album.name).append(' ').append(album.photoCount);
        }
        return text.toString();
    }
}
