package com.zomato.ui.android.aerobar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import java.util.ArrayList;

/**
 * Fills an AeroBar view with the manager's cards, one page each, and slides it in. The page the
 * user was on when a screen left is kept, so the next screen's bar opens on the same card.
 */
public class AeroBarController {

    private static final long SLIDE_DURATION = 300;
    private static int lastPosition;

    private final View aeroBarView;
    private final ViewPager viewPager;

    public AeroBarController(View aeroBarView) {
        this.aeroBarView = aeroBarView;
        this.viewPager = (ViewPager) aeroBarView.findViewById(AppResources.IdRes.aerobar_view_pager);
    }

    /**
     * Shows the cards; the bar slides up from below on the screen's first show when animated. The
     * listener is told when the bar is in place.
     */
    public void initAeroBar(BaseAppCompactActivity activity, boolean firstShow, Animator.AnimatorListener listener, boolean animate) {
        final ArrayList<AeroCard> cards = AeroBarManager.getInstance().getCards();
        AeroBarPagerAdapter adapter = viewPager.getAdapter() instanceof AeroBarPagerAdapter
                ? (AeroBarPagerAdapter) viewPager.getAdapter() : new AeroBarPagerAdapter(activity);
        adapter.setItems(cards);
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    lastPosition = position;
                    ArrayList<AeroCard> shown = AeroBarManager.getInstance().getCards();
                    AeroBarAnalytics.trackScroll(position, position < shown.size() ? shown.get(position).getKey() : "");
                }
            });
        }
        viewPager.setCurrentItem(Math.min(lastPosition, Math.max(0, cards.size() - 1)), false);

        float height = AeroBarManager.getInstance().getViewHeight();
        ObjectAnimator slide = ObjectAnimator.ofFloat(aeroBarView, "translationY", firstShow && animate ? height : 0, 0);
        slide.setDuration(firstShow && animate ? SLIDE_DURATION : 0);
        if (listener != null) {
            slide.addListener(listener);
        }
        slide.start();
    }

    /**
     * Keeps the page the bar's pager shows, for the next screen's bar.
     */
    public static void markViewPagerTouched(View aeroBarView) {
        View pager = aeroBarView.findViewById(AppResources.IdRes.aerobar_view_pager);
        if (pager instanceof ViewPager) {
            lastPosition = ((ViewPager) pager).getCurrentItem();
        }
    }
}
