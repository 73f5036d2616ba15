/*
 * Binds HeaderViewData onto the brand page header views and gives the screen hooks to call while
 * scrolling. The constructor looks up the views and forwards each measured height of the header
 * container to HeaderActions. bind then sets texts and colors and picks one of two looks. With OBP
 * on, text shadows and the blur view show and the OBP image is fetched into loadedBitmap.
 * Otherwise shadows and blur are off and the container takes the brand color. applyLoadedImage
 * only shows something after that fetch has completed.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.header.HeaderViewData;
import com.application.zomato.activities.brandpage.ui.callbacks.HeaderActions;
import com.application.zomato.app.AppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.customViewGroups.LayoutBoundsListener;
import com.zomato.ui.android.customViewGroups.MeasurableLinearLayout;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

/**
 * Not a RecyclerView.ViewHolder: it wraps an already inflated header view, and its onClick does
 * nothing.
 */
public class BrandHeaderViewHolder implements View.OnClickListener {

    private final MeasurableLinearLayout headerContainer;
    ImageView brandImage;
    ZTextView brandName;
    ZTextView descriptionText;
    ZTextView locationText;
    ZTextView outletsText;
    View searchButton;
    View locationContainer;
    View blurView;

    ImageView obpImage;
    ZTextView cftText;

    ZTextView establishmentText;


    HeaderActions listener;

    private Context context;

    public BrandHeaderViewHolder(View itemView, HeaderActions listener, Context context) {
        headerContainer = (MeasurableLinearLayout) itemView.findViewById(R.id.brand_header_container);
        brandImage = (ImageView) itemView.findViewById(R.id.brand_image);
        brandName = (ZTextView) itemView.findViewById(R.id.brand_name);
        outletsText = (ZTextView) itemView.findViewById(R.id.brand_outlets);
        descriptionText = (ZTextView) itemView.findViewById(R.id.location_description);
        searchButton = itemView.findViewById(R.id.search_button);
        locationText = (ZTextView) itemView.findViewById(R.id.location_text);
        searchButton = itemView.findViewById(R.id.search_button);
        locationText = (ZTextView) itemView.findViewById(R.id.location_text);
        obpImage = (ImageView) itemView.findViewById(R.id.obp_image);
        cftText = (ZTextView) itemView.findViewById(R.id.cft_text);
        establishmentText = (ZTextView) itemView.findViewById(R.id.establishment_text);
        locationContainer = itemView.findViewById(R.id.location_container);
        blurView = itemView.findViewById(R.id.blurr);
        this.listener = listener;
        headerContainer.setMeasurableLayoutCallBack(new LayoutBoundsListener() {
            @Override
            public void getLayoutBounds(int left, int top, int right, int bottom) {
                // Math.abs keeps the reported height non-negative whatever order the bounds arrive
                // in.
                int height = Math.abs(bottom - top);
                BrandHeaderViewHolder.this.listener.onHeaderHeightChanged(height);
            }
        });
        this.context = context;
    }

    /**
     * cachedBitmap is read by applyCachedImage and cleared by clearImages. loadedBitmap holds the
     * last OBP image the loader delivered during bind.
     */
    Bitmap cachedBitmap;
    private Bitmap loadedBitmap;

    public void bind(HeaderViewData data) {
        brandName.setText(data.getBrandName());
        // Every header text shares the single text color from the data, parsed by
        // AppUtils.parseColor.
        brandName.setTextColor(AppUtils.parseColor(data.getTextColor()));
        outletsText.setTextColor(AppUtils.parseColor(data.getTextColor()));
        descriptionText.setTextColor(AppUtils.parseColor(data.getTextColor()));

        outletsText.setText(data.getOutletCount());
        // The cast selects the CharSequence overload of StringUtils.isEmpty; an empty cost text
        // hides its view instead of leaving a blank line.
        if(!StringUtils.isEmpty((CharSequence) data.getCostText())) {
            cftText.setText(data.getCostText());
            cftText.setTextColor(AppUtils.parseColor(data.getTextColor()));
        } else {
            cftText.setVisibility(View.GONE);
        }

        if(!StringUtils.isEmpty((CharSequence) data.getCuisinesText())) {
            establishmentText.setText(data.getCuisinesText());
            establishmentText.setTextColor(AppUtils.parseColor(data.getTextColor()));
        } else {
            establishmentText.setVisibility(View.GONE);
        }
        descriptionText.setText(ResourceUtils.getString(R.string.selected_location));
        locationText.setText(data.getLocationText());
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onSearchClicked();
            }
        });

        if (data.isShowObp()) {
            showTexts();
            blurView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the logo's layout space, so the header does not
            // collapse while the logo is hidden.
            brandImage.setVisibility(View.INVISIBLE);
            // The OBP bitmap is only stored here, not shown; applyLoadedImage puts it on obpImage
            // later. A failed or cancelled load leaves loadedBitmap unchanged.
            ImageLoader.loadImageWithListener(obpImage, null, data.getObpUrl(), 6, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(View view, Bitmap loadedImage) {
                    loadedBitmap = loadedImage;
                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });
        } else {
            hideTexts();
            blurView.setVisibility(View.GONE);
            headerContainer.setBackgroundColor(AppUtils.parseColor(data.getBrandColor()));
        }

        // Sizes the logo to half the screen width by a quarter of it, a 2:1 box; a 1080-pixel-wide
        // screen gives 540 by 270. The cast needs the logo's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) brandImage.getLayoutParams();
        int screenWidth = UiUtils.getScreenWidth(context);
        layoutParams.width = screenWidth/2;
        layoutParams.height = screenWidth/4;


        brandImage.setLayoutParams(layoutParams);
        ImageLoader.loadImageWithListener(brandImage, null, data.getBrandLogo(), 6, new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(View view) {

            }

            @Override
            public void onLoadingFailed(View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(View view, Bitmap loadedImage) {
                // The screen is told only when the logo arrives; a failed or cancelled load sends
                // nothing.
                listener.onCoverLoaded();
            }

            @Override
            public void onLoadingCancelled(View view) {

            }
        });
    }

    /**
     * A ratio of 0 leaves the texts fully opaque, 0.3 gives alpha 0.7 and 1 hides them. The
     * description text is not faded, and obpImage is held at half alpha whatever the ratio.
     */
    public void fadeHeader(float ratio) {
        float alpha = 1 - ratio;
        brandName.setAlpha(alpha);
        outletsText.setAlpha(alpha);
        cftText.setAlpha(alpha);
        establishmentText.setAlpha(alpha);
        obpImage.setAlpha(.5f);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Despite their names, showTexts and hideTexts change only text shadows, not visibility.
     */
    public void showTexts() {
        brandName.setShadowEnabled(true);
        outletsText.setShadowEnabled(true);
        cftText.setShadowEnabled(true);
        establishmentText.setShadowEnabled(true);
        descriptionText.setShadowEnabled(true);
    }

    public void hideTexts() {
        brandName.setShadowEnabled(false);
        outletsText.setShadowEnabled(false);
        cftText.setShadowEnabled(false);
        establishmentText.setShadowEnabled(false);
        descriptionText.setShadowEnabled(false);
    }

    /**
     * A negative Y moves the header up by offset pixels, so an offset of 120 puts its top 120
     * above its parent's top.
     */
    public void setHeaderOffset(int offset) {
        headerContainer.setY(-offset);
    }


    public void applyCachedImage() {
        if (cachedBitmap != null) {
            obpImage.setImageBitmap(cachedBitmap);
        }
    }

    public void applyLoadedImage() {
        // A null bitmap leaves whatever obpImage already shows.
        if (loadedBitmap != null) {
            obpImage.setImageBitmap(loadedBitmap);
        }
    }

    /**
     * After this, both apply methods leave obpImage as it is until a bitmap is stored again.
     */
    public void clearImages() {
        cachedBitmap = null;
        loadedBitmap = null;
    }

    public void raiseElevation() {
        // setElevation exists only from Lollipop on, so older devices skip elevation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerContainer.setElevation(ResourceUtils.getDimension(R.dimen.elevation_1dp));
        }
    }

    public void resetElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headerContainer.setElevation(0);
        }
    }
}
