/*
 * Reuses the order loader screen, supplying four gold drawables as its animation frames.
 * newInstance attaches arguments only when a bundle is given, so null leaves the fragment without
 * arguments.
 */
package com.application.zomato.red;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.application.zomato.R;
import com.library.zomato.ordering.order.OrderLoaderScreenFragment;
import com.zomato.util.ResourceUtils;

public class RedLoaderScreenFragment extends OrderLoaderScreenFragment
{
    public static OrderLoaderScreenFragment newInstance(Bundle args){
        RedLoaderScreenFragment fragment = new RedLoaderScreenFragment();

        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Drawable getAnimationFirstFrame() {
        // Each frame getter loads its drawable again on every call.
        return ResourceUtils.getDrawable2(R.drawable.gold_loader_1);
    }

    @Override
    public Drawable getAnimationSecondFrame() {
        return ResourceUtils.getDrawable2(R.drawable.gold_loader_2);
    }

    @Override
    public Drawable getAnimationThirdFrame()
    {
        return ResourceUtils.getDrawable2(R.drawable.gold_loader_3);
    }

    @Override
    public Drawable getAnimationFourthFrame()
    {
        return ResourceUtils.getDrawable2(R.drawable.gold_loader_4);
    }


}
