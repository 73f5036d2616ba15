/*
 * Turns a list of brand page items into RecyclerView rows for a review page. Type 1 is a review, 2
 * a hidden-review message, 3 a progress row and 4 an empty spacer row. The inherited items list is
 * the shared state. createItemViewHolder inflates one layout per type, and onBindViewHolder casts
 * the item at a position to the class that matches its type and hands it to its holder. The update
 * methods collect the Review2 objects from type 1 items, change them in place and then call
 * notifyDataSetChanged so the rows rebind. setHeaderHeight refreshes only position 0, so the
 * spacer is expected to be first.
 */
package com.application.zomato.activities.reviewpage.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.reviewpage.viewholder.DummyViewHolder;
import com.application.zomato.activities.reviewpage.viewholder.FooterViewHolder;
import com.application.zomato.activities.reviewpage.viewholder.ReviewViewHolder;
import com.application.zomato.activities.reviewpage.model.item.FooterItem;
import com.application.zomato.activities.reviewpage.model.item.ReviewItem;
import com.application.zomato.activities.reviewpage.model.item.ReviewTextItem;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.data.user.FollowableUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewPageAdapter extends BaseBrandAdapter {

    /**
     * Passed to every ReviewViewHolder; inflation uses the inherited Context instead.
     */
    private AppCompatActivity activity;
    /**
     * Pixel height for the spacer row; zero means no height is known yet, and bindRatingHeader
     * then leaves the row's height alone.
     */
    private int headerHeight;

    public ReviewPageAdapter(Context context, AppCompatActivity activity) {
        super(context);
        this.activity = activity;
    }

    // View types: 1 review, 2 footer text, 3 progress, 4 dummy header
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 to 4 leaves the holder null, and that null is returned as is.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = createReviewHolder(parent);
                break;
            case 2:
                holder = createFooterHolder(parent);
                break;
            case 3:
                holder = createProgressHolder(parent);
                break;
            case 4:
                holder = createHeaderHolder(parent);
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.review_page_footer,
                parent, false);
        FooterViewHolder holder = new FooterViewHolder(footerView);
        return holder;
    }

    private RecyclerView.ViewHolder createProgressHolder(ViewGroup parent) {
        View galleryFooterView = LayoutInflater.from(getContext())
                .inflate(R.layout.progress_footer, parent, false);
        // Progress rows bind no data, so an empty anonymous subclass is enough;
        // RecyclerView.ViewHolder is abstract and cannot be created directly.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(galleryFooterView) {
        };
        return holder;
    }

    private RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.dummy_header_view,
                parent, false);
        DummyViewHolder holder = new DummyViewHolder(headerView);
        return holder;
    }

    private RecyclerView.ViewHolder createReviewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.review_page_review_snippet, parent, false);
        return new ReviewViewHolder(activity, view);

    }

    /**
     * The type at a position picks the cast, so each item must match its type: ReviewItem for 1,
     * ReviewTextItem for 2, FooterItem for 4. Type 3 has no case and binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                bindReviewItem(viewHolder, position);
                break;
            case 2:
                bindTextItem(viewHolder, position);
                break;
            case 4:
                bindRatingHeader(viewHolder, position);
                break;
        }
    }

    /**
     * Only the height is applied, and a stored height of zero is skipped, so the spacer keeps its
     * current height until setHeaderHeight supplies one.
     */
    private void bindRatingHeader(RecyclerView.ViewHolder viewHolder, int position) {
        DummyViewHolder ratingHolder = (DummyViewHolder) viewHolder;
        FooterItem item = (FooterItem) items.get(position);
        if (headerHeight != 0) {
            ratingHolder.setHeight(headerHeight);
        }
    }

    private void bindReviewItem(RecyclerView.ViewHolder viewHolder, int position) {
        ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
        ReviewItem item = (ReviewItem) (items.get(position));
        holder.bind(item);
    }

    private void bindTextItem(RecyclerView.ViewHolder viewHolder, int position) {
        FooterViewHolder holder = (FooterViewHolder) viewHolder;
        ReviewTextItem item = (ReviewTextItem) (items.get(position));
        holder.bind(item);
    }

    /**
     * Stores the height and rebinds only position 0; e.g. setHeaderHeight(480) leads
     * bindRatingHeader to call setHeight(480) on the first row.
     */
    public void setHeaderHeight(int height) {
        this.headerHeight = height;
        notifyItemChanged(0);
    }

    /**
     * Subtracts two non-review rows from the total; e.g. 12 items give 10. The result counts
     * reviews only while the list holds exactly two other rows.
     */
    public int getReviewCount() {
        return getItemCount() - 2;
    }

    /**
     * Removes every item except type 4 spacers through the iterator, since removing inside a
     * for-each over the list would throw ConcurrentModificationException. The whole list is then
     * rebound.
     */
    public void clearReviews() {
        Iterator<BrandPageItem> iter = items.iterator();
        while (iter.hasNext()) {
            BrandPageItem item = iter.next();
            if (item.getViewType() != 4) {
                iter.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds reviews whose author id equals userId, clears the author's follow status and copies
     * the followed-by-browser flag from user. Null reviews are skipped. The cast holds because
     * getReviewList builds an ArrayList.
     */
    public void updateFollowStatus(FollowableUser user, int userId) {
        ArrayList<Review2> reviews = (ArrayList<Review2>) getReviewList();
        if (reviews != null && !reviews.isEmpty()) {
            for (Review2 review : reviews) {
                if (review != null && review.getUser().getId() == userId) {
                    review.getUser().setFollowStatus(false);
                    review.getUser().setFollowedByBrowser(user.getFollowedByBrowser());
                    break;
                }
            }
            // The loop above stops at the author's first review; the later ones take its state here.
            for (Review2 review : reviews) {
                if (review != null && review.getUser().getId() == userId) {
                    review.getUser().setFollowStatus(false);
                    review.getUser().setFollowedByBrowser(user.getFollowedByBrowser());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first four photos of each review are searched, and at most one matching photo per
     * review is changed. Its like-in-progress flag is cleared and its liked state and count are
     * set from the arguments. A review with 7 photos searches 4; one with 2 searches 2.
     */
    public void updateVoteStatus(String photoId, boolean isVoted, int votes) {
        List<Review2> user_reviews = (ArrayList<Review2>) getReviewList();
        for (Review2 review : user_reviews) {
            List<Photo> photos = review.getPhotos();
            int n = photos.size() < 4 ? photos.size() : 4;
            for (int i = 0; i < n; i++) {
                if (photos.get(i).getPhotoId().equals(photoId)) {
                    photos.get(i).setLikeInProgress(false);
                    photos.get(i).setLiked(isVoted);
                    photos.get(i).setLikeCount(votes);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies likes and comments onto the first review whose id equals reviewId. When there are no
     * review items, nothing is refreshed.
     */
    public void updateReview(Review2 review, int reviewId) {
        ArrayList<Review2> reviews = (ArrayList<Review2>) getReviewList();
        if (reviews != null && !reviews.isEmpty()) {
            for (Review2 r : reviews) {
                if (r != null && r.getReviewId() == reviewId) {
                    r.setLikes(review.getLikes());
                    r.setComments(review.getComments());
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list, in item order, from the type 1 items. It holds the same Review2 objects
     * the items wrap, so changes made through it show in the bound rows.
     */
    private List<Review2> getReviewList() {
        List<Review2> reviewList = new ArrayList<>(10);
        for (BrandPageItem item : items) {
            if (item.getViewType() == 1) {
                reviewList.add(((ReviewItem) item).getReview());
            }
        }
        return reviewList;
    }
}
