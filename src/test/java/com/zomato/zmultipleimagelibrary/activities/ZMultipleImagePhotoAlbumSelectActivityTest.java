package com.zomato.zmultipleimagelibrary.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.zomato.ui.android.R;
import com.zomato.zmultipleimagelibrary.DeviceMediaStore;
import com.zomato.zmultipleimagelibrary.models.Album;
import com.zomato.zmultipleimagelibrary.models.Photo;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMultipleImagePhotoAlbumSelectActivityTest {

    @Test
    public void listsTheDeviceAlbumsAndReturnsTheChosenPhotosToTheCaller() throws Exception {
        DeviceMediaStore store = DeviceMediaStore.install();
        store.addImage("Camera", 1);
        String second = store.addImage("Camera", 2);
        String newest = store.addImage("Camera", 4);
        store.addImage("Screenshots", 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the intent that the review screen builds (ReviewRestaurant.addMore)
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ZMultipleImagePhotoAlbumSelectActivity.class)
                .putExtra("photo_upload_source", "write_review").putExtra("photo_limit", 25)
                .putExtra("camera", true).putExtra("instagram", true).putExtra("zomato", true);
        ActivityController<ZMultipleImagePhotoAlbumSelectActivity> controller =
                Robolectric.buildActivity(ZMultipleImagePhotoAlbumSelectActivity.class, pick).setup();
        ZMultipleImagePhotoAlbumSelectActivity albums = controller.get();
        GridView grid = albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_album_select);

        List<Album> shown = waitForAlbums(grid, 3);
        assertEquals("All photos 4, Camera 3, Screenshots 1", describe(shown));

        // open "Camera" (the grid's positions count albums only), pick the two newest photos
        grid.performItemClick(null, grid.getAdapter().getCount() - 2, 0);
        ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals("Camera", open.intent.getStringExtra("photo_album"));
        ZMultipleImageSelectActivity photos = Robolectric.buildActivity(ZMultipleImageSelectActivity.class, open.intent).setup().get();
        GridView photoGrid = photos.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_image_select);
        photoGrid.performItemClick(null, 0, 0);
        photoGrid.performItemClick(null, 1, 0);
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
