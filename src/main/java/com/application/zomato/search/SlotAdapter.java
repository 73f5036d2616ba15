/*
 * Builds a sorted list of booking time slots and binds each one to a row with a time label and a
 * clickable container. The constructor picks the selected time (the user's choice, else the
 * default). If no given slot matches it, the constructor adds a made-up slot for that time, then
 * sorts every slot by time of day. bindSlot styles each row: the selected slot is shown disabled
 * when it was made up, and enabled when it came from the data. Clicks go to the SlotClickListener
 * set through setClickListener.
 */
package com.application.zomato.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.zomato.android.book.models.DealSlot;
import com.zomato.android.book.models.TableFinderData;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SlotAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A dimension resource used as the left margin of the first row only; every later row uses
     * new_padding_7 instead.
     */
    private int leftPaddingRes;

    //Stores all the slots
    private ArrayList<DealSlot.Container> slots;

    //Its a value set by user/if default then it equals to default time
    //Eg 18:00:00
    private String selectedTime = "";

    private TableFinderData finderData;

    //Whether the selected time is one of the given slots
    private boolean hasSelectedSlot;

    /**
     * May stay null, in which case taps on a slot do nothing.
     */
    private SlotClickListener clickListener;

    public interface SlotClickListener {
        public void onSlotClick(DealSlot slot);
    }

    public SlotAdapter(Context context,
                       ArrayList<DealSlot.Container> slots,
                       TableFinderData finderData,
                       int leftPaddingRes) {
        this.context = context;
        this.leftPaddingRes = leftPaddingRes;
        this.finderData = finderData;

        if(!StringUtils.isBlank(finderData.getSelectedTime())) {
            selectedTime = finderData.getSelectedTime();
        } else {
            selectedTime = finderData.getDefaultTime();
        }

        // Matching is exact string equality, so a slot time "18:00" does not match a selected time
        // "18:00:00".
        for(DealSlot.Container dealSlot : slots) {
            if(dealSlot.getDealSlot().getTime() != null
                    && dealSlot.getDealSlot().getTime().equals(selectedTime)) {
                hasSelectedSlot = true;
                break;
            }
        }

        // The made-up slot is appended to the list the caller passed in, so that list is changed
        // and then kept as this adapter's data.
        if(!hasSelectedSlot) {
            DealSlot.Container container = new DealSlot.Container();
            DealSlot slot = new DealSlot();
            slot.setTime(selectedTime);

            String displayTime = selectedTime;
            try {
                // Converts the 24-hour value to a 12-hour label, e.g. "18:00:00" becomes "6:00 PM"
                // in an English locale.
                SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a");
                Date date = inputFormat.parse(selectedTime);
                displayTime = outputFormat.format(date);
            } catch (ParseException e) {
                // The failure is reported and the slot shows the raw selectedTime, because
                // displayTime still holds its initial value.
                CrashReporter.logException(e);
                slot.setDisplayTime(selectedTime);
            }
            slot.setDisplayTime(displayTime);
            container.setDealSlot(slot);
            slots.add(container);
        }

        // Sorts by time of day. Slots with a null or unparsable time are placed after the rest.
        Collections.sort(slots, new Comparator<DealSlot.Container>() {
            @Override
            public int compare(DealSlot.Container lhs, DealSlot.Container rhs) {
                Date lhsDate = null;
                try {
                    if (lhs.getDealSlot().getTime() != null)
                        lhsDate = new SimpleDateFormat("HH:mm:ss").parse(lhs.getDealSlot().getTime());
                } catch (ParseException p) {
                    lhsDate = null;
                }
                Date rhsDate = null;
                try {
                    if (rhs.getDealSlot().getTime() != null)
                        rhsDate = new SimpleDateFormat("HH:mm:ss").parse(rhs.getDealSlot().getTime());
                } catch (ParseException p) {
                    rhsDate = null;
                }
                // Each parsed Date falls on the same base day, so compareTo orders by time of day
                // only: "09:30:00" sorts before "18:00:00".
                if (lhsDate != null && rhsDate != null)
                    return lhsDate.compareTo(rhsDate);
                else if (lhsDate != null)
                    return -1;
                else if (rhsDate != null)
                    return 1;
                else
                    return 0;
            }
        });

        this.slots = slots;
    }

    /**
     * viewType is ignored, so every row uses the same layout. Passing the parent with false gives
     * the view RecyclerView layout params without attaching it, because RecyclerView attaches it
     * itself.
     */
    public SlotViewHolder createSlotViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_finder_slots_recycler_view_item, parent, false);

        return new SlotViewHolder(view);
    }

    public void setClickListener(SlotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindSlot(SlotViewHolder viewHolder, final int position) {

        final DealSlot dealSlot = slots.get(position).getDealSlot();

        viewHolder.timeText.setText(dealSlot.getDisplayTime());

        // Both branches set the margin on every bind because holders are recycled. A holder that
        // showed row 0 must get the normal margin back when it is reused for a later row.
        if(position == 0) {
            ((RecyclerView.LayoutParams) viewHolder.container.getLayoutParams()).setMargins(
                    ResourceUtils.getDimensionPixelOffset2(leftPaddingRes),
                    0,
                    0,
                    0);
        } else {
            ((RecyclerView.LayoutParams) viewHolder.container.getLayoutParams()).setMargins(
                    ResourceUtils.getDimensionPixelOffset2(R.dimen.new_padding_7),
                    0,
                    0,
                    0);
        }

        if(dealSlot != null && dealSlot.getTime() != null) {
            if(dealSlot.getTime().equals(selectedTime)) {

                //Selected one
                if(!hasSelectedSlot) {
                    viewHolder.container.setBackgroundResource(
                            R.drawable.table_finder_slot_background_disabled);
                    viewHolder.container.setClickable(false);
                    viewHolder.container.setEnabled(false);
                } else {
                    viewHolder.container.setBackgroundResource(
                            R.drawable.table_finder_slot_background);
                    viewHolder.container.setClickable(true);
                    viewHolder.container.setEnabled(true);
                }
            } else {
                //Rest default
                viewHolder.container.setBackgroundResource(R.drawable.table_finder_slot_background);
                viewHolder.container.setClickable(true);
                viewHolder.container.setEnabled(true);
            }
        }

        //bind the click listener
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) {
                    clickListener.onSlotClick(slots.get(position).getDealSlot());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SlotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSlotViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    // Provide a reference to the views for each data item
    public class SlotViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView, which this field hides.
         */
        public View itemView;
        public TextView timeText;
        public LinearLayout container;

        public SlotViewHolder(View v) {
            super(v);
            itemView = v;
            timeText = (TextView) v.findViewById(R.id.table_finder_slot_time_text_view);
            // bindSlot styles, spaces and listens on this view and casts its layout params to
            // RecyclerView.LayoutParams. That cast only works if this id is the root of the
            // inflated row.
            container = (LinearLayout) v.findViewById(R.id.table_slot_item_rounded_container);
        }
    }

}
