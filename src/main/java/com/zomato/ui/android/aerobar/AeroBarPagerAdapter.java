/*
 * Shows one aerobar item view per AeroCard in a ViewPager. instantiateItem reuses a container
 * child tagged with the page position, or else inflates and adds a new one, then binds it through
 * a fresh AeroBarItemHolder. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged from setItems makes the pager destroy and recreate every page.
 */
package com.zomato.ui.android.aerobar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zomato.util.CollectionUtils;
import com.zomato.ui.android.AppResources;

import java.util.ArrayList;

public class AeroBarPagerAdapter extends PagerAdapter {

    private ArrayList<AeroCard> items = new ArrayList<>();

    private Context context;

    public AeroBarPagerAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AeroCard item = items.get(position);
        View view;
        // The tag is the boxed Integer position; findViewWithTag matches it by equals against the
        // tag set at inflation.
        if (container.findViewWithTag(position) == null) {
            // Inflating with a null parent ignores the layout root's layout params; the view is
            // then added to the container by hand.
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_aerobar_item, null);
            view.setTag(position);
            container.addView(view);
        } else {
            view = container.findViewWithTag(position);
        }
        AeroBarItemHolder holder = new AeroBarItemHolder(view);
        holder.bind(item);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt on a data change, so edited cards are
        // rebound.
        return POSITION_NONE;
    }

    /**
     * Copies the caller's cards into the adapter's own list. Passing null throws at addAll, and an
     * empty list yields zero pages.
     */
    public void setItems(ArrayList<AeroCard> items) {
        if ( CollectionUtils.isNullOrEmpty(this.items) ) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
