/*
 * Shows a row of up to four square photo thumbnails above an add-photo footer. Every constructor
 * ends in init, which sizes the row from the screen width, inflates the layout, prepares the four
 * slots and wires the add button. setPhotos turns Photo objects into URLs and passes them to
 * showPhotos. showPhotos fills slots through loadItem, which also attaches the slot's click
 * handler, hides unused slots, and labels the fourth slot with the count of remaining photos.
 * Clicks go to whichever PhotoClickListener is set at click time. resetPhotoViews, showOpeningSoon
 * and disableAddButton change visibility and the add button's state afterward.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.util.ResourceUtils;
import com.zomato.model.Photo;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

/**
 * 
 * A line item for showing photos on restaurant page 
 * 
 *
 */
public class ZRestaurantPhotosSnippet extends LinearLayout
{
    /** The width of an item photo, in pixels. */
    int                 itemWidth;

    /** The photo views. */
    private PhotoViews  views;

    /** The photo listener. */
    private PhotoClickListener  clickListener;

    /**
     * Instantiates a new z restaurant photos snippet.
     *
     * @param context the context
     */
    public ZRestaurantPhotosSnippet(final Context context)
    {
        // Each constructor passes its arguments to the matching LinearLayout constructor, then
        // runs the same init.
        super(context);

        init();
    }

    /**
     * Instantiates a new z restaurant photos snippet.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public ZRestaurantPhotosSnippet(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    /**
     * Instantiates a new z restaurant photos snippet.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public ZRestaurantPhotosSnippet(final Context context, final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Inits the view.
     */
    private void init()
    {

    	// The width of each slot is the screen width minus two side paddings and seven tiny
    	// paddings, truncated to int and then divided by four using integer division. For example,
    	// a 1080 px screen with 48 px side padding and 8 px tiny padding gives (1080 − 96 − 56) /
    	// 4 = 232 px.
    	itemWidth = (int) ((float) UiUtils.getScreenWidth(getContext())
                - getResources().getDimension(R.dimen.padding_side) * 2
                - getResources().getDimension(R.dimen.padding_tiny) * 7) / 4;

    	// The row's height is the screen width minus both side paddings, for example 1080 − 96 =
    	// 984 px; its width matches the parent. These params are set before the layout is
    	// inflated.
    	setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (((float) UiUtils.getScreenWidth(getContext())
                - getResources().getDimension(R.dimen.padding_side) * 2))));
    	
    	LayoutInflater.from(getContext()).inflate(R.layout.restaurant_module_photossnippet, this,
                true);

        // This must run after inflation, so the item views exist, and after itemWidth is computed,
        // so the slots get a real width.
        bindItemViews();
        
        ((ZButton) findViewById(R.id.add_photo_button)).setText(ResourceUtils.getString(R.string.rest_add_a_photo));
       
        // The footer's layout params are cast to this LinearLayout's LayoutParams type, so the
        // footer must sit directly inside a LinearLayout or the cast fails. Its margins are side
        // padding horizontally and medium padding vertically.
        View view = findViewById(R.id.photos_container_footer);
        ((ZTextView)view.findViewById(R.id.have_photos_text)).setText(R.string.have_any_photos_text);
        ((ZTextView)view.findViewById(R.id.share_text)).setText(R.string.share_with_us_text);
        int horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.padding_side);
        int verticalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.padding_medium);
        ((LayoutParams)view.getLayoutParams()).setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // The listener is read at tap time, so an add-photo listener set after construction still
        // receives taps. A null listener means taps are ignored.
        findViewById(R.id.add_photo_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View view)
            {
                if (clickListener != null)
                {
                	clickListener.onAddPhotoClicked();
                }
            }
        });
    }
    
    /**
     * Binds items views.
     */
    private void bindItemViews()
    {

        // Creates a new holder, then fills it with the four slot containers, their images and the
        // overflow label.
        views = new PhotoViews();

        views.item1 = findViewById(R.id.item_1);
        views.item2 = findViewById(R.id.item_2);
        views.item3 = findViewById(R.id.item_3);
        views.item4 = findViewById(R.id.item_4);
        
        // Each slot gets the same treatment: the container is itemWidth wide, the image is an
        // itemWidth square, and the corners are rounded by corner_radius_small.
        views.image1 = (RoundedImageView) views.item1.findViewById(R.id.item_1_image);
        views.item1.getLayoutParams().width = itemWidth;
        views.image1.getLayoutParams().width = itemWidth;
        views.image1.getLayoutParams().height = itemWidth;
        views.image1.setCornerRadius((float) getResources().getDimensionPixelOffset(R.dimen.corner_radius_small)); 
        
        views.image2 = (RoundedImageView) views.item2.findViewById(R.id.item_2_image);
        views.item2.getLayoutParams().width = itemWidth;
        views.image2.getLayoutParams().width = itemWidth;
        views.image2.getLayoutParams().height = itemWidth;
        views.image2.setCornerRadius((float) getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
        
        views.image3 = (RoundedImageView) views.item3.findViewById(R.id.item_3_image);
        views.item3.getLayoutParams().width = itemWidth;
        views.image3.getLayoutParams().width = itemWidth;
        views.image3.getLayoutParams().height = itemWidth;
        views.image3.setCornerRadius((float) getResources().getDimensionPixelOffset(R.dimen.corner_radius_small));
        
        views.image4 = (RoundedImageView) views.item4.findViewById(R.id.item_4_image);
        views.item4.getLayoutParams().width = itemWidth;
        views.image4.getLayoutParams().width = itemWidth;
        views.image4.getLayoutParams().height = itemWidth;
        views.image4.setCornerRadius((float) getResources().getDimensionPixelOffset(R.dimen.corner_radius_small)); 
        
        // The overflow label is looked up inside the fourth slot, so it overlays that slot and is
        // hidden whenever the slot is hidden.
        views.overflowCount = (ZTextView) views.item4.findViewById(R.id.first_overflow_count);
        
    }


    /**
     * Shows photos.
     *
     * @param photos the photos
     * @param totalPhotosCount the total photos count
     */
    private void showPhotos(final ArrayList<String> photos, final int totalPhotosCount)
    {
        // A null or empty list returns early and leaves every slot in its previous state.
        if (photos == null || photos.size() == 0)
            return;

        Boolean additionalPhotos = false;
        int overflowCount = 0;

        TextView photosText = (TextView) findViewById(R.id.photos_text);
        photosText.setText(photosText.getText());

        // The overflow count comes from totalPhotosCount, not from the list size. For example, 6
        // URLs with a total of 20 give "+16 Photos". If the list holds exactly four URLs, no label
        // is shown even when the total is larger.
        if (photos.size() > 4)
        {
            additionalPhotos = true;
            overflowCount = totalPhotosCount - 4;
        }


        // Only slots 0 to 3 exist, so URLs beyond the fourth are never loaded.
        for (int item = 0; item < 4; item++)
        {
            if (item < photos.size())
            {
                loadItem(item, item, photos);
                // The overflow label is only checked when the fourth slot is filled. With fewer
                // than four URLs, the whole fourth slot is hidden, label included.
                if (item == 3)
                {
                    if (additionalPhotos)
                    {
                        showOverflowCount(overflowCount, additionalPhotos);
                    }       
                    else if (views.overflowCount.getVisibility() != View.GONE)
                    {
                        views.overflowCount.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                // A slot with no URL is hidden; each visibility check skips a set when the view is
                // already gone.
                if (item == 0)
                {                    
                    if (views.item1.getVisibility() != View.GONE)
                    	views.item1.setVisibility(View.GONE);
                }
                else if (item == 1)
                {                    
                    if (views.item2.getVisibility() != View.GONE)
                    	views.item2.setVisibility(View.GONE);
                }
                else if (item == 2)
                {                    
                    if (views.item3.getVisibility() != View.GONE)
                    	views.item3.setVisibility(View.GONE);
                }
                else if (item == 3)
                {                    
                    if (views.item4.getVisibility() != View.GONE)
                    	views.item4.setVisibility(View.GONE);
                }
            }
        }
    }
    
    
    /**
     * Sets the photos.
     *
     * @param photos the new photos
     * @param totalPhotosCount the total photos count
     */
    public void setPhotos(final ArrayList<Photo> photos, final int totalPhotosCount)
    {
        // photos must not be null, since the for-each loop would throw. An empty list ends in
        // showPhotos' early return.
        ArrayList<String> photosLinks = new ArrayList<String>();
        for (Photo photo : photos)
        {
            photosLinks.add(photo.getUrl());
        }
        showPhotos(photosLinks, totalPhotosCount);
    }

    /**
     * Shows the overflow count on the 4th photo.
     *
     * @param count the count
     * @param showMoreCount whether the count is shown
     */
    private void showOverflowCount(final int count, final Boolean showMoreCount)
    {
        // The only caller passes true, so in practice this method always shows and sets the label.
        if (showMoreCount)
        {
            if (views.overflowCount.getVisibility() != View.VISIBLE)
            {
                views.overflowCount.setVisibility(View.VISIBLE);
            } 
            
            // The singular string is used only for a count of exactly 1, for example a total of 5
            // with 5 URLs gives "+1 Photo". Counts of 0 or below get the plural string.
            if (count == 1)
                views.overflowCount.setText("+" + count + " " + getResources().getString(R.string.Photo));
            else
                views.overflowCount.setText("+" + count + " " + getResources().getString(R.string.Photos));
        }
    }

    /**
     * Load item.
     *
     * @param item the item
     * @param position the position
     * @param photos the photos
     */
    private void loadItem(final int item, final int position, final ArrayList<String> photos)
    {
        // showPhotos passes the same value as item and position. item selects the slot, and
        // position selects the URL and is reported on click.
        switch (item)
        {
            case 0:
                // The image itself is made visible as well, because resetPhotoViews hides the
                // images separately from their containers.
                ImageLoader.loadImage(views.image1, null, photos.get(position));
                views.image1.setVisibility(View.VISIBLE);
                if (views.item1.getVisibility() != View.VISIBLE)
                {
                	views.item1.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                ImageLoader.loadImage(views.image2, null, photos.get(position));
                views.image2.setVisibility(View.VISIBLE);
                if (views.item2.getVisibility() != View.VISIBLE)
                {
                	views.item2.setVisibility(View.VISIBLE);
                }

                break;

            case 2:
                ImageLoader.loadImage(views.image3, null, photos.get(position));
                views.image3.setVisibility(View.VISIBLE);
                if (views.item3.getVisibility() != View.VISIBLE)
                {
                	views.item3.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                ImageLoader.loadImage(views.image4, null, photos.get(position));
                views.image4.setVisibility(View.VISIBLE);
                if (views.item4.getVisibility() != View.VISIBLE)
                {
                	views.item4.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

        // The click handler is attached after loading, capturing this slot's position.
        bindItemClick(item, position);

    }

    /**
     * Bind click listener to an item's view.
     *
     * @param item the item
     * @param position the position
     */
    private void bindItemClick(int item, final int position)
    {
        // Each call replaces the slot's previous listener, so a reload reports the new position.
        switch (item)
        {
            case 0:
                views.item1.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View view)
                    {
                        // The listener field is read when the tap happens, not when the handler is
                        // bound, and a null listener ignores the tap.
                        if (clickListener != null)
                        {
                        	clickListener.onPhotoClicked(position, views.image1);
                        }
                    }
                });
                break;

            case 1:
                views.item2.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View view)
                    {
                        if (clickListener != null)
                        {
                        	clickListener.onPhotoClicked(position, views.image2);
                        }
                    }
                });
                break;

            case 2:
                views.item3.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View view)
                    {
                        if (clickListener != null)
                        {
                        	clickListener.onPhotoClicked(position, views.image3);
                        }
                    }
                });
                break;

            case 3:
                views.item4.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(final View view)
                    {
                        if (clickListener != null)
                        {
                        	clickListener.onPhotoClicked(position, views.image4);
                        }
                    }
                });
                break;

            default:
                break;
        }
    	
    }
    

    /**
     * Sets the on image click listener.
     *
     * @param listener the new on image click listener
     */
    public void setOnImageClickListener(final PhotoClickListener listener)
    {
    	// This may be called before or after photos are set, because every handler reads the field
    	// at tap time.
    	clickListener = listener;
    }
    
    /**
     * Hides all four containers and their images, then shows the heading text with zero padding
     * and the footer. A later showPhotos call makes the filled slots visible again through
     * loadItem.
     */
    public void resetPhotoViews(){
    	findViewById(R.id.photos_text).setPadding(0, 0, 0, 0);
    	findViewById(R.id.photos_text).setVisibility(View.VISIBLE);
        views.item1.setVisibility(View.GONE);
        views.item2.setVisibility(View.GONE);
        views.item3.setVisibility(View.GONE);
        views.item4.setVisibility(View.GONE);
    	views.image1.setVisibility(View.GONE);
        views.image2.setVisibility(View.GONE);
        views.image3.setVisibility(View.GONE);
        views.image4.setVisibility(View.GONE);
        findViewById(R.id.photos_container_footer).setVisibility(View.VISIBLE);
    }

    
    /**
     * The add button stays visible but greyed out and unclickable. Because its listener was
     * attached in init, setting it unclickable afterward stops taps from reaching that listener.
     * The footer text switches to the opening-soon message and the share line is hidden.
     */
    public void showOpeningSoon(){
    	findViewById(R.id.add_photo_button).setVisibility(View.VISIBLE);
    	((ZButton)findViewById(R.id.add_photo_button)).setButtonCustomColor(ResourceUtils.getColor(R.color.color_disabled_grey));
    	((ZButton)findViewById(R.id.add_photo_button)).setClickable(false);
    	
    	
    	((ZTextView)findViewById(R.id.have_photos_text)).setFontFace(ZTextView.FaceType.REGULAR);
    	((ZTextView)findViewById(R.id.have_photos_text)).setTextViewType(ZTextView.TextViewType.BODY);
    	((ZTextView)findViewById(R.id.have_photos_text)).setText(R.string.photo_opening_soon_text);
    	findViewById(R.id.share_text).setVisibility(View.GONE);
    	
    }
    
    /**
     * Does nothing if the layout has no add button. Otherwise it greys the background directly,
     * instead of using setButtonCustomColor as showOpeningSoon does.
     */
    public void disableAddButton(){
    	if ((ZButton)findViewById(R.id.add_photo_button)!= null){
    		findViewById(R.id.add_photo_button).setClickable(false);
    		findViewById(R.id.add_photo_button).setBackgroundColor(ResourceUtils.getColor(R.color.color_disabled_grey));
    	}
    }
    /**
     * The listener for click on photo item.
     */
    public interface PhotoClickListener
    {
        /**
         * On photo clicked.
         *
         * @param position the position
         */
        public void onPhotoClicked(int position, View v);
        
        /**
         * Called from the add button's handler set in init.
         */
        public void onAddPhotoClicked();
    }

    /**
     * The wrapper class for photo items to be shown.
     */
    private class PhotoViews
    {
        /**
         * The four slot containers, filled by bindItemViews in order, with item4 also holding the
         * overflow label.
         */
        View item1, item2, item3, item4;
        RoundedImageView  image1, image2, image3, image4;
        ZTextView overflowCount;
    }
}
