/*
 * Shows the details screen for one table booking. The BookingDetails comes either from an
 * AddBooking response passed in the launching intent or from a fetch by order id, and
 * bindBookingDetails then fills every section of the screen from it. After a successful fetch, the
 * screen asks for one location fix to request ride estimates. While the server's continuePolling
 * is 1, a Timer re-reads booking history and rebinds the status fields. Cancelling goes through a
 * popup whose result comes back in onActivityResult and is sent with cancelCallback. onDestroy
 * stops the location updates and the poll timer, and marks the activity inactive; the cancel and
 * poll callbacks check that mark before touching views.
 */
package com.zomato.android.book.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.freshdesk.hotline.Hotline;
import com.google.android.gms.maps.model.LatLng;
import com.zomato.android.book.R;
import com.zomato.android.book.dialogs.AlertHelper;
import com.zomato.android.book.fragments.BookingStatusDialog;
import com.zomato.android.book.manager.BookingManager;
import com.zomato.android.book.models.AddBookingResponse;
import com.zomato.android.book.models.BookingDetails;
import com.zomato.android.book.models.BookingHistory;
import com.zomato.android.book.models.CancelBookingResponse;
import com.zomato.android.book.models.Mapping;
import com.zomato.android.book.models.Restaurant;
import com.zomato.android.book.network.BookingDetailsFetcher;
import com.zomato.android.book.network.BookingHistoryFetcher;
import com.zomato.android.book.uber.UberProduct;
import com.zomato.android.book.uber.UberRideHelper;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.android.book.utils.AppUtils;
import com.zomato.android.book.utils.BookingNavigator;
import com.zomato.android.book.utils.DateUtils;
import com.zomato.android.book.utils.PrefsUtils;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.commons.callbacks.ProgressCallback;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.commons.models.BaseRestaurant;
import com.zomato.model.RedMembership;
import com.zomato.core.navigation.DeeplinkRouter;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.Buttons.ZLoaderButton;
import com.zomato.ui.android.CustomViews.ZCustomLabelCell;
import com.zomato.ui.android.CustomViews.ZRedView;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.ShowcaseData;
import com.zomato.ui.android.dialog.ShowcaseDialog;
import com.zomato.ui.android.images.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own LocationListener, for a single fix that feeds the ride estimate. It is also the
 * ChatConfigCallback for the chat-config fetch that startChat starts.
 */
public class BookingSummary extends ZBaseBackActivity implements LocationListener, ChatConfigCallback {

    /**
     * Screen name passed as the last argument of every TrackingUtils.trackTableResClick call here.
     */
    private final String title = "Booking Details";
    /**
     * The booking being shown. It is replaced whole by a fetch or a cancel response; a poll only
     * overwrites its status-related fields.
     */
    BookingDetails bookingDetails;
    String orderId;
    /**
     * Set from bookingDetails.getRestaurant() on every bind. Click listeners read this field when
     * tapped, so they see the latest bind.
     */
    BaseRestaurant restaurant;
    /**
     * Read from the intent extras "from_tr" and "from_book_webview". If either is true,
     * onBackPressed hands the back press to host instead of finishing normally.
     */
    boolean fromTableReservation = false, fromBookWebview = false;
    ProgressCallback cancelCallback;
    /**
     * Assigned only by createFetchCallback, which runs only on the "order_id" intent path.
     * fetchBookingDetails passes this field as it stands, so that path must create it before
     * fetching.
     */
    ProgressCallback fetchCallback;
    /**
     * Filled by a successful requestUberEstimates. bindUberRides shows the entry with the smallest
     * ETA.
     */
    private ArrayList<UberProduct> uberRides;
    private LocationManager locationManager;
    private AddBookingResponse addBookingResponse;
    /**
     * Both are built in bindBookingDetails and read by the share action in the action bar.
     * shareMessage includes the provider confirmation id; socialShareMessage does not.
     */
    private String shareMessage, socialShareMessage;
    /**
     * True while the server asks for polling. fetchCallback.onStart then skips the full-screen
     * loader.
     */
    private boolean polling = false;
    /**
     * A single Timer, reused across polls while polling continues. It is cancelled and set to null
     * when polling stops, because a cancelled Timer cannot schedule again.
     */
    private Timer pollTimer = null;
    /**
     * Sent with the details fetch. It keeps its empty default unless the "order_id" path
     * overwrites it with the "booking_source" extra, which may be null.
     */
    private String bookingSource = "";
    private TimerTask pollTask = null;
    /**
     * Empty unless the screen was opened from AddBooking, where it becomes the cross icon. It is
     * passed to setupActionBarWithMenu as the left icon.
     */
    private String closeIcon = "";
    /**
     * Request code of the result that carries the chosen cancel reason. onActivityResult reads
     * that result's extras and submits the cancel.
     */
    private static final int REQUEST_RESULT = 44;
    /**
     * Argument keys under which showStatusDialog passes the status and its description to
     * BookingStatusDialog.
     */
    private static final String statusKey = "bookingStatus";
    private static final String descriptionKey = "bookingDescription";
    /**
     * Set between onAPICallStarted and onAPICallFinished. While it is set, startChat ignores
     * further chat taps.
     */
    private boolean apiCallInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUrlBuilder.noOp("bookTable", "Booking summary on create");
        setContentView(R.layout.activity_booking_summary);
        // readIntentExtras may already bind details and show the status dialog, so the layout must
        // be inflated before it runs.
        readIntentExtras();
        // cancelCallback has to exist before any cancel result reaches onActivityResult.
        createCancelCallback();
        setupButtons();
        // The application object must implement BookingHost; otherwise this cast throws
        // ClassCastException.
        host = (BookingHost) getApplicationContext();
        // Marks this activity active for AppUtils.isActivityActive. cancelCallback.onSuccess and
        // the poll callback need that mark before they update the views.
        AppUtils.markActivityActive(this);
    }

    /**
     * Shows BookingStatusDialog with the current status and description. Showing a fragment after
     * state is saved throws IllegalStateException, which is logged here instead of crashing the
     * screen.
     */
    private void showStatusDialog() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager != null) {
                BookingStatusDialog statusDialog = new BookingStatusDialog();
                Bundle bundle = new Bundle();
                bundle.putString(statusKey, bookingDetails.getStatus());
                bundle.putString(descriptionKey, bookingDetails.getStatusDescription());
                statusDialog.setArguments(bundle);
                statusDialog.show(fragmentManager, BookingStatusDialog.class.getSimpleName());
            }
        } catch (IllegalStateException e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Builds the callback that submitCancelRequest drives from onActivityResult. onStart shows
     * both loaders.
     */
    private void createCancelCallback() {
        cancelCallback = new ProgressCallback() {
            @Override
            public void onStart() {
                showLoader();
                // this page sends the cancel, so it is the one shown: a booking page opened over it and closed since (a link, a push's button) marked the class inactive in its onDestroy
                AppUtils.markActivityActive(BookingSummary.this);
            }

            @Override
            public void onSuccess(Object result) {
                // Skips the result entirely if the activity is no longer marked active, for
                // example after onDestroy.
                if (AppUtils.isActivityActive(BookingSummary.this)) {
                    CancelBookingResponse respone = (CancelBookingResponse) result;
                    String status = respone.getStatus();
                    String message = respone.getMessage();
                    // If the response has a null status, nothing is done, and both loaders stay
                    // visible.
                    if (status != null) {
                        hideLoader();
                        hideInnerLoader();
                        // Any status other than "success" is treated as a refusal, and the
                        // server's message is shown in an alert.
                        if (!status.equals("success")) {
                            String text = getResources().getString(R.string.ok);
                            AlertHelper.showAlert(BookingSummary.this, message, text, null);
                        } else {
                            AeroBarHelper.resetAeroBar();
                            // On success, the response's details replace the current ones. They
                            // are rebound with cancelled=true, which stops a modified flag of "2"
                            // or "4" from showing the book-again button.
                            if (respone.getBookingDetails() != null) {
                                bookingDetails = respone.getBookingDetails();
                                bindBookingDetails(true);
                                // Local broadcast with action "BookingReceiver", for any receiver
                                // that shows bookings. RESULT_OK tells the caller that the booking
                                // changed.
                                LocalBroadcastManager.getInstance(BookingSummary.this).sendBroadcast(new Intent("BookingReceiver"));
                                setResult(RESULT_OK);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                hideLoader();
                hideInnerLoader();
                final NoContentView noContentView = (NoContentView) findViewById(R.id.no_content);

                // Without network the empty state uses type 0, otherwise type 1. In both cases the
                // retry reopens the cancel popup through cancelBooking rather than resending the
                // request.
                if (!ApiParams.isNetworkAvailable(BookingSummary.this)) {
                    noContentView.setVisibility(View.VISIBLE);
                    noContentView.setNoContentViewType(0);
                    noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelBooking();
                            noContentView.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    noContentView.setVisibility(View.VISIBLE);
                    noContentView.setNoContentViewType(1);
                    noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelBooking();
                            noContentView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        };
    }

    /**
     * Wires the two action rows. Modify asks for confirmation in a dialog first; cancel opens the
     * reason popup directly.
     */
    private void setupButtons() {
        findViewById(R.id.modify_booking_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog.Builder(BookingSummary.this)
                        .setTitle(R.string.modify_booking)
                        .setMessage(R.string.modify_confirmation)
                        .setPositiveButtonText(R.string.yes)
                        .setNegativeButtonText(R.string.no)
                        .setDialogClickListener(new CustomDialog.DialogClickListener() {
                            @Override
                            public void onPositiveButtonClicked(CustomDialog dialog) {
                                // The dialog is dismissed before navigating, so it does not
                                // outlive the screen it was shown over.
                                dialog.dismiss();
                                TrackingUtils.trackTableResClick(getBaseContext(), restaurant, "modifyBooking", orderId, title);
                                AppUrlBuilder.noOp("bookTable", "Modify booking clicked");
                                BookingNavigator.openModifyBooking(BookingSummary.this, restaurant, bookingDetails);
                            }

                            @Override
                            public void onNegativeButtonClicked(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        });

        findViewById(R.id.cancel_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBooking();
            }
        });
    }

    /**
     * Needs restaurant and bookingDetails to be set, since it reads the medio-support flag and the
     * server's cancellation reasons for the popup. The chosen reason comes back through
     * onActivityResult with REQUEST_RESULT.
     */
    private void cancelBooking() {
        TrackingUtils.trackTableResClick(getBaseContext(), restaurant, "cancelBooking", orderId, title);
        BookingNavigator.showCancelPopup(this, orderId, restaurant.isMedioSupport(), bookingDetails.getCancellationReasons());
    }

    /**
     * Starts a details fetch for orderId and bookingSource. Its outcome goes to fetchCallback,
     * which createFetchCallback must have assigned.
     */
    private void fetchBookingDetails() {
        BookingDetailsFetcher detailsFetcher = new BookingDetailsFetcher();
        detailsFetcher.setOrderId(orderId);
        detailsFetcher.setBookingSource(bookingSource);
        detailsFetcher.setCallback(fetchCallback);
        detailsFetcher.execute();
    }

    /**
     * Only a BookingDetails result binds the screen, starts location updates and decides on
     * polling. Any other result just hides the loader.
     */
    private void createFetchCallback() {

        fetchCallback = new ProgressCallback() {
            @Override
            public void onStart() {
                if (!polling) {
                    showLoader();
                }
            }

            @Override
            public void onSuccess(Object result) {
                hideLoader();
                if (result instanceof BookingDetails) {
                    bookingDetails = (BookingDetails) result;
                    bindBookingDetails(false);
                    // Location updates start only after a successful fetch, because
                    // onLocationChanged reads the restaurant's location from bookingDetails.
                    startLocationUpdates();
                    // Runs after binding so the server's continuePolling and pollingFrequency
                    // values in the new details decide whether a poll is scheduled.
                    updatePolling();
                }
            }

            @Override
            public void onFailure() {
                hideLoader();
                final NoContentView noContentView = (NoContentView) findViewById(R.id.no_content);
                noContentView.setVisibility(View.VISIBLE);

                // Retrying hides the empty state and refetches with the same callback. The cycle
                // can repeat for as long as fetches fail.
                noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchBookingDetails();
                        noContentView.setVisibility(View.INVISIBLE);
                    }
                });

                // Type 1 is used when the network is up but the fetch failed, and type 0 when
                // there is no network.
                if (ApiParams.isNetworkAvailable(BookingSummary.this)) {
                    noContentView.setNoContentViewType(1);
                } else {
                    noContentView.setNoContentViewType(0);
                }
            }
        };
    }

    /**
     * Polling is a chain of one-shot tasks: each task polls, the poll calls updatePolling again,
     * and that schedules the next task or stops. With continuePolling 1 and pollingFrequency 15,
     * the next poll runs once after 15 * 1000 = 15000 ms.
     */
    private void updatePolling() {
        if (bookingDetails.getContinuePolling() == 1) {
            polling = true;
            // A fresh TimerTask is needed for each round, because a TimerTask cannot be scheduled
            // twice.
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // run executes on the Timer's own background thread, not on the main thread.
                    pollBookingStatus();
                }
            };
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            // Multiplying by 1000L keeps the product a long, so a large frequency in seconds
            // cannot overflow int.
            pollTimer.schedule(pollTask, bookingDetails.getPollingFrequency() * 1000L);
        } else {

            polling = false;
            // Any value other than 1 stops polling, cancels the timer and drops the task, so no
            // further poll runs.
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
            if (pollTask != null) {
                pollTask = null;
            }
        }
    }

    /**
     * Fetches booking history for orderId and takes its first booking as the fresh state. Only the
     * status, polling, modify, past and cancel fields are copied into bookingDetails; the
     * restaurant and diner data stay as they were.
     */
    private void pollBookingStatus() {
        new BookingHistoryFetcher() {
            @Override
            protected void onHistoryReceived(BookingHistory history) {
                // If the activity is inactive or the history comes back empty, nothing is rebound
                // and updatePolling is not called, so the polling chain ends here.
                if (AppUtils.isActivityActive(BookingSummary.this) && history != null && history.getBookings() != null && !history.getBookings().isEmpty()) {
                    BookingDetails updatedDetails = history.getBookings().get(0);
                    bookingDetails.setStatus(updatedDetails.getStatus());
                    bookingDetails.setStatusColor(updatedDetails.getStatusColor());
                    bookingDetails.setStatusDescription(updatedDetails.getStatusDescription());
                    bookingDetails.setContinuePolling(updatedDetails.getContinuePolling());
                    bookingDetails.setPollingFrequency(updatedDetails.getPollingFrequency());
                    bookingDetails.setModifiable(updatedDetails.getModifiable());
                    bookingDetails.setModifiedFlag(updatedDetails.getModifiedFlag());
                    bookingDetails.setPastBookingFlag(updatedDetails.getPastBookingFlag());
                    bookingDetails.setCancellable(updatedDetails.getCancellable());
                    AeroBarHelper.resetAeroBar();
                    bindBookingDetails(false);
                    // Re-evaluates polling with the copied continuePolling and pollingFrequency,
                    // chaining the next poll or stopping.
                    updatePolling();
                }
            }
        }.fetch(orderId);
    }

    /**
     * Fills every section from bookingDetails. All of it runs only when the booking has a
     * restaurant; otherwise the views are left untouched. The cancelled flag only affects the
     * book-again button. Binds run again after a poll or a cancel, so sections that add child
     * views clear them first.
     */
    private void bindBookingDetails(boolean cancelled) {
        restaurant = bookingDetails.getRestaurant();

        if (restaurant != null) {
            RestaurantSnippet resSnippet = (RestaurantSnippet) findViewById(R.id.res_snippet);

            resSnippet.setRestaurant(restaurant);
            resSnippet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time, so after a rebind the tap opens the latest
                    // restaurant's deep link. A blank link does nothing.
                    if(restaurant != null) {
                        final String deepLink = AppUrlBuilder.restaurantDeepLink(restaurant.getId());
                        if (!StringUtils.isBlank(deepLink)) {
                            DeeplinkRouter.route(BookingSummary.this, deepLink);
                        }
                    }
                }
            });

            LinearLayout bookingtypeLayout = (LinearLayout) findViewById(R.id.layout_booking_type);
            Mapping bookingMapping = bookingDetails.getMapping();
            // The booking-type section appears only when a mapping with a label exists. The label
            // becomes the header and the option label the body.
            if (bookingMapping != null && bookingMapping.getLabel() != null) {
                bookingtypeLayout.setVisibility(View.VISIBLE);
                ZSectionHeader bookingTypeHeader = (ZSectionHeader) findViewById(R.id.tv_booking_type_header);
                bookingTypeHeader.setZSectionHeaderTitleText(bookingMapping.getLabel());
                ZTextView bookingTypeText = (ZTextView) findViewById(R.id.tv_booking_type);
                bookingTypeText.setText(bookingMapping.getOptionLabel());
            } else {
                bookingtypeLayout.setVisibility(View.GONE);
            }

            LinearLayout dealsLayout = (LinearLayout) findViewById(R.id.layout_deals);
            // A null deal id or "0" means no deal, and the deals section is hidden.
            if (bookingDetails.getDealId() != null && !bookingDetails.getDealId().equals("0")) {
                dealsLayout.setVisibility(View.VISIBLE);
                // For this restaurant type, the header shows the dimmi_special string and the deal
                // notice is hidden.
                if(restaurant.isDimmiRes()) {
                    ZSectionHeader zSectionHeader = (ZSectionHeader) findViewById(R.id.tv_deal_header);
                    zSectionHeader.setZSectionHeaderTitleText(ResourceUtils.getString(R.string.dimmi_special));
                    findViewById(R.id.tv_deal_notice).setVisibility(View.GONE);
                }
                ZTextView titleView = (ZTextView) findViewById(R.id.tv_deal_title);
                String dealTitle = bookingDetails.getDealTitle();
                if (dealTitle != null)
                    titleView.setText(dealTitle);
                ZTextView descriptionView = (ZTextView) findViewById(R.id.tv_deal_description);
                final String dealDescription = bookingDetails.getDealDescription();
                final IconFont infoIcon = (IconFont) findViewById(R.id.icon_info);
                // An empty description pads the title and hides the description and info icon. Any
                // other value, null included, shows the description and an info icon that opens a
                // showcase dialog.
                if (dealDescription != null && dealDescription.isEmpty()) {
                    titleView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0, getResources().getDimensionPixelOffset(R.dimen.padding_medium));
                    descriptionView.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);
                } else {
                    descriptionView.setText(dealDescription);
                    infoIcon.setVisibility(View.VISIBLE);
                    final ShowcaseData data = new ShowcaseData();
                    data.setTitle(dealTitle);
                    data.setDescription(dealDescription);
                    data.setAction1Text(getResources().getString(R.string.ok));
                    data.setAction1Color(getResources().getColor(R.color.color_red));

                    infoIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog customDialog = ShowcaseDialog.showShowcase(BookingSummary.this,
                                    null, data);
                            // Checks isFinishing so the dialog is not shown on an activity that is
                            // closing.
                            if (!isFinishing())
                                customDialog.show();
                        }
                    });
                }
            } else {
                dealsLayout.setVisibility(View.GONE);
            }

            ZTextView bookingStatusText = (ZTextView) findViewById(R.id.booking_status_text);

            if (bookingDetails.getStatus() != null) {
                bookingStatusText.setText(bookingDetails.getStatus());
            }
            if (bookingDetails.getStatusColor() != null) {
                // statusColor must be a string Color.parseColor accepts, such as "#RRGGBB";
                // otherwise it throws IllegalArgumentException.
                bookingStatusText.setCustomColor(Color.parseColor(bookingDetails.getStatusColor()));
            }
            ZTextView bookingStatusDescriptionText = (ZTextView) findViewById(R.id.booking_status_description);

            if (bookingDetails.getStatusDescription() != null && !bookingDetails.getStatusDescription().isEmpty()) {
                bookingStatusDescriptionText.setVisibility(View.VISIBLE);
                bookingStatusDescriptionText.setText(bookingDetails.getStatusDescription());
            } else {
                bookingStatusDescriptionText.setVisibility(View.GONE);
            }

            ZTextView bookingDateText = (ZTextView) findViewById(R.id.booking_date_text);

            // bookingTime is read in yyyy-MM-dd HH:mm:ss form. It is shown as an abbreviated
            // weekday, day and month, plus a 12-hour time with AM or PM.
            Date bookingDate = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", bookingDetails.getBookingTime());
            String formattedDate = DateUtils.formatDate("EEE d MMM", bookingDate);
            String formattedTime = DateUtils.formatDate("h:mm a", bookingDate);
            String partySize = "";
            // A party size of 0 leaves partySize empty, so the line becomes "date, , time". A size
            // of 1 uses the singular guest string; for example, 4 uses the plural string filled
            // with 4.
            if(bookingDetails.getPartySize() != 0) {
                if (bookingDetails.getPartySize() == 1) {
                    partySize = getResources().getString(R.string.guest, bookingDetails.getPartySize());
                } else {
                    partySize = getResources().getString(R.string.guests, bookingDetails.getPartySize());
                }
            }
            bookingDateText.setText(formattedDate + ", " + partySize + ", " + formattedTime);
            // The amount row and its separator appear only when both the amount and its info text
            // are non-blank.
            if (!StringUtils.isBlank(bookingDetails.getBookingAmountInfo()) && !StringUtils.isBlank(bookingDetails.getBookingAmount()))
            {
                setAmountVisible(true);
                TextView bookingAmountInfo = (TextView) findViewById(R.id.booking_amount_info);
                bookingAmountInfo.setText(bookingDetails.getBookingAmountInfo());
                TextView bookingAmount = (TextView) findViewById(R.id.booking_amount);
                bookingAmount.setText(bookingDetails.getBookingAmount());
            } else{
                setAmountVisible(false);
            }
            // If neither modify nor cancel is allowed, both action rows, their separator and the
            // state note are hidden. For modifiable and cancellable, only 1 shows a row and only 0
            // (when both are 0) hides it; other values leave the visibility set by the layout or
            // an earlier bind.
            if (bookingDetails.getModifiable() == 0 && bookingDetails.getCancellable() == 0) {
                findViewById(R.id.modify_separator2).setVisibility(View.GONE);
                findViewById(R.id.modify_booking_container).setVisibility(View.GONE);
                findViewById(R.id.cancel_container).setVisibility(View.GONE);
                findViewById(R.id.layout_booking_state_note).setVisibility(View.GONE);
            }

            if (bookingDetails.getModifiable() == 1) {
                findViewById(R.id.modify_separator2).setVisibility(View.VISIBLE);
                findViewById(R.id.modify_booking_container).setVisibility(View.VISIBLE);
            }

            if (bookingDetails.getPastBookingFlag() == 1) {
                findViewById(R.id.layout_booking_state_note).setVisibility(View.GONE);
            }

            if (bookingDetails.getCancellable() == 1) {
                findViewById(R.id.cancel_container).setVisibility(View.VISIBLE);
                // The cancel subtext is shown only when the server gives a non-blank cancellable
                // text.
                if(StringUtils.isBlank(bookingDetails.getCancellableText())) {
                    findViewById(R.id.cancel_subtext).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.cancel_subtext).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.cancel_subtext)).setText(bookingDetails.getCancellableText());
                }
            }
            // The format arguments are party size, restaurant name, date, time and provider
            // confirmation id, in that order, and the restaurant link is appended. The social
            // variant has the same fields without the confirmation id.
            shareMessage = getResources().getString(R.string.simple_share, bookingDetails.getPartySize(), restaurant.getName(), formattedDate, formattedTime, bookingDetails.getBookingProviderConfirmationId());

            shareMessage += "http://restaurant.example/r/" + restaurant.getId();

            socialShareMessage = getResources().getString(R.string.social_share, bookingDetails.getPartySize(), restaurant.getName(), formattedDate, formattedTime);

            socialShareMessage += "http://restaurant.example/r/" + restaurant.getId();

            findViewById(R.id.chat_support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startChat();
                }
            });

            // Phone support appears only for medio-support restaurants that have a non-empty
            // inbound phone, with the support timings as subtext when present. Every other booking
            // shows the email support row instead.
            if (restaurant.isMedioSupport() && bookingDetails.getInboundPhone() != null && !bookingDetails.getInboundPhone().isEmpty()) {
                ZCustomLabelCell phone_support = (ZCustomLabelCell) findViewById(R.id.call_support);
                phone_support.setVisibility(View.VISIBLE);
                if (bookingDetails.getZomatoTimimgs() != null && !bookingDetails.getZomatoTimimgs().isEmpty()) {
                    phone_support.setSubtextString(bookingDetails.getZomatoTimimgs());
                    phone_support.setSubTextVisibility(View.VISIBLE);
                } else {
                    phone_support.setSubTextVisibility(View.GONE);
                }
                phone_support.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so it needs
                        // no call permission.
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + bookingDetails.getInboundPhone()));
                        startActivity(intent);
                    }
                });
            } else {
                ZCustomLabelCell email_support = (ZCustomLabelCell) findViewById(R.id.email_support);
                email_support.setVisibility(View.VISIBLE);
                String feedback_details = getString(R.string.feedback_details, "bookings@support.example");
                // Finds where the formatted string placed the support address, so that exactly
                // that span can be set in bold.
                int start_index = feedback_details.indexOf("bookings@support.example");
                SpannableString styledString = new SpannableString(feedback_details);
                styledString.setSpan(new StyleSpan(Typeface.BOLD), start_index, start_index + "bookings@support.example".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                email_support.getTitleTextView().setText(styledString, TextView.BufferType.SPANNABLE);

                email_support.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The email chooser opens only if ActivityUtils.canSendEmail allows it.
                        if (ActivityUtils.canSendEmail(BookingSummary.this)) {
                            sendEmail("bookings@support.example");
                        }
                    }
                });
            }

            if (restaurant.getPhone() != null && !restaurant.getPhone().isEmpty()) {
                ZSectionHeader resHeader = (ZSectionHeader) findViewById(R.id.call_restaurant);
                resHeader.setVisibility(View.VISIBLE);

                resHeader.setZSectionHeaderTitleText(ResourceUtils.getFormattedString(R.string.call_restaurant, new Object[]{restaurant.getName()}));

                // The phone field can hold several numbers joined by ": ". Two numbers joined that
                // way become two tappable rows.
                final String[] phones = restaurant.getPhone().split(": ");

                LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.layout_res_phone);
                phoneContainer.setVisibility(View.VISIBLE);
                // Clears the rows from earlier binds, so a rebind after a poll or a cancel does
                // not duplicate the numbers.
                phoneContainer.removeAllViews();
                for (int index = 0; index < phones.length; index++) {

                    final View phoneItem = LayoutInflater.from(this).inflate(R.layout.restaurant_phone_list_item, phoneContainer, false);

                    ZTextView tvPhone = (ZTextView) phoneItem.findViewById(R.id.tv_phone);
                    tvPhone.setText(phones[index]);
                    // The index is copied into a final local so that each row's listener dials its
                    // own entry of phones.
                    final int phoneIndex = index;
                    phoneItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phones[phoneIndex]));
                            startActivity(intent);
                        }
                    });

                    // The last row has no separator below it and gets side padding on its left,
                    // top and bottom instead.
                    if (index == phones.length - 1) {
                        ZSeparator zSeparator = (ZSeparator) phoneItem.findViewById(R.id.separator);
                        zSeparator.setVisibility(View.GONE);
                        phoneItem.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_side),
                                getResources().getDimensionPixelOffset(R.dimen.padding_side), 0,
                                getResources().getDimensionPixelOffset(R.dimen.padding_side));
                    }

                    phoneContainer.addView(phoneItem);
                }

            }

            ZTextView restaurantAddress = (ZTextView) findViewById(R.id.address);
            restaurantAddress.setText(restaurant.getAddress());
            findViewById(R.id.layout_address).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the address does something only when the config supplies a tracking
                    // listener. That listener handles the tap, and the click is tracked.
                    final BookingManager.TrackingListener trackingListener = BookingManager.getConfig().getTrackingListener();
                    if (trackingListener != null) {
                        trackingListener.onTrack(BookingSummary.this, restaurant);
                        TrackingUtils.trackTableResClick(BookingSummary.this, restaurant, "gotoMap", orderId, title);
                    }
                }
            });

            ZTextView firstNameText = (ZTextView) findViewById(R.id.first_name_text);
            firstNameText.setText(bookingDetails.getDinerFirstName() + " " + bookingDetails.getDinerLastName());

            ZTextView dinerPhoneNumberText = (ZTextView) findViewById(R.id.diner_phone_number_text);
            dinerPhoneNumberText.setText(bookingDetails.getDinerPhone());

            ZTextView emailText = (ZTextView) findViewById(R.id.email_text);
            emailText.setText(bookingDetails.getDinerEmail());

            // The tags row appears when at least one of birthday, anniversary or first visit is 1;
            // otherwise the whole tags container is hidden.
            if (bookingDetails.getIsBirthday() == 1 || bookingDetails.getIsAnniversary() == 1 || bookingDetails.getIsFirsttime() == 1) {

                LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.layout_tags);
                // Removes tags left by earlier binds before adding the current ones.
                tagsLayout.removeAllViews();

                boolean isTagAdded = false;

                if (bookingDetails.getIsBirthday() == 1) {
                    isTagAdded = true;
                    tagsLayout.addView(createTagView(getResources().getString(R.string.birthday)));
                }

                if (bookingDetails.getIsAnniversary() == 1) {
                    ZTextView tagView = createTagView(getResources().getString(R.string.anniversary));
                    // Every tag after the first gets a left margin. With birthday and first visit
                    // both set, first visit gets the margin because the birthday tag set
                    // isTagAdded. The cast holds because createTagView gives each tag
                    // LinearLayout.LayoutParams.
                    if (isTagAdded) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagView.getLayoutParams();
                        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                        tagView.setLayoutParams(params);
                    }
                    tagsLayout.addView(tagView);
                    isTagAdded = true;
                }

                if (bookingDetails.getIsFirsttime() == 1) {
                    ZTextView tagView = createTagView(getResources().getString(R.string.first_visit));
                    if (isTagAdded) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tagView.getLayoutParams();
                        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.padding_medium);
                        tagView.setLayoutParams(params);
                    }
                    tagsLayout.addView(tagView);
                }
            } else {
                findViewById(R.id.tags_container).setVisibility(View.GONE);
            }

            String notes = bookingDetails.getNotes();

            // The personal preferences section appears only for non-empty notes.
            if (notes != null && !notes.isEmpty()) {
                findViewById(R.id.personal_preferences_container).setVisibility(View.VISIBLE);
                ZTextView notesView = (ZTextView) findViewById(R.id.personal_preferences_text);
                notesView.setText(notes);
            } else {
                findViewById(R.id.personal_preferences_container).setVisibility(View.GONE);
            }

            // A non-empty message from the restaurant fills the note. Otherwise both the note and
            // its header are hidden.
            if (bookingDetails.getMessageFromRestaurant() != null && !bookingDetails.getMessageFromRestaurant().isEmpty()) {
                ZTextView tvNote = (ZTextView) findViewById(R.id.tv_note);
                tvNote.setText(bookingDetails.getMessageFromRestaurant());
            } else {
                findViewById(R.id.tv_note_header).setVisibility(View.GONE);
                findViewById(R.id.tv_note).setVisibility(View.GONE);
            }

            bindPoweredBy(bookingDetails);

            // Book-again appears for a past booking, or for a booking that was not just cancelled
            // whose modified flag is "2" or "4". For example, cancelled=true with flag "2" and
            // past flag 0 does not show it. When it does appear, the address block is hidden.
            if(((!cancelled && bookingDetails.getModifiedFlag() != null && (bookingDetails.getModifiedFlag().equals("2") || bookingDetails.getModifiedFlag().equals("4")))) || bookingDetails.getPastBookingFlag() == 1) {
                ZLoaderButton retryBtn = (ZLoaderButton) findViewById(R.id.btn_book_again);
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records this page as the booking entry point and sets RESULT_OK before
                        // opening availability for the same restaurant.
                        BookingManager.initiator = "detailPage";
                        TrackingUtils.trackEntryButton(restaurant, "detailPage","Booking Details","");
                        setResult(RESULT_OK);
                        BookingNavigator.openCheckAvailability(BookingSummary.this, bookingDetails.getRestaurant(), "reserve_again");
                    }
                });
                findViewById(R.id.layout_address_container).setVisibility(View.GONE);
            }

            // Only a modified flag of "0" gets the action bar with a share button. The share
            // button sends socialShareMessage and shareMessage and tracks the click. Any other
            // flag gets a plain title bar.
            if(bookingDetails.getModifiedFlag() != null && bookingDetails.getModifiedFlag().equals("0")){
                setupActionBarWithMenu(closeIcon, null, getString(R.string.title_activity_booking_summary), true, getString(R.string.iconfont_actionbar_share), true, new View.OnClickListener() {
                    @Override
                        public void onClick(View v) {
                            AppUtils.shareText(BookingSummary.this, socialShareMessage, shareMessage);
                            TrackingUtils.trackTableResClick(BookingSummary.this, restaurant, "shareBooking", "topMenu", title);
                        }

                });
            } else {
                setupActionBar(getString(R.string.title_activity_booking_summary));
            }

            // This local shadows the field and is typed as Restaurant so that its membership data
            // can be read.
            Restaurant restaurant = bookingDetails.getRestaurant();

            ZRedView redView = (ZRedView)findViewById(R.id.booking_red_view);

            // The membership section appears only when the data exists and showBookingFlag is 1. A
            // tap listener is set only if the deeplink is non-blank; the tap notifies host and
            // then routes the link.
            if(restaurant.getRedData() != null && restaurant.getRedData().getShowBookingFlag() == 1) {
                final RedMembership redData = restaurant.getRedData();
                if (host != null) {
                    host.showRedSection();
                }
                findViewById(R.id.booking_red_view_container).setVisibility(View.VISIBLE);
                if (!StringUtils.isBlank(redData.getDeeplink())) {
                    redView.setListener(new RefreshClickListener() {
                        @Override
                        public void onClick(@Nullable View view) {
                            if (host != null) {
                                host.onRedSectionClicked();
                            }
                            DeeplinkRouter.route(BookingSummary.this, redData.getDeeplink());
                        }
                    });
                }
                redView.bind(redData.getTitle(), redData.getDescription(), "drawable://" + R.drawable.gold_white_logo);
            }else{
                findViewById(R.id.booking_red_view_container).setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows or hides the amount, its info text and the separator above them together.
     */
    private void setAmountVisible(boolean isVisible){

        int visibility = isVisible ? View.VISIBLE : View.GONE;

        findViewById(R.id.amount_separator).setVisibility(visibility);
        findViewById(R.id.booking_amount_info).setVisibility(visibility);
        findViewById(R.id.booking_amount).setVisibility(visibility);
    }

    /**
     * Opens a chooser for a send intent to the given address. The subject carries the app version
     * and user id, and the body comes from buildEmailBody. Request code 124 makes onActivityResult
     * delete "log.txt" when the chooser returns. If no activity can handle the intent, nothing
     * happens.
     */
    private void sendEmail(String emailId) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/octet-stream");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.book_email_subject) + " - Android " + ApiClient.getAppVersion()
                + " " + BookingManager.getConfig().getUserId());
        i.putExtra(Intent.EXTRA_TEXT, buildEmailBody());

        try {
            startActivityForResult(Intent.createChooser(i, getString(R.string.book_send_email)), 124);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Builds the email body as labelled lines, one value per line and padded so the colons align.
     * It needs bookingDetails to be set, because it reads the order id.
     */
    private String buildEmailBody() {

        String deviceInfo = "App Version      : " + ApiClient.getAppVersion() + "\n"
                + "User Id          : " + BookingManager.getConfig().getUserId() + "\n"
                + "User Agent       : " + AppUrlBuilder.buildAppQuery(getApplicationContext()) + AppUrlBuilder.versionParams + "\n"
                + "Device Info      : " + Build.MANUFACTURER + ", " + Build.BRAND + ", " + Build.MODEL + "\n"
                + "Identifier(uuid) : " + PrefsUtils.getStringValue("app_id", "") + "\n"
                + "Booking ID       : " + bookingDetails.getOrderId() + "\n";

        return deviceInfo;
    }

    /**
     * Makes a small white badge with the given text and wrap-content LinearLayout params. The tag
     * code above relies on those params when it adds a left margin.
     */
    private ZTextView createTagView(String text) {
        ZTextView tagView = new ZTextView(this);
        tagView.applyStyle(ZTextView.Style.WEEK_BADGE_SMALL, ZTextView.Weight.REGULAR, ZTextView.TextColor.WHITE);
        tagView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tagView.setBadgeColor(getResources().getColor(R.color.result_heading_color));
        tagView.setText(text);
        return tagView;
    }

    /**
     * When a provider image exists, shows the "powered by" block and hides the trailing separator
     * and view; without one it does the reverse. An alignment of 1 puts the image on the left and
     * any other value on the right, hiding the unused image view.
     */
    private void bindPoweredBy(BookingDetails bookingDetails) {

        String bookingProviderImage = bookingDetails.getBookingProviderImage();
        if (bookingProviderImage != null && !bookingProviderImage.isEmpty()) {

            findViewById(R.id.layout_booking_powered).setVisibility(View.VISIBLE);
            findViewById(R.id.separator_booking_powered).setVisibility(View.VISIBLE);

            findViewById(R.id.separator_last).setVisibility(View.GONE);
            findViewById(R.id.view_last).setVisibility(View.GONE);

            String bookingProviderName = bookingDetails.getBookingProviderName();
            int imageAlignment = bookingDetails.getBookingProviderShowImageOnLeft();

            ZImageView imageViewRight = (ZImageView) findViewById(R.id.booking_provider_image_right);
            ZImageView imageViewLeft = (ZImageView) findViewById(R.id.booking_provider_image_left);

            if (imageAlignment == 1) {
                imageViewRight.setVisibility(View.GONE);
                ImageLoader.load(imageViewLeft, null, bookingProviderImage);
            } else {
                imageViewLeft.setVisibility(View.GONE);
                ImageLoader.load(imageViewRight, null, bookingProviderImage);
            }

            ZTextView textView = (ZTextView)findViewById(R.id.booking_provider_text);
            // Html.fromHtml removes the markup in the format string, so the provider name is
            // located in the rendered text; offsets in the raw string would point to the wrong
            // characters.
            CharSequence bookingProviderText = Html.fromHtml(String.format(getResources().getString(R.string.booking_provider_text), bookingProviderName));
            SpannableString styledString = new SpannableString(bookingProviderText);
            int start = bookingProviderText.toString().indexOf(bookingProviderName);
            styledString.setSpan(new StyleSpan(Typeface.BOLD), start, start + bookingProviderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(styledString);

        } else {
            findViewById(R.id.layout_booking_powered).setVisibility(View.GONE);
            findViewById(R.id.separator_booking_powered).setVisibility(View.GONE);
            findViewById(R.id.separator_last).setVisibility(View.VISIBLE);
            findViewById(R.id.view_last).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows both the page loader and the inner loader.
     */
    private void showLoader() {
        findViewById(R.id.booking_summary_loader).setVisibility(View.VISIBLE);
        showInnerLoader();
    }

    /**
     * Hides only the outer loader; inner_loader stays as it is until hideInnerLoader runs.
     */
    private void hideLoader() {
        findViewById(R.id.booking_summary_loader).setVisibility(View.INVISIBLE);
    }

    private void hideInnerLoader() {
        findViewById(R.id.inner_loader).setVisibility(View.GONE);
    }

    private void showInnerLoader() {
        findViewById(R.id.inner_loader).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the screen up from the intent extras. A source of "AddBooking" binds at once from the
     * serialized response, with no fetch and no location updates, and uses a close icon. Otherwise
     * an "order_id" extra starts a details fetch. With neither extra, nothing is bound.
     */
    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("from_tr")) {
                fromTableReservation = bundle.getBoolean("from_tr");
            }

            if (bundle.containsKey("from_book_webview")) {
                fromBookWebview = bundle.getBoolean("from_book_webview");
                // When coming from the booking web view, removes each recently recorded URL key
                // from the preferences and then clears the list of recent URLs.
                if (fromBookWebview && !CollectionUtils.isNullOrEmpty(BookingManager.getRecentUrls())) {
                    SharedPreferences.Editor editor = PrefsUtils.getPreferences().edit();
                    for (String url : BookingManager.getRecentUrls()) {
                        if (PrefsUtils.getPreferences().contains(url)) {
                            editor.remove(url).apply();
                        }
                    }
                    BookingManager.clearRecentUrls();
                }
            }

            if (bundle.getString("source") != null && bundle.getString("source").equals("AddBooking")) {
                closeIcon = ResourceUtils.getString(R.string.iconfont_cross);
                hideLoader();
                if (bundle.getSerializable("response") != null) {
                    addBookingResponse = (AddBookingResponse) bundle.getSerializable("response");

                    if (addBookingResponse != null && addBookingResponse.getBookingDetails() != null) {
                        bookingDetails = addBookingResponse.getBookingDetails();
                        orderId = bookingDetails.getOrderId();
                        restaurant = bookingDetails.getRestaurant();

                        // A response without a restaurant stops here, which also skips the two log
                        // calls at the end of the method.
                        if(restaurant == null)
                            return;

                        // Only medio-support restaurants poll on this path. Polling is decided
                        // before the bind, from the response's own polling fields.
                        if (restaurant.isMedioSupport()) {
                            updatePolling();
                        }
                        bindBookingDetails(false);
                        // The status dialog follows the bind and shows the status from the
                        // response.
                        showStatusDialog();
                    }
                }

            } else if (bundle.getString("order_id") != null) {

                orderId = bundle.getString("order_id");
                bookingSource = bundle.getString("booking_source");

                // The fetch callback is created just before the fetch that needs it.
                createFetchCallback();
                fetchBookingDetails();
            }

            if (bundle.containsKey("from_tr")) {
                fromTableReservation = bundle.getBoolean("from_tr");
            }
        }

        AppUrlBuilder.noOp("bookTable","Bundle strings resId: " + (restaurant != null ? restaurant.getId() : "null"));
        AppUrlBuilder.noOp("bookTable", "orderId: " + orderId);
    }

    /**
     * On failure, or with no rides, hides the ride container. Otherwise it shows the entry with
     * the smallest ETA in whole minutes. ETAs of 300, 180 and 420 seconds pick 180 and give 3,
     * which uses the plural string. Integer division makes 60 to 119 seconds read as 1, which uses
     * the singular string, and under 60 seconds read as 0.
     */
    private void bindUberRides(boolean isSucces) {

        if (isSucces) {
            //If uberTime available - show the ride_with_uber text else hide it
            if(uberRides == null || uberRides.isEmpty()) {
                hideUberContainer();
            } else {
                showUberContainer();
                TextView uberTitle = (TextView)findViewById(R.id.uber_title);
                uberTitle.setText("");

                UberProduct ubertimeProduct = uberRides.get(0);

                for(UberProduct uberProduct : uberRides) {
                    if(uberProduct.getEtaSeconds() < ubertimeProduct.getEtaSeconds()) {
                        ubertimeProduct = uberProduct;
                    }
                }
                int uberTime = ubertimeProduct.getEtaSeconds() / 60;
                String uberString = getResources().getString(R.string.ride_there_with_uber_plural, uberTime);
                if(uberTime == 1){
                    uberString = getResources().getString(R.string.ride_there_with_uber_singular, uberTime);
                }
                uberTitle.setText(uberString);
                findViewById(R.id.ride_with_uber).setVisibility(View.VISIBLE);
                hideUberProgress();
            }
        } else {
            hideUberContainer();
        }
    }

    public void hideUberProgress() {
        findViewById(R.id.uber_progress).setVisibility(View.GONE);
    }

    /**
     * Does nothing if the activity is finishing or restaurant is null. Otherwise it requests ride
     * products between the user's position and the restaurant's. A list result is stored and
     * bound; a failure shows a retry toast.
     */
    public void requestUberEstimates(Location userCoord) {

        if (!isFinishing()) {

            ProgressCallback callback = new ProgressCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object result) {
                    if (result instanceof ArrayList) {
                        uberRides = (ArrayList<UberProduct>) result;
                        bindUberRides(true);
                    }
                }

                @Override
                public void onFailure() {
                    Toast.makeText(BookingSummary.this,getResources().getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
                }
            };
            if (restaurant != null) {
                LatLng resPosition = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
                UberRideHelper uberRideHelper = new UberRideHelper(this, new LatLng(userCoord.getLatitude(), userCoord.getLongitude()), resPosition);
                uberRideHelper.setCallback(callback);
                uberRideHelper.execute();
            }
        }

    }

    /**
     * Handles only the first non-null fix. It copies userCoord so both points share a provider,
     * sets the restaurant's coordinates parsed from strings, measures the distance in metres, and
     * then stops updates so only one estimate is requested.
     */
    @Override
    public void onLocationChanged(Location userCoord) {
        if (userCoord != null) {
            Location resLocation = new Location(userCoord);
            resLocation.setLatitude(Double.parseDouble(bookingDetails.getRestaurant().getLocation().getLatitude()));
            resLocation.setLongitude(Double.parseDouble(bookingDetails.getRestaurant().getLocation().getLongitude()));
            // Only ask for Uber estimates when the user is within 160 km of the restaurant.
            if (resLocation.distanceTo(userCoord) < 160000) {
                requestUberEstimates(userCoord);
            }
            try {
                // Removing updates can throw SecurityException if location permission was
                // withdrawn; that is logged.
                locationManager.removeUpdates(this);
            } catch (SecurityException se) {
                CrashReporter.logException(se);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // If user disables location hide the Uber progress bar
        hideUberProgress();
    }

    /**
     * Registers this activity for updates from the best enabled provider, with a minimum interval
     * of 10 ms and a minimum move of 5 m. Nothing is registered if the permission check does not
     * return 0 or no provider is enabled.
     */
    private void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (ActivityUtils.checkLocationPermission((Context) this) == 0) {
                String provider = locationManager.getBestProvider(new Criteria(), true);
                if (provider != null) {
                    locationManager.requestLocationUpdates(provider, 10, 5, this);
                }
            }
        } catch (SecurityException se) {
            CrashReporter.logException(se);
        }

    }

    private void showUberContainer() {
        findViewById(R.id.uber_button_container).setVisibility(View.VISIBLE);
    }

    private void hideUberContainer() {
        findViewById(R.id.uber_button_container).setVisibility(View.GONE);
    }

    /**
     * Request codes 3456 and 100 with RESULT_OK pass RESULT_OK on to the caller and close this
     * screen. Code 124, the return from the email chooser, deletes "log.txt" from the app's
     * private files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 3456 || requestCode == 100) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 124) {
            deleteFile("log.txt");
        }else if(requestCode == REQUEST_RESULT) {
            // The cancel popup's extras default to empty ids and text, with medio support true. A
            // result without data submits nothing, so the loaders are never shown.
            String orderId = "", reasonId = "", reson_text = "";
            boolean isMedioSupport = true;
            if (data!= null) {
                orderId = (data.hasExtra("order_id")) ? data.getStringExtra("order_id") : orderId;
                isMedioSupport = (data.hasExtra("is_medio_support")) ? data.getBooleanExtra("is_medio_support",isMedioSupport) : isMedioSupport;
                reasonId = (data.hasExtra("reason_id")) ? data.getStringExtra("reason_id") : reasonId;
                reson_text = (data.hasExtra("reason_text")) ? data.getStringExtra("reason_text") : reson_text;

                BookingNavigator.submitCancelRequest(orderId, isMedioSupport, reasonId, reson_text, cancelCallback);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marking the activity inactive makes later cancel and poll callbacks skip their view
        // updates. Location updates and the poll timer are also stopped, so neither fires after
        // destruction.
        super.onDestroy();
        AppUtils.markActivityInactive(this);

        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException se) {
                CrashReporter.logException(se);
            }
        }

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                   @NonNull String permissions[], @NonNull int[] grantResults) {
        // For request 5, the support email opens only if every returned grant result is
        // PERMISSION_GRANTED. Other request codes are ignored.
        if (requestCode == 5) {
            boolean permissionGranted = true;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
            if(permissionGranted) sendEmail("bookings@support.example");

            return;
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a table reservation or from the booking web view, host
        // decides what back does; the default back runs only otherwise.
        if (fromTableReservation || fromBookWebview) {
            if (host != null) {
                host.handleBackPress(BookingSummary.this);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Callbacks the application object provides: handling back presses for the flows above, and
     * reacting when the membership section is shown or tapped.
     */
    public interface BookingHost {
        public void handleBackPress(Activity activity);
        public void showRedSection();
        public void onRedSectionClicked();
    }

    private BookingHost host;


    @Override
    public void onAPICallStarted(ChatType chatType) {
        apiCallInProgress = true;
    }

    @Override
    public void onAPICallFinished(ChatType chatType) {
        apiCallInProgress = false;
        // Conversations open only when a table-reservation chat config fetch finishes. Other chat
        // types only clear the in-progress flag.
        if(chatType == ChatType.TABLE_RESERVATION) {
            Hotline.showConversations(this, AppUtils.buildChatOptions());
        }
    }

    /**
     * If BookingManager reports an initiator, fetches the chat config unless a fetch is already in
     * progress; the chat then opens from onAPICallFinished. Otherwise the configured login
     * listener is asked to log the user in.
     */
    private void startChat() {

        if(BookingManager.hasInitiator()) {
            if(!apiCallInProgress) {
                ChatConfigLoader.fetchChatConfig(this, this, ChatType.TABLE_RESERVATION);
            }
        } else {
            BookingManager.getConfig().getLoginListener().login(this);
        }
    }

}
