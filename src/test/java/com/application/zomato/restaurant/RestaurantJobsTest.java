package com.application.zomato.restaurant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import android.support.v7.app.AppCompatActivity;

import com.application.zomato.activities.SignIn;
import com.application.zomato.activities.reviewpage.ReviewFetchTask;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.activities.reviewpage.model.ReviewResponse;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.UploadService;
import com.application.zomato.upload.photos.AddPhotoActivity;
import com.application.zomato.upload.photos.PhotoUploadActivity;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.upload.reviews.WriteReview;
import com.zomato.zmultipleimagelibrary.DeviceMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The restaurant part's jobs, each from the intent its own caller builds, with the API stand-in
 * answering and a signed-in user (Ada, uid 11).
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {

    @Rule
    public final SignIn signIn = new SignIn();
    private ApiServer api;
    private Application app;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();
    /** UploadManager2 holds its observers weakly. */
    private UploadListener observer;

    @Before
    public void startServer() throws Exception {
        api = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        signIn.as("ada");
        while (shadowOf(app).getNextStartedService() != null) {
            // the location tracker's syncs that the sign-in started, run by no one here
        }
    }

    @After
    public void stopServer() {
        api.stop();
        java.util.TimeZone.setDefault(zone);
    }

    @Test
    public void aReviewWithRatingAndTextIsUploadedAndListedAnEmptyOneIsRefused() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        observer = new UploadListener() {
            @Override
            public void onUploadStarted(int type, int id, String extra, Object data) {
            }

            @Override
            public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
                if ((type == 100 || type == 101) && id == 503) {
                    results.add(success);
                }
            }
        };
        UploadManager2.addObserver(observer);

        // reviews of The Copper Pot (none of Ada's yet), from the review screen that its page opens:
        // an empty one is refused there, nothing is handed on or sent
        assertFalse(WriteReview.send(reviewScreen(openPage(503)), " \n ", 7));
        assertEquals("Please write your review", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, firstPage("&sort=new").getTotalCount().intValue());
        // a review whose photo is a panorama (large, but long and thin) is refused for the reason the check has
        DeviceMediaStore media = DeviceMediaStore.install();
        media.addImage("Panoramas", 1, 1200, 300);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.setQualifiers("+h640dp");
        org.robolectric.android.controller.ActivityController<ReviewRestaurant> wide = reviewScreen(openPage(505)); // at Green Bowl: the screen's 5 s auto-save may keep this photo as its place's draft
        assertFalse("the character count waits for a too-short post", wide.get().findViewById(com.application.zomato.R.id.helper_count).isShown());
        // on a tall phone, setupLayout's weight stretches the review box to fill the scroller, and the text field fills it
        android.view.View column = (android.view.View) wide.get().findViewById(com.application.zomato.R.id.ReviewTextContainer).getParent();
        assertEquals(((android.view.View) column.getParent()).getHeight(), column.getHeight());
        assertTrue(wide.get().findViewById(com.application.zomato.R.id.ReviewText).getHeight() * 2 > column.getHeight());
        pickFirstPhotoOfFirstAlbum(wide.get());
        waitFor(() -> wide.get().findViewById(com.application.zomato.R.id.unacceptable_photo) != null && wide.get().findViewById(com.application.zomato.R.id.unacceptable_photo).isShown());
        assertEquals("its remove mark is white on the photo, as its Edit badge", android.graphics.Color.WHITE, ((android.widget.TextView) wide.get().findViewById(com.application.zomato.R.id.remove_photo)).getCurrentTextColor());
        assertFalse(WriteReview.send(wide, "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        assertEquals("One photo is too small or too narrow, please change it", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // its Edit badge opens the crop screen; the phone turned there (or the app brought back after a permission changed in Settings), its Done still answers the crop
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        wide.get().findViewById(com.application.zomato.R.id.edit_photo).performClick();
        android.app.Activity cropScreen = Robolectric.buildActivity(com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity.class, shadowOf(wide.get()).getNextStartedActivityForResult().intent).setup().recreate().get();
        cropScreen.findViewById(com.application.zomato.R.id.crop_done).performClick();
        assertTrue(cropScreen.isFinishing() && shadowOf(cropScreen).getResultCode() == android.app.Activity.RESULT_OK);
        // its picker's camera entry opens the device's photos, the panorama ticked; a new photo ticked there and the phone turned, Done hands back both
        media.addImage("Camera", 2);
        wide.get().findViewById(com.application.zomato.R.id.photoCountContainer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(wide.get()).getNextStartedActivityForResult();
        android.app.Activity pickerScreen = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity.class, picker.intent).setup().get();
        waitFor(() -> pickerScreen.findViewById(com.zomato.zmultipleimagelibrary.R.id.album_select_gridview_header_camera) != null); // the grid's header, there once the albums are read
        pickerScreen.findViewById(com.zomato.zmultipleimagelibrary.R.id.album_select_gridview_header_camera).performClick();
        shadowOf(wide.get()).receiveResult(picker.intent, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(wide.get()).getNextStartedActivityForResult();
        assertEquals(129, camera.requestCode);
        org.robolectric.android.controller.ActivityController<com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity> gallery = Robolectric.buildActivity(com.application.zomato.upload.photos.GenericPhotoFragmentHolderActivity.class, camera.intent).setup();
        final android.support.v7.widget.RecyclerView photoGrid = (android.support.v7.widget.RecyclerView) gallery.get().findViewById(com.application.zomato.R.id.gallery_grid);
        waitFor(() -> photoGrid.getChildCount() == 2);
        photoGrid.getChildAt(0).performClick();
        gallery.recreate().get().findViewById(com.application.zomato.R.id.gallery_done).performClick();
        assertEquals(2, shadowOf(gallery.get()).getResultIntent().getParcelableArrayListExtra("EXTRA_SELECTEDPHOTOS").size());

        // first posted with the server out of reach, it fails and is kept (its draft too); posted again below, that kept upload is the one sent, none left for the next start to send
        ActivityController<ReviewRestaurant> offline = reviewScreen(openPage(503));
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        assertTrue(WriteReview.send(offline, "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        waitFor(() -> results.size() == 1 && !results.remove(0));
        System.setProperty("api.base.url", api.baseUrl());
        // its Post tapped twice before the screen closes: two posts of one draft (one request_unique_id) make one review
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        ApiServer.Handler reviewsRoute = ((Map<String, ApiServer.Handler>) routes.get(api)).get("reviews.json/");
        java.util.concurrent.CountDownLatch listOpen = new java.util.concurrent.CountDownLatch(1);
        api.route("reviews.json/", call -> { listOpen.await(call.method.equals("POST") ? 10 : 0, java.util.concurrent.TimeUnit.SECONDS); synchronized (listOpen) { return reviewsRoute.handle(call); } });
        assertTrue(WriteReview.send(reviewScreen(openPage(503)), "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7, 2));
        // she opens the place's reviews (its page's All reviews) while they are on their way; away (Home key) and back, the list is asked again once, for her review
        final int lists = api.calls("reviews.json/503/").size();
        org.robolectric.android.controller.ActivityController<com.application.zomato.activities.reviewpage.ReviewPageActivity> reviews = Robolectric.buildActivity(com.application.zomato.activities.reviewpage.ReviewPageActivity.class, routed("zomato://r/503/reviews")).setup();
        listOpen.countDown();
        waitFor(() -> results.size() == 2);
        reviews.pause().stop().restart().start().resume();
        waitFor(() -> api.calls("reviews.json/503/").size() == lists + 2 && ((com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter) ((android.support.v7.widget.RecyclerView)
                reviews.get().findViewById(com.application.zomato.R.id.reviews_recyclerview)).getAdapter()).getReviewCount() == 1);
        reviews.pause().stop().restart().start().resume(); // and away and back again: not asked again (its sort not reset)
        Thread.sleep(1000);
        assertEquals(lists + 2, api.calls("reviews.json/503/").size());
        assertTrue(results.get(0) && results.get(1));
        assertTrue("the next start sends what the upload store keeps", com.application.zomato.upload.UploadStore.getUploads(11).isEmpty());
        ReviewResponse newest = firstPage("&sort=new");
        assertEquals(1, newest.getTotalCount().intValue());
        assertEquals("Ada Fernsby", newest.getReviews().get(0).getReview().getUser().get_name());
        assertTrue(newest.getReviews().get(0).getReview().getReviewText().startsWith("Crisp dumplings"));

        // editing it, "@Br" offers Bram to tag; the review list then names him where the text tags him
        RestaurantPage page = openPage(503);
        assertEquals("her rating, posted from the review screen, and her review count as one vote", "based on 1 ratings", textOf(page.findViewById(com.application.zomato.R.id.based_on_rating_text)));
        page.findViewById(com.application.zomato.R.id.reviewIcon).performClick();
        org.robolectric.android.controller.ActivityController<ReviewRestaurant> edit = Robolectric.buildActivity(ReviewRestaurant.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup();
        EditText box = edit.get().findViewById(com.application.zomato.R.id.ReviewText);
        box.setSelection(box.length());
        box.getText().append(" With @Br");
        waitFor(() -> org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow() != null && org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
        android.widget.ListView tags = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView(); // a real touch on its row, drawn on screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] at = new int[2];
        tags.getLocationOnScreen(at);
        assertTrue("the list has room for its row, on screen", tags.getChildCount() == 1 && tags.getHeight() >= tags.getChildAt(0).getHeight() && at[1] >= 0 && at[1] + tags.getHeight() <= box.getRootView().getHeight());
        tags.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        tags.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(box.getText().toString(), box.getText().toString().endsWith("With Bram Oduya "));
        // Chidi has renamed himself (on the web): "@Oka" offers him by his new name, which the row shows
        java.net.HttpURLConnection renamed = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "edituser.json").openConnection();
        renamed.setRequestProperty("X-Access-Token", "token-chidi-13");
        renamed.setDoOutput(true);
        renamed.getOutputStream().write("name=Chidi+Okafor".getBytes());
        assertEquals(200, renamed.getResponseCode());
        box.setSelection(box.length());
        box.getText().append("@Oka");
        waitFor(() -> org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().isShowing() && reads(org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView(), "Chidi Okafor"));
        box.getText().delete(box.length() - 4, box.length());
        // then he deletes his account (as his settings do): "@O" offers Bram Oduya alone, not the account that is gone
        java.net.HttpURLConnection gone = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "v2/delete_account").openConnection();
        gone.setRequestProperty("X-Access-Token", "token-chidi-13");
        gone.setDoOutput(true);
        gone.getOutputStream().write("reason=other".getBytes());
        assertEquals(200, gone.getResponseCode());
        box.getText().append("@O");
        waitFor(() -> reads(org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView(), "Bram Oduya"));
        assertEquals(1, org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView().getAdapter().getCount());
        box.getText().delete(box.length() - 2, box.length());
        // and adds a photo from the device's camera album through the picker
        DeviceMediaStore.install().addImage("Camera", 1);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.get().findViewById(com.application.zomato.R.id.photoCountContainer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit.get()).getNextStartedActivityForResult();
        com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity albums = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity.class, pick.intent).setup().get();
        final android.widget.GridView albumGrid = albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 4); // the camera header's two cells, "All photos" and "Camera"
        albumGrid.performItemClick(null, 3, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals("Camera", open.intent.getStringExtra("photo_album"));
        org.robolectric.android.controller.ActivityController<com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity> ticking = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity.class, open.intent).setup();
        ((android.widget.GridView) ticking.get().findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_image_select)).performItemClick(null, 0, 0);
        // the app left with her photo ticked and its process ended meanwhile: back from recent apps, the grid rebuilt from its saved state keeps the tick
        android.os.Bundle saved = new android.os.Bundle();
        ticking.pause().saveInstanceState(saved).stop().destroy();
        com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity album = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity.class, open.intent).setup(saved).get();
        album.getCurrentToolBar().findViewById(com.application.zomato.R.id.action_text).performClick();
        assertEquals("her ticked photo comes back", 1, shadowOf(album).getResultIntent().getParcelableArrayListExtra("photos").size());
        shadowOf(albums).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(edit.get()).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        // and, through the picker's Instagram button, connects her account and picks her first picture there
        edit.get().findViewById(com.application.zomato.R.id.photoCountContainer).performClick();
        pick = shadowOf(edit.get()).getNextStartedActivityForResult();
        albums = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity.class, pick.intent).setup().get();
        final android.app.Activity albumsAgain = albums;
        waitFor(() -> albumsAgain.findViewById(com.application.zomato.R.id.album_select_gridview_header_instagram) != null); // the header, as the albums load
        final android.widget.GridView albumsShown = albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_album_select);
        waitFor(() -> albumsShown.getAdapter() != null && albumsShown.getAdapter().getCount() == 4);
        assertTrue("the album of her photo counts it", reads(albumsShown.getAdapter().getView(3, null, albumsShown), "1 selected"));
        albums.findViewById(com.application.zomato.R.id.album_select_gridview_header_instagram).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult social = shadowOf(albums).getNextStartedActivityForResult();
        com.application.zomato.upload.reviews.SelectSocialImageActivity instagram = Robolectric.buildActivity(com.application.zomato.upload.reviews.SelectSocialImageActivity.class, social.intent).setup().get();
        instagram.findViewById(com.application.zomato.R.id.social_connect).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult connecting = shadowOf(instagram).getNextStartedActivityForResult();
        com.application.zomato.activities.InstagramConnectActivity connect = Robolectric.buildActivity(com.application.zomato.activities.InstagramConnectActivity.class, connecting.intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) connect.findViewById(android.R.id.content)).getChildAt(0);
        java.net.URLConnection connectRequest = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            connectRequest.setRequestProperty(header.getKey(), header.getValue());
        }
        String connectPage = new java.util.Scanner(connectRequest.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        String allow = connectPage.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&"); // its Allow link, which the web view follows on to the app's address
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.startsWith("zomato:") ? allow : new java.util.Scanner(new java.net.URL(api.baseUrl() + allow).openStream(), "UTF-8").useDelimiter("\\A").next().replaceAll("(?s).*url=([^\"]*)\".*", "$1"));
        shadowOf(instagram).receiveResult(connecting.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        final android.widget.GridView instagramGrid = instagram.findViewById(com.application.zomato.R.id.social_photos_grid);
        waitFor(() -> instagramGrid.getAdapter().getCount() == 3);
        // the picker shows her pictures' thumbs, which the stand-in serves (it handed out an address nothing answered)
        waitFor(() -> !api.calls("instagram/11/1_thumb.jpg").isEmpty() && instagramGrid.getChildAt(0) instanceof android.widget.ImageView
                && ((android.widget.ImageView) instagramGrid.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        instagramGrid.performItemClick(null, 0, 0);
        instagram.findViewById(com.application.zomato.R.id.social_done).performClick();
        // opened again, a picture picked there, back leaves the picker (it swallowed back once anything was picked)
        final com.application.zomato.upload.reviews.SelectSocialImageActivity pickerAgain = Robolectric.buildActivity(com.application.zomato.upload.reviews.SelectSocialImageActivity.class, social.intent).setup().get();
        waitFor(() -> ((android.widget.GridView) pickerAgain.findViewById(com.application.zomato.R.id.social_photos_grid)).getAdapter().getCount() == 3);
        ((android.widget.GridView) pickerAgain.findViewById(com.application.zomato.R.id.social_photos_grid)).performItemClick(null, 1, 1);
        pickerAgain.onBackPressed();
        assertTrue(pickerAgain.isFinishing());
        shadowOf(albums).receiveResult(social.intent, shadowOf(instagram).getResultCode(), shadowOf(instagram).getResultIntent());
        shadowOf(edit.get()).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        ((android.widget.RatingBar) edit.get().findViewById(com.application.zomato.R.id.reviewRatingbar)).setRating(9); // and raises her rating to 5 stars
        edit.get().getCurrentToolBar().findViewById(com.application.zomato.R.id.action_text).performClick();
        edit.pause().stop().destroy();
        // sent while the server is out of reach, the edit fails; its failure notification's Retry sends it again
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> results.size() == 3);
        assertFalse(results.get(2));
        android.app.NotificationManager notices = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.setProperty("api.base.url", api.baseUrl());
        Robolectric.buildService(UploadService.class, shadowOf(shadowOf(notices).getAllNotifications().get(0).actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 1);
        waitFor(() -> api.state.get(apiserver.RestaurantApi.REVIEWS).toString().contains("instagram/11/1.jpg"));
        // her page's "You reviewed this place" reads her text with Bram's name where she tagged him
        assertTrue(((android.widget.TextView) openPage(503).findViewById(com.application.zomato.R.id.show_others_text)).getText().toString().endsWith("With Bram Oduya"));
        assertEquals("its Edit review reads her edited rating", "5.0", textOf(openPage(503).findViewById(com.application.zomato.R.id.reviewIcon).findViewById(com.application.zomato.R.id.overlapping_textview)));
        // and so does The Copper Pot's card among the search's results
        final android.view.View cards = Robolectric.buildActivity(com.application.zomato.search.SearchResultsActivity.class, routed("zomato://search?q=Copper")).setup().get().findViewById(com.application.zomato.R.id.rest_list);
        waitFor(() -> {
            cards.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 720, 1280);
            return textOf(cards).contains("lantern menu soon. With Bram Oduya");
        });
        com.application.zomato.activities.reviewpage.ReviewPageActivity list = Robolectric.buildActivity(
                com.application.zomato.activities.reviewpage.ReviewPageActivity.class, routed("zomato://r/503/reviews")).setup().get();
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.findViewById(com.application.zomato.R.id.reviews_recyclerview);
        waitFor(() -> rows.getAdapter() != null && ((com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter) rows.getAdapter()).getReviewCount() == 1);
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        assertTrue(textOf(rowWith(rows, "Ada Fernsby")), textOf(rowWith(rows, "Ada Fernsby")).contains("lantern menu soon. With Bram Oduya"));
        // the bar's "Your review is up" card: its View opens her review through the app's own link
        textReading(list.getWindow().getDecorView(), "View").performClick();
        assertEquals(com.application.zomato.review.individual.IndividualReview.class.getName(), routed(shadowOf(list).getNextStartedActivity().getDataString()).getComponent().getClassName());
        // the photo added while editing is the review's: "With photos" lists it
        assertEquals(1, firstPage("&filter=photos").getTotalCount().intValue());
        // and so is her Instagram picture, at its own address there
        assertEquals(2, firstPage("&filter=photos").getReviews().get(0).getReview().getPhotos().size());
        assertTrue(firstPage("&filter=photos").getReviews().get(0).getReview().getPhotos().get(1).getUrl().endsWith("/instagram/11/1.jpg"));
        // a long press on its photo likes it; the list opened again knows it is liked, so a second long press takes the like back
        final java.util.Set<?> photoLikes = (java.util.Set<?>) api.state.get(apiserver.AppApi.PHOTO_LIKES);
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280); // the rows as they are now (an upload's answer may have redrawn the list)
        longPressFirstPhoto(rowWith(rows, "Ada Fernsby"));
        waitFor(() -> photoLikes.size() == 1);
        final android.support.v7.widget.RecyclerView again = (android.support.v7.widget.RecyclerView) Robolectric.buildActivity(com.application.zomato.activities.reviewpage.ReviewPageActivity.class,
                routed("zomato://r/503/reviews")).setup().get().findViewById(com.application.zomato.R.id.reviews_recyclerview);
        waitFor(() -> again.getAdapter() != null && ((com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter) again.getAdapter()).getReviewCount() == 1);
        again.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        again.layout(0, 0, 720, 1280);
        longPressFirstPhoto(rowWith(again, "Ada Fernsby"));
        waitFor(() -> api.calls("likephoto.json").size() == 2);
        assertEquals("unset", api.calls("likephoto.json").get(1).param("action"));
        waitFor(photoLikes::isEmpty);
        // signed out as Home's drawer does it, the next user's Home shows no card of her review ("The Copper Pot", "Your review is up")
        com.application.zomato.main.LogoutHelper.logout(signIn.home("ada"), null);
        // signed out, a review of Noodle House begun on the write-review link's screen is kept as a draft (back), then sent from the screen opened again, Bram
        // signing in on the sign-in screen it asks for: it goes up as his with its draft, so once he has signed out too the screen opens empty, not with his review
        ActivityController<ReviewRestaurant> begun = Robolectric.buildActivity(ReviewRestaurant.class, writeReviewScreenFor("noodle house")).setup();
        ((EditText) begun.get().findViewById(com.application.zomato.R.id.ReviewText)).setText("Springy noodles in a clear broth, generous greens and a kind welcome. The chilli oil is worth the trip alone; we will surely come back for lunch.");
        begun.get().onBackPressed();
        begun.pause().stop().destroy();
        waitFor(() -> com.application.zomato.user.UserDraftStore.isDraftSaved(506));
        ActivityController<ReviewRestaurant> sending = Robolectric.buildActivity(ReviewRestaurant.class, writeReviewScreenFor("noodle house")).setup();
        ((android.widget.RatingBar) sending.get().findViewById(com.application.zomato.R.id.reviewRatingbar)).setRating(7);
        sending.get().getCurrentToolBar().findViewById(com.application.zomato.R.id.action_text).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult askSignIn = shadowOf(sending.get()).getNextStartedActivityForResult();
        com.application.zomato.activities.ZomatoActivity signing = Robolectric.buildActivity(com.application.zomato.activities.ZomatoActivity.class, askSignIn.intent).setup().get();
        signIn.on(signing, "bram");
        shadowOf(sending.get()).receiveResult(askSignIn.intent, shadowOf(signing).getResultCode(), shadowOf(signing).getResultIntent());
        sending.pause().stop().destroy();
        Intent share = shadowOf(sending.get()).getNextStartedActivity();
        while (!share.getComponent().getClassName().equals(com.application.zomato.upload.TagShare.class.getName())) share = shadowOf(sending.get()).getNextStartedActivity();
        Robolectric.buildActivity(com.application.zomato.upload.TagShare.class, share).setup().get().findViewById(com.application.zomato.R.id.tag_share_post).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UploadService.class.getName())) upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        waitFor(() -> api.calls("reviews.json/506").stream().anyMatch(call -> "POST".equals(call.method) && call.status == 200));
        waitFor(() -> com.application.zomato.upload.UploadStore.getUploads(12).isEmpty()); // its upload has ended (the app keeps it no more), so Bram's start below (Splash) resumes nothing
        assertEquals(null, textReading(signIn.home("bram").getWindow().getDecorView(), "The Copper Pot"));
        com.application.zomato.main.LogoutHelper.logout(signIn.home("bram"), null);
        ActivityController<ReviewRestaurant> reopened = Robolectric.buildActivity(ReviewRestaurant.class, writeReviewScreenFor("noodle house")).setup();
        assertEquals("", ((EditText) reopened.get().findViewById(com.application.zomato.R.id.ReviewText)).getText().toString());
        reopened.pause().stop().destroy();
        // Ada, signed in again, finds her Instagram account still linked once her profile has loaded: the picker shows her pictures
        signIn.home("ada");
        Intent profile = routed("zomato://u/11"); // the link's profile, behind any screen Home opened first (her membership visit's rating page)
        while (profile.getComponent() == null || !profile.getComponent().getClassName().equals(com.application.zomato.user.UserPage.class.getName())) profile = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.application.zomato.user.UserPage.class, profile).setup();
        waitFor(() -> !AppPreferences.getPreferences().getString("INSTAGRAM_ACCESS_TOKEN", "").isEmpty());
        final android.widget.GridView linked = Robolectric.buildActivity(com.application.zomato.upload.reviews.SelectSocialImageActivity.class, social.intent).setup().get().findViewById(com.application.zomato.R.id.social_photos_grid);
        waitFor(() -> linked.getAdapter().getCount() == 3);
        // her review of Harbour Grill, sent while the server is out of reach, fails; dropped from Home's bar (its card's trash, OK), its failure notice goes too, not left with a Retry that posts it
        ActivityController<ReviewRestaurant> lost = reviewScreen(openPage(18363));
        System.setProperty("api.base.url", api.baseUrl() + "down/");
        assertTrue(WriteReview.send(lost, "Fresh oysters, crisp chips and a view of the boats. The chowder was rich and the staff kind; we will be back on a sunny day for the grill and the oysters.", 7));
        waitFor(() -> shadowOf(notices).getAllNotifications().size() == 1 && shadowOf(notices).getAllNotifications().get(0).actions != null); // its failure notice (Retry), not the ongoing one of the upload still sending
        System.setProperty("api.base.url", api.baseUrl());
        final android.support.v4.view.ViewPager bar = signIn.home("ada").findViewById(com.application.zomato.R.id.aerobar_view_pager);
        waitFor(() -> textReading(bar, "Review upload failed") != null);
        rowWith(bar, "Review upload failed").findViewById(com.application.zomato.R.id.icon_right_action_aerobar).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        assertEquals("its failure notice (whose Retry would post it) is gone", 0, shadowOf(notices).getAllNotifications().size());
    }

    /** The review screen for the restaurant picked on the screen that the write-review link opens. */
    private Intent writeReviewScreenFor(String restaurant) throws Exception {
        Activity choose = Robolectric.buildActivity(com.application.zomato.activities.ChooseRestaurant.class, routed("zomato://writereview")).setup().get();
        ((EditText) choose.findViewById(com.application.zomato.R.id.choose_restaurant_search)).setText(restaurant);
        final android.widget.ListView found = choose.findViewById(com.application.zomato.R.id.choose_restaurant_list);
        waitFor(() -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        Intent review = shadowOf(choose).getNextStartedActivity();
        while (!review.getComponent().getClassName().equals(ReviewRestaurant.class.getName())) review = shadowOf(choose).getNextStartedActivity();
        return review;
    }

    /** Through the review screen's add-photos button and the picker, chooses the first photo of the device's one album. */
    private void pickFirstPhotoOfFirstAlbum(ReviewRestaurant review) throws Exception {
        review.findViewById(com.application.zomato.R.id.photoCountContainer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(review).getNextStartedActivityForResult();
        com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity albums = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImagePhotoAlbumSelectActivity.class, pick.intent).setup().get();
        final android.widget.GridView albumGrid = albums.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_album_select);
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 4); // the camera header's two cells, "All photos" and the album
        albumGrid.performItemClick(null, 3, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
        com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity album = Robolectric.buildActivity(com.zomato.zmultipleimagelibrary.activities.ZMultipleImageSelectActivity.class, open.intent).setup().get();
        ((android.widget.GridView) album.findViewById(com.zomato.zmultipleimagelibrary.R.id.grid_view_image_select)).performItemClick(null, 0, 0);
        album.getCurrentToolBar().findViewById(com.application.zomato.R.id.action_text).performClick();
        shadowOf(albums).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        shadowOf(review).receiveResult(pick.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
    }

    /** Long-presses the first view of the row that takes a long press (a review row's first photo). */
    private static boolean longPressFirstPhoto(android.view.View view) {
        if (view.isLongClickable() && view instanceof android.widget.ImageView) {
            return view.performLongClick();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (longPressFirstPhoto(((android.view.ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoAddedFromThePageReachesTheStandInAndShowsInTheRestaurantsPhotos() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        final List<Integer> shownUploading = new ArrayList<>();
        observer = new UploadListener() {
            @Override
            public void onUploadStarted(int type, int id, String extra, Object data) {
                if (type == 200) shownUploading.add(((com.application.zomato.model.FeedFooter) data).getUploads().size());
            }

            @Override
            public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
                if (type == 200 && id == 502) {
                    results.add(success);
                }
            }
        };
        UploadManager2.addObserver(observer);
        DeviceMediaStore store = DeviceMediaStore.install();
        store.addImage("Camera", 1);
        store.addImage("Camera", 2);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The Copper Pot has no photos yet: the "Add a photo" under its empty photo strip opens the same upload screen
        RestaurantPage bare = openPage(503);
        while (shadowOf(bare).getNextStartedActivity() != null) {
            // the link's start of the page itself
        }
        bare.findViewById(com.application.zomato.R.id.add_photo_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(bare).getNextStartedActivityForResult();
        assertEquals(PhotoUploadActivity.class.getName() + " 2331", add == null ? "nothing" : add.intent.getComponent().getClassName() + " " + add.requestCode);
        RestaurantPage page = openPage(502);
        page.findViewById(com.application.zomato.R.id.photoIcon).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult up = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2331, up.requestCode);
        org.robolectric.android.controller.ActivityController<PhotoUploadActivity> uploading = Robolectric.buildActivity(PhotoUploadActivity.class, up.intent).setup();
        PhotoUploadActivity screen = uploading.get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<AddPhotoActivity> galleryShown = Robolectric.buildActivity(AddPhotoActivity.class, pick.intent).setup();
        AddPhotoActivity gallery = galleryShown.get();
        final android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) gallery.findViewById(com.application.zomato.R.id.gallery_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // the app left (Home key) with the gallery open and a photo taken meanwhile: back on it, it lists that photo too, as opened afresh
        galleryShown.pause().stop();
        store.addImage("Camera", 3);
        galleryShown.restart().start().resume();
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) grid.getChildAt(0)
                .findViewById(com.application.zomato.R.id.gallery_item_image)).getDrawable()).getBitmap() != null);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        gallery.findViewById(com.application.zomato.R.id.gallery_done).performClick();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        ((EditText) screen.findViewById(com.application.zomato.R.id.photo_upload_caption)).setText("Corner table + terrace");
        ((EditText) ((android.view.ViewGroup) screen.findViewById(com.application.zomato.R.id.photo_upload_list)).getChildAt(1).findViewById(com.application.zomato.R.id.photo_upload_caption)).setText("Lantern wall");
        screen = uploading.recreate().get(); // turned while captioning: each photo keeps its own caption
        screen.findViewById(com.application.zomato.R.id.photo_upload_button).performClick();
        assertTrue(screen.isFinishing());
        Intent uploadService = shadowOf(app).getNextStartedService();
        final com.application.zomato.activities.ShowPhotos photos = Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class,
                routed("zomato://r/502/photos?res_name=Casa%20Verde")).setup().get();
        final android.widget.GridView photoGrid = (android.widget.GridView) photos.findViewById(com.application.zomato.R.id.photos_grid);
        waitFor(() -> photoGrid.getAdapter() != null && photoGrid.getAdapter().getCount() == 2);
        final android.widget.GridView herGrid = (android.widget.GridView) Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class, // her own photos (a link), open too
                routed("zomato://u/11/photos")).setup().get().findViewById(com.application.zomato.R.id.photos_grid);
        waitFor(() -> herGrid.getAdapter() != null && herGrid.getAdapter().getCount() == 3);
        // opened again while the upload goes on, its first page slow (held until the upload is answered)
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler photosJson = ((Map<String, ApiServer.Handler>) routes.get(api)).get("photos.json/");
        java.util.concurrent.CountDownLatch uploaded = new java.util.concurrent.CountDownLatch(1);
        api.route("photos.json/", held -> uploaded.await(10, java.util.concurrent.TimeUnit.SECONDS) ? photosJson.handle(held) : null);
        final android.widget.GridView slowGrid = (android.widget.GridView) Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class,
                routed("zomato://r/502/photos?res_name=Casa%20Verde")).setup().get().findViewById(com.application.zomato.R.id.photos_grid);
        // a follower's push waiting in the status bar (notification 1) while the photos go up
        byte[] push = "{\"notification\": {\"groupId\": \"g-user-follow-12\", \"target\": \"zomato://u/12\", \"title\": \"New follower\", \"summary\": \"2#$name| started following you\", \"subject\": {\"id\": \"12\", \"name\": \"Bram Oduya\", \"type\": \"FOLLOW\"}, \"objects\": [{\"object\": {\"template_text\": \"Bram Oduya started following you\"}}]}}".getBytes("UTF-8"), packed = new byte[push.length + 64];
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(push);
        deflater.finish();
        Robolectric.buildIntentService(com.application.zomato.push.ZomatoService.class, new Intent(app, com.application.zomato.push.ZomatoService.class).putExtra("command", "push").putExtra("length", String.valueOf(push.length))
                .putExtra("Notification", android.util.Base64.encodeToString(packed, 0, deflater.deflate(packed), android.util.Base64.DEFAULT))).create().handleIntent();
        Robolectric.buildService(UploadService.class, uploadService).create().startCommand(0, 1);
        // answered before the app's main thread got to the upload's start: its uploading card still has both photos
        for (int i = 0; i < 500 && api.calls("uploadphotos.json").isEmpty(); i++) Thread.sleep(10);
        Thread.sleep(300);

        waitFor(() -> results.size() == 1);
        assertEquals("[2]", shownUploading.toString());
        assertTrue(results.get(0));
        ApiServer.Call call = api.calls("uploadphotos.json").get(0);
        assertTrue(call.body.contains("Corner table + terrace") && call.body.contains("Lantern wall"));
        assertTrue(call.headers.get("content-type").startsWith("multipart/form-data"));

        // The restaurant's photos (a link), open while the upload went on, show it, newest first; its page in the gallery gives its caption.
        waitFor(() -> photoGrid.getAdapter().getCount() == 4);
        waitFor(() -> herGrid.getAdapter().getCount() == 5); // and her photos grid, as her profile counts them
        waitFor(() -> slowGrid.getAdapter().getCount() == 2); // the uploaded two, told while its page is on its way
        uploaded.countDown();
        waitFor(() -> slowGrid.getAdapter().getCount() >= 4);
        assertEquals("the two uploaded photos, listed once beside the two it had", 4, slowGrid.getAdapter().getCount());
        assertTrue("the push still in the status bar", shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1) != null);
        api.route("photos.json/", photosJson);
        photoGrid.performItemClick(null, 0, 0);
        com.application.zomato.gallery.ZGallery shown = Robolectric.buildActivity(com.application.zomato.gallery.ZGallery.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();
        final android.widget.TextView caption = (android.widget.TextView) shown.findViewById(com.application.zomato.R.id.gallery_caption);
        waitFor(() -> "Corner table + terrace".contentEquals(caption.getText()));
        // the pictures that the list and the gallery load are served
        waitFor(() -> api.calls("photo/").size() >= 3);
        for (ApiServer.Call picture : api.calls("photo/")) {
            assertEquals(picture.path, 200, picture.status);
        }
        // a photo's comments link shows a box; a comment posted there is listed under the photo (also when sent while the
        // photo is still on its way, its answer read before the comment and held until the comment is in), and again when reopened
        @SuppressWarnings("unchecked") ApiServer.Handler photoJson = ((Map<String, ApiServer.Handler>) routes.get(api)).get("photo.json/");
        java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean read = new java.util.concurrent.atomic.AtomicBoolean();
        api.route("photo.json/", held -> { Object answer = photoJson.handle(held); read.set(true); return sent.await(10, java.util.concurrent.TimeUnit.SECONDS) ? answer : null; });
        final com.application.zomato.gallery.ZGallery talk = Robolectric.buildActivity(com.application.zomato.gallery.ZGallery.class, routed("zomato://photo/70001?open=comments")).setup().get();
        waitFor(read::get);
        ((EditText) talk.findViewById(com.application.zomato.R.id.gallery_comment_box)).setText("Lovely light");
        talk.findViewById(com.application.zomato.R.id.gallery_comment_send).performClick();
        waitFor(() -> textReading(talk.findViewById(com.application.zomato.R.id.gallery_comments), "Lovely light") != null);
        sent.countDown();
        waitFor(() -> "Table 1".contentEquals(((android.widget.TextView) talk.findViewById(com.application.zomato.R.id.gallery_caption)).getText()));
        api.route("photo.json/", photoJson);
        assertTrue("her comment, still listed once the photo came", textReading(talk.findViewById(com.application.zomato.R.id.gallery_comments), "Lovely light") != null);
        final android.view.View again = Robolectric.buildActivity(com.application.zomato.gallery.ZGallery.class, routed("zomato://photo/70001?open=comments")).setup().get().findViewById(com.application.zomato.R.id.gallery_comments);
        waitFor(() -> textReading(again, "Lovely light") != null);
        // the city feed's story of that photo (Ada's, from the drawer) counts the comment too
        com.application.zomato.main.Home home = signIn.home("ada");
        while (shadowOf(home).getNextStartedActivity() != null) { } // the upload's card on Home's bar ("Your photos are up"): its View opens the two photos
        ((android.view.ViewGroup) home.findViewById(com.application.zomato.R.id.aerobar_view_pager)).getChildAt(0).findViewById(com.application.zomato.R.id.tv_left_action_aerobar).performClick();
        Intent viewed = shadowOf(home).getNextStartedActivity();
        assertEquals("[100000, 100001]", viewed == null ? "nothing opened" : String.valueOf(viewed.getStringArrayListExtra("photo_id_array")));
        // her city's showcase card is taller than this small screen: it scrolls its "See places" action into view
        SignIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.showcase_action1) != null);
        ((android.widget.ScrollView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).scrollTo(0, 10000);
        assertTrue("the showcase's action can be scrolled to", onScreen(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow(), com.application.zomato.R.id.showcase_action1));
        home.findViewById(com.application.zomato.R.id.feed).performClick();
        final Intent[] opened = new Intent[1];
        SignIn.waitFor(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null && opened[0].getComponent() != null
                && opened[0].getComponent().getClassName().equals(com.application.zomato.main.Feed.FeedActivity.class.getName()));
        final android.view.View feed = Robolectric.buildActivity(com.application.zomato.main.Feed.FeedActivity.class, opened[0]).setup().get().findViewById(com.application.zomato.R.id.feed_pager);
        SignIn.waitFor(() -> {
            android.widget.ListView stories = feed.findViewWithTag(0) == null ? null : (android.widget.ListView) feed.findViewWithTag(0).findViewById(com.application.zomato.R.id.feed_list);
            for (int i = 0; stories != null && stories.getAdapter() != null && i < stories.getAdapter().getCount(); i++) {
                if (textReading(stories.getAdapter().getView(i, null, stories), "0 likes  1 comment") != null) {
                    return true;
                }
            }
            return false;
        });
        // a comment on her own photo and on her own review (their links) is counted on her reopened profile's journey rows, as on their pages
        final com.application.zomato.gallery.ZGallery hers = Robolectric.buildActivity(com.application.zomato.gallery.ZGallery.class, routed("zomato://photo/70007?open=comments")).setup().get();
        waitFor(() -> "Morning pastries".contentEquals(((android.widget.TextView) hers.findViewById(com.application.zomato.R.id.gallery_caption)).getText()));
        ((EditText) hers.findViewById(com.application.zomato.R.id.gallery_comment_box)).setText(new String(new char[40]).replace("\0", "Still warm?\n"));
        hers.findViewById(com.application.zomato.R.id.gallery_comment_send).performClick();
        // a long talk under the photo scrolls between the photo and the box, which both stay on the screen
        waitFor(() -> ((android.view.ViewGroup) hers.findViewById(com.application.zomato.R.id.gallery_comments)).getChildCount() == 1);
        assertTrue("a long comment leaves the photo and Send on the screen", onScreen(hers, com.application.zomato.R.id.gallery_pager) && onScreen(hers, com.application.zomato.R.id.gallery_comment_send));
        // her comment sent while the review is still on its way (its answer held until the comment is in): listed once
        @SuppressWarnings("unchecked") ApiServer.Handler reviewJson = ((Map<String, ApiServer.Handler>) routes.get(api)).get("review.json/");
        java.util.concurrent.CountDownLatch commented = new java.util.concurrent.CountDownLatch(1);
        api.route("review.json/", held -> commented.await(10, java.util.concurrent.TimeUnit.SECONDS) ? reviewJson.handle(held) : null);
        final com.application.zomato.review.individual.IndividualReview review = Robolectric.buildActivity(com.application.zomato.review.individual.IndividualReview.class, routed("zomato://review/9001")).setup().get();
        ((EditText) review.findViewById(com.application.zomato.R.id.individual_review_comment_box)).setText("Which dumplings?");
        review.findViewById(com.application.zomato.R.id.individual_review_comment_send).performClick();
        waitFor(() -> textReading(review.findViewById(com.application.zomato.R.id.individual_review_comments), "Which dumplings?") != null);
        commented.countDown();
        waitFor(() -> review.findViewById(com.application.zomato.R.id.individual_review_content).isShown());
        android.view.ViewGroup commentRows = review.findViewById(com.application.zomato.R.id.individual_review_comments);
        int dumplings = 0;
        for (int i = 0; i < commentRows.getChildCount(); i++) {
            dumplings += reads(commentRows.getChildAt(i), "Which dumplings?") ? 1 : 0;
        }
        assertEquals("her comment, listed once", 1, dumplings);
        waitFor(() -> ((Map<?, ?>) api.state.get(apiserver.RestaurantApi.COMMENTS)).size() == 3);
        final com.application.zomato.user.UserPage profile = Robolectric.buildActivity(com.application.zomato.user.UserPage.class, routed("zomato://u/11")).setup().get();
        waitFor(() -> { // the journey tab is inflated once the profile came
            android.widget.ListView journey = profile.findViewById(com.application.zomato.R.id.dineline_tab_listview);
            return journey != null && journey.getAdapter() != null && journey.getAdapter().getCount() > journey.getHeaderViewsCount() + 1
                && reads(journey.getAdapter().getView(journey.getHeaderViewsCount(), null, journey), "3 likes  2 comments")
                && reads(journey.getAdapter().getView(journey.getHeaderViewsCount() + 1, null, journey), "2 likes  1 comment");
        });
        // a link that names no restaurant (the router hands on "") reads "Photos" over the grid
        assertEquals("Photos", ((android.widget.TextView) Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class, routed("zomato://r/502/photos"))
                .setup().get().getCurrentToolBar().findViewById(com.zomato.ui.android.R.id.single_title)).getText().toString());
        // The Copper Pot's photos screen open, her review posted with a photo joins its grid there, as a photo uploaded does
        final android.widget.GridView copperGrid = (android.widget.GridView) Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class, routed("zomato://r/503/photos")).setup().get().findViewById(com.application.zomato.R.id.photos_grid);
        ActivityController<ReviewRestaurant> withPhoto = reviewScreen(openPage(503));
        pickFirstPhotoOfFirstAlbum(withPhoto.get());
        assertTrue(WriteReview.send(withPhoto, "Crisp dumplings, a friendly room and quick service. The noodle bowls were the best we had this year; we will be back for the lantern menu soon.", 7));
        waitFor(() -> copperGrid.getAdapter().getCount() == 1);
        // she edits it from the page (edit flow 101), adding a photo: it joins the open grid too, beside the one listed
        RestaurantPage edited = openPage(503);
        edited.findViewById(com.application.zomato.R.id.reviewIcon).performClick();
        ActivityController<ReviewRestaurant> edit = Robolectric.buildActivity(ReviewRestaurant.class, shadowOf(edited).getNextStartedActivityForResult().intent).setup();
        pickFirstPhotoOfFirstAlbum(edit.get());
        edit.get().getCurrentToolBar().findViewById(com.application.zomato.R.id.action_text).performClick();
        edit.pause().stop().destroy();
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> copperGrid.getAdapter().getCount() == 2);
    }

    @Test
    public void theRatingPromptComesOnTheFirstCheckAndAgainAfterTwoDaysUntilTheUserRates() throws Exception {
        AppRatingPopup.instance = null;
        Activity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppRatingPopup popup = AppRatingPopup.getInstance(page);
        assertTrue(popup.shouldShowPopup());
        assertFalse(popup.shouldShowPopup());
        AppPreferences.setAppRatingValidity(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        assertTrue(popup.shouldShowPopup());

        popup.rateOnPlayStore();
        assertEquals("market://details?id=com.application.zomato", shadowOf(page).getNextStartedActivity().getData().toString());
        assertFalse(popup.shouldShowPopup());
    }

    @Test
    public void theRestaurantPageShowsTheServedRestaurantAndItsBookmarkTogglesThere() throws Exception {
        // the device's zone set so that it is 10 AM there, before the place opens at 12 Noon
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) ((2760 - System.currentTimeMillis() / 60000 % 1440) % 1440 - 720) * 60000, "10 AM"));
        RestaurantPage page = openPage(501);
        assertEquals("Lotus Garden", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.restaurant_header_name)).getText().toString());
        // its rating badge ("Good") in the rating's colour, not the black kept for a missing one
        assertEquals(0xFF9ACD32, ((android.graphics.drawable.GradientDrawable) page.findViewById(com.application.zomato.R.id.restaurant_rating_view).getBackground()).getColor().getDefaultColor());
        // a page not opened from table finder shows no table-finder row, and not the app's name as its title
        assertFalse(page.findViewById(com.application.zomato.R.id.res_fragment_tr_info_container).isShown());
        assertEquals("", String.valueOf(page.getSupportActionBar().getTitle()));
        assertTrue("its toolbar's back and share icons show over the header", page.getCurrentToolBar().isShown());
        assertTrue("the header's photos have room to show and be swiped", page.findViewById(com.application.zomato.R.id.restaurant_photos_viewpager).getHeight() > 0);
        assertEquals("its next-photo arrow shows a glyph, its previous one too", "true ‹ ›", page.findViewById(com.application.zomato.R.id.restaurant_photos_right_icon).isShown() + " " + textOf(page.findViewById(com.application.zomato.R.id.restaurant_photos_left_icon)) + " " + textOf(page.findViewById(com.application.zomato.R.id.restaurant_photos_right_icon)));
        // the photo fills the header, behind the toolbar's white back icon and Share, not a box amid white bands
        final android.widget.ImageView photo = (android.widget.ImageView) page.findViewById(com.application.zomato.R.id.item_restaurant_page_image_view);
        waitFor(() -> photo.getDrawable() != null);
        android.graphics.RectF drawn = new android.graphics.RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(drawn);
        assertTrue(drawn.toString(), drawn.width() >= photo.getWidth() && drawn.height() >= photo.getHeight());
        // no membership banner nor photo-less footer on a page with photos; the phone in its own row
        assertFalse(page.findViewById(com.application.zomato.R.id.red_view_small).isShown() || page.findViewById(com.application.zomato.R.id.photos_container_footer).isShown());
        // no empty badge label (it has no badge) nor price-range slot (it has a cost for two) left as blank rows
        assertFalse(page.findViewById(com.application.zomato.R.id.restaurant_info_label).isShown() || page.findViewById(com.application.zomato.R.id.cft_iconview).isShown());
        // nor the featured partner's title and text, hidden with their block when there is no partner
        assertFalse(page.findViewById(com.application.zomato.R.id.menu_featured_title).isShown() || page.findViewById(com.application.zomato.R.id.menu_featured_text).isShown());
        // nor an empty brand row under its address (it has no brand)
        assertFalse(page.findViewById(com.application.zomato.R.id.brand_info).isShown());
        // its counts in one row with dots between them (not blank rows), and no blank row for its absent recommended dishes
        assertEquals("45 reviews · 24 bookmarks · 61 been here", textOf(page.findViewById(com.application.zomato.R.id.container_review_bookmark_beenhere_text)));
        assertFalse(page.findViewById(com.application.zomato.R.id.recomended_dishes).isShown());
        // no brunch, buffet or happy hours: their texts are hidden with their blocks
        assertFalse(page.findViewById(com.application.zomato.R.id.brunch_title).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.buffet).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.happyhours).isShown());
        // no ordering here: no delivery time, minimum order or delivery charge rows
        assertFalse(page.findViewById(com.application.zomato.R.id.delivery_time_text).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.min_cost_text).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.delivery_charge_text).isShown());
        // nor a moderation alert, Ramadan hours, booking recommendation, delivery discount, featured-in line, membership banner or an empty also-viewed title
        assertFalse(page.findViewById(com.application.zomato.R.id.rest_moderation_alert_container).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.ramadan_title).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.table_booking_recommended_text).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.discount_text).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.rest_collection_container).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.red_restaurant_view).isShown());
        assertFalse(page.findViewById(com.application.zomato.R.id.foodies_also_viewed_title).isShown());
        // the cost block's header and the photo strip's title carry their words, not blank rows
        assertEquals("Cost Photos", textOf(page.findViewById(com.application.zomato.R.id.cost_title)) + " " + textOf(page.findViewById(com.application.zomato.R.id.photos_text)));
        // each heads its own section: "Cost" over the cost for two, "Photos" over the photos (not over the next section)
        assertTrue(page.findViewById(com.application.zomato.R.id.cost_title).getBottom() <= page.findViewById(com.application.zomato.R.id.cft).getTop());
        assertTrue(page.findViewById(com.application.zomato.R.id.photos_text).getBottom() <= page.findViewById(com.application.zomato.R.id.photo_thumb_container).findViewById(com.application.zomato.R.id.item_1).getTop());
        // its fourth photo, which reads "+2 Photos" (it has six), opens all its photos, not that one photo
        page.findViewById(com.application.zomato.R.id.photo_thumb_container).findViewById(com.application.zomato.R.id.item_4).performClick();
        Intent all = shadowOf(page).getNextStartedActivity();
        assertEquals(com.application.zomato.activities.ShowPhotos.class.getName(), all.getComponent().getClassName());
        // where its photos can be added to
        assertTrue(shadowOf(Robolectric.buildActivity(com.application.zomato.activities.ShowPhotos.class, all).setup().get()).getOptionsMenu().findItem(com.application.zomato.R.id.photos_add) != null);
        assertEquals("+1 555 0101", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.call_container).findViewById(com.application.zomato.R.id.call_number)).getText().toString());
        // today's opening hours beside the open status
        assertEquals("Today (12 Noon to 11 PM)", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.restaurant_header_timings_text)).getText().toString());
        assertEquals("Closed now", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.open_now_header_text)).getText().toString());
        // its kind of place, and its reviewers named above its reviews, a tap on whom opens them all
        assertEquals("Casual Dining", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.establishment_type_text)).getText().toString());
        assertEquals("Read all 45 reviews", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.read_all_reviews_text)).getText().toString());
        // the note under its rating asks for no star tap: there is no star there, and a tap on the rating opens the reviews
        assertFalse(textOf(page.findViewById(com.application.zomato.R.id.rating_extra_info_text)), textOf(page.findViewById(com.application.zomato.R.id.rating_extra_info_text)).contains("star"));
        page.findViewById(com.application.zomato.R.id.famous_reviewers_view).performClick();
        assertEquals(com.application.zomato.activities.reviewpage.ReviewPageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // a tap on the status line shows the week's hours
        ((android.view.View) page.findViewById(com.application.zomato.R.id.open_now_header_text).getParent()).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        final java.util.Set<?> bookmarks = (java.util.Set<?>) api.state.get(apiserver.AppApi.BOOKMARKS);
        page.findViewById(com.application.zomato.R.id.bookmarkIcon).performClick();
        waitFor(() -> bookmarks.contains("11:501"));
        // the bookmark action shows its state: a filled star once bookmarked, the thin one after the second tap
        assertEquals("\u2605", ((RestaurantActionView) page.findViewById(com.application.zomato.R.id.bookmarkIcon)).getIconFont().getText().toString());
        page.findViewById(com.application.zomato.R.id.bookmarkIcon).performClick();
        waitFor(() -> !bookmarks.contains("11:501"));
        assertEquals("\u2606", ((RestaurantActionView) page.findViewById(com.application.zomato.R.id.bookmarkIcon)).getIconFont().getText().toString());

        // its "report an error" screen keeps Send on the screen under a long report
        page.findViewById(com.application.zomato.R.id.report_error_container).performClick();
        org.robolectric.android.controller.ActivityController<com.application.zomato.activities.ReportError> reporting = Robolectric.buildActivity(com.application.zomato.activities.ReportError.class, shadowOf(page).getNextStartedActivityForResult().intent).setup();
        Activity report = reporting.get();
        ((EditText) report.findViewById(com.application.zomato.R.id.report_error_text)).setText(new String(new char[40]).replace("\0", "The number on the page rings a closed shop.\n"));
        assertTrue("a long report leaves Send on the screen", onScreen(report, com.application.zomato.R.id.report_error_send));
        // Send tapped and the phone turned while the server takes it: the screen built again closes, the report sent once
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked") ApiServer.Handler reportError = ((Map<String, ApiServer.Handler>) routes.get(api)).get("reporterror.json");
        java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
        api.route("reporterror.json", call -> turned.await(10, java.util.concurrent.TimeUnit.SECONDS) ? reportError.handle(call) : null);
        report.findViewById(com.application.zomato.R.id.report_error_send).performClick();
        report = reporting.recreate().get();
        turned.countDown();
        waitFor(report::isFinishing);
        assertEquals(1, api.calls("reporterror.json").size());

        com.application.zomato.main.Home home = signIn.home("ada"); // her position known in the page's city (the launcher's): no blank row where no distance is written
        assertFalse(openPage(502).findViewById(com.application.zomato.R.id.rest_addr_distance).isShown());
        // Home's search opened, the app left and its process ended: the new one's start reads her place (chosen by the launcher) back and loads the
        // city list, and Home rebuilt from its saved state (its search open) lists the popular searches again, with no crash
        waitFor(() -> home.findViewById(com.application.zomato.R.id.action_two) != null && home.findViewById(com.application.zomato.R.id.action_two).isShown());
        home.findViewById(com.application.zomato.R.id.action_two).performClick();
        android.os.Bundle saved = new android.os.Bundle();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "performSaveInstanceState", org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, saved));
        com.application.zomato.app.ZomatoApp.getInstance().loadSelectedEntity();
        com.application.zomato.app.ZomatoApp.getInstance().loadCityDetails();
        ActivityController<com.application.zomato.main.Home> rebuilt = Robolectric.buildActivity(com.application.zomato.main.Home.class, home.getIntent()).setup(saved);
        waitFor(() -> ((android.support.v7.widget.RecyclerView) rebuilt.get().findViewById(com.application.zomato.R.id.trending_search_list)).getAdapter().getItemCount() > 1);
        rebuilt.pause().stop().destroy();
        // with the server out of reach, the page's retry shows in the page, clear of its toolbar
        Intent link = routed("zomato://r/501");
        api.stop();
        final RestaurantPage offline = Robolectric.buildActivity(RestaurantPage.class, link).setup().get();
        waitFor(() -> offline.findViewById(com.application.zomato.R.id.restaurant_no_content_view).isShown());
        int[] retry = new int[2];
        offline.findViewById(com.application.zomato.R.id.restaurant_no_content_view).getLocationInWindow(retry);
        assertTrue(retry[1] >= offline.findViewById(com.application.zomato.R.id.toolbar_respage).getBottom());
        // a page that could not be had says so beside its Retry, not that it has nothing to show
        android.view.ViewGroup failed = (android.view.ViewGroup) offline.findViewById(com.application.zomato.R.id.restaurant_no_content_view);
        assertEquals("Something went wrong. Please try again.", ((android.widget.TextView) failed.getChildAt(3)).getText().toString());
        // and stands in for the whole page under the toolbar: none of the unloaded page shows through or takes a tap
        android.view.View cover = offline.findViewById(com.application.zomato.R.id.restaurant_progress_and_no_content);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cover.isClickable() && cover.getBackground() != null && cover.getBottom() == ((android.view.View) cover.getParent()).getHeight());
        api = ApiServer.start();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void thePageMarksBeenThereSharesAndCallsFromItsCallSheet() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h480dp-mdpi"); // a small phone
        RestaurantPage page = openPage(501);
        android.widget.TextView label = ((RestaurantActionView) page.findViewById(com.application.zomato.R.id.beenHereIcon)).getActionTextView();
        assertEquals("its action labels read whole, on one line", 1, label.getLineCount());

        page.findViewById(com.application.zomato.R.id.beenHereIcon).performClick();
        final java.util.Set<?> beenThere = (java.util.Set<?>) api.state.get(apiserver.AppApi.BEEN_THERE);
        waitFor(() -> beenThere.contains("11:501"));
        assertEquals("its action shows the place marked", page.getString(com.application.zomato.R.string.iconfont_been_there), ((RestaurantActionView) page.findViewById(com.application.zomato.R.id.beenHereIcon)).getIconFont().getText().toString());

        page.findViewById(com.application.zomato.R.id.action_two).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Lotus Garden, Old Town") && shared.endsWith("/r/501"));

        page.findViewById(com.application.zomato.R.id.restaurant_header_timings_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog timings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the timings popup's pointer shows", timings.findViewById(com.application.zomato.R.id.pointer_id).getHeight() > 1);
        timings.dismiss();
        page.findViewById(com.application.zomato.R.id.callIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment sheet = page.getSupportFragmentManager().findFragmentByTag("CALL_FRAGMENT_POPUP");
        android.widget.ListView numbers = (android.widget.ListView) sheet.getView().findViewById(com.application.zomato.R.id.phone_nos_list);
        shadowOf(numbers).populateItems();
        int[] title = new int[2];
        sheet.getView().findViewById(com.application.zomato.R.id.select_phone_title).getLocationInWindow(title);
        assertTrue("the sheet's 'Tap to call' sits below the see-through status bar", title[1] >= com.zomato.ui.android.util.UiUtils.getStatusBarHeight(page));
        clickRowReading(numbers, "+1 555 0101");
        // without the call permission it is asked for, and the sheet stays until the answer
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("CALL_FRAGMENT_POPUP"));
        shadowOf(page).getNextStartedActivity();
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0101", call.getData().toString());
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("CALL_FRAGMENT_POPUP") == null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aRatingGivenOnTheReviewScreenOpenedFromThePageReachesTheServerAndShowsOnThePage() throws Exception {
        RestaurantPage page = openPage(503);
        // a place nobody has rated yet says so in its rating section
        assertEquals("Not enough ratings yet", ((android.widget.TextView) page.findViewById(com.application.zomato.R.id.based_on_rating_text)).getText().toString());
        org.robolectric.android.controller.ActivityController<ReviewRestaurant> screen = reviewScreen(page);

        // Five stars in halves; bar value 6 is 3.5 stars, sent on the server's doubled scale.
        android.widget.RatingBar bar = (android.widget.RatingBar) screen.get().findViewById(com.application.zomato.R.id.reviewRatingbar);
        assertEquals(5, bar.getNumStars());
        assertEquals("Add photos", textOf(screen.get().findViewById(com.application.zomato.R.id.photoCountContainer)).trim());
        bar.setRating(6);
        final Map<?, ?> ratings = (Map<?, ?>) api.state.get(apiserver.RestaurantApi.RATINGS);
        waitFor(() -> Double.valueOf(3.5).equals(ratings.get("11:503")));
        assertEquals("7.0", api.calls("raterestaurant.json").get(0).param("rating"));
        final android.widget.TextView shown = ((RestaurantActionView) page.findViewById(com.application.zomato.R.id.reviewIcon)).getOverlappingTextView();
        waitFor(() -> "3.5".contentEquals(shown.getText()));
        // the place's review list ("based on 1 ratings") draws that rating in its histogram's four-star bar
        final android.view.View fourStars = Robolectric.buildActivity(com.application.zomato.activities.reviewpage.ReviewPageActivity.class,
                routed("zomato://r/503/reviews")).setup().get().findViewById(com.application.zomato.R.id.four_rating_container);
        waitFor(() -> ((android.widget.ProgressBar) fourStars.findViewById(com.application.zomato.R.id.rating_progressbar)).getProgress() == 100);
        // the page opened again shows that rating on its review action, on the rating's colour
        RestaurantActionView reopened = (RestaurantActionView) openPage(503).findViewById(com.application.zomato.R.id.reviewIcon);
        assertEquals(0xFF9ACD32, ((android.graphics.drawable.GradientDrawable) reopened.getIconFontContainer().getBackground()).getColor().getDefaultColor());
        // the strip under the bar tells the rating is saved
        waitFor(() -> "Rating saved".contentEquals(((android.widget.TextView) screen.get().findViewById(com.application.zomato.R.id.rating_state)).getText()));
        // The reset control beside the bar reads "Clear rating" and takes the rating back.
        android.view.View reset = screen.get().findViewById(com.application.zomato.R.id.reset_view_container);
        assertEquals("Clear rating", textOf(reset));
        reset.performClick();
        waitFor(() -> !ratings.containsKey("11:503"));
        // the cleared bar is drawn empty, as before the rating: no half-star layer over its stars
        assertEquals("-", ((android.widget.TextView) screen.get().findViewById(com.application.zomato.R.id.rating_value)).getText().toString());
        assertEquals(0, bar.getSecondaryProgress());
        // a tap on the first star's left half gives the lowest rating, one star, sent as 2
        bar.layout(0, 0, 240, 48);
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 19, 24, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 19, 24, 0));
        waitFor(() -> Double.valueOf(1).equals(ratings.get("11:503")));
        assertEquals("1.0", ((android.widget.TextView) screen.get().findViewById(com.application.zomato.R.id.rating_value)).getText().toString());
        assertEquals(1f, bar.getRating(), 0);
        screen.pause().stop().destroy(); // ends its draft auto-save timer
        // a place of the table-booking data (Olive Courtyard, whose page its booking opens) takes a rating too
        final com.application.zomato.app.ZomatoApp zomato = (com.application.zomato.app.ZomatoApp) app;
        zomato.loadCityDetails();
        waitFor(() -> zomato.getCityDetails(3) != null);
        final org.robolectric.android.controller.ActivityController<RestaurantPage> olive = Robolectric.buildActivity(RestaurantPage.class, routed("zomato://r/18420")).setup();
        waitFor(() -> ((android.widget.TextView) olive.get().findViewById(com.application.zomato.R.id.restaurant_header_name)).length() > 0);
        org.robolectric.android.controller.ActivityController<ReviewRestaurant> booked = reviewScreen(olive.get());
        ((android.widget.RatingBar) booked.get().findViewById(com.application.zomato.R.id.reviewRatingbar)).setRating(8);
        waitFor(() -> Double.valueOf(4.5).equals(ratings.get("11:18420")));
        booked.pause().stop().destroy();
        // back on its page, in a city with rides (Ogdenville), whose ride request hands on no listener: the page comes back
        assertTrue(olive.pause().resume().get().findViewById(com.application.zomato.R.id.restaurant_header_name).isShown());
    }

    @Test
    public void theMapFromThePageMarksTheRestaurantAndHandsItsDirectionsToAMapsApp() throws Exception {
        final com.application.zomato.app.ZomatoApp zomato = (com.application.zomato.app.ZomatoApp) app;
        zomato.loadCityDetails();
        waitFor(() -> zomato.getCityDetails(1) != null);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        RestaurantPage page = openPage(501);
        // the address block that opens the map holds the restaurant's address, and its directions link reads so
        assertEquals("12 River Road, Old Town, Springfield", textOf(page.findViewById(com.application.zomato.R.id.address_and_map_layout)));
        assertEquals("Directions", textOf(page.findViewById(com.application.zomato.R.id.see_directions_map)));
        page.findViewById(com.application.zomato.R.id.address_and_map_layout).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        final org.robolectric.android.controller.ActivityController<MapsActivity> mapScreen = Robolectric.buildActivity(MapsActivity.class, open).setup();
        final MapsActivity maps = mapScreen.get();
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) maps.getSupportFragmentManager()
                .findFragmentById(com.application.zomato.R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals("Lotus Garden", map[0].getMarkers().get(0).getTitle());
        // the marker's picture, which the maps SDK takes as a bitmap (BitmapDescriptorFactory.fromResource), is one
        assertTrue(maps.getResources().getDrawable(com.application.zomato.R.drawable.map_pin) instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(new com.google.android.gms.maps.model.LatLng(28.6139, 77.209), map[0].getCameraPosition().target);
        // it asks for the location (request 3), refused for good: its "Go to settings" opens the app's settings, where the user allows it, then comes back
        assertEquals(3, shadowOf(maps).getLastRequestedPermission().requestCode);
        maps.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(maps).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        mapScreen.pause().stop().restart().start().resume();

        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(28.65);
        here.setLongitude(77.24);
        shadowOf(locations).simulateLocation(here);
        final android.widget.TextView directions = (android.widget.TextView) maps.findViewById(com.application.zomato.R.id.direction_text);
        waitFor(() -> directions.getText().toString().matches("Directions  \\(\\d+\\.\\d km\\)"));
        assertEquals("28.650000,77.240000", api.calls("directions.json").get(0).param("origin"));
        assertEquals("the way from here to there", "Directions  (6.5 km)", directions.getText().toString());

        maps.findViewById(com.application.zomato.R.id.map_controls_header).performClick();
        Intent handOff = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handOff.getAction());
        assertEquals("http://maps.google.com/maps?daddr=28.613900,77.209000&dirflg=d", handOff.getDataString());
        // the map of a second place, opened next, finds the way there too (its check is the app's second)
        RestaurantPage next = openPage(502);
        next.findViewById(com.application.zomato.R.id.address_and_map_layout).performClick();
        final android.widget.TextView nextDirections = (android.widget.TextView) Robolectric.buildActivity(MapsActivity.class, shadowOf(next).getNextStartedActivity()).setup().get().findViewById(com.application.zomato.R.id.direction_text);
        waitFor(() -> { shadowOf(locations).simulateLocation(here); return nextDirections.getText().toString().matches("Directions  \\(\\d+\\.\\d km\\)"); });
    }

    @Test
    public void thePageOpensItsFullMenuOnTheTappedCategoryAndItsEvents() throws Exception {
        RestaurantPage page = openPage(501);
        // its running event has no photos: no photo-loading spinner turns in the page's event box
        assertFalse(page.findViewById(com.application.zomato.R.id.event_image_progressbar).isShown());
        // and the event box's bold heading reads as the events list's rows do, not a blank line
        assertEquals("Event", textOf(page.findViewById(com.application.zomato.R.id.event_header)));
        assertTrue("its dates read as dates, beside its hours", textOf(page.findViewById(com.application.zomato.R.id.event_date)).matches("\\d{1,2} [A-Z][a-z]{2} \\d{4} to \\d{1,2} [A-Z][a-z]{2} \\d{4}"));
        assertEquals("Menus", textOf(page.findViewById(com.application.zomato.R.id.complete_menu_container)));
        page.findViewById(com.application.zomato.R.id.complete_menu_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(909, open.requestCode);
        MenuSeeMoreActivity menu = Robolectric.buildActivity(MenuSeeMoreActivity.class, open.intent).setup().get();
        assertEquals("the error text sits in the error box that the screen fades in", menu.findViewById(com.application.zomato.R.id.menus_error_house), menu.findViewById(com.application.zomato.R.id.menus_error_label).getParent());
        final android.support.v7.widget.RecyclerView categories = (android.support.v7.widget.RecyclerView)
                menu.findViewById(com.application.zomato.R.id.menu_recyclerview);
        waitFor(() -> reads(categories, "Food") && reads(categories, "Drinks"));
        clickRowReading(categories, "Drinks");
        Intent gallery = shadowOf(menu).getNextStartedActivity();
        assertEquals(com.application.zomato.gallery.ZMenuGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("position", -1));
        assertTrue(gallery.getStringArrayExtra("photos")[3].endsWith("menu/501/drinks-1.jpg"));
        // the menu's link pages through the same menu pages
        final android.support.v4.view.ViewPager pages = Robolectric.buildActivity(com.application.zomato.gallery.ZMenuGallery.class, routed("zomato://r/501/menu")).setup().get().findViewById(com.application.zomato.R.id.gallery_pager);
        waitFor(() -> pages.getAdapter().getCount() == 4);

        page.findViewById(com.application.zomato.R.id.see_more_events_text_container).performClick();
        ZRestaurantEventsActivity events = Robolectric.buildActivity(ZRestaurantEventsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        android.widget.ListView list = (android.widget.ListView) events.findViewById(com.application.zomato.R.id.all_events_list);
        shadowOf(list).populateItems();
        assertTrue(reads(list, "Dumpling Night") && reads(list, "Tea Tasting"));
        assertEquals(android.view.View.GONE, events.findViewById(com.application.zomato.R.id.restaurant_no_content_view).getVisibility());
        // a photo-less event row shows no photo-loading spinner
        assertFalse(list.getChildAt(0).findViewById(com.application.zomato.R.id.event_image_progressbar).isShown());
        // an event that is over is no longer offered: The Copper Pot's only one ended a year ago
        RestaurantPage over = openPage(503);
        assertFalse(over.findViewById(com.application.zomato.R.id.events_layout).isShown());
        // nor its texts or "see all" footer as empty rows; and no empty photo count over its photo-less header
        assertFalse(over.findViewById(com.application.zomato.R.id.event_date).isShown() || over.findViewById(com.application.zomato.R.id.see_more_events_text_container).isShown());
        assertFalse(over.findViewById(com.application.zomato.R.id.textview_restaurant_page_header_photo_count).isShown());
    }

    @Test
    public void aFestivalLinkOpensTheFestivalPageWithItsOffersMenuAndButton() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("zomato://bookspecial?res_id=501"));
        com.application.zomato.activities.DeepLinkRouter router =
                Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class, link).setup().get();
        final FestSpecialBookActivity festival = Robolectric.buildActivity(FestSpecialBookActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        final android.widget.TextView banner = (android.widget.TextView) festival.findViewById(com.application.zomato.R.id.banner_title);
        waitFor(() -> "Lantern Festival Menu".contentEquals(banner.getText()));
        android.view.View offers = festival.findViewById(com.application.zomato.R.id.text_sections_root);
        assertTrue(reads(offers, "\u2022 Free dessert with every festival platter"));
        assertTrue(reads(offers, "- Dine-in only\n- Until the festival ends"));
        assertFalse(festival.findViewById(com.application.zomato.R.id.menu_thumb_1_progress).isShown()); // no spinner left over a menu picture

        festival.findViewById(com.application.zomato.R.id.image_sections_root).findViewById(com.application.zomato.R.id.menu_thumb_2_container).performClick();
        Intent gallery = shadowOf(festival).getNextStartedActivity();
        assertEquals(com.application.zomato.gallery.ZMenuGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertTrue(gallery.getStringArrayExtra("photos")[1].endsWith("campaign/501/menu-2.jpg"));

        festival.findViewById(com.application.zomato.R.id.action_button).performClick();
        Intent book = shadowOf(festival).getNextStartedActivity();
        assertEquals(com.application.zomato.activities.DeepLinkRouter.class.getName(), book.getComponent().getClassName());
        assertEquals("zomato://restaurant/501/book", book.getStringExtra("uri"));
    }

    @Test
    public void theReviewListShowsItsHistogramKeepsALikeAndACommentPagesByTwentyAndSortsOnTheSheetsChoice() throws Exception {
        com.application.zomato.activities.reviewpage.ReviewPageActivity page = Robolectric.buildActivity(
                com.application.zomato.activities.reviewpage.ReviewPageActivity.class, routed("zomato://r/501/reviews")).setup().get();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) page.findViewById(com.application.zomato.R.id.reviews_recyclerview);
        final com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter adapter =
                (com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter) list.getAdapter();
        waitFor(() -> adapter != null && adapter.getReviewCount() == 20);
        assertEquals("0", api.calls("reviews.json/501").get(0).param("start"));
        assertEquals("20", api.calls("reviews.json/501").get(0).param("count"));
        assertEquals(android.view.View.VISIBLE, page.findViewById(com.application.zomato.R.id.five_rating_container).getVisibility());
        assertTrue(((android.widget.ProgressBar) page.findViewById(com.application.zomato.R.id.five_rating_container).findViewById(com.application.zomato.R.id.rating_progressbar)).getProgress() < 100);

        // A review's row: its author's follow button is labelled, its like is kept, its comment is stored.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // on a phone set to Japanese, whose plural rules have no "one", the row's English counts read the same (then the phone set back)
        String qualifiers = RuntimeEnvironment.getQualifiers();
        RuntimeEnvironment.setQualifiers("ja-rJP");
        list.getAdapter().notifyDataSetChanged();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertTrue("a Japanese phone reads 1 comment", reads(rowWith(list, "Like"), "12 likes  1 comment"));
        RuntimeEnvironment.setQualifiers(qualifiers);
        list.getAdapter().notifyDataSetChanged();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        android.view.View row = rowWith(list, "Like");
        assertTrue("the row shows its likes and comments", reads(row, "12 likes  1 comment"));
        assertEquals("Follow", firstButton(row).getText().toString());
        // Ada's own review offers no follow button (its tap would follow no one)
        assertFalse(firstButton(rowWith(list, "Ada Fernsby")).isShown());
        // a follow from the row marks each of the author's reviews in the list
        firstButton(row).performClick();
        final java.util.Set<?> follows = (java.util.Set<?>) api.state.get(apiserver.AppApi.FOLLOWS);
        waitFor(() -> follows.size() == 1);
        final int followed = Integer.parseInt(follows.iterator().next().toString().split(":")[1]);
        waitFor(() -> {
            int authorsReviews = 0;
            for (Object item : adapter.getItemsOrEmpty()) {
                if (item instanceof com.application.zomato.activities.reviewpage.model.item.ReviewItem
                        && ((com.application.zomato.activities.reviewpage.model.item.ReviewItem) item).getReview().getUser().getId() == followed) {
                    if (!((com.application.zomato.activities.reviewpage.model.item.ReviewItem) item).getReview().getUser().getFollowedByBrowser()) return false;
                    authorsReviews++;
                }
            }
            return authorsReviews > 1;
        });
        textReading(row, "Like").performClick();
        final java.util.Set<?> likes = (java.util.Set<?>) api.state.get(apiserver.AppApi.REVIEW_LIKES);
        waitFor(() -> likes.size() == 1);
        // the like's answer redraws the list, its row counting the like: lay it out again before reading its rows
        waitFor(() -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return reads(list, "13 likes  1 comment");
        });
        textReading(rowWith(list, "Comment"), "Comment").performClick();
        com.application.zomato.review.individual.IndividualReview single = Robolectric.buildActivity(
                com.application.zomato.review.individual.IndividualReview.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) single.findViewById(com.application.zomato.R.id.individual_review_comment_box)).setText("Which dumplings were they?");
        single.findViewById(com.application.zomato.R.id.individual_review_comment_send).performClick();
        final Map<?, ?> comments = (Map<?, ?>) api.state.get(apiserver.RestaurantApi.COMMENTS);
        waitFor(() -> comments.size() == 1);
        assertTrue(comments.values().iterator().next().toString().contains("Which dumplings were they?"));
        // the screen it was written on shows it
        waitFor(() -> reads(single.findViewById(com.application.zomato.R.id.individual_review_comments), "Which dumplings were they?"));

        while (api.calls("reviews.json/501").size() < 2) {
            list.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> adapter.getReviewCount() == 40);
        assertEquals("20", api.calls("reviews.json/501").get(1).param("start"));
        // the page after holds the next 20 reviews, not the first 20 again
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (Object item : adapter.getItemsOrEmpty()) {
            if (item instanceof com.application.zomato.activities.reviewpage.model.item.ReviewItem) {
                ids.add(((com.application.zomato.activities.reviewpage.model.item.ReviewItem) item).getReview().getReviewId());
            }
        }
        assertEquals(40, ids.size());

        // The filter strip's sort label (naming the applied sort) opens the sort sheet; its "Newest first" reloads from the top.
        android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView)
                page.findViewById(com.application.zomato.R.id.review_filters).findViewById(com.application.zomato.R.id.horizontal_filters);
        assertTrue(reads(strip.getChildAt(0), "Popular"));
        strip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup house = (android.view.ViewGroup) page.findViewById(com.application.zomato.R.id.bottom_sheet);
        android.support.v7.widget.RecyclerView sheet = (android.support.v7.widget.RecyclerView)
                house.getChildAt(house.getChildCount() - 1).findViewById(com.application.zomato.R.id.horizontal_filters);
        // its rows keep their light fill under the separator line
        assertEquals(0xFFF4F4F2, ((android.graphics.drawable.ColorDrawable) rowWith(sheet, "Newest first").getBackground()).getColor());
        clickRowReading(sheet, "Newest first");
        waitFor(() -> api.calls("reviews.json/501").size() == 3);
        ApiServer.Call sorted = api.calls("reviews.json/501").get(2);
        assertEquals("new", sorted.param("sort"));
        assertEquals("0", sorted.param("start"));
        waitFor(() -> adapter.getReviewCount() == 20);
        // the list shows the reviews newest first
        List<Long> times = new ArrayList<>();
        for (Object item : adapter.getItemsOrEmpty()) {
            if (item instanceof com.application.zomato.activities.reviewpage.model.item.ReviewItem) {
                times.add(((com.application.zomato.activities.reviewpage.model.item.ReviewItem) item).getReview().getTimestamp());
            }
        }
        List<Long> newestFirst = new ArrayList<>(times);
        newestFirst.sort(java.util.Collections.reverseOrder());
        assertEquals(newestFirst, times);
        // "With photos" keeps the chosen sort and lists only reviews with photos: none of Lotus Garden's has one
        clickRowReading(strip, "With photos");
        waitFor(() -> api.calls("reviews.json/501").size() == 4);
        assertEquals("photos new", api.calls("reviews.json/501").get(3).param("filter") + " " + api.calls("reviews.json/501").get(3).param("sort"));
        waitFor(() -> adapter.getItem(adapter.getItemCount() - 1) instanceof com.application.zomato.activities.reviewpage.model.item.ReviewTextItem);
        assertEquals(0, adapter.getReviewCount());
        // opened again, its one-star bar (Lotus Garden has no one-star rating) stays empty
        final android.view.View oneStar = Robolectric.buildActivity(com.application.zomato.activities.reviewpage.ReviewPageActivity.class,
                routed("zomato://r/501/reviews")).setup().get().findViewById(com.application.zomato.R.id.one_rating_container);
        waitFor(() -> oneStar.getVisibility() == android.view.View.VISIBLE);
        assertEquals(0, ((android.graphics.drawable.LayerDrawable) ((android.widget.ProgressBar) oneStar.findViewById(com.application.zomato.R.id.rating_progressbar)).getProgressDrawable()).findDrawableByLayerId(com.application.zomato.R.id.progress).getLevel());
        // Bram likes Ada's review 9010 (11 likes) from his phone: opened again, Popular puts it, reading 12 likes, among the 12s
        java.net.HttpURLConnection liked = (java.net.HttpURLConnection) new java.net.URL(api.baseUrl() + "likereview.json").openConnection();
        liked.setRequestProperty("X-Access-Token", "token-bram-12");
        liked.setDoOutput(true);
        liked.getOutputStream().write("review_id=9010&action=set".getBytes());
        assertEquals(200, liked.getResponseCode());
        final com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter popular = (com.application.zomato.activities.reviewpage.adapter.ReviewPageAdapter) ((android.support.v7.widget.RecyclerView) Robolectric.buildActivity(
                com.application.zomato.activities.reviewpage.ReviewPageActivity.class, routed("zomato://r/501/reviews")).setup().get().findViewById(com.application.zomato.R.id.reviews_recyclerview)).getAdapter();
        waitFor(() -> popular.getReviewCount() == 20);
        List<Integer> shown = new ArrayList<>();
        for (Object item : popular.getItemsOrEmpty()) {
            if (item instanceof com.application.zomato.activities.reviewpage.model.item.ReviewItem) {
                shown.add(((com.application.zomato.activities.reviewpage.model.item.ReviewItem) item).getReview().getLikeCount());
            }
        }
        List<Integer> mostFirst = new ArrayList<>(shown);
        mostFirst.sort(java.util.Collections.reverseOrder());
        assertEquals(mostFirst, shown);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCollectionLinkListsItsRestaurantsAndACollectionIsCreated() throws Exception {
        // The link's segment goes to the collection screen as its shared hash.
        org.robolectric.android.controller.ActivityController<com.application.zomato.collections.detail.CollectionDetailsActivity> opening = Robolectric.buildActivity(
                com.application.zomato.collections.detail.CollectionDetailsActivity.class, routed("zomato://collection/42")).create();
        // while the answer is on its way, the screen's spinner shows alone, not over the list's own loading row
        assertFalse(opening.get().findViewById(com.application.zomato.R.id.progress_view).getVisibility() == android.view.View.VISIBLE
                && opening.get().findViewById(com.application.zomato.R.id.collection_details_recyclerview).getVisibility() == android.view.View.VISIBLE);
        Activity details = opening.start().postCreate(null).resume().visible().get();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                details.findViewById(com.application.zomato.R.id.collection_details_recyclerview);
        waitFor(() -> reads(list, "The Copper Pot"));
        assertEquals("42", api.calls("usercollection.json/").get(0).param("uc_hash"));
        // its Share hands out a link that the app opens as this same collection
        details.getWindow().getDecorView().findViewById(com.application.zomato.R.id.share).performClick();
        String shared = ((Intent) shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(shared, "d4te-n1ght", routed(shared.substring(shared.indexOf(": ") + 2)).getStringExtra("UC_HASH"));
        // her own collection's delete, offered to her as its owner, deletes it
        details.getWindow().getDecorView().findViewById(com.application.zomato.R.id.edit).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        waitFor(() -> !((Map<?, ?>) api.state.get(apiserver.RestaurantApi.COLLECTIONS)).containsKey(42));

        org.robolectric.android.controller.ActivityController<com.application.zomato.collections.CreateCollection> creating = Robolectric.buildActivity(com.application.zomato.collections.CreateCollection.class, routed("zomato://createcollection")).setup();
        Activity create = creating.get();
        create.findViewById(com.application.zomato.R.id.create_collection_save).performClick();
        assertEquals("Give your collection a name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(com.application.zomato.R.id.create_collection_name)).setText("Taco Tuesdays");
        ((EditText) create.findViewById(com.application.zomato.R.id.create_collection_description)).setText(new String(new char[40]).replace("\0", "Crisp shells, smoky salsa and lime.\n"));
        assertTrue("a long description leaves Save on the screen", onScreen(create, com.application.zomato.R.id.create_collection_save));
        // the phone turned while the server makes it: the screen built again hands the new collection back, made once
        java.lang.reflect.Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        ApiServer.Handler add = ((Map<String, ApiServer.Handler>) routes.get(api)).get("add_user_collection.json");
        java.util.concurrent.CountDownLatch turned = new java.util.concurrent.CountDownLatch(1);
        api.route("add_user_collection.json", call -> turned.await(10, java.util.concurrent.TimeUnit.SECONDS) ? add.handle(call) : null);
        create.findViewById(com.application.zomato.R.id.create_collection_save).performClick();
        create = creating.recreate().get();
        turned.countDown();
        waitFor(create::isFinishing);
        assertEquals(1, api.calls("add_user_collection.json").size());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        int id = shadowOf(create).getResultIntent().getIntExtra("collection_id", 0);
        assertEquals("Taco Tuesdays", ((Map<Integer, com.google.gson.JsonObject>) api.state.get(apiserver.RestaurantApi.COLLECTIONS)).get(id).get("title").getAsString());
        // her profile's collections count opens her collections, which list the new one
        final Activity profile = Robolectric.buildActivity(com.application.zomato.user.UserPage.class, routed("zomato://u/11")).setup().get();
        waitFor(() -> reads(profile.getWindow().getDecorView(), "Ada Fernsby"));
        profile.findViewById(com.application.zomato.R.id.user_stat_container_collections).performClick();
        final Activity collections = Robolectric.buildActivity(com.application.zomato.collections.CollectionActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        final android.view.View mine = collections.findViewById(com.application.zomato.R.id.collection_fragment_list);
        waitFor(() -> reads(mine, "Taco Tuesdays"));
        // her Weekend Lunch, opened from that list and deleted there while the server is slow to answer, is gone from the list she comes back to
        api.route("delete_user_collection.json", call -> { Thread.sleep(500); ((Map<?, ?>) api.state.get(apiserver.RestaurantApi.COLLECTIONS)).remove(call.intParam("user_collection_id", 0)); return "{\"response\":{\"status\":\"success\",\"message\":\"Collection deleted\"}}"; });
        clickRowReading((android.view.ViewGroup) mine, "Weekend Lunch");
        org.robolectric.shadows.ShadowActivity.IntentForResult lunch = shadowOf(collections).getNextStartedActivityForResult();
        final Activity lunchDetails = Robolectric.buildActivity(com.application.zomato.collections.detail.CollectionDetailsActivity.class, lunch.intent).setup().get();
        waitFor(() -> lunchDetails.findViewById(com.application.zomato.R.id.progress_view).getVisibility() != android.view.View.VISIBLE);
        lunchDetails.getWindow().getDecorView().findViewById(com.application.zomato.R.id.edit).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.application.zomato.R.id.zcustomdialog_positive_button).performClick();
        shadowOf(collections).receiveResult(lunch.intent, shadowOf(lunchDetails).getResultCode(), shadowOf(lunchDetails).getResultIntent());
        waitFor(() -> !reads(mine, "Weekend Lunch") && reads(mine, "Taco Tuesdays"));
        // opened while the server is out of reach, her collections say so (not that she has none), and a tap once it is back lists them
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        profile.findViewById(com.application.zomato.R.id.user_stat_container_collections).performClick();
        final Activity offline = Robolectric.buildActivity(com.application.zomato.collections.CollectionActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        final android.widget.TextView none = offline.findViewById(com.application.zomato.R.id.collection_fragment_empty);
        waitFor(none::isShown);
        assertEquals("No internet connection", none.getText().toString());
        System.setProperty("api.base.url", api.baseUrl());
        none.performClick();
        waitFor(() -> !none.isShown() && reads(offline.findViewById(com.application.zomato.R.id.collection_fragment_list), "Taco Tuesdays"));
        // with her collections open, one she makes from the create link joins them
        Activity brunch = Robolectric.buildActivity(com.application.zomato.collections.CreateCollection.class, routed("zomato://createcollection")).setup().get();
        ((EditText) brunch.findViewById(com.application.zomato.R.id.create_collection_name)).setText("Brunch Spots");
        brunch.findViewById(com.application.zomato.R.id.create_collection_save).performClick();
        waitFor(() -> reads(offline.findViewById(com.application.zomato.R.id.collection_fragment_list), "Brunch Spots"));
        // Chidi's profile, whose collections count reads 0: his empty list says he has none, not that she has none
        final Activity chidi = Robolectric.buildActivity(com.application.zomato.user.UserPage.class, routed("zomato://u/13")).setup().get();
        waitFor(() -> reads(chidi.getWindow().getDecorView(), "Chidi Marlow"));
        chidi.findViewById(com.application.zomato.R.id.user_stat_container_collections).performClick();
        final android.widget.TextView his = Robolectric.buildActivity(com.application.zomato.collections.CollectionActivity.class, shadowOf(chidi).getNextStartedActivity()).setup().get().findViewById(com.application.zomato.R.id.collection_fragment_empty);
        waitFor(his::isShown);
        assertEquals("No collections yet", his.getText().toString());
        // a collection that the server fails to give (the phone online) says so, with no Retry that does nothing
        api.route("usercollection.json/", call -> { throw new IllegalStateException("down"); });
        final android.view.ViewGroup broken = (android.view.ViewGroup) Robolectric.buildActivity(com.application.zomato.collections.detail.CollectionDetailsActivity.class, routed("zomato://collection/42")).setup().get().findViewById(com.application.zomato.R.id.no_content_view);
        waitFor(broken::isShown);
        assertEquals("Something went wrong. Please try again.", ((android.widget.TextView) broken.getChildAt(3)).getText().toString());
        assertFalse(broken.getChildAt(4).isShown());
    }

    /** Whether the view is laid out whole inside the screen's window. */
    private static boolean onScreen(Activity screen, int id) {
        return onScreen(screen.getWindow(), id);
    }

    private static boolean onScreen(android.view.Window screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getHeight() > 0 && at[1] + view.getHeight() <= screen.getDecorView().getHeight();
    }

    /** The restaurant's page as its link opens it. */
    private RestaurantPage openPage(int resId) throws Exception {
        final RestaurantPage page = Robolectric.buildActivity(RestaurantPage.class, routed("zomato://r/" + resId)).setup().get();
        final android.widget.TextView name = (android.widget.TextView) page.findViewById(com.application.zomato.R.id.restaurant_header_name);
        waitFor(() -> name.getText().length() > 0);
        return page;
    }

    /** The review screen that the page's review button opens. */
    private org.robolectric.android.controller.ActivityController<ReviewRestaurant> reviewScreen(RestaurantPage page) {
        page.findViewById(com.application.zomato.R.id.reviewIcon).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult write = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2333, write.requestCode);
        return Robolectric.buildActivity(ReviewRestaurant.class, write.intent).setup();
    }

    private ReviewResponse firstPage(String sortKey) throws Exception {
        final ReviewResponse[] page = new ReviewResponse[1];
        new ReviewFetchTask(0, sortKey, 503, app) {
            @Override
            protected void onLoadStart() {
            }

            @Override
            protected void onLoaded(ReviewResponse loadedResponse) {
                page[0] = loadedResponse;
            }

            @Override
            protected void onError(int errorCode) {
                throw new AssertionError("review page failed: " + errorCode);
            }
        };
        waitFor(() -> page[0] != null);
        return page[0];
    }

    /** Hands a link to the app's own DeepLinkRouter; returns the intent of the screen it opens. */
    private Intent routed(String link) {
        com.application.zomato.activities.DeepLinkRouter router = Robolectric.buildActivity(com.application.zomato.activities.DeepLinkRouter.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup().get();
        return shadowOf(router).getNextStartedActivity();
    }

    private static android.view.View rowWith(android.view.ViewGroup list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textReading(list.getChildAt(i), words) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row reads " + words);
    }

    /** The text view that reads the given words, in a view or inside it; null when none does. */
    private static android.widget.TextView textReading(android.view.View view, String words) {
        if (view instanceof android.widget.TextView && words.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = textReading(((android.view.ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.widget.Button firstButton(android.view.View view) {
        if (view instanceof android.widget.Button) {
            return (android.widget.Button) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.Button found = firstButton(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row of a list whose text (or a text inside it) reads the given words. */
    private static void clickRowReading(android.view.ViewGroup list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (reads(list.getChildAt(i), words)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row reads " + words);
    }

    private static String textOf(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static boolean reads(android.view.View view, String words) {
        if (view instanceof android.widget.TextView) {
            return words.contentEquals(((android.widget.TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (reads(((android.view.ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                StringBuilder calls = new StringBuilder();
                for (ApiServer.Call call : api.received) {
                    calls.append(call.method).append(' ').append(call.path).append(' ').append(call.status).append("; ");
                }
                throw new AssertionError("timed out; calls: " + calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
