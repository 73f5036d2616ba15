/*
 * Attaches, refreshes and removes the aerobar view inside an activity's container FrameLayout, and
 * builds AeroCard entries that it hands to the AeroBarManager singleton. The bar view is located
 * by a tag equal to the activity's hash code. Child 0 of the container is treated as the snackbar
 * container: its bottom margin is set to the bar height when the show animation ends and is reset
 * to zero when the bar goes away. Builders for review uploads, photo uploads and API items attach
 * listeners that open deep links through openUrl and remove cards. Dismissed API cards are saved
 * as a Prefs string set, so later calls to buildAeroBarItems skip them.
 */
package com.zomato.ui.android.aerobar;

import android.animation.Animator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.zomato.resources.utils.DeviceUtils;
import com.zomato.util.Prefs;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class AeroBarHelper {

    /**
     * Returns silently when the activity has no container. With cards present, it reuses or
     * creates the bar and runs a fresh AeroBarController on every call. With no cards, it removes
     * any bar, logs "aerobar_hidden" even if no bar was attached, and clears the margin.
     */
    public static void showAeroBar(final BaseAppCompactActivity activity, boolean animate){

        final FrameLayout aerobarContainer = getAeroBarContainer(activity);

        if (aerobarContainer == null) {
            return;
        }

        View aeroBarView = findAeroBarView(activity, aerobarContainer);

        if (aeroBarView != null ) {
            // make an existing view visible again in case it was hidden before
            aeroBarView.setVisibility(View.VISIBLE);
        }

        if (AeroBarManager.getInstance().hasCards()) {
            if (aeroBarView == null) {
                aeroBarView = AeroBarManager.getInstance().createView(activity);
                // Tagging with activity.hashCode() lets findAeroBarView tell this activity's bar
                // apart from other children of the container.
                aeroBarView.setTag(activity.hashCode());

                // remove everything except the first child
                for(int indx = aerobarContainer.getChildCount() - 1; indx > 0; indx--) {
                    aerobarContainer.removeViewAt(indx);
                }

                // Index 1 puts the bar right after the snackbar container. FrameLayout draws later
                // children on top.
                aerobarContainer.addView(aeroBarView, 1);
            }

            AeroBarController aeroBarController = new AeroBarController(aeroBarView);
            // notShownYet is passed before it is cleared below, so the controller still sees the
            // first-show state on the first call.
            aeroBarController.initAeroBar(activity, activity.notShownYet, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // set the bottomMargin for the view here
                    final View snackBarContainer =  aerobarContainer.getChildAt(0);
                    if ( null != snackBarContainer ) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarContainer.getLayoutParams();
                        params.setMargins(0, 0, 0, AeroBarManager.getInstance().getViewHeight());
                        snackBarContainer.setLayoutParams(params);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, animate );

            // The flag belongs to the activity instance, so "aerobar_shown" is logged at most once
            // per activity until something sets the flag back to true.
            if (activity.notShownYet) {
                activity.notShownYet = false;
                AeroBarAnalytics.trackEvent("aerobar_shown");
            }
        } else {
            removeAeroBarView(aerobarContainer, aeroBarView);
            AeroBarAnalytics.trackEvent("aerobar_hidden");
            resetBottomMargin(aerobarContainer);
        }
    }

    /**
     * Unlike the no-cards branch of showAeroBar, this logs "aerobar_hidden" only when a bar view
     * actually existed.
     */
    public static void hideAeroBar(final BaseAppCompactActivity activity){

        // lets hide the aerobar
        final FrameLayout aerobarContainer = getAeroBarContainer(activity);
        if (aerobarContainer == null) {
            return ;
        }

        final View aeroBarView = findAeroBarView(activity, aerobarContainer);

        if ( null == aeroBarView ) {
            return;
        }

        removeAeroBarView(aerobarContainer, aeroBarView);
        AeroBarAnalytics.trackEvent("aerobar_hidden");
        resetBottomMargin(aerobarContainer);
    }


    public static void showAeroBarWithoutAnimation(final BaseAppCompactActivity activity){
        showAeroBar(activity, false);
    }

    /**
     * Returns null when no descendant of the container carries this activity's hash-code tag.
     */
    static View findAeroBarView(BaseAppCompactActivity activity, FrameLayout aerobarContainer) {
        return aerobarContainer.findViewWithTag(activity.hashCode());
    }

    /**
     * Returns null when the id is not in this activity's hierarchy; the cast expects a
     * FrameLayout.
     */
    static FrameLayout getAeroBarContainer(BaseAppCompactActivity activity){
        return (FrameLayout) activity.findViewById(activity.getContainerIdForAeroBar());
    }

    /**
     * All four margins are zeroed, not only the bottom one. Layout params are rewritten only when
     * the bottom margin is nonzero, which avoids a needless layout request.
     */
    private static void resetBottomMargin(FrameLayout aerobarContainer){
        View snackBarContainer = aerobarContainer.getChildAt(0);
        if (snackBarContainer != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackBarContainer.getLayoutParams();
            if (layoutParams.bottomMargin != 0) {
                layoutParams.setMargins(0,0,0,0);
                snackBarContainer.setLayoutParams(layoutParams);
            }
        }
    }

    private static void removeAeroBarView(FrameLayout aerobarContainer, View aeroBarView) {

        if (null == aeroBarView) {
            return;
        }

        aerobarContainer.removeView(aeroBarView);

    }

    /**
     * A type 1 card marked selected, so bind shows its progress bar. The image URL goes into
     * subtitle, which bind loads into the icon view; the key is the caller's id.
     */
    public static void showReviewUploading(String id, String title, String imageUrl) {
        AeroCard item = new AeroCard(1);
        item.setLabel(title);
        item.setIdentifier(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_review_subtext_uploading));
        item.setSelected(true);
        item.setKey(id);
        item.setSubtitle(imageUrl);
        AeroBarManager.getInstance().addCard(item);
    }

    /**
     * On success the card shows a text "view" action on the left (enabled is false) and a tick
     * glyph on the right (dismissable is true). A body tap or a left tap opens the review; a right
     * tap only removes the card. On failure the left slot shows a refresh glyph and the right a
     * trash glyph, and the caller's listener handles both.
     */
    public static void showReviewResult(boolean success, String id, String title, final int reviewId, String imageUrl, final AeroCardListener listener) {
        AeroCard item = new AeroCard(1);
        item.setLabel(title);
        item.setSelected(false);
        item.setKey(id);
        item.setSubtitle(imageUrl);

        item.setDismissable(true);

        String secondaryText;
        if (success) {
            item.setEnabled(false);
            item.setIdentifier(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_review_subtext_uploaded));
            item.setPrimaryText(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_action_text_view));
            secondaryText = ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_tick);

            item.setListener(new AeroCardListener() {
                @Override
                public void onCardAdded(AeroCard card) {
                    openReviewAndDismiss(card, reviewId);
                }

                @Override
                public void onCardRemoved(AeroCard card) {
                    openReviewAndDismiss(card, reviewId);
                }

                @Override
                public void onCardSelected(AeroCard card) {
                    AeroBarManager.getInstance().removeCard(card);
                }

            });
        } else {
            item.setEnabled(true);
            item.setIdentifier(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_review_subtext_failed));
            item.setPrimaryText(ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_refresh));
            secondaryText = ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_trash);
            item.setListener(listener);
        }
        item.setSecondaryText(secondaryText);
        AeroBarManager.getInstance().addCard(item);
    }

    static void openReviewAndDismiss(AeroCard card, int reviewId) {
        AeroBarHelper.openUrl("zomato://review/" + reviewId);
        AeroBarManager.getInstance().removeCard(card);
    }

    /**
     * Type 2 card. Priority is the photo count: it is formatted into the subtitle and shown as a
     * badge by bind when it is above zero.
     */
    public static void showPhotoUploading(String id, String title, String imageUrl, int priority) {
        AeroCard item = new AeroCard(2);
        item.setLabel(title);
        item.setIdentifier(ResourceUtils.getFormattedString(AppResources.DialogStringIds.aerobar_photo_subtitle_uploading, priority));
        item.setSubtitle(imageUrl);
        item.setPriority(priority);
        item.setSelected(true);
        item.setKey(id);
        AeroBarManager.getInstance().addCard(item);
    }

    /**
     * Success picks the singular or plural text by photoPaths.size() == 1, so photoPaths must be
     * non-null on that path. Failure picks it by priority == 1. Three photos, for example, take
     * the multiple-photo strings.
     */
    public static void showPhotoResult(boolean success, String id, String title, final ArrayList<String> photoPaths, final AeroCardListener listener, String imageUrl, int priority) {
        AeroCard item = new AeroCard(2);
        item.setSubtitle(imageUrl);
        item.setPriority(priority);
        item.setLabel(id);
        item.setSelected(false);
        item.setKey(title);

        String secondaryText;
        item.setDismissable(true);

        if (success) {
            item.setEnabled(false);
            if (photoPaths.size() == 1){
                item.setIdentifier(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_photo_uploaded_singular));
            } else {
                item.setIdentifier(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_photo_uploaded_multiple));
            }
            item.setPrimaryText(ResourceUtils.getString(AppResources.DialogStringIds.aerobar_action_text_view));
            secondaryText = ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_tick);
            item.setListener(new AeroCardListener() {
                @Override
                public void onCardAdded(AeroCard card) {
                    openPhotosAndDismiss(card, photoPaths);
                }

                @Override
                public void onCardRemoved(AeroCard card) {
                    openPhotosAndDismiss(card, photoPaths);
                }

                @Override
                public void onCardSelected(AeroCard card) {
                    AeroBarManager.getInstance().removeCard(card);
                }
            });
        } else {
            item.setEnabled(true);
            if ( priority == 1){
                item.setIdentifier(ResourceUtils.getFormattedString(AppResources.DialogStringIds.aerobar_photo_subtitle_singular_failed, priority));
            } else {
                item.setIdentifier(ResourceUtils.getFormattedString(AppResources.DialogStringIds.aerobar_photo_subtitle_multiple_failed, priority));
            }
            item.setVisible(true);
            item.setPrimaryText(ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_refresh));
            secondaryText = ResourceUtils.getString(AppResources.DialogStringIds.iconfont_new_trash);
            item.setListener(listener);
        }
        item.setSecondaryText(secondaryText);

        AeroBarManager.getInstance().addCard(item);
    }

    /**
     * The photo paths are passed to the manager's updateSelection before the card is removed.
     */
    static void openPhotosAndDismiss(AeroCard card, ArrayList<String> photoPaths) {
        AeroBarManager.getInstance().updateSelection(photoPaths);
        AeroBarManager.getInstance().removeCard(card);
    }

    /**
     * Does not remove the bar; it only tells the controller that the bar's pager was touched. It
     * is a no-op without a container or bar view.
     */
    public static void dismissAeroBarView(BaseAppCompactActivity activity) {
        FrameLayout aerobarContainer = getAeroBarContainer(activity);
        if (aerobarContainer == null) {
            return;
        }
        View view = findAeroBarView(activity, aerobarContainer);
        if (view != null) {
            AeroBarController.markViewPagerTouched(view);
        }
    }

    /**
     * Takes aerobar response and builds aerobar items
     */
    @NonNull
    public static ArrayList<AeroCard> buildAeroBarItems(ArrayList<AeroBarItem> aerobarItems) {
        // Null entries are skipped, as are entries whose aerobar id is in the saved dismissed set.
        // Every remaining entry becomes a type 4 card in the input order.
        ArrayList<AeroCard> items = new ArrayList<>();
        // Read once per build; it is null when nothing has been saved yet, hence the null check in
        // the loop.
        HashSet<String> dismissedIds = getDismissedIds();
        // for each item in the list we build an Aero Card
        for(AeroBarItem item : aerobarItems) {

            // continue if the item is null
            if (item == null ) {
                continue;
            }

            // continue if the current item is previously dismissed
            if ( null != dismissedIds && dismissedIds.contains(item.getAerobarId()) ) {
                continue;
            }

            AeroCard card = new AeroCard(4);

            // The key is the aerobar id, which is what saveDismissedItem stores and the filter
            // above checks against.
            card.setKey(item.getAerobarId());
            card.setLabel(item.getTitle());
            card.setIdentifier(item.getDescription());
            card.setSubtitle(item.getIcon());
            card.setTag(item.getTapDeeplink());
            card.setFlag(item.getType());

            // The flags are crossed over to the holder's slots. The second action fills the left
            // slot (primary text, enabled means icon glyph, deep link in tertiary text). The first
            // action fills the right slot (secondary text, dismissable means icon glyph, deep link
            // in quaternary text).
            card.setEnabled(item.isSecondIsActionIcon());
            card.setDismissable(item.isFirstIsActionIcon());

            card.setPrimaryText(item.getSecondActionText());
            card.setSecondaryText(item.getFirstActionText());

            card.setTertiaryText(item.getSecondDeeplink());
            card.setQuaternaryText(item.getFirstDeeplink());

            // Body tap opens the tap deep link, a left tap opens the second deep link, and a right
            // tap opens the first. In each case the card is removed and its key saved only when
            // isVisible() is false.
            card.setListener(new AeroCardListener() {
                @Override
                public void onCardAdded(AeroCard card) {
                    if ( card != null ) {
                        handleItemOpen(card);
                    }
                }

                @Override
                public void onCardRemoved(AeroCard card) {
                    String secondLeftUrl = card.getTertiaryText();
                    if (!StringUtils.isBlank(secondLeftUrl)) {
                        openUrl(secondLeftUrl);
                    }
                    if ( card != null && !card.isVisible()) {
                        AeroBarManager.getInstance().removeCard(card);
                        saveDismissedItem(card);
                    }
                }

                @Override
                public void onCardSelected(AeroCard card) {
                    String secondRightUrl = card.getQuaternaryText();
                    if (!StringUtils.isBlank(secondRightUrl)) {
                        openUrl(secondRightUrl);
                    }
                    if ( card != null && !card.isVisible()) {
                        AeroBarManager.getInstance().removeCard(card);
                        saveDismissedItem(card);
                    }
                }

            });

            items.add(card);
        }
        return items;
    }

    /**
     * Opens the card's tap deep link. A non-visible card is then removed from the manager and its
     * key persisted, so the next build skips it.
     */
    static void handleItemOpen(AeroCard card) {
        openUrl(card.getTag());
        if ( card != null && !card.isVisible()) {
            AeroBarManager.getInstance().removeCard(card);
            saveDismissedItem(card);
        }
    }

    /**
     * Writes a new set holding the earlier ids plus this key under the same Prefs key that
     * getDismissedIds reads. Saving a key that is already present leaves the set unchanged.
     */
    private static void saveDismissedItem(AeroCard aeroCard) {
        HashSet<String> allDismissedIds = getDismissedIds();
        HashSet<String> allDismissedIdsClone;
        if (allDismissedIds != null ) {
            allDismissedIdsClone = new HashSet<>(allDismissedIds);
        } else {
            allDismissedIdsClone = new HashSet<>();
        }

        allDismissedIdsClone.add(aeroCard.getKey());
        Prefs.putStringSet("AEROBAR_API_DATA_DISMISSED", allDismissedIdsClone);
    }

    /**
     * Returns null when no set has been stored yet; callers check for that.
     */
    private static HashSet<String> getDismissedIds() {
        return (HashSet<String>) Prefs.getStringSet("AEROBAR_API_DATA_DISMISSED", null);
    }

    /**
     * resetAeroBar, startAeroBar and pauseAeroBar just forward to the manager's loadCards,
     * subscribeToCards and removeAddedCards.
     */
    public static void resetAeroBar() {
        AeroBarManager.getInstance().loadCards();
    }

    public static void startAeroBar() {
        AeroBarManager.getInstance().subscribeToCards();
    }

    public static void pauseAeroBar() {
        AeroBarManager.getInstance().removeAddedCards();
    }

    public static void openItemUrl(AeroCard card) {
        openUrl(card.getTag());
    }

    /**
     * Launches the URL from the manager's current top activity; nothing happens when DeviceUtils
     * reports that activity as invalid.
     */
    static void openUrl(String url) {
        Activity activity = AeroBarManager.getInstance().getTopActivity();
        if (DeviceUtils.isActivityInvalid(activity)) {
            return;
        }
        DeviceUtils.launchUrl(activity, url);
    }

    /**
     * Callback contract for a changed card list and a change in bar visibility.
     */
    public interface AeroBarListListener {

        void onItemsChanged(ArrayList<AeroCard> cards);

        void onVisibilityChanged(boolean isVisible);

    }

    /**
     * Callback contract for one updated card and for an added/removed state change.
     */
    public interface AeroBarItemListener {

        void onItemUpdated(AeroCard result);

        void onItemStateChanged(boolean isAdded);

    }
}
