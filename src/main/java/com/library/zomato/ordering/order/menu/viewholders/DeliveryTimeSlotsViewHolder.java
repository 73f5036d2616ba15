/*
 * Shows the delivery time slot picker in the cart. The constructor requires an Activity context
 * and reads the menu's pre-order info and any saved slot selection from the activity data
 * callbacks. It then fills a horizontal slot list that first scrolls to the first available slot.
 * Picking a slot in the adapter runs mTimeSelectedCallable. That stores the slot id and position
 * back in the callbacks, updates the header text, scrolls to the slot, and tells
 * DeliveryMenuActivity when that is the host. Tapping the header expands or collapses the slot
 * list and rotates the caret. bind() applies a saved selection, and refreshSlots rebuilds the list
 * with the red prompt text.
 */
package com.library.zomato.ordering.order.menu.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.order.menu.DeliveryMenuActivity;
import com.library.zomato.ordering.order.menu.adapter.TimeSlotsRVAdapter;
import com.library.zomato.ordering.order.menu.listeners.CartFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.views.CenterLayoutManager;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.callbacks.ZDialog;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.UiUtils;

public class DeliveryTimeSlotsViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private Activity mActivity;
    private SharedPreferences prefs;
    private ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    /**
     * Screen width passed in by the caller; the header height is derived from it.
     */
    private int width;
    private CartFragmentCallbacks mCartFragmentCallbacks;
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;

    //layout
    private RelativeLayout deliveryTimeContainer;
    private IconFont icon1;
    private IconFont iconfontInvertedCarret;
    public ZTextView tvDeliveryTime;
    private LinearLayout preorderTimeSlotsContainer;
    public RecyclerView mRvTimeSlots;
    protected ZTextView mTvEmptyTime;
    private ZSeparator timeslotSeparator;

    //timeslots
    private CenterLayoutManager centerLayoutManager;
    /**
     * Id of the chosen slot. focusSelectedSlot ignores ids of 0 or below.
     */
    protected int mSelectedSlotId;
    private ZMenuInfo.PreOrderInfo mPreOrderInfo;
    private TimeSlotsRVAdapter timeSlotsRVAdapter;
    protected String selectedDisplayTime = "";
    protected ZDialog mTimeSelectedCallable;
    /**
     * -1 means no slot is chosen.
     */
    private int mSelectedSlotPosition = -1;

    public DeliveryTimeSlotsViewHolder(View parent, Context context, CartFragmentCallbacks callbacks,
                              DeliveryMenuActivityDataCallbacks dmaDataCallbacks, int screenWidth) {
        super(parent);
        mContext = context;
        if (mContext instanceof Activity) {
            mActivity = (Activity) mContext;
        } else {
            // Any non-Activity context fails here, because the layout manager and the host
            // notification both need the Activity.
            throw new RuntimeException("Please pass Activity context to CartRecyclerViewAdapter");
        }
        mCartFragmentCallbacks = callbacks;
        this.dmaDataCallbacks = dmaDataCallbacks;
        width = screenWidth;
        prefs = mContext.getApplicationContext().getSharedPreferences("application_settings", 0);

        // Runs before the views are found; it only fills data fields.
        setUpData();

        //layout
        deliveryTimeContainer = (RelativeLayout) parent.findViewById(R.id.delivery_time_container);
        icon1 = (IconFont) parent.findViewById(R.id.icon1);
        iconfontInvertedCarret = (IconFont) parent.findViewById(R.id.iconfont_inverted_carret);
        tvDeliveryTime = (ZTextView) parent.findViewById(R.id.tv_delivery_time);
        preorderTimeSlotsContainer = (LinearLayout) parent.findViewById(R.id.preorder_timeslots_container);
        mRvTimeSlots = (RecyclerView) parent.findViewById(R.id.rv_timeslots);
        mTvEmptyTime = (ZTextView) parent.findViewById(R.id.tv_time_empty);
        timeslotSeparator = (ZSeparator) parent.findViewById(R.id.timeslot_separator);

        wireUpUIComponents();

        // Must come after wireUpUIComponents, because it scrolls through centerLayoutManager.
        setTimeSlotsRecyclerView(mPreOrderInfo);
    }

    /**
     * If the menu comes back null, mPreOrderInfo keeps its earlier value, but the saved slot
     * position and id are still read.
     */
    private void setUpData() {
        if (dmaDataCallbacks != null) {
            deliveryMenuInfo = dmaDataCallbacks.getMenu();
            if (deliveryMenuInfo != null)
                mPreOrderInfo = deliveryMenuInfo.getPreOrderInfo();
            mSelectedSlotPosition = dmaDataCallbacks.getSelectedTimeSlotPosition();
            mSelectedSlotId = dmaDataCallbacks.getSelectedTimeSlotId();
        }
    }

    private void wireUpUIComponents() {
        // Example: a 1080 px wide screen gives a 135 px tall header.
        int ctaHeight = width / 8;
        deliveryTimeContainer.getLayoutParams().height = ctaHeight;

        centerLayoutManager = new CenterLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRvTimeSlots.setLayoutManager(centerLayoutManager);
    }

    /**
     * The -1 lasts only when there are no data callbacks; otherwise setUpData overwrites it with
     * the saved position. A new adapter is then built, the list is expanded, and the header shows
     * the red select prompt.
     */
    public void refreshSlots() {
        mSelectedSlotPosition = -1;
        setUpData();
        setTimeSlotsRecyclerView(mPreOrderInfo);
        showHideSlotsContainer(true);
        setSlotDescTextUI("");
    }

    public void bind() {
        setUpData();

        // With no slots, bind changes nothing, and the empty text set in the constructor stays.
        if (mPreOrderInfo != null &&
                mPreOrderInfo.getPreOrderSlots() != null &&
                !mPreOrderInfo.getPreOrderSlots().isEmpty()) {
            // The adapter exists only if setTimeSlotsRecyclerView found slots.
            if (timeSlotsRVAdapter != null) {
                // With a saved position, the adapter marks it, the header shows its description
                // and the list collapses. Without one, the list opens so a slot can be picked.
                if (mSelectedSlotPosition > -1) {
                    timeSlotsRVAdapter.setSelectedPosition(mSelectedSlotPosition);
                    setDisplayTextAndScroll(mPreOrderInfo, mSelectedSlotPosition);
                    showHideSlotsContainer(false);
                } else {
                    showHideSlotsContainer(true);
                }
                timeSlotsRVAdapter.notifyDataSetChanged();
            }
        }

    }

    protected void setTimeSlotsRecyclerView(final ZMenuInfo.PreOrderInfo preOrderInfo) {
        //populate timeslots container
        if (preOrderInfo != null &&
                preOrderInfo.getPreOrderSlots() != null &&
                !preOrderInfo.getPreOrderSlots().isEmpty()) {

            mRvTimeSlots.setVisibility(View.VISIBLE);
            mTvEmptyTime.setVisibility(View.GONE);

            int numSlots = preOrderInfo.getPreOrderSlots().size();
            // Index of the first available slot, or -1 when none is available.
            final int[] positionToFocus = {-1};

            // The adapter calls this with the tapped position boxed as an Integer; it is unboxed
            // by the int cast.
            mTimeSelectedCallable = new ZDialog() {
                @Override
                public void call(Object object) {
                    int position = (int) object;
                    mSelectedSlotId = mPreOrderInfo.getPreOrderSlots().get(position).getSlotId();
                    if (dmaDataCallbacks != null) {
                        dmaDataCallbacks.setSelectedTimeSlotId(mSelectedSlotId);
                        dmaDataCallbacks.setSelectedTimeSlotPosition(position);
                    }
                    setDisplayTextAndScroll(preOrderInfo, position);
                    // Only DeliveryMenuActivity hosts are told the slot changed.
                    if (mActivity != null && mActivity instanceof DeliveryMenuActivity) {
                        ((DeliveryMenuActivity) mActivity).timeSlotChanged(position);
                    }
                }
            };
            timeSlotsRVAdapter = new TimeSlotsRVAdapter(mContext, preOrderInfo.getPreOrderSlots(), mTimeSelectedCallable);
            mRvTimeSlots.setAdapter(timeSlotsRVAdapter);

            // scroll to the first available slot
            for (int i = 0 ; i < numSlots ; i++) {
                // Only an availability value of 1 counts. Example: values [0, 0, 1, 1] focus index
                // 2.
                if (preOrderInfo.getPreOrderSlots().get(i).getIsAvailable() == 1) {
                    if (positionToFocus[0] == -1) {
                        positionToFocus[0] = i;
                    }
                }
            }

            if (positionToFocus[0] != -1) {
                // An offset of 0 places the first available slot at the list's start edge.
                centerLayoutManager.scrollToPositionWithOffset(positionToFocus[0], 0);
            }

            timeslotSeparator.setVisibility(View.VISIBLE);

            // Set only when slots exist. Opening the list also scrolls to the slot matching the
            // current selected id.
            deliveryTimeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (preorderTimeSlotsContainer != null) {
                        if (preorderTimeSlotsContainer.getVisibility() != View.VISIBLE) {
                            showHideSlotsContainer(true);
                            focusSelectedSlot(preOrderInfo, mSelectedSlotId);
                        } else {
                            showHideSlotsContainer(false);
                        }
                    }
                }
            });
            //populate timeslots container end

        } else {
            // With no slots, the list and separator hide and the empty text shows; the header
            // click listener is not set here.
            mRvTimeSlots.setVisibility(View.GONE);
            mTvEmptyTime.setVisibility(View.VISIBLE);
            timeslotSeparator.setVisibility(View.GONE);
        }
    }

    private void showHideSlotsContainer(boolean show) {
        if (show) {
            preorderTimeSlotsContainer.setVisibility(View.VISIBLE);
            // The caret turns from 0 to -180 degrees on open, and back on close.
            UiUtils.rotateView(iconfontInvertedCarret, 0f, -180f, 0, null);

        } else {
            preorderTimeSlotsContainer.setVisibility(View.GONE);
            UiUtils.rotateView(iconfontInvertedCarret, -180f, 0f, 0, null);
        }
    }

    /**
     * Applies only when the position is below the slot count and that slot entry is not null; it
     * then updates the header text and scrolls to that slot's id.
     */
    private void setDisplayTextAndScroll(ZMenuInfo.PreOrderInfo preOrderInfo, int position) {
        if (preOrderInfo != null &&
                preOrderInfo.getPreOrderSlots() != null &&
                !preOrderInfo.getPreOrderSlots().isEmpty() &&
                position < preOrderInfo.getPreOrderSlots().size() &&
                preOrderInfo.getPreOrderSlots().get(position) != null) {
            selectedDisplayTime = preOrderInfo.getPreOrderSlots().get(position).getDescription();
            int slotId = preOrderInfo.getPreOrderSlots().get(position).getSlotId();
            setSlotDescTextUI(selectedDisplayTime);
            focusSelectedSlot(preOrderInfo, slotId);
        }
    }

    /**
     * Looks up the slot by id rather than position, and smooth-scrolls to the first match 100 ms
     * later; ids of 0 or below do nothing.
     */
    private void focusSelectedSlot(final ZMenuInfo.PreOrderInfo preOrderInfo, final int selectedSlotId) {
        if (selectedSlotId > 0 &&
                preOrderInfo != null &&
                preOrderInfo.getPreOrderSlots() != null &&
                !preOrderInfo.getPreOrderSlots().isEmpty()){
            mRvTimeSlots.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0 ; i < preOrderInfo.getPreOrderSlots().size() ; i++) {
                        if (preOrderInfo.getPreOrderSlots().get(i).getSlotId() == selectedSlotId) {
                            mRvTimeSlots.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Blank text shows the select prompt with the label and icon in red; any other text shows with
     * the default text colour. The parameter shadows the field of the same name.
     */
    private void setSlotDescTextUI(String selectedDisplayTime) {
        if (!StringUtils.isBlank(selectedDisplayTime)) {
            tvDeliveryTime.setText(selectedDisplayTime);
            tvDeliveryTime.setTextColor(ResourceUtils.getColor(ZTextView.defaultTextColor));
            icon1.setTextColor(ResourceUtils.getColor(ZTextView.defaultTextColor));
        } else {
            tvDeliveryTime.setText(ResourceUtils.getString(R.string.select_a_time_slot));
            tvDeliveryTime.setTextColor(ResourceUtils.getColor(R.color.color_red));
            icon1.setTextColor(ResourceUtils.getColor(R.color.color_red));
        }
    }

    public TimeSlotsRVAdapter getTimeSlotsRVAdapter() {
        return timeSlotsRVAdapter;
    }

    public ZMenuInfo.PreOrderInfo getmPreOrderInfo() {
        return mPreOrderInfo;
    }
}
