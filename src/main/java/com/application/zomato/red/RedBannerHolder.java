/*
 * Fills a banner view with membership data and wires its taps. The constructor looks up the child
 * views once. bind then hides the whole banner when data is null. Otherwise it shows the image,
 * title, description and button, and picks either a visible button or a tappable root from the
 * visit state. setVisible changes only the root's visibility and leaves its contents as they are.
 */
package com.application.zomato.red;

import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.RedMembership;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.images.ImageLoader;

public class RedBannerHolder
{
    /**
     * Root of the banner; bind and setVisible change its visibility, padding and tap handling.
     */
    private View root;

    private ImageView imageView;
    private ZTextView titleView;
    private ZTextView descriptionView;
    private ZButton button;

    public RedBannerHolder(View root)
    {
        this.root = root;

        // Lookups happen only here, so the root passed in must already contain all four ids or
        // these fields stay null.
        imageView = (ImageView) root.findViewById(R.id.red_image_view);
        titleView = (ZTextView) root.findViewById(R.id.title);
        descriptionView = (ZTextView) root.findViewById(R.id.description);
        button = (ZButton) root.findViewById(R.id.red_button);
    }

    void loadImage()
    {
        // Points the loader at a bundled drawable by its resource id rather than at a remote
        // address.
        String url = "drawable://" + R.drawable.red_banner;
        ImageLoader.loadImage(imageView, null, url, 3);
    }

    public void bind(RedMembership data, final RefreshClickListener rootClickListener, final RefreshClickListener buttonClickListener)
    {
        if(data!=null)
        {
            loadImage();
            // The same side padding goes on all four edges, applied again on every bind.
            root.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side));
            root.setVisibility(View.VISIBLE);
            titleView.setText(data.getTitle());
            descriptionView.setText(data.getDescription());
            button.setCustomBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_red_button_with_gradient));
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    buttonClickListener.onClick(v);
                }
            });
            root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    rootClickListener.onClick(v);
                }
            });
            // The button is hidden when a visit is ongoing or visitsLeft is 0 or below, and taps
            // then go to the root listener. setClickable comes after setOnClickListener because
            // that call makes the view clickable, so without it the else branch would leave the
            // root tappable beside the button.
            if(data.isOngoingVisit() || data.getVisitsLeft()<=0)
            {
                button.setVisibility(View.GONE);
                root.setClickable(true);

            }
            else {
                button.setText(data.getRedButtonText());
                button.setVisibility(View.VISIBLE);
                root.setClickable(false);
            }
        }
        else
        {
            root.setVisibility(View.GONE);
        }
    }


    public void setVisible(boolean visible)
    {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
