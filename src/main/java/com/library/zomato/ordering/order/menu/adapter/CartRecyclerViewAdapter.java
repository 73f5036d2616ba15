/*
 * Turns the cart into one flat list of typed rows and draws it in a RecyclerView.
 * populateCustomDataSet builds the rows from the order and cart categories supplied by
 * DeliveryMenuActivityDataCallbacks, and getItemViewType, onCreateViewHolder and onBindViewHolder
 * read that list by position. Bill lines, pop-up items, the grand total and the loader flag are
 * kept in fields set from outside, and the cost rows bind from those fields. Setters that change
 * rows or costs do not notify the RecyclerView, so callers must refresh it afterwards. Most view
 * holders are stored in fields and exposed through getters for outside updates.
 */
package com.library.zomato.ordering.order.menu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.CartCategory;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.viewholders.CartCostInfoViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartDeliveryDetailsViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartFooterEmptyViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartFooterViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartItemsViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartMinOrderTextViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.CartSummaryHeaderViewHolder;
import com.library.zomato.ordering.order.menu.viewholders.DeliveryTimeSlotsViewHolder;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.paymentdetails.BillInfo;

import java.util.ArrayList;

public class CartRecyclerViewAdapter extends RecyclerView.Adapter {

    private Activity mActivity;
    private int width;
    private ArrayList<CartCategory> cartCategories;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;
    private CartAdapterListener cartAdapterListener;
    private CartMinOrderTextViewHolder cartMinOrderTextViewHolder;
    private CartDeliveryDetailsViewHolder cartDeliveryDetailsViewHolder;
    private DeliveryTimeSlotsViewHolder deliveryTimeSlotsViewHolder;
    private CartItemsViewHolder cartItemsViewHolder;
    private CartCostInfoViewHolder cartCostInfoViewHolder;
    private CartCostInfoViewHolder cartGrandTotalViewHolder;
    private CartFooterViewHolder cartFooterViewHolder;
    private SharedPreferences prefs;
    /**
     * Row model, one entry per adapter position, holding the row type and its data;
     * populateCustomDataSet rebuilds it and removeItemFromCartCategory removes from it.
     */
    private ArrayList<CustomData> items = new ArrayList<>();
    private Order mOrder = new Order();
    /**
     * Passed unchanged to every cart item row on bind.
     */
    private boolean isRightShifted = false;
    private BillInfo grandTotalBillInfo;
    /**
     * Bill lines and pop-up items are replaced only when the loader is off, so the cost row keeps
     * its last values while loading.
     */
    private ArrayList<BillInfo> billInfoList = new ArrayList<>();
    private ArrayList<OrderItem> popUpItems = new ArrayList<>();
    /**
     * Last valid free-dish item found on the express or always-show branch of populateOrderItems;
     * cleared on each rebuild.
     */
    private OrderItem treatsFreeItem;
    /**
     * Plan item kept out of the item rows and placed after the cost row instead.
     */
    private CustomData treatsPlanItem;

    //Types to distinguish the layout to inflate onCreateViewHolder
    public static final int TYPE_CART_MIN_ORDER_TEXT_HEADER = 31;
    public static final int TYPE_CART_DELIVERY_DETAILS_HEADER = 47;
    public static final int TYPE_CART_DELIVERY_DETAILS = 63;
    public static final int TYPE_DELIVERY_TIME_SLOTS_HEADER = 79;
    public static final int TYPE_DELIVERY_TIME_SLOTS = 95;
    public static final int TYPE_CART_ITEMS_HEADER = 111;
    public static final int TYPE_CART_ITEM = 127;
    public static final int TYPE_CART_COST_INFO = 143;
    public static final int TYPE_CART_COST_GRAND_TOTAL = 159;
    public static final int TYPE_CART_FOOTER=271;
    public static final int TYPE_CART_PROCEED_BUTTON_EMPTY_VIEW=287;

    boolean showBillSummaryLoader = false;

    public CartRecyclerViewAdapter(Activity mActivity,
                                   CartFragmentCallbacks mCartFragmentCallbacks,
                                   DeliveryMenuActivityDataCallbacks dmaDataCallbacks,
                                   int width,
                                   CartAdapterListener cartAdapterListener) {

        this.mActivity = mActivity;
        this.mCartFragmentCallbacks = mCartFragmentCallbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        this.width = width;
        this.cartAdapterListener = cartAdapterListener;

        // Without data callbacks, cartCategories stays null and mOrder keeps its empty default, so
        // the list has no item rows.
        if (dmaDataCallbacks != null) {
            this.cartCategories = dmaDataCallbacks.getCartCartegories();
            this.mOrder = dmaDataCallbacks.getOrder();
            // The grand total starts from the first entry of the order's total list.
            if (mOrder != null)
                setGrandTotalBillInfo(getBillInfo(mOrder.getTotal(), 0));
        }

        // This check runs after the fields are assigned, and every view holder receives these
        // callbacks.
        if (mCartFragmentCallbacks == null) {
            throw new RuntimeException("Please pass listener to CartRecyclerViewAdapter");
        }

        if (prefs == null) {
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        }


        // Builds the rows now so getItemCount is correct before the first layout.
        populateCustomDataSet();

    }

    /**
     * Rebuilds the rows in a fixed order. Example: with an order, no pre-order event, two valid
     * items, no plan item and cooking instructions on, the rows are min order text, delivery
     * header, delivery details, items header, item, item, cost info, footer and empty view, which
     * gives 9 rows.
     */
    private void populateCustomDataSet() {

        items.clear();
        // Reset so a plan item or free item from an earlier cart does not carry into this rebuild.
        treatsPlanItem = null;
        treatsFreeItem = null;

        if (dmaDataCallbacks != null && dmaDataCallbacks.getOrder() != null) {
            items.add(new CustomData(TYPE_CART_MIN_ORDER_TEXT_HEADER, dmaDataCallbacks.getOrder()));
        }

        items.add(new CustomData(TYPE_CART_DELIVERY_DETAILS_HEADER, null));
        items.add(new CustomData(TYPE_CART_DELIVERY_DETAILS, null));

        // The time slot header and slot rows appear only when the pre-order event id is positive.
        if (dmaDataCallbacks != null && dmaDataCallbacks.getPreOrderEventId() > 0) {

            items.add(new CustomData(TYPE_DELIVERY_TIME_SLOTS_HEADER, null));
            items.add(new CustomData(TYPE_DELIVERY_TIME_SLOTS, null));
        }

        items.add(new CustomData(TYPE_CART_ITEMS_HEADER, null));

        // Item rows are appended in category order, then item order, right after the items header.
        populateOrderItems(cartCategories);

        items.add(new CustomData(TYPE_CART_COST_INFO, new ArrayList<BillInfo>()));

        // A plan item adds two rows after the cost info: its own item row and the grand total row.
        if (treatsPlanItem != null) {
            items.add(treatsPlanItem);
            items.add(new CustomData(TYPE_CART_COST_GRAND_TOTAL, new ArrayList<BillInfo>()));
        }

        // The footer is left out only when callbacks exist and turn cooking instructions off.
        if (dmaDataCallbacks == null || !dmaDataCallbacks.disableCookingInstructions()){
            items.add(new CustomData(TYPE_CART_FOOTER, mOrder));
        }

        // The empty view row is always last.
        items.add(new CustomData(TYPE_CART_PROCEED_BUTTON_EMPTY_VIEW, null));

    }

    /**
     * Appends a row for each valid order item. Quantity is checked only outside express mode, and
     * plan items are held in treatsPlanItem instead of being added.
     */
    private void populateOrderItems(ArrayList<CartCategory> cartCategories) {

        if (cartCategories == null|| cartCategories.size() <= 0) return;
        for (CartCategory cartCategory : cartCategories) {
            if (cartCategory.getOrderItems().size() > 0) {
                for (OrderItem orderItem : cartCategory.getOrderItems()) {
                    boolean isValidItem = false;
                    // Because && binds tighter than ||, this branch is taken when the fragment
                    // type is "express" or the item is marked always show on checkout. Items on
                    // this branch need only a positive item id, so zero-quantity items are shown.
                    if (mCartFragmentCallbacks != null && !StringUtils.isBlank((CharSequence) mCartFragmentCallbacks.getType())
                            && "express".equals(mCartFragmentCallbacks.getType())
                            || orderItem.isAlways_show_on_checkout()) {

                        isValidItem = orderItem != null
                                && orderItem.getItem_id() > 0;

                        if(isValidItem && orderItem.isTreatsFreeDish())
                            treatsFreeItem = orderItem;
                    } else {
                        // Other items also need a positive quantity. For example, item id 12 with
                        // quantity 0 is skipped here.
                        isValidItem = orderItem != null
                                && orderItem.getItem_id() > 0 && orderItem.getQuantity() > 0;
                    }

                    if (isValidItem) {
                        // When there are several plan items, each one overwrites the last, so only
                        // the final one gets a row.
                        if (orderItem.isIs_plan()) {
                            treatsPlanItem = new CustomData(TYPE_CART_ITEM, orderItem);
                        } else {
                            items.add(new CustomData(TYPE_CART_ITEM, orderItem));
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout for each row type and stores most holders in fields. When
        // RecyclerView creates several holders of one type, the field keeps the latest.
        switch (viewType) {

            case TYPE_CART_MIN_ORDER_TEXT_HEADER:
                return getCartMinOrderTextViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_min_order_text_layout, parent, false));

            case TYPE_CART_DELIVERY_DETAILS_HEADER:
            // The three headers share one layout and holder class; onBindViewHolder passes the
            // type so the holder can tell them apart.
            case TYPE_DELIVERY_TIME_SLOTS_HEADER:
            case TYPE_CART_ITEMS_HEADER:
                return getCartSummaryHeaderViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_delivery_menu_cart_groupview, parent, false));

            case TYPE_CART_DELIVERY_DETAILS:
                return getCartDeliveryDetailsViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_delivery_menu_cart_deliverydetails_layout, parent, false));

            case TYPE_DELIVERY_TIME_SLOTS:
                return getDeliveryTimeSlotsViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_cart_delivery_timeslots_layout, parent, false));

            case TYPE_CART_ITEM:
                return getCartItemsViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_order_item, parent, false));

            case TYPE_CART_COST_INFO:
                return getCartCostInfoViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_cart_cost_info, parent, false));

            case TYPE_CART_COST_GRAND_TOTAL:
                // Same layout and class as cost info, but kept in its own field and bound with the
                // grand total.
                return getCartGrandTotalViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_cart_cost_info, parent, false));

            case TYPE_CART_FOOTER:
                return getCartFooterViewHolderInline(LayoutInflater.from(mActivity).inflate(R.layout.ordering_special_instructions_footer, parent, false));

            case TYPE_CART_PROCEED_BUTTON_EMPTY_VIEW:
                // A plain empty View with nothing to inflate; this type is never bound.
                return getCartFooterEmptyViewHolderInline(new View(mActivity));

            default:
                // Any unknown type gets an empty holder, so a bad type cannot crash creation.
                return new RecyclerView.ViewHolder(new View(mActivity)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast for each case relies on onCreateViewHolder having built the matching holder for
        // the same type.
        CustomData customData = items.get(position);
        switch (customData.type) {
            case TYPE_CART_MIN_ORDER_TEXT_HEADER:
                ((CartMinOrderTextViewHolder) holder).bind((Order) customData.data, position);
                return;

            case TYPE_CART_DELIVERY_DETAILS_HEADER:
                ((CartSummaryHeaderViewHolder) holder).bind(TYPE_CART_DELIVERY_DETAILS_HEADER);
                return;

            case TYPE_CART_DELIVERY_DETAILS:
                ((CartDeliveryDetailsViewHolder) holder).bind();
                return;

            case TYPE_DELIVERY_TIME_SLOTS_HEADER:
                ((CartSummaryHeaderViewHolder) holder).bind(TYPE_DELIVERY_TIME_SLOTS_HEADER);
                return;

            case TYPE_DELIVERY_TIME_SLOTS:
                ((DeliveryTimeSlotsViewHolder) holder).bind();
                return;

            case TYPE_CART_ITEMS_HEADER:
                ((CartSummaryHeaderViewHolder) holder).bind(TYPE_CART_ITEMS_HEADER);
                return;

            case TYPE_CART_ITEM:
                ((CartItemsViewHolder) holder).bind((OrderItem) customData.data, position, isRightShifted);
                return;

            case TYPE_CART_COST_INFO:
                ((CartCostInfoViewHolder) holder).bind(billInfoList, popUpItems, showBillSummaryLoader);
                return;

            case TYPE_CART_COST_GRAND_TOTAL:
                ((CartCostInfoViewHolder) holder).bind(grandTotalBillInfo, showBillSummaryLoader);
                return;

            case TYPE_CART_FOOTER:
                ((CartFooterViewHolder) holder).bind((Order) customData.data,position);
                return;


        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the position of the first row with the given type, or -1 when there is none.
     * Example: with no pre-order event, TYPE_DELIVERY_TIME_SLOTS gives -1.
     */
    public int getIndexOfComponent(int TYPE) {

        if (items == null || items.size() <= 0) {
            return -1;
        }

        for (CustomData cd : items) {
            if (cd.type == TYPE) {
                // CustomData does not override equals, so indexOf matches this exact entry and
                // returns its position.
                return items.indexOf(cd);
            }
        }

        return -1;

    }

    @NonNull
    private RecyclerView.ViewHolder getCartMinOrderTextViewHolderInline(View view) {
        // Replaces the inflated layout params with full width and content height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // Kept so getCartMinOrderTextViewHolder can return the holder for outside updates.
        cartMinOrderTextViewHolder = new CartMinOrderTextViewHolder(view, mActivity, mCartFragmentCallbacks, dmaDataCallbacks, width);
        return cartMinOrderTextViewHolder;
    }

    public CartMinOrderTextViewHolder getCartMinOrderTextViewHolder() {
        return cartMinOrderTextViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartSummaryHeaderViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        RecyclerView.ViewHolder cartSummaryHeaderViewHolder = new CartSummaryHeaderViewHolder(view, mActivity, mCartFragmentCallbacks);
        return cartSummaryHeaderViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartDeliveryDetailsViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        cartDeliveryDetailsViewHolder = new CartDeliveryDetailsViewHolder(view, mActivity, mCartFragmentCallbacks, width);
        return cartDeliveryDetailsViewHolder;
    }

    public CartDeliveryDetailsViewHolder getCartDeliveryDetailsViewHolder() {
        return cartDeliveryDetailsViewHolder;
    }

    public DeliveryTimeSlotsViewHolder getDeliveryTimeSlotsViewHolder() {
        return deliveryTimeSlotsViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getDeliveryTimeSlotsViewHolderInline(View view) {
        // The time slot row is the only one sized to its content width instead of the parent
        // width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        deliveryTimeSlotsViewHolder = new DeliveryTimeSlotsViewHolder(view, mActivity, mCartFragmentCallbacks, dmaDataCallbacks, width);
        return deliveryTimeSlotsViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartItemsViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // The item holder gets the adapter itself and the adapter listener.
        cartItemsViewHolder = new CartItemsViewHolder(this, view, mActivity, mCartFragmentCallbacks, dmaDataCallbacks, cartAdapterListener, width);
        return cartItemsViewHolder;
    }

    public CartItemsViewHolder getCartItemsViewHolder() {
        return cartItemsViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartCostInfoViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        cartCostInfoViewHolder = new CartCostInfoViewHolder(view, mActivity, mCartFragmentCallbacks, dmaDataCallbacks, cartAdapterListener, width);
        return cartCostInfoViewHolder;
    }

    public CartCostInfoViewHolder getCartCostInfoViewHolder() {
        return cartCostInfoViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartGrandTotalViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        cartGrandTotalViewHolder = new CartCostInfoViewHolder(view, mActivity, mCartFragmentCallbacks, dmaDataCallbacks, cartAdapterListener, width);
        return cartGrandTotalViewHolder;
    }

    public CartCostInfoViewHolder getCartGrandTotalViewHolder() {
        return cartGrandTotalViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartFooterViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        cartFooterViewHolder = new CartFooterViewHolder(view, mActivity, mCartFragmentCallbacks,dmaDataCallbacks, width);
        return cartFooterViewHolder;
    }

    public CartFooterViewHolder getCartFooterViewHolder() {
        return cartFooterViewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getCartFooterEmptyViewHolderInline(View view) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        CartFooterEmptyViewHolder cartFooterEmptyViewHolder = new CartFooterEmptyViewHolder(view, mActivity, width);
        return cartFooterEmptyViewHolder;
    }


    /**
     * Replaces the categories and rebuilds the rows, but does not notify, so the caller must
     * refresh the list.
     */
    public void setCartCategories(ArrayList<CartCategory> cartCategories) {
        this.cartCategories = cartCategories;
        populateCustomDataSet();
    }

    /**
     * Refreshes only the min order text row and the footer row, skipping any that are not in the
     * list.
     */
    public void updateCartMinOrderTextAndOfferViews() {

        int indexCartMinOrderText = getIndexOfComponent(TYPE_CART_MIN_ORDER_TEXT_HEADER);

        if (indexCartMinOrderText != -1) {
            notifyItemChanged(indexCartMinOrderText);
        }

        int indexCartOfferLayout = getIndexOfComponent(TYPE_CART_FOOTER);

        if(indexCartOfferLayout != -1){
            notifyItemChanged(indexCartOfferLayout);
        }
    }

    /**
     * Removes the row at the given position and the same item from every category that contains
     * it. Nothing happens when position is past the end of the list.
     */
    public void removeItemFromCartCategory(OrderItem orderItem, int position) {
        if (items != null && !items.isEmpty()
                && items.size() > position) {
            items.remove(position);

            if (cartCategories != null) {
                for (CartCategory cartCategory : cartCategories) {
                    if (cartCategory.getOrderItems() != null &&
                            cartCategory.containsOrderItem(orderItem)) {
                        cartCategory.getOrderItems().remove(orderItem);
                    }
                }
            }
            // Uses a full refresh because removing a row shifts the positions of every row after
            // it.
            notifyDataSetChanged();
        }
    }


    public OrderItem getTreatsFreeItem(){
        return treatsFreeItem;
    }

    /**
     * Returns true once a second cart entry with the same item id is found across all categories.
     * Example: entries with ids 5, 8 and 5 return true on the third entry.
     */
    public boolean checkIfMultipleVariantsInCart(OrderItem orderItem){

        int count = 0;

        if (cartCategories != null) {
            for (CartCategory cartCategory : cartCategories) {
                if (cartCategory.getOrderItems() != null) {
                    for (OrderItem item: cartCategory.getOrderItems()){
                        if(item.getItem_id() == orderItem.getItem_id()){
                            count++;
                            if(count > 1){
                                return  true;
                            }
                        }
                    }

                }
            }
        }

        return  false;
    }

    public void setRightShifted(boolean rightShifted) {
        isRightShifted = rightShifted;
    }

    /**
     * Does not notify; the caller must rebind the cost row. While the loader is shown, the old
     * bill lines and pop-up items stay.
     */
    public void setCostInfoInCartAdapter(ArrayList<BillInfo> listCostInfo, ArrayList<OrderItem> popUpItems, boolean showBillSummaryLoader) {

        if(!showBillSummaryLoader){
            this.billInfoList = listCostInfo;
            this.popUpItems = popUpItems;
        }

        this.showBillSummaryLoader = showBillSummaryLoader;

    }

    public void setGrandTotalBillInfo(BillInfo billInfo) {
        this.grandTotalBillInfo = billInfo;
    }

    /**
     * Copies name, type, display cost and total cost from the order item at the given index into a
     * new BillInfo.
     */
    private BillInfo getBillInfo(ArrayList<OrderItem> treatPlanItemArrayList, int position) {
        OrderItem treatsPlanItem = treatPlanItemArrayList.get(position);
        BillInfo billInfo = new BillInfo();
        billInfo.setName(treatsPlanItem.getItem_name());
        billInfo.setType(treatsPlanItem.getType());
        billInfo.setDisplayCost(treatsPlanItem.getDisplay_cost());
        billInfo.setTotalCost(treatsPlanItem.getTotal_cost());
        return billInfo;
    }

    /**
     * One row of the list: a view type from the constants above and its bind data, which may be
     * null for rows that bind without data.
     */
    public static class CustomData {

        public int type;
        public Object data;

        CustomData(int type, Object data) {
            this.type = type;
            this.data = data;
        }

    }


    /**
     * Passed on to the item and cost view holders.
     */
    public interface CartAdapterListener {
        void onUserActionOnItemQuantity();
        void calculateCart(OrderItem item);
        boolean isCalculateCartAsyncRunning();
    }

}
