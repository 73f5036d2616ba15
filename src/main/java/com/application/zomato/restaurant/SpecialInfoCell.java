/*
 * Fills a promo banner cell from a PromoBanner. The constructor looks up the cell's views, picks
 * the centered layout when the banner's alignment is exactly "centered", and calls bindData once.
 * bindData switches between the centered text block and the standard layout with tag, thumbnails
 * and bottom image, then applies the background, tag, title and subtitle texts and colors, hiding
 * parts whose values are blank. Remote images are sized on load by two listener factories, one
 * capping width and one capping height, both keeping the aspect ratio. A deeplink makes the whole
 * cell open that link and send tracking.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.tracking.EventTracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

public class SpecialInfoCell {
    private RelativeLayout specialInfoCellContainer;
    private RelativeLayout titleTagContainer;
    private LinearLayout cellTagContainer;
    private RelativeLayout rightThumbImageLayout;
    private FrameLayout nyeContainer;
    private View nyeBackground;
    private ImageView patternImage;
    private ZTextView cellTagText;
    private ZTextView specialCellTitle;
    private ZTextView specialCellSubtitle;
    private ImageView thumbImage;
    private ImageView rightThumbImage;
    private ImageView bottomImage;
    private IconFont proceedIcon;
    private View rootView;

    private LinearLayout centeredLayout;
    private ZTextView centerTitle;
    private ZTextView centerSubtitle;

    private final View topSeparator;
    private final View bottomSeparator;

    /**
     * Provides the screen width and the context for opening the deeplink.
     */
    private final AppCompatActivity activity;

    /**
     * Set once in the constructor before bindData, which branches on it throughout.
     */
    private boolean isCentered = false;

    /**
     * Binds right away, so rootView must already contain every id looked up here.
     */
    public SpecialInfoCell(AppCompatActivity activity, View rootView, PromoBanner promoBanner) {

        this.rootView = rootView;

        nyeContainer = (FrameLayout) rootView.findViewById(R.id.nye_container);
        nyeBackground = rootView.findViewById(R.id.nye_background);
        patternImage = (ImageView) rootView.findViewById(R.id.pattern_image);

        specialInfoCellContainer = (RelativeLayout) rootView.findViewById(R.id.special_info_cell_container);
        titleTagContainer = (RelativeLayout) rootView.findViewById(R.id.special_info_title_tag_container);
        cellTagContainer = (LinearLayout) rootView.findViewById(R.id.special_cell_tag_container);
        rightThumbImageLayout = (RelativeLayout) rootView.findViewById(R.id.right_thumb_image_layout);
        cellTagText = (ZTextView) rootView.findViewById(R.id.special_cell_tag_text);
        specialCellTitle = (ZTextView) rootView.findViewById(R.id.special_cell_title);
        specialCellSubtitle = (ZTextView) rootView.findViewById(R.id.special_cell_subtitle);
        thumbImage = (ImageView) rootView.findViewById(R.id.thumb_image);
        rightThumbImage = (ImageView) rootView.findViewById(R.id.right_thumb_image);
        bottomImage = (ImageView) rootView.findViewById(R.id.bottom_image);
        proceedIcon = (IconFont) rootView.findViewById(R.id.proceed_icon);

        centeredLayout = (LinearLayout) rootView.findViewById(R.id.centered_layout);
        centerTitle = (ZTextView) rootView.findViewById(R.id.center_title);
        centerSubtitle = (ZTextView) rootView.findViewById(R.id.center_subtitle);

        topSeparator = rootView.findViewById(R.id.top_separator);
        bottomSeparator = rootView.findViewById(R.id.bottom_separator);

        this.activity = activity;
        // An exact, case-sensitive match; a null alignment gives false instead of throwing,
        // because the literal is the receiver.
        isCentered = "centered".equals(promoBanner.getAlignment());

        bindData(promoBanner);
    }


    private void bindData(final PromoBanner promoBanner) {

        // Centered mode hides the arrow, the thumbnails, the tag container and the bottom image
        // and shows only the centered title block; later steps can still change some of these
        // views.
        if (isCentered) {
            proceedIcon.setVisibility(View.GONE);
            thumbImage.setVisibility(View.GONE);

            centeredLayout.setVisibility(View.VISIBLE);
            titleTagContainer.setVisibility(View.GONE);
            rightThumbImageLayout.setVisibility(View.GONE);
            bottomImage.setVisibility(View.GONE);

        } else {

            centeredLayout.setVisibility(View.GONE);
            titleTagContainer.setVisibility(View.VISIBLE);

            // Each image loads only when its URL is not blank; otherwise its view or layout is set
            // to GONE so it takes no space.
            if (!StringUtils.isBlank((CharSequence) promoBanner.getThumbImage())) {
                ImageLoader.loadImage(thumbImage, null, promoBanner.getThumbImage(), 6);
            } else {
                thumbImage.setVisibility(View.GONE);
            }

            if (!StringUtils.isBlank((CharSequence) promoBanner.getThumbImageRight())) {

                // The right thumbnail may be at most 30% of the screen width, minus both side
                // paddings plus one medium padding: on a 1080 px wide screen with 16 px side and 8
                // px medium padding, this gives 324 - 32 + 8 = 300 px.
                double maxWidthFraction = 0.3;
                int imageWidth = (int) (UiUtils.getScreenWidth((Context) activity) * maxWidthFraction);
                int xPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
                int maxWidth = imageWidth - 2 * xPadding + ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium);

                ImageLoader.loadImage(rightThumbImage, null, promoBanner.getThumbImageRight(), 6, createImageLoadListener(maxWidth));
            } else {
                rightThumbImageLayout.setVisibility(View.GONE);
            }

            if (!StringUtils.isBlank((CharSequence) promoBanner.getBottomImage())) {
                // The bottom image's height is capped by a dimension resource, and its width
                // follows from the aspect ratio.
                final int maxHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.magic_cell_bottom_image_height);

                ImageLoader.loadImage(bottomImage, null, promoBanner.getBottomImage(), 6, createHeightLimitedImageLoadListener(maxHeight));
            } else {
                bottomImage.setVisibility(View.GONE);
            }
        }

        // A background image goes into the pattern view; only when there is none is the root
        // painted with the hex color.
        if (!StringUtils.isBlank((CharSequence) promoBanner.getBgImage())) {
            ImageLoader.loadImage(patternImage, null, promoBanner.getBgImage());
        } else {
            int bgColor = AppUtils.colorFromHex(promoBanner.getBgColor());
            rootView.setBackgroundColor(bgColor);
        }

        if (!StringUtils.isBlank((CharSequence) promoBanner.getTagTitle())) {
            cellTagText.setText(promoBanner.getTagTitle());
        } else {
            // A blank tag title hides the whole tag container, including its background.
            cellTagContainer.setVisibility(View.GONE);
        }

        // The tag text color is applied even when the tag container was hidden above.
        if (!StringUtils.isBlank((CharSequence) promoBanner.getTagTextColor())) {
            int tagTextColor = AppUtils.colorFromHex(promoBanner.getTagTextColor());
            cellTagText.setCustomColor(tagTextColor);
        }

        // The title text goes to the view that matches the layout, but a blank title hides
        // specialCellTitle in both modes and leaves centerTitle untouched.
        if (!StringUtils.isBlank((CharSequence) promoBanner.getTitle())) {
            if (isCentered) {
                centerTitle.setText(promoBanner.getTitle());
            } else {
                specialCellTitle.setText(promoBanner.getTitle());
            }
        } else {
            specialCellTitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank((CharSequence) promoBanner.getTitleColor())) {
            if (isCentered) {
                int titleColor = AppUtils.colorFromHex(promoBanner.getTitleColor());
                centerTitle.setCustomColor(titleColor);
            } else {
                int titleColor = AppUtils.colorFromHex(promoBanner.getTitleColor());
                specialCellTitle.setCustomColor(titleColor);
            }

            // The proceed arrow takes the title color.
            proceedIcon.setTextColor(AppUtils.colorFromHex(promoBanner.getTitleColor()));
        }

        if (!StringUtils.isBlank((CharSequence) promoBanner.getSubtitle())) {
            if (isCentered) {
                centerSubtitle.setText(promoBanner.getSubtitle());
            } else {
                specialCellSubtitle.setText(promoBanner.getSubtitle());
            }
        } else {
            specialCellSubtitle.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank((CharSequence) promoBanner.getSubtitleColor())) {
            if (isCentered) {
                int subtitleColor = AppUtils.colorFromHex(promoBanner.getSubtitleColor());
                centerSubtitle.setCustomColor(subtitleColor);
            } else {
                int subtitleColor = AppUtils.colorFromHex(promoBanner.getSubtitleColor());
                specialCellSubtitle.setCustomColor(subtitleColor);
            }
        }

        if (!StringUtils.isBlank((CharSequence) promoBanner.getTagBgColor())) {
            // The tag container's background must be a GradientDrawable, or the cast fails; its
            // fill is replaced with the banner color.
            GradientDrawable drawable = (GradientDrawable) cellTagContainer.getBackground();
            int tagBgColor = AppUtils.colorFromHex(promoBanner.getTagBgColor());
            drawable.setColor(tagBgColor);
        }

        // With a deeplink, a tap records the special event, sends tracking data only when both the
        // tracking object and its data are present, and opens the URI with a bundle that marks the
        // source as in-app.
        if (!StringUtils.isBlank((CharSequence) promoBanner.getDeeplinkUrl())) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.trackSpecialEvent(promoBanner.getDeeplinkUrl());

                    if (promoBanner.getTrackingData() != null && promoBanner.getTrackingData().getData() != null) {
                        AnalyticsTracker.track(promoBanner.getTrackingData().getData());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSourceInApp", true);
                    bundle.putString("uri", promoBanner.getDeeplinkUrl());
                    DeviceUtils.openUri(activity, promoBanner.getDeeplinkUrl(), bundle);
                }
            });

            // Runs after the layout branch, so in centered mode the arrow is shown again whenever
            // there is a deeplink and no right thumbnail. TextUtils.isEmpty counts a
            // whitespace-only URL as present.
            if (!TextUtils.isEmpty(promoBanner.getThumbImageRight())) {
                proceedIcon.setVisibility(View.GONE);
            } else {
                proceedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a deeplink, the root is made non-clickable and the arrow is hidden.
            rootView.setClickable(false);
            proceedIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Hides only the top separator; the bottom separator is looked up but keeps its laid-out
     * visibility.
     */
    public void hideTopSeparator() {
        topSeparator.setVisibility(View.GONE);
    }

    /**
     * Like createImageLoadListener, but any bitmap taller than maxHeight is scaled down to that
     * height with its aspect ratio kept.
     */
    private ImageLoader.ImageLoadingListener createHeightLimitedImageLoadListener(final int maxHeight) {
        return new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(View view) {
            }

            @Override
            public void onLoadingFailed(View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(View view, Bitmap bitmap) {
                // A null bitmap leaves the layout params unchanged.
                if (bitmap != null) {
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The width is multiplied before dividing, which keeps integer precision: a
                    // 600 x 400 bitmap with maxHeight 200 becomes 300 x 200. Shorter bitmaps get
                    // their own pixel size.
                    if (bitmapHeight > maxHeight) {
                        layoutParams.width = bitmapWidth * maxHeight / bitmapHeight;
                        layoutParams.height = maxHeight;
                    } else {
                        layoutParams.width = bitmapWidth;
                        layoutParams.height = bitmapHeight;
                    }
                    view.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onLoadingCancelled(View view) {
            }
        };
    }

    /**
     * Caps the width at maxSize and scales the height by the same factor; a bitmap no wider than
     * maxSize is shown at its own pixel size. A failed or cancelled load leaves the view as it
     * was.
     */
    private ImageLoader.ImageLoadingListener createImageLoadListener(final int maxSize) {
        return new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(View view) {

            }

            @Override
            public void onLoadingFailed(View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(View view, Bitmap bitmap) {


                if (bitmap != null) {
                    int bitmapHeight = bitmap.getHeight();
                    int bitmapWidth = bitmap.getWidth();
                    int maxWidth = maxSize;


                    if (bitmapWidth > maxWidth) {
                        // For an 800 x 400 bitmap and a maxSize of 300, the height becomes 400 *
                        // 300 / 800 = 150.
                        int newHeight = bitmapHeight * maxWidth / bitmapWidth;
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = newHeight;
                        layoutParams.width = maxWidth;
                        view.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = bitmapHeight;
                        layoutParams.width = bitmapWidth;
                        view.setLayoutParams(layoutParams);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(View view) {

            }
        };
    }

}
