/*
 * Wraps an inflated call-out layout (icon, title, description and a CallOrderBookDailyMenuButton)
 * and fills it from a CallOutData value. bindData hides the whole view for null data, hides the
 * title or description when blank, and sets up the button for one of two action types, sending the
 * button's click on to the data's own listener. The constructor must run first, since every method
 * uses the child views it looks up.
 */
package com.application.zomato.restaurant;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.application.zomato.R;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.TextViews.ZTextView;

public class CallOutView {
    private View view;
    private ImageView icon;
    private ZTextView title;
    private ZTextView description;
    private CallOrderBookDailyMenuButton actionButton;

    /**
     * Action type codes matched in bindData; any other value only switches the call option off and
     * leaves the order and book settings as they were.
     */
    public static class Constants {
        public static final int O2_ACTION_TYPE = 1011;
        public static final int BOOK_ACTION_TYPE = 2011;
    }

    /**
     * Looks up the four child views once, so v must contain all four ids; a missing id leaves that
     * field null, and bindData then fails when it uses it.
     */
    public CallOutView(View v) {
        this.view = v;
        icon = (ImageView) v.findViewById(R.id.iv_call_out);
        title = (ZTextView) v.findViewById(R.id.tv_title_call_out);
        description = (ZTextView) v.findViewById(R.id.tv_description_call_out);
        actionButton = (CallOrderBookDailyMenuButton) v.findViewById(R.id.bt_call_out);
    }


    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bindData(final CallOutData data) {

        // Null data hides the whole call-out rather than showing stale text from an earlier bind.
        if (data != null) {
            setVisible(true);

            icon.setImageDrawable(ResourceUtils.getDrawable(data.getIconRes()));

            // Heading
            if (!StringUtils.isBlank(data.getTitle())) {
                // A blank title collapses the row; otherwise the text is trimmed, so "  Order now
                // " shows as "Order now".
                title.setVisibility(View.VISIBLE);
                title.setText(data.getTitle().trim());
            } else {
                title.setVisibility(View.GONE);
            }

            // Description
            if (!StringUtils.isBlank(data.getDescription())) {
                // Same rule as the title: blank hides the row, and any other text is shown
                // trimmed.
                description.setVisibility(View.VISIBLE);
                description.setText(data.getDescription().trim());
            } else {
                description.setVisibility(View.GONE);
            }

            int actionType = data.getActionType();
            // Call is switched off for every action type, so from this view the button only ever
            // offers ordering or booking.
            actionButton.setCallPresent(false);

            // Only this branch sets button text, so buttonText matters only for O2_ACTION_TYPE;
            // the book branch keeps whatever label the button already had.
            if (actionType == Constants.O2_ACTION_TYPE){
                actionButton.setBookPresent(false);
                actionButton.setO2Enabled(true);
                actionButton.setO2Present(true);
                actionButton.setOrderButtonText(data.getButtonText());

                // The data's listener is read when the click happens, not at bind time; a null
                // listener turns the click into a no-op.
                actionButton.setO2ButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View v) {
                        if (data.getClickListener() != null) {
                            data.getClickListener().onClick(v);
                        }
                    }
                });
            } else if (actionType == Constants.BOOK_ACTION_TYPE){
                actionButton.setO2Enabled(false);
                actionButton.setO2Present(false);
                actionButton.setBookPresent(true);
                actionButton.setBookEnabled(true);

                actionButton.setBookButtonClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(@Nullable View v) {
                        if (data.getClickListener() != null) {
                            data.getClickListener().onClick(v);
                        }
                    }
                });

                // The instant-booking flag is only applied for the book action type; for O2 it is
                // ignored.
                actionButton.setInstantBookingEnabled(data.isInstantBookingEnabled());
            }
        } else {
            setVisible(false);
        }
    }

    /**
     * Holds everything bindData reads. Note the constructor order: instantBooking is the fourth
     * argument, and iconRes comes last, after actionType.
     */
    public static class CallOutData {
        private String title;
        private String description;
        private String buttonText;
        private int iconRes;
        private View.OnClickListener clickListener;
        private int actionType;
        private boolean instantBookingEnabled;

        public CallOutData(String title, String description, String buttonText,boolean instantBooking, View.OnClickListener cl, int actionType, int iconRes) {
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
            this.iconRes = iconRes;
            this.clickListener = cl;
            this.actionType = actionType;
            this.instantBookingEnabled = instantBooking;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getIconRes() {
            return iconRes;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public int getActionType() {
            return actionType;
        }

        public boolean isInstantBookingEnabled() {
            return instantBookingEnabled;
        }
    }
}
