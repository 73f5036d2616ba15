package com.application.zomato.restaurant;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.application.zomato.R;
import com.application.zomato.ads.listeners.AdListener;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.app.listeners.AppStateListener;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.user.UserActionListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.android.book.utils.ZWebView;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.entity.data.RestaurantData;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ProgressView.ZProgressView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.tooltip.TooltipHelper;
import com.zomato.ui.android.util.UiUtils;
import java.util.ArrayList;

/**
 * Fragment class for showing Restaurant details
 */
public class RestaurantFragment extends ZomatoSupportFragment implements AdListener, AppStateListener,
        AppLocationListener, UserActionListener, RestaurantRatingFragment.RatingListener
        , UploadListener, TooltipHelper.TooltipListener {

    public static final String TAG = RestaurantFragment.class.getSimpleName();
    CityInfo bookingInfo;
    boolean flagE = false;
    boolean flagH = false;
    private AppCompatActivity activity;
    private Context context;
    private Restaurant2 restaurant;
    private RestaurantHeaderHolder views;
    private RestaurantActionsSnippet actionsSnippet;
    boolean isRefreshing;
    private boolean isResumed;
    public boolean isSelected;
    private boolean isReady;
    private int toolbarHeight;
    private GoogleApiClient googleApiClient;
    private TableFinderData tableFinderData;
    private ArrayList<DealSlot.Container> dealSlotContainers;
    private boolean isLoadingPhotos;
    private String photoUploadSource;
    private RestaurantData restaurantData;
    private boolean isAltDataSource;

    private ZomatoApp zomatoApp;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Set while a moderation showcase is on screen and cleared on dismiss. handleImageClick
     * refuses new showcases while it is true.
     */
    public boolean isDialogShowing;
    private Dialog dialog;
    int adPositionY;
    private static class CftHolder {

        IconFont cftIcon;
        TextView cftText;
        TextView cftLunchText;
        ZTextView lunchMenuText;
        ZTextView cftBreakfast;
        ZTextView breakfastText;
        TextView cftString;

        /**
         * The no-argument constructor lets CftCostHolder bind its own view ids without the lookups
         * below.
         */
        CftHolder() {}

        CftHolder(View v) {
            cftIcon = (IconFont) v.findViewById(R.id.cft_iconview);
            cftText = (TextView) v.findViewById(R.id.cft);
            cftLunchText = (TextView) v.findViewById(R.id.cft_lunch);
            lunchMenuText = (ZTextView) v.findViewById(R.id.for_lunch_menu_text);
            cftBreakfast = (ZTextView) v.findViewById(R.id.cft_breakfast);
            breakfastText = (ZTextView) v.findViewById(R.id.for_breakfast_text);
            cftString = (TextView) v.findViewById(R.id.cft_string);
        }

    }



    /**
     * Holder for the cost container layout. Only the icon, cost, lunch cost and string views are
     * bound; lunchMenuText, cftBreakfast and breakfastText stay null.
     */
    private static class CftCostHolder extends CftHolder {

        CftCostHolder(View v) {
            cftText = (TextView) v.findViewById(R.id.textview_cost_container_cft);
            cftLunchText = (TextView) v.findViewById(R.id.textview_cost_container_cft_lunch);
            cftString = (TextView) v.findViewById(R.id.textview_cost_container_cft_string);
            cftIcon = (IconFont) v.findViewById(R.id.iconfont_restaurant_page_cft);
        }
    }


    private void setUpActionsSnippet() {
        // Clearing first lets this run again on refresh without stacking a second snippet in the
        // layout.
        views.actionsLayout.removeAllViews();
        actionsSnippet = new RestaurantActionsSnippet(context);
        actionsSnippet.setUpSnippetActionsListener(new RestaurantActionsSnippet.SnippetActionsListener() {
            @Override
            public void bindBookmark(RestaurantActionView actionView) {
                updateWishlist(actionView);
            }

            @Override
            public void bindBeenHere(RestaurantActionView actionView) {
                updateBeenThere(actionView);
            }

            @Override
            public void bindReview(RestaurantActionView actionView) {
                styleReviewAction(actionView);
            }

            @Override
            public void bindCall(RestaurantActionView actionView) {
                styleCallAction(actionView);
            }

            @Override
            public void bindPhoto(RestaurantActionView actionView) {
                // The photo action is styled by styleBookmarkAction, which uses code 33, the same
                // code onPhotoClicked checks.
                styleBookmarkAction(actionView);
            }
        });
        // Click handlers are attached only when isAltDataSource is false. With an alternate data
        // source the actions are still shown, but they are styled disabled and ignore taps.
        if (!isAltDataSource) {
            actionsSnippet.setActionClickListener(new RestaurantActionsSnippet.ActionClickListener() {
                @Override
                public void onCallClicked(RestaurantActionView view) {
                    // These conditions (code 38, a non-blank phone) mirror styleCallAction, so a
                    // tap on a grey call action shows the toast instead of calling. Keep both in
                    // step when changing either.
                    if (AppUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank((CharSequence) restaurant.getPhone()) && view != null) {
                        attachTooltip(view.getIconFontContainer());
                        RestaurantFragment.this.onCallClicked("call_restaurant_info", "nomnom_phone_number");
                    } else {
                        showToast();
                    }
                }


                @Override
                public void onBookmarkClicked(RestaurantActionView view) {
                    toggleBookmark(restaurant, view);
                }

                @Override
                public void onBeenHereClicked(RestaurantActionView view) {
                    // Checks run in order. The restaurant must allow code 36, then the user must
                    // be logged in, otherwise the login screen opens. Last, a network must be
                    // available, otherwise a toast is shown.
                    if (AppUtils.isRestaurantOpenFor(36, restaurant)) {
                        if (AppUtils.hasAccessToken()) {
                            if (ApiParams.isNetworkAvailable(activity))
                                toggleBeenThere(restaurant, view);
                            else
                                Toast.makeText(activity, ResourceUtils.getString3(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                        } else {
                            AppUtils.openZomatoActivity(false, activity);
                        }
                    } else {
                        showToast();
                    }

                }

                @Override
                public void onReviewClicked(RestaurantActionView view) {
                    if (AppUtils.isRestaurantOpenFor(32, restaurant)) {
                        attachTooltip(view.getIconFontContainer());

                        // A user who already has a review goes to startReviewForResult without the
                        // access-token check. Only a new review requires login first.
                        if (!restaurant.isHasMyReview()) {
                            if (AppUtils.hasAccessToken())
                                startReview(restaurant, photoUploadSource,false);
                            else
                                AppUtils.openZomatoActivity(false, activity);
                        } else {
                            startReviewForResult(restaurant, photoUploadSource);
                        }
                    } else {
                        showToast();
                    }
                }

                @Override
                public void onPhotoClicked(RestaurantActionView view) {
                    if (AppUtils.isRestaurantOpenFor(33, restaurant)) {
                        attachTooltip(view.getIconFontContainer());
                        startPhotoUpload();
                    } else {
                        showToast();
                    }
                }
            });
        }
        views.actionsLayout.addView(actionsSnippet);
    }

    private void styleBookmarkAction(RestaurantActionView view) {
        // Third argument pattern in this file: 1 for an enabled action, -1 for disabled, and 0
        // where a rating number is drawn over the icon (see styleReviewAction).
        if (view != null && !isAltDataSource && AppUtils.isRestaurantOpenFor(33, restaurant))
            applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_photo_color),
                    1, 33);
        else
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                    -1, 33);
    }

    private void styleCallAction(RestaurantActionView view) {
        if (AppUtils.isRestaurantOpenFor(38, restaurant) && !StringUtils.isBlank((CharSequence) restaurant.getPhone())
                && view != null && !isAltDataSource)
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_green), 1, 38);
        else
            applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                    -1, 38);
    }

    private void styleReviewAction(RestaurantActionView view) {

        if (view != null) {

            // Clickability starts off and is switched on only when the review action is enabled. A
            // disabled action therefore never responds, even if an earlier bind made it clickable.
            view.setClickable(false);
            boolean isEnabled = AppUtils.isRestaurantOpenFor(32, restaurant) && !isAltDataSource;

            if (isEnabled) {
                view.setClickable(true);
                if (restaurant.isHasMyReview() && restaurant.getMyReview() != null) {
                    view.setActionText(ResourceUtils.getString3(R.string.action_edit_review));

                    // The user's rating on the restaurant takes precedence. The rating stored on
                    // the review itself is used only when the first has no color or no positive
                    // value. With neither, the plain icon is shown.
                    if (!StringUtils.isBlank((CharSequence) restaurant.getRatingColor_user()) && restaurant.getRating_user() > 0) {
                        applyActionStyle(view,
                                AppUtils.colorFromHex(restaurant.getRatingColor_user()), 0, 32);
                        view.setOverlappingTextView(String.valueOf(restaurant.getRating_user()));
                    } else if (!StringUtils.isBlank((CharSequence) restaurant.getMyReview().getColor()) && restaurant.getMyReview().getRating() > 0) {
                        applyActionStyle(view, AppUtils.colorFromHex(restaurant.getMyReview().getColor()),
                                0, 32);
                        view.setOverlappingTextView(String.valueOf(restaurant.getMyReview().getRating()));
                    } else {
                        applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_review_color)
                                , 1, 32);
                        view.getOverlappingTextView().setVisibility(View.GONE);
                        view.getIconFont().setVisibility(View.VISIBLE);
                    }
                } else {

                    // Reached without an existing review. A positive user rating still shows as a
                    // colored number overlay, but the label stays "add review".
                    if (restaurant.getRating_user() > 0) {
                        view.setActionText(ResourceUtils.getString3(R.string.action_add_review));
                        applyActionStyle(view,
                                AppUtils.colorFromHex(restaurant.getRatingColor_user()),
                                0, 32);

                        view.setOverlappingTextView(restaurant.getRating_user() + "");
                        view.getActionTextView().setCustomColor( ResourceUtils.getColor2(R.color.color_black));
                    } else {
                        view.setActionText(ResourceUtils.getString3(R.string.action_add_review));
                        applyActionStyle(view, ResourceUtils.getColor2(R.color.journey_review_color),
                                1, 32);
                        view.getOverlappingTextView().setVisibility(View.GONE);
                        view.getIconFont().setVisibility(View.VISIBLE);
                   }
                }
                view.getActionTextView().setCustomColor(ResourceUtils.getColor2(R.color.color_black));
            } else {
                applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                        -1, 32);
                applyActionStyle(view, ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha),
                        -1, 32);
                    view.getActionTextView().setCustomColor(ResourceUtils.getColor2(R.color.color_disabled_grey_with_alpha));

            }
        }
    }


    private boolean hasLocation() {
        // Hidden restaurants have no location, and a coordinate of exactly 0 on either axis counts
        // as missing.
        return !restaurant.isHidden() && restaurant.getLatitude() != 0 && restaurant.getLongitude() != 0;
    }


    private void handleImageClick(int viewId, String imageUrl) {

        // A showcase flagged as showing blocks any new one, so repeated taps do not stack dialogs.
        if (isDialogShowing) {
            return;
        }

        // 1: moderation alert over the header image, 0: showcase from createRatingShowcase
        switch (viewId) {
            case 1:
                // loadModerationImage reads the header image width and height, so it is called
                // only when a header image exists and is available.
                if (restaurant.getHeaderImage() != null && restaurant.getHeaderImage().isAvailable()) {
                    loadModerationImage(imageUrl, viewId);
                }
                break;
            case 0:
                Bitmap bitmap = ImageLoader.loadBitmap(imageUrl);
                ShowcaseData showcaseData = createRatingShowcase();
                showShowcaseDialog(context, showcaseData, bitmap, viewId);
        }
    }

    private void showShowcaseDialog(Context context, ShowcaseData showcaseData, Bitmap bitmap,
                                    int viewId) {
        dialog = ShowcaseDialog.showShowcase(context, bitmap != null ? new BitmapDrawable(this.context.getResources(), bitmap) : null, showcaseData);
        ZTextView description = (ZTextView) dialog.findViewById(R.id.showcase_description);
        // LinkMovementMethod makes the ClickableSpans in the description react to taps. Without it
        // the email and code-of-conduct links are plain text.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        Window window = dialog.getWindow();
        // Dims the content behind the showcase to 85 percent.
        window.setDimAmount(0.85f);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isDialogShowing = false;
            }
        });
        // The dialog is built and wired before this check but is shown only while the fragment is
        // resumed and no other showcase is up. isDialogShowing is set only for viewId 1, so after
        // a rating showcase (viewId 0) the guard in handleImageClick still lets further taps
        // through. The dismiss listener and the Okay action clear the flag again.
        if (isResumed && !isDialogShowing) {
            dialog.show();
            // For the moderation showcase the restaurant id is added to getRecentCityIds() when
            // that list is non-null. Nothing is recorded for viewId 0.
            if(zomatoApp.getRecentCityIds()!=null &&  viewId==1) {
                zomatoApp.getRecentCityIds().add(restaurant.getId());
                isDialogShowing=true;
            }
        }

    }




    private ShowcaseData buildModerationShowcase() {
        ShowcaseData data = new ShowcaseData();
        SpannableStringBuilder boldTitle = new SpannableStringBuilder(ResourceUtils.getString3(R.string.moderation_alert_showcase_title));
        boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, boldTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        data.setTitle(ResourceUtils.getString3(R.string.moderation_alert_showcase_title));
        SpannableString description = buildModerationBody();
        data.setDescription(description);
        data.setAction1Color(ResourceUtils.getColor2(R.color.color_red));
        data.setAction1Text(ResourceUtils.getString3(R.string.okay_got_it));
        data.setAction1Listener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    isDialogShowing = false;
                }
            }
        });
        return data;
    }

    private void loadModerationImage(final String imageUrl, final int viewId) {
        ImageLoader.displayImage(
                imageUrl,
                restaurant.getHeaderImage().getWidth(),
                restaurant.getHeaderImage().getHeight(),
                new ImageLoader.SingleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(View imageView) {

                    }

                    @Override
                    public void onLoadingFailed(View imageView, FailReason failReason) {

                    }

                    // Only a completed load opens the showcase. On failure or cancellation nothing
                    // is shown and isDialogShowing is left unchanged.
                    @Override
                    public void onLoadingComplete(View imageView, Bitmap loadedImage) {
                        showModerationShowcase(loadedImage, viewId);
                    }

                    @Override
                    public void onLoadingCancelled(View imageView) {

                    }
                }
        );
    }


    private void showModerationShowcase(Bitmap bitmap, int viewId) {

        ShowcaseData data = buildModerationShowcase();
        showShowcaseDialog(context, data, bitmap,viewId);
    }

    private SpannableString buildModerationBody() {
        final String title = ResourceUtils.getString3(R.string.moderation_alert_showcase_body_text);
        String emailString = ResourceUtils.getString3(R.string.neutrality_email);
        String codeOfConduct = ResourceUtils.getString3(R.string.foodie_code_of_conduct);
        SpannableString spannableString = new SpannableString(title);

        ClickableSpan moderationClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The showcase is dismissed before the mail chooser opens so it is not left on
                // screen behind it. With a null dialog the tap does nothing.
                if (dialog != null) {
                    dialog.dismiss();
                    sendNeutralityEmail();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ResourceUtils.getColor2(R.color.z_red_feedback));
            }
        };
        ClickableSpan codOfConduct = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the policies page in ZWebView, passing the title and URL as the "title"
                // and "url" extras.
                Intent intent = new Intent(context, ZWebView.class);
                intent.putExtra("title", ResourceUtils.getString3(R.string.policies));
                intent.putExtra("url", ResourceUtils.getString3(R.string.zomato_policies_url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ResourceUtils.getColor2(R.color.color_black));
                ds.setFakeBoldText(true);
            }
        };
        // Spans are placed by finding the localized link text inside the body string, so each body
        // translation must contain both substrings verbatim. A missing substring just leaves that
        // part unlinked, and only its first occurrence is ever linked.
        if (title.indexOf(codeOfConduct) > -1)
            spannableString.setSpan(codOfConduct, title.indexOf(codeOfConduct),
                    title.indexOf(codeOfConduct) + codeOfConduct.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (title.indexOf(emailString) > -1)
            spannableString.setSpan(moderationClick, title.indexOf(emailString),
                    title.indexOf(emailString) + emailString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void sendNeutralityEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ResourceUtils.getString3(R.string.neutrality_email)});
        // Example: name "Cafe" and locality "Downtown" give the subject "My query regarding
        // Cafe,Downtown", with no space after the comma.
        intent.putExtra(Intent.EXTRA_SUBJECT, "My query regarding " + restaurant.getName() + "," + restaurant.getLocality());
        try {
            // The chooser is started for result with request code 1500. If no app handles
            // ACTION_SEND, the exception becomes a toast instead of a crash.
            startActivityForResult(Intent.createChooser(intent, ResourceUtils.getString3(R.string.send_mail)), 1500);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, ResourceUtils.getString3(R.string.no_email_clients),
                    Toast.LENGTH_SHORT).show();
        }

    }



    private void updateStatusBadges() {
        // The badge label is touched only when there is a badge with non-blank text. Otherwise its
        // visibility is left as it was.
        if (restaurant.hasBadge() && !StringUtils.isBlank((CharSequence) restaurant.getBadgeText())) {
            views.infoLabel.setVisibility(View.VISIBLE);
            views.infoLabel.setText(restaurant.getBadgeText());

            String startColor = restaurant.getBadgeColorStart();
            String endColor = restaurant.getBadgeColorEnd();

            // The label background must be a GradientDrawable for this cast. A null background
            // skips coloring.
            final GradientDrawable gradientDrawable = (GradientDrawable) views.infoLabel.getBackground();

            if (gradientDrawable != null) {
                // Both color strings must be present. If either is blank, the gold background with
                // white text is used.
                if (!StringUtils.isBlank((CharSequence) startColor) && !StringUtils.isBlank((CharSequence) endColor))
                    applyBadgeGradient(startColor, endColor, gradientDrawable);
                else {
                    applyBadgeColors(gradientDrawable,
                            ResourceUtils.getColor2(R.color.color_new_gold),
                            ResourceUtils.getColor2(R.color.color_white));
                }
            }
        }

        // Precedence: a status other than 1 shows its status text on yellow, then opening soon,
        // then temporarily closed. Only the last branch sets white text.
        if (restaurant.getStatus() != 1) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_yellow));
            views.labelText.setText(restaurant.getStatusText());
        } else if (restaurant.isOpeningSoon()) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_yellow_dark));
            views.labelText.setText(ResourceUtils.getString3(R.string.opening_soon));
        } else if(restaurant.isTempClosedFlag()) {
            views.labelText.setVisibility(View.VISIBLE);
            views.labelText.setBackgroundColor(ResourceUtils.getColor2(R.color.color_orange));
            views.labelText.setText(restaurant.getStatusText());
            views.labelText.setTextColor(ResourceUtils.getColor2(R.color.color_white));
        } else {
            views.labelText.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the parameter names this draws no gradient. The first color fills the label
     * background and the second becomes its text color.
     */
    private void applyBadgeColors(GradientDrawable gradientDrawable, int startColor, int endColor) {
        gradientDrawable.setColor(startColor);
        views.infoLabel.setTextColor(endColor);
    }

    private void applyBadgeGradient(String startColor, String endColor, GradientDrawable gradientDrawable) {
        int start = AppUtils.colorFromHex(startColor);
        // A 0 returned by colorFromHex is taken as unparsable and replaced by the default. Any
        // input that parses to 0 falls back the same way.
        if (start == 0)
            start = ResourceUtils.getColor2(R.color.color_new_gold);
        int end = AppUtils.colorFromHex(endColor);
        if (end == 0)
            end = ResourceUtils.getColor2(R.color.color_white);
        applyBadgeColors(gradientDrawable, start, end);
    }


    private void updateCountLabels() {
        String reviewCount = "";
        // Zero reviews give an empty string, which the checks below treat as an absent label. One
        // review uses the singular string.
        if (restaurant.getReviewCount() == 0) {
            reviewCount = "";
        } else if (restaurant.getReviewCount() == 1) {
            reviewCount = (ResourceUtils.getFormattedString(R.string.one_review,
                    restaurant.getReviewCount()));
        } else
            reviewCount = ResourceUtils.getFormattedString(R.string.many_reviews,
                    restaurant.getReviewCount());
        String bookmarkCount = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.one_bookmark,
                restaurant.getBookmarkCount()),
                ResourceUtils.getFormattedString(R.string.many_bookmarks_1, restaurant
                        .getBookmarkCount()),
                ResourceUtils.getFormattedString(R.string.many_bookmarks_2, restaurant
                        .getBookmarkCount()),
                restaurant.getBookmarkCount(), false);
        String beenThereCount = UiUtils.pluralize(ResourceUtils.getFormattedString(R.string.beenthere_count,
                restaurant.getBeenThereCount()),
                ResourceUtils.getFormattedString(R.string.many_beenthere_count_1,
                        restaurant.getBeenThereCount()),
                ResourceUtils.getFormattedString(R.string.many_beenthere_count_2,
                        restaurant.getBeenThereCount()),
                restaurant.getBeenThereCount(), false);

        // The whole row is hidden only when all three labels are blank.
        if (StringUtils.isBlank((CharSequence) reviewCount) && StringUtils.isBlank((CharSequence) beenThereCount) &&
                StringUtils.isBlank((CharSequence) bookmarkCount)) {
            views.reviewBookmarkContainer.setVisibility(View.GONE);
        } else {
            views.reviewBookmarkContainer.setVisibility(View.VISIBLE);
            // A missing review count hides the first dot when a bookmark count follows. A missing
            // bookmark count hides the second dot when a been-there count follows.
            if (reviewCount.equalsIgnoreCase("") && !bookmarkCount.equalsIgnoreCase( ""))
                views.firstDot.setVisibility(View.GONE);
            else if (bookmarkCount.equalsIgnoreCase("") && !beenThereCount.equalsIgnoreCase("") )
                views.secondDot.setVisibility(View.GONE);
            else if( bookmarkCount.equalsIgnoreCase("") && beenThereCount.equalsIgnoreCase("") ){
                views.firstDot.setVisibility(View.GONE);
                views.secondDot.setVisibility(View.GONE);
            }
            // With two or more labels empty, at most one remains, so both separators are hidden.
            if( (reviewCount.equalsIgnoreCase("") && bookmarkCount.equalsIgnoreCase("")) ||
                    (bookmarkCount.equalsIgnoreCase("") && beenThereCount.equalsIgnoreCase("")) ||
                    (beenThereCount.equalsIgnoreCase("") && reviewCount.equalsIgnoreCase(""))
             ){
                views.firstDot.setVisibility(View.GONE);
                views.secondDot.setVisibility(View.GONE);
            }
            views.reviewsText.setText(reviewCount);
            views.bookmarksText.setText(bookmarkCount);
            views.beenThereText.setText(beenThereCount);
        }
    }

    class PhotoClickListener implements View.OnClickListener {

        int photoIndex = 0;

        public PhotoClickListener(int photoIndex) {
            this.photoIndex = photoIndex;
        }

        @Override
        public void onClick(View view) {
            // Tapping a photo other than the selected one, or any photo while selectedPhotoIndex
            // is 0, opens the gallery at that photo. Tapping the already selected non-zero photo
            // opens the full photos page instead.
            if (selectedPhotoIndex == 0 || selectedPhotoIndex != photoIndex) {
                openPhotoGallery(photoIndex);
                trackButtonTap("opened_photo",referrer);
                trackConversion("PhotoViewed");
            }else {
                openPhotosPage();
                trackButtonTap("opened_photos_page",  "plus_thumbnail");
                trackConversion("PhotosViewed");
            }
        }
    }

    public static class TableFinderHolder {
        View rootView;
        TextView modifyRestaurantText;
        TextView bookingDateTimeText;
        RecyclerView slotsRecyclerView;
        TextView noSlotsText;
        RelativeLayout infoRoot;
        ZTextView confirmationInfo;

        TableFinderHolder(View rootView) {
            this.rootView = rootView;
            modifyRestaurantText = (TextView) rootView.findViewById(R.id.tr_modify_restaurant_page);
            bookingDateTimeText = (TextView) rootView.findViewById(R.id.table_finder_booking_date_time_restaurant_page);
            slotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.table_finder_slots_recycler_view_restaurant_page);
            noSlotsText = (TextView) rootView.findViewById(R.id.table_finder_no_slots_restaurant_page);
            infoRoot = (RelativeLayout) rootView.findViewById(R.id.tr_info_root_restaurant_page_container);
            confirmationInfo = (ZTextView) rootView.findViewById(R.id.table_booking_confirmation_info);
        }
    }


    private static class ProgressHolder {
        View progressContainer;
        NoContentView noContentView;
        ZProgressView progressBar;

        ProgressHolder(View v1) {
            progressContainer = v1.findViewById(R.id.restaurant_progress_and_no_content);
            noContentView = (NoContentView) v1.findViewById(R.id.restaurant_no_content_view);
            progressBar = (ZProgressView) v1.findViewById(R.id.restaurant_progress_bar);
        }
    }

    TableFinderHolder tableBookingInfoHolder;
    BroadcastReceiver receiver;

}
