/*
 * Binds the section header rows of the cart list. bind compares its position argument with the
 * fixed values 47, 111 and 79. Each value sets the header title and decides whether the restaurant
 * snippet and its separator show. The 111 case asks the cart callbacks for the menu type and menu
 * info. Only these three values are handled; any other value leaves the views as they were.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;

public class CartSummaryHeaderViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private CartFragmentCallbacks mCartFragmentCallbacks;

    //layout
    public ZSectionHeader tvHeaderText;
    public RestaurantSnippet resSnippet;
    public ZSeparator resSnippetSeparator;

    public CartSummaryHeaderViewHolder(View parent, Context context, CartFragmentCallbacks callbacks) {
        super(parent);
        mContext = context;
        mCartFragmentCallbacks = callbacks;

        //layout
        tvHeaderText = (ZSectionHeader) parent.findViewById(R.id.cart_summary_header);
        resSnippet = (RestaurantSnippet) parent.findViewById(R.id.restaurant_snippet);
        resSnippetSeparator = (ZSeparator) parent.findViewById(R.id.res_sep);
    }

    public void bind(int position) {
        // Hides the snippet and separator and shows the delivery details title.
        if (position == 47) {
            resSnippet.setVisibility(View.GONE);
            resSnippetSeparator.setVisibility(View.GONE);
            tvHeaderText.setZSectionHeaderTitleText(mContext.getResources().getString(R.string.your_delivery_details));
        }
        else if (position == 111) {
            //Cart
            if (mCartFragmentCallbacks != null && !StringUtils.isBlank(mCartFragmentCallbacks.getType()) && "express".equals(mCartFragmentCallbacks.getType())){
                // For express type the meal details title is set. The snippet and separator are
                // shown with the restaurant only when the callbacks return menu info; otherwise
                // they keep their earlier visibility.
                tvHeaderText.setZSectionHeaderTitleText(mContext.getResources().getString(R.string.meal_details));
                if(mCartFragmentCallbacks.getDeliveryMenuInfo() != null){
                    resSnippet.setRestaurant(mCartFragmentCallbacks.getDeliveryMenuInfo().getRestaurant());
                    resSnippet.setVisibility(View.VISIBLE);
                    resSnippetSeparator.setVisibility(View.VISIBLE);
                }
            }
            else{
                // For a blank or non-express type, the plain cart title is shown with no snippet.
                resSnippet.setVisibility(View.GONE);
                resSnippetSeparator.setVisibility(View.GONE);
                tvHeaderText.setZSectionHeaderTitleText(mContext.getResources().getString(R.string.cart));
            }
        }
        else if (position == 79) {
            // Same layout as the 47 case, titled with the delivery time string.
            resSnippet.setVisibility(View.GONE);
            resSnippetSeparator.setVisibility(View.GONE);
            tvHeaderText.setZSectionHeaderTitleText(mContext.getResources().getString(R.string.delivery_time));
        }
    }
}
