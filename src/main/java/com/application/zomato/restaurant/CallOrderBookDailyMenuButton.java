/*
 * A compound view that shows a row of up to four action buttons: call, online order (o2), book
 * table and daily menu. Each setter stores one flag or text and then calls updateButtons, which
 * rebuilds the whole row from all fields. It sets visibility, backgrounds, text colors, the small
 * labels under the order and book buttons, and the margins between neighbouring buttons. The views
 * are inflated once in initViews and kept in a ButtonViews holder. Click listeners sit directly on
 * the containers and are set apart from the flags. Because every setter reruns updateButtons,
 * setters can be called in any order and the row reflects the latest combination.
 */
package com.application.zomato.restaurant;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

public class CallOrderBookDailyMenuButton extends FrameLayout {

    /**
     * Set in initViews, which every constructor calls, so it is non-null once construction ends.
     */
    private ButtonViews buttons;

    /**
     * Only call is present by default. With the default flags the row shows one grey,
     * disabled-looking call button with its text label.
     */
    private boolean callPresent = true;

    private boolean callEnabled = false;

    private boolean o2Present = false;
    private boolean o2Enabled = false;

    private boolean bookPresent = false;
    private boolean bookEnabled = false;

    private boolean dailyMenuEnabled = false;
    private String orderButtonText;
    private String deliveryOfferText;

    private boolean instantBookingEnabled = false;


    public CallOrderBookDailyMenuButton(Context context) {
        super(context);
        initViews();
    }

    public CallOrderBookDailyMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CallOrderBookDailyMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CallOrderBookDailyMenuButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Each click is forwarded to the listener. A null listener is stored as is and throws when
     * clicked. The call and o2 containers are only restyled, never disabled here, so they stay
     * clickable.
     */
    public void setCallButtonClickListener(final RefreshClickListener listener) {
        buttons.callContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

    public void setO2ButtonClickListener(final RefreshClickListener listener) {
        buttons.o2Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

    /**
     * When booking is disabled, updateButtons calls setEnabled(false) on this container, and
     * Android does not deliver clicks to a disabled view.
     */
    public void setBookButtonClickListener(final RefreshClickListener listener) {
        buttons.bookContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }


    /**
     * Changes only the colors and background of the call button, not whether it can be clicked.
     */
    public void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
        updateButtons();
    }

    public void setO2Present(boolean present) {
        this.o2Present = present;
        updateButtons();
    }

    public void setO2Enabled(boolean o2Enabled) {
        this.o2Enabled = o2Enabled;
        updateButtons();
    }

    public void setBookPresent(boolean present) {
        this.bookPresent = present;
        updateButtons();
    }


    /**
     * removeAllViews runs first so a repeated init does not stack a second copy of the layout.
     * inflate attaches the layout directly to this FrameLayout.
     */
    private void initViews() {
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_call_order_book_button, this, true);
        buttons = new ButtonViews(view);
        // Applies the default flags to the fresh views.
        updateButtons();
    }

    public void setInstantBookingEnabled(boolean instantBookingEnabled){
        this.instantBookingEnabled = instantBookingEnabled;
        updateButtons();
    }
    private void updateButtons() {

        // When none of the four buttons is present, only the row is hidden. The children keep the
        // state from the last pass until some button becomes present again.
        if (!callPresent && !bookPresent && !o2Present && !dailyMenuEnabled) {
            buttons.buttonsRow.setVisibility(View.GONE);
        } else {
            buttons.buttonsRow.setVisibility(View.VISIBLE);
            // call button
            if (callPresent) {
                buttons.callContainer.setVisibility(View.VISIBLE);
                if ( callEnabled) {
                    buttons.callContainer.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_background_line_green_feedback));
                    buttons.callIcon.setTextColor(ResourceUtils.getColor2(R.color.color_green));
                } else {
                    buttons.callContainer.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_button_line_grey_disabled_background_feedback));
                    buttons.callIcon.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                }
            } else {
                buttons.callContainer.setVisibility(View.GONE);
            }
            // Every margin starts at 0 on each pass, so a margin from an earlier combination
            // cannot linger. marginExtra is the padding_very_small dimension in pixels.
            int callContainerLeftMargin = 0;
            int bookContainerLeftMargin = 0;
            int bookContainerRightMargin = 0;
            int o2ContainerRightMargin = 0;
            int dailyMenuContainerRightMargin = 0;
            int dailyMenuContainerLeftMargin = 0;
            int marginExtra = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_very_small);
            // The call text label is shown only when call is the only possible button. With call
            // plus book, for example, the label goes GONE and call gets a left margin of
            // marginExtra.
            if (bookPresent || o2Present || dailyMenuEnabled) {
                buttons.callText.setVisibility(View.GONE);
                callContainerLeftMargin = marginExtra;
            } else {
                buttons.callText.setVisibility(View.VISIBLE);
                if (callEnabled) {
                    buttons.callText.setTextColor(ResourceUtils.getColor2(R.color.color_green));
                } else {
                    buttons.callText.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                }
                callContainerLeftMargin = 0;
            }

            // o2 button
            if (o2Present) {
                buttons.o2Container.setVisibility(View.VISIBLE);
                // Until setOrderButtonText runs, orderButtonText is null and the label shows
                // empty.
                buttons.o2Text.setText(orderButtonText);
                // o2 gets a right margin whenever any other button may be present.
                if (dailyMenuEnabled || callPresent || bookPresent) {
                    o2ContainerRightMargin = marginExtra;
                }

                // An enabled o2 button gets a green fill, light text and a capitalised offer
                // label, shown only when deliveryOfferText is not blank. A disabled one gets a
                // grey outline, and its label always shows the "closed for online orders" string
                // in normal case.
                if ( o2Enabled) {
                    buttons.o2Container.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_background_fill_green_feedback));
                    buttons.o2Text.setTextColor(ResourceUtils.getColor2(ZTextView.LIGHT_TEXT_COLOR));
                    if (!StringUtils.isBlank((CharSequence) deliveryOfferText)) {
                        buttons.discountLabel.setTextColor(ResourceUtils.getColor2(ZTextView.LIGHT_TEXT_COLOR));
                        buttons.discountLabel.setText(deliveryOfferText);
                        buttons.discountLabel.setVisibility(View.VISIBLE);
                        buttons.discountLabel.setAllCaps(true);
                    } else {
                        buttons.discountLabel.setVisibility(View.GONE);
                    }

                } else {
                    buttons.o2Container.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_button_line_grey_disabled_background_feedback));
                    buttons.o2Text.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                    buttons.discountLabel.setVisibility(View.VISIBLE);
                    buttons.discountLabel.setAllCaps(false);
                    buttons.discountLabel.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                    buttons.discountLabel.setText(ResourceUtils.getString3(R.string.closed_for_online_orders));
                }
            } else {
                buttons.o2Container.setVisibility(View.GONE);
            }

            // book table button
            if (bookPresent) {
                buttons.bookContainer.setVisibility(View.VISIBLE);
                // Book gets a right margin when daily menu or call is present, and a left margin
                // when o2 is present.
                if (dailyMenuEnabled || callPresent) {
                    bookContainerRightMargin = marginExtra;
                }
                if (o2Present) {
                    bookContainerLeftMargin = marginExtra;
                }

                // A disabled book button gets a grey outline and the "closed for online bookings"
                // label, and is also disabled for clicks. This is the only button whose enabled
                // state changes clicks.
                if (!bookEnabled) {
                    buttons.bookContainer.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_button_line_grey_disabled_background_feedback));
                    buttons.bookText.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                    buttons.instantReservationText.setVisibility(View.VISIBLE);
                    buttons.instantReservationText.setAllCaps(false);
                    buttons.instantReservationText.setTextColor(ResourceUtils.getColor2(R.color.color_disabled_grey));
                    buttons.instantReservationText.setText(ResourceUtils.getString3(R.string.closed_for_online_bookings));
                    buttons.bookContainer.setEnabled(false);
                } else {
                    buttons.bookContainer.setEnabled(true);
                    buttons.bookText.setTextColor(ResourceUtils.getColor2(ZTextView.LIGHT_TEXT_COLOR));
                    buttons.bookContainer.setBackgroundDrawable(ResourceUtils.getDrawable2(R.drawable.drawable_background_fill_book_blue_feedback));
                    // The instant-reservation label appears in the enabled case only when
                    // instantBookingEnabled is set.
                    if(instantBookingEnabled){
                        buttons.instantReservationText.setVisibility(View.VISIBLE);
                        buttons.instantReservationText.setAllCaps(true);
                        buttons.instantReservationText.setTextColor(ResourceUtils.getColor2(ZTextView.LIGHT_TEXT_COLOR));
                        buttons.instantReservationText.setText(ResourceUtils.getString3(R.string.reserve_instant));
                    }else {
                        buttons.instantReservationText.setVisibility(View.GONE);
                    }

                }
            } else {
                buttons.bookContainer.setVisibility(View.GONE);
            }

            // daily menu button
            if(dailyMenuEnabled) {
                // Daily menu gets a left margin when book is present or ordering is present, and a
                // right margin when call is present.
                if (bookPresent || o2Present) {
                    dailyMenuContainerLeftMargin = marginExtra;
                }
                if (callPresent) {
                    dailyMenuContainerRightMargin = marginExtra;
                }
                buttons.dailyMenuContainer.setVisibility(View.VISIBLE);
            } else {
                buttons.dailyMenuContainer.setVisibility(View.GONE);
            }

            // adjust margins
            ((LinearLayout.LayoutParams) buttons.bookContainer.getLayoutParams())
                    .setMargins(bookContainerLeftMargin, 0, bookContainerRightMargin, 0);
            ((LinearLayout.LayoutParams) buttons.o2Container.getLayoutParams()).setMargins(0, 0,
                    o2ContainerRightMargin, 0);
            ((LinearLayout.LayoutParams) buttons.callContainer.getLayoutParams()).setMargins(callContainerLeftMargin, 0, 0, 0);
            ((LinearLayout.LayoutParams) buttons.dailyMenuContainer.getLayoutParams()).setMargins(dailyMenuContainerLeftMargin, 0, dailyMenuContainerRightMargin, 0);

        }
    }

    /**
     * Used only while o2 is present and enabled.
     */
    public void setDeliveryOfferText(String deliveryOfferText){
        this.deliveryOfferText = deliveryOfferText;
        updateButtons();
    }

    public void setDailyMenuClickListener(final RefreshClickListener listener) {
        buttons.dailyMenuContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }

    /**
     * Daily menu has no enabled or disabled styling. This flag shows the button and also counts
     * toward the other buttons' margins and the call label.
     */
    public void setDailyMenuEnabled(boolean dailyMenuEnabled) {
        this.dailyMenuEnabled = dailyMenuEnabled;
        updateButtons();
    }

    public void setCallPresent(boolean present) {
        this.callPresent = present;
        updateButtons();
    }

    /**
     * A null or blank text is replaced by the order_online string, so the o2 label is never blank
     * after this call.
     */
    public void setOrderButtonText(String orderButtonText) {
        this.orderButtonText = StringUtils.isBlank((CharSequence) orderButtonText) ? ResourceUtils.getString3(R.string.order_online) : orderButtonText ;
        updateButtons();
    }

    public void setBookEnabled(boolean bookEnabled) {
        // Stores the flag and redraws the row.
        this.bookEnabled = bookEnabled;
        updateButtons();
    }

    /**
     * Holds the row's child views, looked up once from the inflated layout.
     */
    private class ButtonViews {

        IconFont callIcon;
        ZTextView callText;
        ZTextView o2Text;
        ZTextView bookText;
        ViewGroup callContainer;
        ViewGroup o2Container;
        ViewGroup bookContainer;
        ViewGroup dailyMenuContainer;
        View buttonsContainer;
        View buttonsRow;
        ZTextView discountLabel;

        ZTextView instantReservationText;

        public ButtonViews(View view) {
            callIcon = (IconFont) view.findViewById(R.id.iconfont_call);
            callText = (ZTextView) view.findViewById(R.id.text_call);
            o2Text = (ZTextView) view.findViewById(R.id.text_o2);
            discountLabel = (ZTextView) view.findViewById(R.id.discount_label);
            bookText = (ZTextView) view.findViewById(R.id.text_book);
            callContainer = (ViewGroup) view.findViewById(R.id.call_button_container);
            buttonsContainer = view.findViewById(R.id.buttons_container);
            o2Container = (ViewGroup) view.findViewById(R.id.container_o2);
            bookContainer = (ViewGroup) view.findViewById(R.id.container_book);
            dailyMenuContainer = (ViewGroup) view.findViewById(R.id.container_daily_menu);
            buttonsRow = view.findViewById(R.id.buttons_container);
            instantReservationText = (ZTextView) view.findViewById(R.id.text_book_instant_reservation);
        }
    }
}
