/*
 * Pages through menu pictures given as URLs, each page's title taken from a parallel titles array
 * by index. When no URLs but a res_id are given, fetchMenus loads the restaurant in the background
 * and replaces both arrays, flattening every category's pages in order, then tells the adapter and
 * shows the first page. showTitle runs on creation and on every page change.
 */
package com.application.zomato.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import com.application.zomato.R;
import com.application.zomato.model.MenuCategory;
import com.application.zomato.model.MenuItem2;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantFetchTask;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.images.ImageLoader;

/**
 * A restaurant's menu pages, one picture a page, opened at "position" of "photos" (their URLs);
 * the toolbar shows the page's "title" (its menu category). Started with only "res_id" (the
 * deep link does so), it fetches the restaurant and pages through all its menus' pages.
 */
public class ZMenuGallery extends ZToolBarActivity {

    /**
     * Starts empty rather than null so the adapter count and the position clamp work before or
     * without any URLs.
     */
    private String[] photos = new String[0];
    /**
     * Index i holds the title for photos[i]; it may be null or shorter than photos.
     */
    private String[] titles;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_pager);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getStringArray("photos") != null) {
            photos = extras.getStringArray("photos");
        }
        titles = extras.getStringArray("title");
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        // The fetch runs only with no URLs and a positive res_id; the adapter below starts with
        // zero pages until it returns.
        if (photos.length == 0 && extras.getInt("res_id", 0) > 0) {
            fetchMenus(extras);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ZMenuGallery.this);
                ImageLoader.load(photos[position], image, ImageLoader.defaultOptions);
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
                showTitle(position);
            }
        });
        // Clamped: 9 with 4 URLs opens index 3; with none, -1 is raised to 0.
        int position = Math.max(0, Math.min(extras.getInt("position", 0), photos.length - 1));
        pager.setCurrentItem(position);
        showTitle(position);
    }

    private void fetchMenus(Bundle extras) {
        new RestaurantFetchTask(this) {
            @Override
            protected void onSuccess(Restaurant2 restaurant, boolean cached) {
                // Without categories the pager stays empty.
                if (restaurant == null || restaurant.getMenuCategories() == null) {
                    return;
                }
                // the pages and their category titles as MenuSeeMoreActivity hands them over
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                // Every page adds one URL and one name together, keeping both arrays the same
                // length: category A with 2 pages and B with 1 give titles A, A, B.
                for (MenuCategory category : restaurant.getMenuCategories()) {
                    for (MenuItem2 page : category.getItems()) {
                        urls.add(page.getImageUrl());
                        names.add(category.getName());
                    }
                }
                photos = urls.toArray(new String[0]);
                titles = names.toArray(new String[0]);
                // Both arrays are replaced before the adapter is told, so its count reads the new
                // length.
                pager.getAdapter().notifyDataSetChanged();
                pager.setCurrentItem(0);
                showTitle(0);
            }

            @Override
            protected void onProgress(int progress) {
            }
        }.execute(extras);
    }

    private void showTitle(int position) {
        // A missing, short or null title array, or a null entry, shows an empty title instead of
        // failing.
        String title = titles != null && position < titles.length ? titles[position] : "";
        setUpActionBar(title == null ? "" : title);
    }
}
