package com.application.zomato.restaurant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.zomato.data.user.Rate;
import com.zomato.ui.android.CustomViews.ZRatingView;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;

/**
 * Snippet to represent both foodie also viewed, the layout
 * consists of a rating view for foodies rating and a restaurant snippet for restaurant details
 */

public class ZRestaurantFragmentFoodiesAlsoViewedView extends LinearLayout
{
    /** The foodies also viewed listener. */
    FoodiesAlsoViewedListener listener;

    /** The restaurant snippet. */
    RestaurantSnippet         snippet;

    /** The rating view. */
    ZRatingView               ratingView;

    /** The separator. */
    ZSeparator                separator;

    /** The root. */
    RelativeLayout            root;

    /**
     * Instantiates a new z restaurant fragment foodies also viewed view.
     * 
     * @param context
     *            the context
     */
    public ZRestaurantFragmentFoodiesAlsoViewedView(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Inits the view.
     * 
     * @param context
     *            the context
     */
    private void initView(final Context context)
    {
        // Inflated with attachToRoot true, so the lookups below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.fragment_restaurant_foodies_also_viewed, this, true);
        
        snippet = (RestaurantSnippet) findViewById(R.id.foodies_also_viewed_restaurant_snippet);
        ratingView = (ZRatingView) findViewById(R.id.foodies_also_viewed_rating_view);
        separator = (ZSeparator) findViewById(R.id.foodies_zseparator);
        root = (RelativeLayout) findViewById(R.id.foodies_also_viewed_root);

        // The click listener is attached only if the layout has this root.
        if (root != null)
        {
            root.setOnClickListener(new View.OnClickListener()
            {   
                @Override
                public void onClick(View v)
                {
                    // The listener is called without a null check, so set it before the view can
                    // be tapped.
                    listener.onSnippetClicked();
                }
            });
        }
    }

    /**
     * Sets the ZRestaurant object for this view.
     * 
     * @param resObj
     *            the new ZRestaurant object
     */
    public void setZRestaurant(Restaurant2 resObj)
    {
        // The restaurant snippet handles the binding; this view only forwards the object.
        snippet.setRestaurant(resObj);
    }
    /**
     * Sets the z rating.
     * 
     * @param rate
     *            the new z rating
     */
    public void setZRating(Rate rate)
    {
        ratingView.setRating(rate);
    }

    /**
     * Sets the separator visible.
     * 
     * @param isSeparatorVisible
     *            the new separator visible
     */
    public void setSeparatorVisible(boolean isSeparatorVisible)
    {
        // GONE rather than INVISIBLE, so a hidden separator also takes no space.
        if (isSeparatorVisible)
            separator.setVisibility(View.VISIBLE);
        else
            separator.setVisibility(View.GONE);
    }

    /**
     * Sets the on z foodies also viewed snippet click listener.
     * 
     * @param listener
     *            the new on z foodies also viewed snippet click listener
     */
    public void setOnZFoodiesAlsoViewedSnippetClickListener(FoodiesAlsoViewedListener listener)
    {
        // Replaces any earlier listener. The root click handler reads this field at tap time.
        this.listener = listener;    
    }

    /**
     * The Interface FoodiesAlsoViewedListener.
     * Listener to handle click on this view
     */
    public interface FoodiesAlsoViewedListener
    {

        /**
         * On snippet clicked.
         * Callback for click on snippet item
         */
        public void onSnippetClicked();
    }
}
