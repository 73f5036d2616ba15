package com.application.zomato.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.restaurant.photos.PhotoDetailTask;
import com.zomato.model.Photo;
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
 */
public class ZGallery extends ZToolBarActivity {

    private final ArrayList<String> photoIds = new ArrayList<>();
    private final ArrayList<Photo> photos = new ArrayList<>();
    private int total;
    private TextView caption;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_pager);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        readPhotos(extras);
        total = Math.max(photos.size(), extras.getInt("total_photo_count", 0));
        caption = (TextView) findViewById(R.id.gallery_caption);
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ZGallery.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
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
        int position = Math.max(0, Math.min(extras.getInt("position", 0), photos.size() - 1));
        pager.setCurrentItem(position);
        showPageInfo(position);
    }

    @SuppressWarnings("unchecked")
    private void readPhotos(Bundle extras) {
        Serializable given = extras.getSerializable("photos");
        if (given instanceof List) {
            for (Object o : (List<Object>) given) {
                if (o instanceof Photo) {
                    photos.add((Photo) o);
                }
            }
        }
        if (photos.isEmpty()) {
            ArrayList<String> ids = extras.getStringArrayList("photo_id_array");
            if (ids == null && "true".equals(extras.getString("single_photo")) && extras.getString("photo_id") != null) {
                ids = new ArrayList<>();
                ids.add(extras.getString("photo_id"));
            }
            if (ids != null) {
                for (String id : ids) {
                    photoIds.add(id);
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

    /** Shows the page's photo, fetching it first when only its id is known. */
    private void bindPage(final ImageView image, final int position) {
        Photo photo = photos.get(position);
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
                if (fetched == null || isFinishing()) {
                    return;
                }
                photos.set(position, fetched);
                if (!TextUtils.isEmpty(fetched.getUrl())) {
                    ImageLoader.load(fetched.getUrl(), image, ImageLoader.defaultOptions);
                }
                if (pager.getCurrentItem() == position) {
                    showPageInfo(position);
                }
            }
        }.execute();
    }

    private void showPageInfo(int position) {
        if (photos.isEmpty()) {
            setUpActionBar("");
            return;
        }
        setUpActionBar((position + 1) + " of " + total);
        String text = photos.get(position).getCaption();
        caption.setText(text);
        caption.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
