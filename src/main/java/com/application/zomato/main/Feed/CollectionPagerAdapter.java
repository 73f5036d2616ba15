/*
 * Backs a horizontal pager of collection cards, with one inflated FrameLayout per CollectionItem
 * in the list passed to the constructor. Each card gets a thumbnail sized from the screen width,
 * its name, and a line combining the restaurant and bookmark counts. Card taps and bookmark-icon
 * taps are forwarded to the optional CollectionClickListener along with the item. Pages are reused
 * by their position tag, and destroyItem releases the image bitmap when a page is dropped.
 */
package com.application.zomato.main.Feed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.model.CollectionItem;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.ui.android.c.BounceAnimationListener;
import com.zomato.ui.android.c.ButtonBounceAnimator;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class CollectionPagerAdapter extends PagerAdapter {

    /**
     * Implemented by the host to react to card taps, which receive the item and its page position,
     * and to bookmark taps, which receive the tapped icon so its state can be updated.
     */
    public interface CollectionClickListener {
        void onCollectionClick(CollectionItem item, int pos);

        void onBookmarkClick(IconFont view, CollectionItem item);
    }
    private ArrayList<CollectionItem> collections;
    private Context context;
    private  CollectionClickListener listener;
    /**
     * totalCount and firstIndex are only compared with each other, to decide whether the bookmark
     * icon is hidden.
     */
    private int totalCount;
    private int firstIndex;

    public CollectionPagerAdapter(Context context, ArrayList<CollectionItem> collections, int firstIndex, int totalCount,CollectionClickListener listener) {
        this.collections = collections;
        this.context = context;
        this.listener = listener;
        this.totalCount=totalCount;
        this.firstIndex=firstIndex;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final CollectionItem item = collections.get(position);
        FrameLayout view;
        // A view already tagged with this position in the container is reused, and only a newly
        // inflated view is added at the end. This keeps the pager from holding two views for one
        // page.
        if (container.findViewWithTag(position) == null) {
            view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.feed_collection_layout, null);
            view.setTag(position);
        } else {
            view = (FrameLayout) container.findViewWithTag(position);
        }

        // Both limits are derived from the screen width. For example, a 1080 px wide screen with a
        // 48 px side padding gives a 984 px wide by 540 px tall thumbnail request.
        final int maxHeight = UiUtils.getScreenWidth(context) / 2;
        int maxWidth = UiUtils.getScreenWidth(context) - 2 * context.getResources().getDimensionPixelOffset(R.dimen.padding_side);
        RoundedImageView collectionImage = (RoundedImageView) view.findViewById(R.id.feed_collection_grid_item_image);
        // No image load is started when the URL is null or empty, so a reused card keeps whatever
        // its image view already shows.
        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            ImageLoader.loadImage(collectionImage, null, AppUtils.thumbnailUrl(item.getImageUrl(), maxWidth, maxHeight),3);
        }
        ZTextView collectionName = (ZTextView) view.findViewById(R.id.feed_collection_name);
        collectionName.setText(item.getName());
        bindCounts(view, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is captured as final when the page is built, so the listener always
                    // gets the index the card was created for.
                    listener.onCollectionClick(item, position);
                }
            }
        });
        final IconFont bookmarkIcon = (IconFont) view.findViewById(R.id.feed_collection_bookmark_icon);
        // The icon is hidden only when an access token exists and firstIndex equals totalCount. In
        // every other case it is shown, filled according to item.isBookmarked().
        if(AppUtils.hasAccessToken() && firstIndex== totalCount){
            bookmarkIcon.setVisibility(View.GONE);
        }else {
            bookmarkIcon.setVisibility(View.VISIBLE);
            UiUtils.setWishlistIcon(item.isBookmarked(), context, bookmarkIcon, false);
        }
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounce plays on every tap, including when there is no listener.
                ButtonBounceAnimator.getInstance((BounceAnimationListener) null).animatePressBounceSoft(v);
                if (listener != null) {
                    listener.onBookmarkClick((IconFont) v, item);
                }

            }
        });
        if (container.findViewWithTag(position) == null) {
            container.addView(view);
        }
        return view;
    }

    /**
     * Builds one line of text: the restaurant count, then a bullet and the bookmark count only if
     * there are bookmarks. A count of exactly 1 picks the singular string. For example, 1 and 0
     * gives only the singular restaurant text, while 12 and 3 gives the plural restaurant text, a
     * bullet, and the plural bookmark text.
     */
    private void bindCounts(FrameLayout view, CollectionItem collection) {
        ZTextView collectionCountText = (ZTextView) view.findViewById(R.id.feed_collection_bookmark_and_places);
        if (collection.getRestaurantCount() == 1) {
            collectionCountText.setText(context.getResources().getString(R.string.collection_one_restaurant, collection.getRestaurantCount()));
        } else {
            collectionCountText.setText(context.getResources().getString(R.string.collection_many_restaurant, collection.getRestaurantCount()));
        }
        if (collection.getBookmarkCount() > 0) {
            if (collection.getBookmarkCount() == 1) {
                collectionCountText.setText(collectionCountText.getText() + " \u2022 " + context.getResources().getString(R.string.collection_one_bookmark, collection.getBookmarkCount()));
            } else {
                collectionCountText.setText(collectionCountText.getText() + " \u2022 " + context.getResources().getString(R.string.collection_many_bookmark, collection.getBookmarkCount()));
            }
        }
    }

    @Override
    public float getPageWidth(int position) {
        // The first page is slightly narrower so the next one peeks in
        if(position == 0 && collections.size()!=1){
            return 0.95f;
        }
        return super.getPageWidth(position);
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so equality identifies
        // its view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ImageView collectionImage = (ImageView) ((View) view).findViewById(R.id.feed_collection_grid_item_image);
        // The bitmap is cleared before removal so the dropped page no longer holds the decoded
        // image.
        collectionImage.setImageBitmap(null);
        container.removeView((View) view);
    }
}
