/*
 * Shows pre-order time slots in a RecyclerView and tracks one chosen slot by its adapter position.
 * Each bind first resets a row to the unselected look, then fills or hides the title and subtitle,
 * greys out slots marked unavailable, and finally applies green selected styling when the row's
 * position equals selectedPosition. Tapping an available row records its position, rebinds every
 * row so the previous choice reverts, and passes the position to the ZDialog callback. Tapping an
 * unavailable row only shows a toast. Callers can also set the selection directly, with or without
 * replacing the slot list.
 */
package com.library.zomato.ordering.order.menu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.PreOrderSlot;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.callbacks.ZDialog;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;

public class TimeSlotsRVAdapter extends RecyclerView.Adapter<TimeSlotsRVAdapter.TimeSlotsViewHolder> {

    private Context mContext;
    private ZDialog mCallable;
    private ArrayList<PreOrderSlot> preOrderSlots;
    /**
     * -1 means no slot is selected; any other value is an index into preOrderSlots.
     */
    private int selectedPosition = -1;

    /**
     * The list is held by reference, not copied; zDialog may be null, in which case taps still
     * change the selection but nothing is reported.
     */
    public TimeSlotsRVAdapter(Context mContext, ArrayList<PreOrderSlot> preOrderSlots, ZDialog zDialog) {
        this.mContext = mContext;
        this.preOrderSlots = preOrderSlots;
        this.mCallable = zDialog;
    }

    @Override
    public TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.ordering_timeslot_item, parent, false);
        return new TimeSlotsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TimeSlotsViewHolder holder, final int position) {
        // Rows are recycled, so every bind restores the default background, text colours and deal
        // icon before applying this slot's state; otherwise a reused view could keep an earlier
        // row's disabled or selected styling.
        holder.itemView.setBackgroundResource(R.drawable.order_unselected_bg);
        holder.mTvTimeSlotTitle.setTextColor(ResourceUtils.getColor(ZTextView.DEFAULT_TEXT_COLOR));
        holder.mTvTimeSlotSubtitle.setTextColor(ResourceUtils.getColor(ZTextView.DEFAULT_TEXT_COLOR));
        holder.mIconDeal.setVisibility(View.VISIBLE);

        PreOrderSlot slot = preOrderSlots.get(position);

        if (!StringUtils.isBlank(slot.getTitle())) {
            holder.mTvTimeSlotTitle.setText(slot.getTitle());
            holder.mTvTimeSlotTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mTvTimeSlotTitle.setVisibility(View.GONE);
        }
        if (!StringUtils.isBlank(slot.getSubtitle())) {
            holder.mTvTimeSlotSubtitle.setText(slot.getSubtitle());
            holder.mTvTimeSlotSubtitle.setVisibility(View.VISIBLE);
        } else {
            holder.mTvTimeSlotSubtitle.setVisibility(View.GONE);
        }

        // An availability flag of 0 disables the row; any other value makes it selectable.
        if (slot.getIsAvailable() == 0) {
            disableSlot(holder);
            holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, ResourceUtils.getString(R.string.ordering_delivery_slot_unavailable), Toast.LENGTH_SHORT).show();
                    }
                });

        } else {
            holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-tapping the current slot does nothing, so the callback fires only
                        // when the choice changes; notifyDataSetChanged rebinds all rows so the
                        // old selection loses its green styling. Example: selected 2, tap 4 gives
                        // selectedPosition 4, rows 2 and 4 restyle, then call(4).
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                            if (mCallable != null) {
                                mCallable.call(position);
                            }
                        }
                    }
                });
        }

        // Applied last so it overrides the colours set above; a disabled row can reach this only
        // through setSelectedPosition or notifyItemChangedPosition, because tapping it only shows
        // a toast.
        if (selectedPosition != -1 && position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.order_selected_deal_bg);
            holder.mTvTimeSlotTitle.setTextColor(ResourceUtils.getColor(R.color.color_green));
            holder.mTvTimeSlotSubtitle.setTextColor(ResourceUtils.getColor(R.color.color_green));
            holder.mTvResFull.setVisibility(View.GONE);
        }
    }

    /**
     * Greys both texts and hides the deal icon; the background is the same unselected drawable set
     * at the start of binding.
     */
    private void disableSlot(TimeSlotsViewHolder holder) {
        holder.itemView.setBackgroundResource(R.drawable.order_unselected_bg);
        holder.mTvTimeSlotTitle.setTextColor(ResourceUtils.getColor(ZTextView.DISABLED_TEXT_COLOR));
        holder.mTvTimeSlotSubtitle.setTextColor(ResourceUtils.getColor(ZTextView.DISABLED_TEXT_COLOR));
        holder.mIconDeal.setVisibility(View.GONE);
    }

    /**
     * Replaces the list and the selection together, then rebinds only the row at the new position.
     */
    public void notifyItemChangedPosition(int position, ArrayList<PreOrderSlot> preOrderSlots) {
        this.selectedPosition = position;
        this.preOrderSlots = preOrderSlots;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.preOrderSlots.size();
    }

    /**
     * Changes the selection without notifying, so the styling appears only when rows are next
     * bound, and the callback is not invoked.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Looks up the row's views by id once, so binding does not search the view hierarchy each
     * time.
     */
    public class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private ZTextView mTvTimeSlotTitle;
        private ZTextView mTvTimeSlotSubtitle;
        private ZTextView mTvResFull;
        private IconFont mIconDeal;

        public TimeSlotsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTvTimeSlotTitle = (ZTextView) itemView.findViewById(R.id.tv_timeslot_title);
            mTvTimeSlotSubtitle = (ZTextView) itemView.findViewById(R.id.tv_timeslot_subtitle);
            mTvResFull = (ZTextView) itemView.findViewById(R.id.tv_res_full);
            mIconDeal = (IconFont) itemView.findViewById(R.id.icon_deal_dot);
        }
    }
}
