/*
 * Lists brand-page rows by view type: 3 for restaurants, 5 for a loader, 6 for a progress footer,
 * 7 for a branding view, 8 for a spacer header and 9 for an image loaded from a TitleItem's text.
 * Restaurant rows are the content. getContentCount subtracts trailingCount non-content rows from
 * the total, and trailingCount goes from 2 to 3 once the header is enabled. addLoader and
 * removeLoader keep loaderShown in step with the loader row. setHeaderValue stores a height that
 * bindDummyHeader applies to the header row. The adapter only stores page, through its getter and
 * setter.
 */
package com.application.zomato.activities.brandpage.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.activities.brandpage.model.DummyItem;
import com.application.zomato.activities.brandpage.model.TitleItem;
import com.application.zomato.activities.brandpage.model.restaurant.RestaurantItem;
import com.application.zomato.activities.brandpage.ui.callbacks.RestaurantListener;
import com.application.zomato.activities.brandpage.viewholders.BrandRestaurantViewHolder;
import com.application.zomato.activities.brandpage.viewholders.DummyViewHolder;
import com.application.zomato.activities.brandpage.viewholders.ImageViewHolder;
import com.application.zomato.activities.brandpage.viewholders.LoaderViewHolder;
import com.application.zomato.views.customViews.ZBrandingView;
import com.zomato.util.ResourceUtils;

import java.util.Iterator;

public class BrandPageAdapter extends BaseBrandAdapter {
    /**
     * The number of non-restaurant rows counted as part of the list. setHeaderEnabled sets it to 3
     * to make room for the header row.
     */
    private int trailingCount = 2;

    private RestaurantListener listener;
    public boolean loaderShown;
    private boolean headerEnabled = false;
    private String brandName;
    private int headerValue;
    private int page;

    public BrandPageAdapter(Context context, RestaurantListener listener,boolean headerEnabled, String brandName) {
        super(context);
        this.listener = listener;
        this.brandName = brandName == null?"" : brandName;

        // setHeaderEnabled is called only for a true flag, because it changes trailingCount
        // whatever flag it receives.
        if (headerEnabled){
            setHeaderEnabled(headerEnabled);
        }
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        // trailingCount becomes 3 for either flag value.
        trailingCount = 3;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        // Types 6 and 7 build fixed views that onBindViewHolder has no case for. Any unlisted type
        // returns null.
        switch (type) {
            case 3:
                holder = createRestaurantHolder(parent);
                break;
            case 6:
                holder = createFooterHolder(parent);
                break;
            case 5:
                holder = createLoaderHolder(parent);
                break;
            case 7:
                holder = createBrandingHolder();
                break;
            case 9:
                holder = createCcpHolder();
                break;
            case 8:
                holder = createHeaderHolder(parent);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Type 5 goes to an empty binder, and types 6 and 7 match no case, so those rows show only
        // what their holders created.
        switch (getItemViewType(pos)) {
            case 3:
                bindRestaurantHolder(holder, pos);
                break;
            case 5:
                bindEmptyHolder(holder, pos);
                break;
            case 9:
                bindCcpHolder(holder, pos);
                break;
            case 8:
                bindDummyHeader(holder, pos);

        }
    }

    private void bindEmptyHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    private void bindDummyHeader(RecyclerView.ViewHolder holder, int pos) {
        DummyViewHolder dummyVH = (DummyViewHolder) holder;
        // The cast makes a header row that is not a DummyItem throw ClassCastException, even
        // though the item itself is not used after that.
        DummyItem dummyItem = (DummyItem) items.get(pos);
        // Zero means no height has been set yet, so the layout's own height is kept.
        if (headerValue!=0){
            dummyVH.setHeight(headerValue);
        }

    }


    private void bindCcpHolder(RecyclerView.ViewHolder holder, int pos) {
        ImageViewHolder imageVH = (ImageViewHolder) holder;
        // A type 9 row that is not a TitleItem is left unbound here.
        if (items.get(pos) instanceof TitleItem){
            imageVH.loadImage(((TitleItem) items.get(pos)).getText());
        }
    }

    private void bindRestaurantHolder(RecyclerView.ViewHolder holder, int pos) {
        BrandRestaurantViewHolder vh = (BrandRestaurantViewHolder) holder;
        RestaurantItem item = (RestaurantItem) items.get(pos);
        vh.bind(pos, item);
    }

    private RecyclerView.ViewHolder createCcpHolder() {
        // Inflated without a parent, so the layout parameters on the layout file's root element
        // are not applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.brand_ccp_layout, null, false);
        return new ImageViewHolder(v);
    }

    private RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dummy_header_view,parent,false);
        return new DummyViewHolder(v);
    }

    private RecyclerView.ViewHolder createRestaurantHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.brand_restaurant_snippet, parent, false);
        return new BrandRestaurantViewHolder(getContext(), v, listener, headerEnabled,brandName);
    }

    private RecyclerView.ViewHolder createLoaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.mid_loader, parent, false);
        return new LoaderViewHolder(v);
    }

    private RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.progress_footer, parent, false);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract, and the
        // footer needs no binding logic.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    private RecyclerView.ViewHolder createBrandingHolder() {
        View v = new ZBrandingView(getContext());
        v.setBackgroundColor(ResourceUtils.getColor2(R.color.color_background));
        return new RecyclerView.ViewHolder(v) {
        };
    }

    public int getContentCount() {
        // With 12 items and the header enabled, the result is 12 - 3 = 9 content rows. If fewer
        // rows than trailingCount are present, the result is negative.
        return items == null ? 0 : items.size() - trailingCount;
    }

    public void removeRestaurantItems() {
        if (items != null) {
            Iterator<BrandPageItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                BrandPageItem item = iterator.next();
                // Removes only type 3 rows, so loader, footer, branding and header rows stay in
                // place.
                if (item.getViewType() == 3) {
                    iterator.remove();
                }
            }

            notifyDataSetChanged();
        }
    }

    public void removeLoader() {
        // Unlike addLoader, this does not notify the view, so the removed row stays on screen
        // until a later refresh.
        if (items != null) {
            Iterator<BrandPageItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                BrandPageItem item = iterator.next();
                if (item.getViewType() == 5) {
                    iterator.remove();
                }
            }
            loaderShown = false;
        }
    }

    public void addLoader() {
        if (items != null) {
            loaderShown = true;
            // The loader row is appended after every row already in the list.
            items.add(new BrandPageItem(5));
            notifyDataSetChanged();
        }
    }

    public void setHeaderValue(int headerValue) {
        this.headerValue = headerValue;
        // Redraws position 0 on the understanding that the header row sits there. bindDummyHeader
        // then applies the new height to it.
        notifyItemChanged(0);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
