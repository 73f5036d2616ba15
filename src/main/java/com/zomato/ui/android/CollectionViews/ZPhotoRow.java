package com.zomato.ui.android.CollectionViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zomato.resources.listeners.ImageClickListener;
import com.zomato.ui.android.images.ImageLoader;

import java.util.List;

/**
 * A row of up to three pictures (urls); a tap on one tells the listener its index.
 */
public class ZPhotoRow extends LinearLayout {

    private static final int MAX_PHOTOS = 3;
    private ImageClickListener listener;

    public ZPhotoRow(Context context) {
        this(context, null);
    }

    public ZPhotoRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the first pictures of the list; total is how many there are in all.
     */
    public void setPhotos(List<String> urls, int total) {
        removeAllViews();
        for (int i = 0; i < Math.min(MAX_PHOTOS, urls.size()); i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(index, v);
                    }
                }
            });
            addView(image, new LayoutParams(0, (int) (96 * getResources().getDisplayMetrics().density), 1f));
            ImageLoader.loadImage(image, null, urls.get(i));
        }
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }
}
