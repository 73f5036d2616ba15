/*
 * Gives the inherited order loader screen four drawable frames for its animation. newInstance
 * creates the fragment and attaches the given arguments.
 */
package com.library.zomato.ordering.treats;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.OrderLoaderScreenFragment;
import com.zomato.util.ResourceUtils;

public class TreatsLoaderScreenFragment extends OrderLoaderScreenFragment {

    public static OrderLoaderScreenFragment newInstance(Bundle args) {

        TreatsLoaderScreenFragment frag = new TreatsLoaderScreenFragment();
        // When args is null, the fragment is returned with no arguments set.
        if (args != null)
            frag.setArguments(args);

        return frag;
    }

    @Override
    public Drawable getAnimationFirstFrame() {
        return ResourceUtils.getDrawable(R.drawable.connect_to_pay_0);
    }

    @Override
    public Drawable getAnimationSecondFrame() {
        return ResourceUtils.getDrawable(R.drawable.connect_to_pay_1);
    }

    @Override
    public Drawable getAnimationThirdFrame() { return ResourceUtils.getDrawable(R.drawable.connect_to_pay_2);}

    @Override
    public Drawable getAnimationFourthFrame() { return ResourceUtils.getDrawable(R.drawable.connect_to_pay_3);}
}
