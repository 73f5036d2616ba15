/*
 * Row holder that loads one image URL into its ccp image view through ImageLoader.
 */
package com.application.zomato.activities.brandpage.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.ui.android.images.ImageLoader;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    private ImageView ccpImage;

    public ImageViewHolder(View itemView) {
        super(itemView);
        ccpImage = (ImageView) itemView.findViewById(R.id.ccp_image);
    }

    /**
     * No load listener is attached, so success or failure is not reported back to the list.
     */
    public void loadImage(String url) {
        ImageLoader.loadImage(ccpImage, null, url);
    }

}
