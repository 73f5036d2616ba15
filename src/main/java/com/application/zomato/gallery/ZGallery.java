/*
 * Shows a list of photos one per page and, when asked, their comments with a box to add one.
 * onCreate fills the shared photos list through readPhotos, builds the pager whose pages bindPage
 * fills, and keeps toolbar, caption and comment list in step through showPageInfo on every page
 * change. A page known only by id is fetched and its entry in photos replaced. Comments go out
 * through UploadManager2 with the page index as mapping id, and onUploadFinished uses that index
 * plus the photo id to find the page again; the activity observes uploads only while comments are
 * shown.
 */
package com.application.zomato.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.restaurant.photos.PhotoDetailTask;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.model.Photo;
import com.zomato.model.ReviewComment;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.images.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photo pager. Its callers start it with either "photos" (the Photo objects),
 * "photo_id_array" (photo ids, each page fetching its photo through photo.json) or
 * "single_photo" = "true" with one "photo_id"; "position" picks the first page. The toolbar
 * reads "n of m", m being "total_photo_count" when given; the page's caption shows below it.
 * With "showComments" (a photo's comments link or comment button) the page's comments and a box
 * to comment follow; a comment posted there is added when UploadManager2 reports it (900).
 */
public class ZGallery extends ZToolBarActivity implements UploadListener {

    /**
     * Each id taken from the extras, in the same order as the placeholder built for it in photos.
     */
    private final ArrayList<String> photoIds = new ArrayList<>();
    /**
     * The pages in order: the pager's count, page positions and upload mapping ids all index into
     * this list, and bindPage may replace an entry with the fetched photo.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * The number after "of" in the toolbar.
     */
    private int total;
    private TextView caption;
    private ViewPager pager;
    /**
     * Read once in onCreate; it gates the comment section, the observer registration and the
     * redraw of comments in showPageInfo.
     */
    private boolean showComments;
    private LinearLayout comments;
    private EditText commentBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_pager);
        // Missing extras become an empty bundle so every lookup below falls back to its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Must run before total and the adapter, both of which read the size of photos.
        readPhotos(extras);
        // Never below the pages held: 5 photos with total_photo_count 40 read "3 of 40" on the
        // third page, while a count of 2 is raised to 5.
        total = Math.max(photos.size(), extras.getInt("total_photo_count", 0));
        caption = (TextView) findViewById(R.id.gallery_caption);
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        showComments = extras.getBoolean("showComments", false);
        comments = (LinearLayout) findViewById(R.id.gallery_comments);
        commentBox = (EditText) findViewById(R.id.gallery_comment_box);
        if (showComments) {
            findViewById(R.id.gallery_comment_section).setVisibility(View.VISIBLE);
            findViewById(R.id.gallery_comment_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only text counts as empty and sends nothing.
                    String text = commentBox.getText().toString().trim();
                    if (text.isEmpty() || photos.isEmpty()) {
                        return;
                    }
                    // Without an access token the activity AppUtils opens is shown instead, and
                    // the text stays in the box.
                    if (!AppUtils.hasAccessToken()) {
                        AppUtils.openZomatoActivity(false, ZGallery.this);
                        return;
                    }
                    ReviewComment comment = new ReviewComment();
                    comment.setText(text);
                    // The current page index travels as the mapping id, which onUploadFinished
                    // checks against this list together with the photo id.
                    UploadManager2.commentOnPhoto(comment, pager.getCurrentItem(), photos.get(pager.getCurrentItem()).getId());
                    // Cleared at once; a failed upload puts the text back.
                    commentBox.setText("");
                }
            });
            // Registered only with comments on; removeObserver in onDestroy runs either way.
            UploadManager2.addObserver(this);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's object is the ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ZGallery.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // bindPage may finish later, so the view is added before its picture arrives.
                bindPage(image, position);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        // Clamped into the list: "position" 7 with 5 photos opens index 4 (the fifth page), and an
        // empty list gives -1, raised to 0.
        int position = Math.max(0, Math.min(extras.getInt("position", 0), photos.size() - 1));
        pager.setCurrentItem(position);
        // Called directly so the header is drawn even when no page change is reported for the
        // starting page.
        showPageInfo(position);
    }

    @SuppressWarnings("unchecked")
    private void readPhotos(Bundle extras) {
        // Elements that are not Photo are skipped, so a list holding none leaves photos empty and
        // the ids are used.
        Serializable given = extras.getSerializable("photos");
        if (given instanceof List) {
            for (Object o : (List<Object>) given) {
                if (o instanceof Photo) {
                    photos.add((Photo) o);
                }
            }
        }
        // Ids are read only when no Photo objects came through.
        if (photos.isEmpty()) {
            ArrayList<String> ids = extras.getStringArrayList("photo_id_array");
            // The single id counts only without an id list and with single_photo exactly "true".
            if (ids == null && "true".equals(extras.getString("single_photo")) && extras.getString("photo_id") != null) {
                ids = new ArrayList<>();
                ids.add(extras.getString("photo_id"));
            }
            if (ids != null) {
                for (String id : ids) {
                    photoIds.add(id);
                    // The placeholder carries only its id (and its address when the id is one), so
                    // bindPage fetches the rest.
                    Photo placeholder = new Photo();
                    placeholder.setId(id);
                    // the restaurant page hands its banner photos' addresses under this key
                    if (id != null && id.startsWith("http")) {
                        placeholder.setUrl(id);
                    }
                    photos.add(placeholder);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs whether or not onCreate registered the observer.
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        // 900: a comment on the photo "extra" was posted (data is the comment) or failed (data is the one sent)
        if (type != 900 || isFinishing() || mappingId < 0 || mappingId >= photos.size() || !photos.get(mappingId).getId().equals(extra)) {
            return;
        }
        // Only a result whose index is in range and still holds the same photo id gets here, so a
        // stale mapping cannot touch another page.
        if (success) {
            // Added to the held photo so the comment outlives rebinding; only the visible page is
            // redrawn now, others show it when selected.
            photos.get(mappingId).getRecentComments().add((ReviewComment) data);
            if (pager.getCurrentItem() == mappingId) {
                showPageInfo(mappingId);
            }
        } else {
            // The unsent text goes back into the box, replacing whatever was typed since.
            commentBox.setText(((ReviewComment) data).getText());
        }
    }

    /** Shows the page's photo, fetching it first when only its id is known. */
    private void bindPage(final ImageView image, final int position) {
        Photo photo = photos.get(position);
        // A known URL (from the given photos or an http id) is loaded without a fetch.
        if (!TextUtils.isEmpty(photo.getUrl())) {
            ImageLoader.load(photo.getUrl(), image, ImageLoader.defaultOptions);
            return;
        }
        new PhotoDetailTask(photo.getId()) {
            @Override
            protected void showLoading() {
            }

            @Override
            protected void showPhoto(Photo fetched) {
                // A failed fetch leaves the placeholder and an empty picture; nothing changes once
                // the activity is finishing.
                if (fetched == null || isFinishing()) {
                    return;
                }
                // a comment posted here while the photo was on its way stays listed (the answer may have been read before it);
                // one posted reports id 0 (UploadManager2's 900), so it is matched by its text
                for (ReviewComment posted : photos.get(position).getRecentComments()) {
                    boolean listed = false;
                    for (ReviewComment comment : fetched.getRecentComments()) {
                        // With id 0 a posted comment is listed when any fetched one has the same
                        // text, otherwise the ids must match; posted "Nice" (id 0) beside fetched
                        // "Nice" (id 12) is not added again.
                        listed |= posted.getId() == 0 ? TextUtils.equals(comment.getText(), posted.getText()) : comment.getId() == posted.getId();
                    }
                    if (!listed) {
                        fetched.getRecentComments().add(posted);
                    }
                }
                // The fetched photo, with posted comments merged in, replaces the entry so later
                // caption and comment views read it.
                photos.set(position, fetched);
                if (!TextUtils.isEmpty(fetched.getUrl())) {
                    ImageLoader.load(fetched.getUrl(), image, ImageLoader.defaultOptions);
                }
                // Only the visible page redraws the header; neighbours fetched ahead wait until
                // selected.
                if (pager.getCurrentItem() == position) {
                    showPageInfo(position);
                }
            }
        }.execute();
    }

    private void showPageInfo(int position) {
        // Guards the get below; with no photos the title is empty.
        if (photos.isEmpty()) {
            setUpActionBar("");
            return;
        }
        // position is 0-based, so the first page reads "1 of" the total.
        setUpActionBar((position + 1) + " of " + total);
        String text = photos.get(position).getCaption();
        caption.setText(text);
        caption.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (showComments) {
            // Rebuilt from scratch each time so exactly this photo's list shows after a page
            // change or a new comment.
            comments.removeAllViews();
            for (ReviewComment comment : photos.get(position).getRecentComments()) {
                // Inflated unattached so the addView below adds it once; a comment without a user
                // gets an empty name.
                View item = LayoutInflater.from(this).inflate(R.layout.individual_review_comment, comments, false);
                ((TextView) item.findViewById(R.id.individual_review_comment_user)).setText(comment.getUser() != null ? comment.getUser().get_name() : "");
                ((TextView) item.findViewById(R.id.individual_review_comment_text)).setText(comment.getText());
                comments.addView(item);
            }
        }
    }
}
