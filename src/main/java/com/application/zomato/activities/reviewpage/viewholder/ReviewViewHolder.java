/*
 * Binds one review to a review snippet row and attaches its tap handlers. bind hands the review to
 * the snippet along with a do-nothing action listener and collects photo ids for the gallery. It
 * then registers handlers for images, blog post, review like, author, text, like/comment summary,
 * comment, share and follow. The follow, like, comment and text handlers check for an access token
 * and otherwise call AppUtils.openZomatoActivity. Follow and review like also start ZomatoActivity
 * for result 200 when the stored uid is 0.
 */
package com.application.zomato.activities.reviewpage.viewholder;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.ZomatoActivity;
import com.application.zomato.activities.ActivityLauncher;
import com.application.zomato.app.AppUtils;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.activities.reviewpage.model.item.ReviewItem;
import com.application.zomato.review.individual.IndividualReview;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.user.UserPage;
import com.application.zomato.utils.UnfollowDialog;
import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.data.user.FollowableUser;
import com.zomato.model.Photo;
import com.zomato.model.Review2;
import com.zomato.ui.android.Snippets.ReviewSnippetForList;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

public class ReviewViewHolder extends RecyclerView.ViewHolder {

    AppCompatActivity activity;

    ReviewSnippetForList snippet;

    public ReviewViewHolder(AppCompatActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        snippet = (ReviewSnippetForList) itemView.findViewById(R.id.review_snippet);
    }

    public void bind(ReviewItem reviewItem) {

        final Review2 review2 = reviewItem.getReview();
        // init listeners
        snippet.setReview(review2, emptyActionListener());

        //Add all photo ids
        ArrayList<String> photoIdArray = new ArrayList<>();
        // The id list keeps the photo order, so the index the snippet reports on an image tap is
        // also the gallery start position. getPhotos must not return null, or this loop throws.
        for (Photo p : review2.getPhotos()) {
            photoIdArray.add(p.getId());
        }

        // Every listener is set again on each bind, so a recycled row's handlers act on the review
        // it now shows.
        bindImages(review2, photoIdArray, snippet);
        bindBlogPost(review2, snippet);
        bindReviewLike(review2, snippet);
        bindUserSnippet(review2, snippet);
        bindReviewText(review2, snippet);
        bindLikeComment(review2, snippet);
        bindComment(review2, snippet);
        bindShare(review2, snippet);
        bindFollow(review2.getUser(), snippet);
        // follow button only for other users: bindFollow's tap does nothing on one's own review
        snippet.showFollowButton(review2.getUser().getId() != AppPreferences.getInt("uid", 0));
    }

    /**
     * Without a token the tap calls AppUtils.openZomatoActivity, and with a token but uid 0 it
     * starts ZomatoActivity for result 200. A user not yet followed is marked followed, the follow
     * goes out through UploadManager2, and the button flips at once. A followed user first gets a
     * dialog, and only confirming it unfollows.
     */
    private void bindFollow(final FollowableUser user, final ReviewSnippetForList snippet) {

        snippet.setOnFollowButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                if (AppUtils.hasAccessToken()) {
                    final int CALLER = AppPreferences.getInt("uid", 0);
                    if (CALLER == 0) {
                        Intent intent = new Intent(activity, ZomatoActivity.class);
                        intent.putExtra("REQUEST_CODE", 200);
                        activity.startActivityForResult(intent, 200);
                    } else if (user.getId() != CALLER) {
                        if (user.getFollowedByBrowser()) {

                        }
                        if (!user.getFollowedByBrowser()) {
                            user.setFollowStatus(true);
                            UploadManager2.followUser(user.getId(), !user.getFollowedByBrowser() ? 1 : 0);
                            snippet.setFollowUser(true);
                        } else {

                            UnfollowDialog.showUnfollowDialog(activity, new UnfollowDialog.UnfollowListener() {
                                @Override
                                public void onUnfollowConfirmed(CustomDialog dialog) {
                                    dialog.dismiss();
                                    user.setFollowStatus(false);
                                    UploadManager2.followUser(user.getId(), user.getFollowedByBrowser() ? 0 : 1);
                                    snippet.setFollowUser(false);
                                }

                                @Override
                                public void onUnfollowCancelled(CustomDialog dialog) {
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }
        });
    }

    /**
     * Needs no access token. The handler logs the tap, then builds a plain-text ACTION_SEND from
     * the share_review string plus a link ending in the review id and opens the system chooser.
     * The same link is sent to AnalyticsTracker.
     */
    private void bindShare(final Review2 review2, final ReviewSnippetForList snippet) {
        snippet.setShareClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {

                EventTracker.trackEvent(activity, "Share", "Review", "");

                // The leading space separates the link from the formatted message it is appended
                // to.
                String reviewUrl = " http://share.example/review/" + review2.getReviewId();
                String message = ResourceUtils.getFormattedString(R.string.share_review, "") + reviewUrl;
                Intent share2Intent = new Intent(Intent.ACTION_SEND);
                share2Intent.setType("text/plain");
                share2Intent.putExtra(Intent.EXTRA_TEXT, message);

                activity.startActivity(Intent.createChooser(share2Intent, ResourceUtils.getString(R.string.toast_share_longpress)));
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.build("share", "review"), reviewUrl, "");
            }
        });
    }

    /**
     * Same path as the like/comment summary tap, except it passes true as
     * IndividualReview.newIntent's flag.
     */
    private void bindComment(final Review2 review2, final ReviewSnippetForList snippet) {
        snippet.setCommentClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAccessToken()) {
                    Intent intent = IndividualReview.newIntent(activity, review2.getReviewId(), true);
                    activity.startActivity(intent);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }
        });
    }

    private void bindLikeComment(final Review2 review2, final ReviewSnippetForList snippet) {
        snippet.setLikeCommentViewClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAccessToken()) {
                    Intent intent = IndividualReview.newIntent(activity, review2.getReviewId(), false);
                    activity.startActivity(intent);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }
        });
    }

    /**
     * A listener is set only when the type equals BLOG_POST, ignoring case, and the URL is
     * non-blank after trimming. Any other review gets no blog-post listener from this call.
     */
    private void bindBlogPost(final Review2 review2, final ReviewSnippetForList snippet) {
        if (review2.getReviewType() != null && review2.getReviewType().equalsIgnoreCase("BLOG_POST")) {
            if (review2.getBlogPostUrl() != null && review2.getBlogPostUrl().trim().length() > 0) {
                snippet.setOnBlogPostClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String url = review2.getBlogPostUrl();
                        // The URL is read again at tap time and checked once more before opening.
                        if (!StringUtils.isBlank((CharSequence) url)) {
                            ActivityLauncher.openUrl(url, activity, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * The index the snippet reports picks the photo. A like tap sends that photo's id to
     * togglePhotoLike with one of two codes, chosen by whether it is currently liked, and needs a
     * token. An image tap opens the gallery at that index with no token check.
     */
    private void bindImages(final Review2 review, final ArrayList<String> photoIdArray, ReviewSnippetForList snippet) {

        snippet.setOnReviewImageClickListener(new ImageClickListener() {
            @Override
            public void onLikeClick(int type, View view) {
                if (AppUtils.hasAccessToken()) {
                    final int likeFlag = review.getPhotos().get(type).isLiked() ? 204 : 203;
                    if (!review.getPhotos().get(type).isLiked()) {
                    }
                    UploadManager2.togglePhotoLike(review.getPhotos().get(type).getId(), likeFlag, "");
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }

            @Override
            public void onImageClick(int type, View view) {
                openGallery(photoIdArray, type);
            }
        });
    }

    protected void openGallery(ArrayList<String> photoIdArray, int arrayPos) {
        String key = "photo_id_array";
        Intent intent = new Intent(activity, ZGallery.class);
        intent.putExtra(key, photoIdArray);
        intent.putExtra("position", arrayPos);
        // The count is at least 1, so an empty id list still reports one photo.
        intent.putExtra("total_photo_count", Math.max(photoIdArray.size(), 1));
        intent.putExtra("navigate", "restaurant_page");
        intent.putExtra("source", "restaurantReviews");
        activity.startActivity(intent);
    }

    /**
     * User and tagged-user taps reported through this listener are ignored.
     */
    private ReviewActionListener emptyActionListener() {
        return new ReviewActionListener() {
            @Override
            public void onUserClick(int userId) {
            }

            @Override
            public void onTaggedUsersClick(Object id) {
            }

        };
    }

    /**
     * With a token and a nonzero uid, a request goes out only when none is in progress for this
     * review. likeInProgress is set before sending, so repeated taps send one toggle, with the
     * code chosen by the current liked state. Without a token, the review's liked state is applied
     * to the snippet again after opening ZomatoActivity.
     */
    private void bindReviewLike(final Review2 review2, final ReviewSnippetForList snippet) {
        snippet.setReviewLikeClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAccessToken()) {

                    if (review2 != null) {

                        final int CALLER = AppPreferences.getInt("uid", 0);
                        if (CALLER == 0) {
                            Intent intent = new Intent(activity, ZomatoActivity.class);
                            intent.putExtra("REQUEST_CODE", 200);
                            activity.startActivityForResult(intent, 200);
                        } else {

                            final int reviewId = review2.getReviewId();

                            if (!review2.isLikeInProgress()) {
                                review2.setLikeInProgress(true);
                                UploadManager2.toggleReviewLike(reviewId, review2.isLiked() ? 104 : 103, "");
                            }
                        }

                        if (review2.isLiked()) {
                        }
                    }
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                    snippet.setLiked(review2.isLiked());
                }
            }
        });
    }


    /**
     * Opens UserPage for the review's author with a source tag, with no access-token check.
     */
    private void bindUserSnippet(final Review2 review2, final ReviewSnippetForList snippet) {
        snippet.setOnUserSnippetClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, UserPage.class);
                intent.putExtra("Source", "Restaurant Review");
                intent.putExtra("USERID", review2.getUser().getId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Same path as the like/comment summary tap: IndividualReview with flag false, gated by the
     * access token.
     */
    private void bindReviewText(final Review2 reviewObject, final ReviewSnippetForList snippet) {

        snippet.setOnReviewTextClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.hasAccessToken()) {
                    Intent intent = IndividualReview.newIntent(activity, reviewObject.getReviewId(), false);
                    activity.startActivity(intent);
                } else {
                    AppUtils.openZomatoActivity(false, activity);
                }
            }
        });
    }
}
