/*
 * Shows a list of Photo items as feed rows and wires every tap in a row to navigation, like and
 * bookmark updates, and analytics. getView reuses a recycled row or inflates a new one, keeps the
 * row's child views in a PhotoViewHolder stored as the view's tag, and hands off to bindView.
 * bindView sets visibility and delegates to bindRestaurant, bindReviewSnippet and bindActions,
 * which attach listeners that start activities, call UploadManager2, and report a one-based row
 * position to the fragment's callback. The items live in the photos field rather than in
 * ArrayAdapter's own list, so getCount and getPosition read that field. A restaurant bookmark can
 * also raise a counted rating popup, kept in the shared dialog field so the follow-up prompts can
 * dismiss it.
 */
package com.application.zomato.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.application.zomato.R;
import com.application.zomato.activities.RecommendationsPage;
import com.application.zomato.app.AppUtils;
import com.application.zomato.gallery.ZGallery;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.rating.AppRatingPopup;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.upload.UploadManager2;
import com.zomato.logging.CrashReporter;
import com.zomato.resources.listeners.ActionListener;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.model.Photo;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.Snippets.ReviewTextSnippetForList;
import com.zomato.ui.android.Snippets.SocialActionSnippet;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.analytics.EventParams;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class PhotoFeedAdapter extends ArrayAdapter<Photo> {

    /**
     * Backing list for all rows; it may be null (getCount then reports zero) and setPhotos can
     * replace it.
     */
    private ArrayList<Photo> photos;
    Activity activity;

    /**
     * Rebuilt from the whole list on every photo tap and passed to the gallery.
     */
    private ArrayList<String> photoIds;
    private int screenWidth;
    /**
     * Set by showBookmarkPrompt and dismissed from the listeners built in showLoginPrompt and
     * showRegisterPrompt.
     */
    AlertDialog dialog;
    LayoutInflater inflater;
    /**
     * The fragment given to the constructor, cast to this type; every tracked tap reports through
     * it.
     */
    private EventParams.Builder.Callback listener;
    private int iconSize;

    /**
     * The fragment must implement EventParams.Builder.Callback, or the cast throws
     * ClassCastException at construction.
     */
    public PhotoFeedAdapter(int rowViewId, ArrayList<Photo> photos, Activity activiy, Fragment fragment) {
        super(activiy, rowViewId);
        this.photos = photos;
        this.activity = activiy;
        this.listener = (EventParams.Builder.Callback) fragment;
        inflater = LayoutInflater.from(activity.getApplicationContext());
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The story icon is a square one twentieth of the screen width, so a 1080 px wide display
        // gives 54 px.
        iconSize = screenWidth / 20;
    }

    public class PhotoViewHolder {
        View photoRoot;
        ReviewTextSnippetForList reviewSnippet;
        SocialActionSnippet socialSnippet;
        RestaurantSnippet restaurantSnippet;
        IconFont storyIcon;
        ZSeparator bottomLine;
    }

    /**
     * Runs once per inflated row: it looks up the snippets, sizes and colours the story icon, and
     * stores the holder as the view's tag so later getView calls skip the lookups.
     */
    private PhotoViewHolder createViewHolder(View convertView) {
        PhotoViewHolder holder = new PhotoViewHolder();
        holder.photoRoot = convertView.findViewById(R.id.feed_photo_snippet_root);
        holder.reviewSnippet = (ReviewTextSnippetForList) convertView.findViewById(R.id.feed_review_text_snippet);
        holder.socialSnippet = (SocialActionSnippet) convertView.findViewById(R.id.feed_social_snippet);
        holder.restaurantSnippet = (RestaurantSnippet) convertView.findViewById(R.id.feed_restaurant_snippet);
        holder.storyIcon = (IconFont) convertView.findViewById(R.id.photo_story_icon);
        holder.bottomLine = (ZSeparator) convertView.findViewById(R.id.photos_restaurant_bottom_line);
        holder.storyIcon.getLayoutParams().height = iconSize;
        holder.storyIcon.getLayoutParams().width = iconSize;
        holder.storyIcon.setTextColor(activity.getResources().getColor(R.color.journey_photo_color));
        convertView.setTag(holder);
        return holder;
    }

    /**
     * Replaces only the reference; the list shows the new items once the adapter's
     * data-set-changed notification runs.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return (photos != null) ? photos.size() : 0;
    }

    /** The photo's place in the photos field, where the items live (ArrayAdapter's own list is empty). */
    @Override
    public int getPosition(Photo item) {
        // Returns -1 when the item is absent or the list is null, so callers that add 1 report
        // "0".
        return (photos != null) ? photos.indexOf(item) : -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        PhotoViewHolder holder;
        // A recycled view is reused only if it contains this root id; a null or foreign view gets
        // a fresh row from the layout.
        if (view == null || view.findViewById(R.id.dineline_photo_snippet_root) == null) {
            view = inflater.inflate(R.layout.dineline_photo_snippet, parent, false);
        }

        // A freshly inflated row has no tag yet, so its holder is built here, once.
        holder = (PhotoViewHolder) view.getTag();
        if (holder == null) {
            holder = createViewHolder(view);
        }

        // Safe while getCount stays above zero, since that requires photos to be non-null.
        Photo photo = photos.get(position);
        bindView(photo, view, holder, position);
        return view;

    }

    /**
     * Rows are recycled, so each snippet's visibility is set in both directions; a row that showed
     * a restaurant must hide it again for a photo without one. The inequality checks skip
     * setVisibility calls that would change nothing.
     */
    private void bindView(final Photo photo, View view, PhotoViewHolder holder, final int position) {

        if (holder.reviewSnippet.getVisibility() != View.VISIBLE) {
            holder.reviewSnippet.setVisibility(View.VISIBLE);
        }

        // A restaurant counts only if it is present and has a positive id; an id of 0 hides both
        // the restaurant snippet and its separator.
        if (photo.getRestaurant() != null && photo.getRestaurant().getId() > 0) {
            final Restaurant2 restaurant = photo.getRestaurant();

            if (holder.restaurantSnippet.getVisibility() != View.VISIBLE) {
                holder.restaurantSnippet.setVisibility(View.VISIBLE);
            }
            if (holder.bottomLine.getVisibility() != View.VISIBLE) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            bindRestaurant(holder.restaurantSnippet, restaurant, position);

        } else {
            if (holder.restaurantSnippet.getVisibility() != View.GONE) {
                holder.restaurantSnippet.setVisibility(View.GONE);
            }
            if (holder.bottomLine.getVisibility() != View.GONE) {
                holder.bottomLine.setVisibility(View.GONE);
            }
        }

        final Photo likedPhoto;

        String reviewText = AppUtils.getCaptionText(photo.getCaption());

        if (holder.socialSnippet.getVisibility() != View.VISIBLE) {
            holder.socialSnippet.setVisibility(View.VISIBLE);
        }
        // The review snippet is filled before the actions, and both receive the same Photo object,
        // because likedPhoto is just photo.
        bindReviewSnippet(holder, photo, reviewText, position);
        likedPhoto = photo;
        bindActions(photo, holder, likedPhoto, position);
    }


    private void bindActions(final Photo photo, final PhotoViewHolder holder, final Photo likedPhoto, final int position) {

        // Resets the like state and counters every time, so a recycled row never shows the
        // previous photo's numbers.
        holder.socialSnippet.setLiked(likedPhoto.isLiked());
        holder.socialSnippet.setSocialCounts(likedPhoto.getLikesCount(), likedPhoto.getCommentsCount(), likedPhoto.getSharesCount());

        holder.socialSnippet.setOnShareButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                Restaurant2 restaurant = photo.getRestaurant() != null ? photo.getRestaurant() : null;
                sharePhoto(likedPhoto, restaurant, position);
            }
        });

        // When signed in, the handler marks a like request as running, picks the action and event
        // name from the current state, flips the local liked flag and sends the update. For
        // example, a liked photo sends 204, logs "unlike_photo" and becomes unliked. When signed
        // out, it opens the login screen and re-applies the stored state, so the snippet does not
        // stay toggled.
        holder.socialSnippet.setOnLikeButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                int actionType;
                String eventName = "like_photo";
                if (AppUtils.isLoggedIn()) {
                    likedPhoto.setLikeRunning(true);
                    // 203 likes the photo, 204 removes the like
                    actionType = likedPhoto.isLiked()
                            ? 204
                            : 203;
                    eventName = likedPhoto.isLiked()
                            ? "unlike_photo"
                            : "like_photo";
                    photo.setLiked(actionType == 203);
                    UploadManager2.updatePhotoLike(likedPhoto.getPhotoId(), actionType, "");
                } else {
                    AppUtils.showLoginScreen(false, activity);
                    holder.socialSnippet.setLiked(likedPhoto.isLiked());
                }
                // The label is the photo's one-based place in the list, for example "3" for the
                // third item.
                listener.onEvent(eventName, "", (getPosition(likedPhoto) + 1) + "");
            }
        });

        holder.socialSnippet.setOnCommentButtonClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                // Source code 200 marks the comment button; the like and comment count view below
                // passes 201 to the same screen.
                openPhotoComments(photo.getPhotoId(), true, 200, position);
                listener.onEvent("start_photo_comment", "", (position + 1) + "");
            }
        });

        holder.socialSnippet.setOnLikeAndCommentViewClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoComments(photo.getPhotoId(), true, 201, position);
            }
        });

    }

    private void bindReviewSnippet(PhotoViewHolder holder, final Photo photo, String reviewText, final int position) {

        // The first listener handles taps on people, and the second handles taps on the photo and
        // its like icon.
        holder.reviewSnippet.setPhotoData(photo, reviewText, new ReviewActionListener() {
            @Override
            public void onUserClick(int userId) {
                Intent intent = new Intent(activity, UserPage.class);
                intent.putExtra("Source", "Tagging");
                intent.putExtra("USERID", userId);
                activity.startActivity(intent);
                listener.onEvent("visited_user_profile", "", (position + 1) + "");
            }

            @Override
            public void onTaggedUsersClick(Object object) {
                Intent intent = new Intent(activity, RecommendationsPage.class);
                intent.putExtra("type", "tagged_users");
                intent.putExtra("source", "photo");
                // The tagged-users payload arrives as an Object and is cast to the photo id
                // string.
                intent.putExtra("photoId", (String) object);
                activity.startActivity(intent);
            }

        }, new ActionListener() {
            @Override
            public void onPhotoClick(View text) {
                // The id list covers every photo in the adapter, so the gallery can swipe through
                // the whole feed starting at this row.
                photoIds = new ArrayList<String>();
                for (Photo p : photos) {
                    photoIds.add(p.getPhotoId());
                }
                if (photoIds == null) {
                    openPhotoComments(photo.getPhotoId(), false, 0, position);
                } else {
                    openGallery(photoIds, position);
                }
            }

            @Override
            public void onLikeClick(View img) {
                String eventName = "like_photo";
                if (AppUtils.isLoggedIn()) {
                    // While a like request is still running the tap sends nothing, and the event
                    // name stays "like_photo". This path leaves the local liked flag unchanged.
                    if (!photo.isLikeRunning()) {
                        int actionType = photo.isLiked()
                                ? 204
                                : 203;
                        eventName = photo.isLiked()
                                ? "unlike_photo"
                                : "like_photo";
                        UploadManager2.updatePhotoLike(photo.getPhotoId(), actionType, "");
                    }
                } else {
                    AppUtils.showLoginScreen(false, activity);
                    // Signed out, the icon is redrawn from the stored liked state, undoing any
                    // visual toggle.
                    UiUtils.setLikeIcon(photo.isLiked(), getContext(), (IconFont) img, false);
                }
                listener.onEvent(eventName, "", (getPosition(photo) + 1) + "");
            }
        });


    }

    private void bindRestaurant(final RestaurantSnippet restaurantSnippet, final Restaurant2 restaurant, final int position) {

        restaurantSnippet.setRestaurant(restaurant);

        restaurantSnippet.setOnSnippetClickListener(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                openRestaurant(restaurant, position);
                listener.onEvent("visited_restaurant_page", "", (position + 1) + "");
            }
        });

        // The right icon toggles the bookmark. Signed in, a bookmarked restaurant sends 0 and logs
        // "unbookmark_restaurant", while an unbookmarked one sends 1 and may raise the rating
        // prompt. Signed out, it opens the login screen and redraws the wishlist icon from the
        // stored state.
        restaurantSnippet.setOnClickListenerOnRightIcon(new RefreshClickListener() {
            @Override
            public void onClick(View view) {
                String eventName = "bookmarked_restaurant";
                if (AppUtils.isLoggedIn()) {
                    restaurant.setWishlistRunning(true);
                    eventName = restaurant.isUserWishlist()
                            ? "unbookmark_restaurant"
                            : "bookmarked_restaurant";
                    UploadManager2.updateBookmark(restaurant.getId(), restaurant.isUserWishlist() ? 0 : 1);
                    if (!restaurant.isUserWishlist() && activity != null) {
                        try {
                            // A failure while building the prompt is logged and does not stop the
                            // event below from being reported.
                            showBookmarkPrompt();
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                } else {
                    AppUtils.showLoginScreen(false, activity);
                    restaurantSnippet.setWishList(restaurant.isUserWishlist());
                }
                listener.onEvent(eventName, "", (position + 1) + "");
            }
        });

    }

    /**
     * The count is stored in preferences, so it persists across sessions and is read back after
     * being incremented. Counts 2, 10, 20 and so on qualify; 3 or 11 do not. The dialog cannot be
     * cancelled and appears after a 500 ms delay. The runnable skips showing it if it is already
     * visible or the activity is finishing, but it tracks the event either way.
     */
    private void showBookmarkPrompt() {
        try {
            int count = AppPreferences.getBookmarksCount();
            count++;
            AppPreferences.setBookmarksCount(count);
            count = AppPreferences.getBookmarksCount();
            // shown on the 2nd bookmark and on every 10th one
            if (((count == 2) || (count % 10 == 0)) && count != 0) {
                RefreshClickListener okListener = new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        // The OK button switches the popup to the rate-us content, and cancel
                        // switches it to the improve-us content; both keep the same dialog open.
                        showLoginPrompt();
                    }
                };
                RefreshClickListener cancelListener = new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View view) {
                        showRegisterPrompt();
                    }
                };
                AppRatingPopup appRatingPopup = AppRatingPopup.getInstance(activity);
                View root = appRatingPopup.createRatingView(okListener, cancelListener);
                dialog = new AlertDialog.Builder(activity).setView(root).setCancelable(false).create();
                // The Handler binds to the calling thread's looper, which is the UI thread when
                // this runs from the bookmark tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && !dialog.isShowing()) {
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        }
                        EventTracker.trackEvent(activity, "SmartCardPromotions", "Two step popup shown to user on bookmark", "");
                    }
                }, 500);
            }
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }
    }

    /**
     * Fills the open popup with rate-us content. One button only dismisses the dialog, and the
     * other opens the store rating before dismissing.
     */
    private void showLoginPrompt() {
        RefreshClickListener positiveListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        RefreshClickListener negativeListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup appRatingPopup = AppRatingPopup.getInstance(activity);
                appRatingPopup.rateOnPlayStore();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        AppRatingPopup appRatingPopup = AppRatingPopup.getInstance(activity);
        appRatingPopup.setRateUsContent(negativeListener, positiveListener);
    }


    /**
     * Fills the open popup with improve-us content. One button only dismisses the dialog, and the
     * other opens feedback before dismissing.
     */
    private void showRegisterPrompt() {
        RefreshClickListener positiveListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        RefreshClickListener negativeListener = new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View view) {
                AppRatingPopup appRatingPopup = AppRatingPopup.getInstance(activity);
                appRatingPopup.openFeedback();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        AppRatingPopup appRatingPopup = AppRatingPopup.getInstance(activity);
        appRatingPopup.setImproveUsContent(negativeListener, positiveListener);
    }

    /**
     * For example, tapping the fifth of 12 photos opens the gallery at index 4 with a total of 12,
     * and reports "5".
     */
    private void openGallery(ArrayList<String> photoIds, int position) {
        Intent intent = new Intent(activity, ZGallery.class);
        intent.putExtra("source", "feed_adapter");
        intent.putExtra("photo_id_array", photoIds);
        intent.putExtra("position", position);
        intent.putExtra("total_photo_count", photoIds.size());
        activity.startActivity(intent);
        listener.onEvent("opened_photo", "", (position + 1) + "");
    }

    private void sharePhoto(Photo photo, Restaurant2 restaurant, int position) {
        EventTracker.trackEvent(activity, "Share", "Photo", null);
        String photoId = photo.getPhotoId();
        String resInfo = "";
        // Any non-null restaurant gives at least the two-character ", " separator, so the
        // restaurant message is chosen whenever a restaurant exists. Without one, resInfo stays
        // empty and the generic message is used.
        if (restaurant != null) {
            resInfo = restaurant.getName() + ", " + restaurant.getLocality();
        }
        // The link is appended to whichever message is chosen and is also what the analytics call
        // records.
        String link = " http://share-link.example/pv/" + photoId;
        if (resInfo.length() > 1) {
            resInfo = activity.getResources().getString(R.string.share_other_photo_restaurant, resInfo);
            resInfo += link;
        } else {
            resInfo = activity.getResources().getString(R.string.share_other_photo);
            resInfo += link;

        }
        // Plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that accepts
        // shared text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, resInfo);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.toast_share_longpress)));
        AnalyticsTracker.track("share", "photo", link, "", "");
        listener.onEvent("share_photo", "", (position + 1) + "");
    }

    private void openRestaurant(Restaurant2 restaurant, int position) {
        Intent intent = new Intent(activity.getApplicationContext(), RestaurantPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("Source", "mContext");
        bundle.putInt("res_id", restaurant.getId());
        // The page receives both the id and a converted, serialised restaurant inside a bundle
        // stored under "Init".
        bundle.putSerializable("Restaurant", Restaurant2.toRestaurant(restaurant));
        intent.putExtra("Init", bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens the gallery in single-photo mode with a count of 1. showComments and the source code
     * tell it whether to open comments and which control asked.
     */
    private void openPhotoComments(String photoId, boolean showComments, int source, int position) {
        Intent intent = new Intent(activity.getApplicationContext(), ZGallery.class);
        intent.putExtra("source", "feed_adapter");
        intent.putExtra("single_photo", "true");
        intent.putExtra("photo_id", photoId);
        intent.putExtra("total_photo_count", 1);
        intent.putExtra("showComments", showComments);
        intent.putExtra("showCommentsSource", source);
        activity.startActivity(intent);
    }
}
