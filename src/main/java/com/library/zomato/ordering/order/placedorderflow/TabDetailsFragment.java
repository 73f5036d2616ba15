/*
 * Shows the details of one placed order, held as a ZTab. onActivityCreated reads the tab object or
 * its id from the arguments, and GetTabDetailsAsync fetches fresh data; initializeData then
 * redraws every section from mTab, including the bill summary built by populateBillSummary, bind
 * and setCostInfo. Reorder, favorite, call and chat actions may first send the user to login and
 * resume through onActivityResult request codes 7, 8 and 9. Results come back through
 * UploadManager callbacks, the ReOrder task, permission results and pushReceived, which reloads
 * the tab. The view fields are found once in onActivityCreated, and every later step reads them,
 * so that setup must come before any data is drawn.
 */
package com.library.zomato.ordering.order.placedorderflow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.freshdesk.hotline.Hotline;
import com.google.android.gms.maps.model.LatLng;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.api.UploadManager;
import com.library.zomato.ordering.api.UploadManagerCallback;
import com.library.zomato.ordering.common.CommonLib;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.GsonGenericReorderResponse;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.PreOrderTabInfo;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.firstRunOverlay.ShowcaseView;
import com.library.zomato.ordering.firstRunOverlay.ViewTarget;
import com.library.zomato.ordering.notifications.ZPushNotificationGenerator;
import com.library.zomato.ordering.order.ContactZomato;
import com.library.zomato.ordering.order.DeliveryClosedDialogFragment;
import com.library.zomato.ordering.order.UpdatedOrderFragment;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.order.menu.viewholders.TreatsItemBottomTextSnippetViewHolder;
import com.library.zomato.ordering.order.payments.PaymentsFragment;
import com.library.zomato.ordering.order.placedorderflow.api.GetTabDetailsAsync;
import com.library.zomato.ordering.utils.AnimationUtil;
import com.library.zomato.ordering.utils.DottedUnderlineSpan;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.core.listeners.UserLoginNotifier;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.core.listeners.UserLoggedInCallback;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.resources.models.TabNotification;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.PaymentsResources.PaymentsColors;
import com.zomato.library.payments.PaymentsResources.PaymentsDimens;
import com.zomato.library.payments.PaymentsResources.PaymentsIds;
import com.zomato.library.payments.PaymentsResources.PaymentsLayouts;
import com.zomato.library.payments.PaymentsResources.PaymentsStrings;
import com.zomato.library.payments.common.CurrencyFormatter;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.library.payments.paymentdetails.BillInfo;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.aerobar.AeroBarHelper;
import com.zomato.ui.android.calldialog.CallEventListener;
import com.zomato.ui.android.calldialog.PhoneCallDialog;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.images.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the permission, upload, animation and chat-config callback for itself, so each of
 * those subsystems calls back into the same instance that holds mTab and the cached views.
 */
public class TabDetailsFragment extends ZomatoFragment implements FragmentCompat.OnRequestPermissionsResultCallback, UploadManagerCallback, ZAnimationInterface, ChatConfigCallback{

    /**
     * Host activity, cached in onActivityCreated; most resource lookups, dialogs and intents go
     * through it rather than getActivity().
     */
    private Activity mActivity;
    /**
     * Points to this fragment so that anonymous listeners can hand it to PhoneCallDialog without
     * writing TabDetailsFragment.this.
     */
    private Fragment mFragment;

    /**
     * SDK singleton; its city_id is the second fallback when the tab carries no usable city id.
     */
    private OrderSDK zapp;
    /**
     * Screen width in pixels, read once in onActivityCreated. Image sizes derive from it: a
     * quarter for the pre-order image, a seventeenth for item tag icons and three tenths for the
     * map height.
     */
    int width;

    /**
     * Side of the square pre-order status image, width / 4; on a 1080 px wide screen that is 270
     * px.
     */
    int mImageSize;

    /**
     * Private "application_settings" store. It holds the one-time "markasfavorite" overlay flag,
     * and ReOrder writes the user's phone details into it.
     */
    private SharedPreferences prefs;
    /**
     * Heart icon inside the action bar's custom view, found in setupActionBar; it stays null when
     * the action bar has no custom view, and setFavoriteIconView returns early in that case.
     */
    private IconFont mFavoriteIconView;

    //ui related
    LayoutInflater mInflater;
    /**
     * Root view returned by getView(); every findViewById in this class goes through it.
     */
    View mGetView;

    /**
     * mStatusText and mapViewStatus both receive the same delivery message; the map copy is also
     * forwarded to the map screen in navigateToMap.
     */
    TextView mStatusText;
    TextView mapViewStatus;
    ZButton mReorderButton;
    LinearLayout mReorderContainer;

    /**
     * Current order. It is replaced by each successful fetch, and every render method reads from
     * it.
     */
    ZTab mTab;
    /**
     * Id used for every fetch, for matching push notifications and upload results, for the reorder
     * request and for the support screen.
     */
    public String mTabId = "";


    private UserLoggedInCallback mUserLoggedInCallBack;

    private ShowcaseView showcaseView;

    private AnimationUtil animLib;

    /**
     * Set by the login notifier while another screen is in front; onResume consumes it by
     * reloading the tab and clearing it.
     */
    boolean mUserLoggedInCallbackReceived = false;
    /**
     * True while a chat configuration fetch is in flight, so startChat does not start a second
     * one.
     */
    boolean getKonotorChatSettingsRunning = false;

    /**
     * Launch source from the arguments; the value "favorite" stops the first-run favorite overlay
     * from showing.
     */
    private String mSource = "";

    boolean fromOrderingFlow;

    /**
     * Call dialog for the restaurant number last tapped, kept so that the permission result can
     * call callRestaurant again.
     */
    private PhoneCallDialog zcaller;

    private final int MAKE_CALL_INTENT = 20;

    View billSummaryContainer;

    /**
     * Starts false and becomes true only when a matching push arrives, so the delivery-closed
     * dialog in initializeData appears only after a push-driven reload and not on first display.
     */
    private boolean canShowRejectionDialog;

    /**
     * Delivery mode to use for reordering or opening the menu. It is seeded from the restaurant's
     * preferred mode and overwritten by the pickup/delivery dialog; ReOrder appends it to the
     * request when non-blank.
     */
    private String mPreferredMode = "";

    private View deliveryBoyLocationMapContainer;
    private ImageView deliveryBoyLocationMap_iv;

    /**
     * True when the restaurant's getIsPreAddress() is 1; it gates the vendor order number row and
     * suppresses the favorite overlay.
     */
    private boolean isPreAddress;
    private boolean mDialogToBeShown = false;
    private boolean mAppShouldDismiss = false;
    private int mTimeToDismiss = 0;
    private boolean mDialogHasBeenShownOnce = false;
    /**
     * True between beforeAnimation and afterAnimation, so that an upload result arriving
     * mid-bounce does not overwrite the heart that duringAnimation just flipped.
     */
    private boolean currentlyAnimating = false;
    /**
     * When true, finishing from onBackPressed slides the screen out to the bottom.
     */
    private boolean mToBeAnimated;

    private String userExperience = "CrystalUserExperienceNeutral";


    /**
     * Flattened bill rows rebuilt by populateBillSummary on every initializeData and consumed by
     * bind.
     */
    private ArrayList<BillInfo> billInfoList = new ArrayList<BillInfo>();
    /**
     * Starts as an empty item whose id is not positive; initializeData shows the plan section only
     * when a "plan" dish replaced it with an item id above zero.
     */
    OrderItem treatsPlanItem = new OrderItem();
    /**
     * Set when a dish of type "plan" is found; nothing in this class sets it back to false, so
     * later reloads keep treating the order as a plan order.
     */
    boolean containsTreatsMembership = false;

    View costZCreditsContainer;
    View costBillAmountContainer;
    View costTotalAmountContainer;
    View totalAmountSeperator;
    View costRestaurantTotalAmountContainer;
    View restaurantTotalAmountSeperator;
    View totalSavingsContainer;
    View totalSavingsSeperator;

    int cityId;
    /**
     * Restaurant id taken from the tab; used for navigation, the delivery-closed dialog and
     * tracking labels.
     */
    int resId;

    /**
     * Records which call action was requested last; onRequestPermissionsResult switches on it, and
     * each call method resets it to the default after showing its dialog.
     */
    private final int CALL_BUTTON_DEFAULT_FLAG = 0;
    private final int ZOMATO_SUPPORT_CALL_BUTTON = 1;
    private final int RESTAURANT_CALL_BUTTON = 2;
    private int callButtonFlag = CALL_BUTTON_DEFAULT_FLAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * The layout is inflated with a null parent, which drops the root's layout params, so
     * match-parent params are set by hand. Only the map views are found here; the rest wait for
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ordering_tab_details_fragment, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        deliveryBoyLocationMapContainer = view.findViewById(R.id.delivery_boy_location_map_container);
        deliveryBoyLocationMap_iv = (ImageView) view.findViewById(R.id.delivery_boy_location_map);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.mActivity = getActivity();
        this.mFragment = this;
        this.mGetView = getView();
        canShowRejectionDialog = false;
        mToBeAnimated = false;
        animLib = new AnimationUtil(this);
        // Registers for favorite upload results handled in uploadFinished; onDestroy removes the
        // registration.
        UploadManager.addCallback(this);
        // A logged-out user may sign in from another screen; the callback only sets a flag, and
        // onResume does the reload.
        if(!ZUtil.isUserLoggedIn(this.mActivity))
            setUpUserLoggedInCallBack();

        width = this.mActivity.getWindowManager().getDefaultDisplay().getWidth(); // screen width

        mImageSize = width/4;

        zapp = OrderSDK.getInstance();

        prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

        // "savedState" is written by onSaveInstanceState. A restored instance asks
        // PlacedOrderActivity to remove it instead of rebuilding, so none of the setup below runs
        // for it.
        if (savedInstanceState != null && savedInstanceState.containsKey("savedState") && mActivity != null) {

            //The process has been killed in the background and is being restored, remove fragment from stack
            if(mActivity instanceof PlacedOrderActivity) {
                ((PlacedOrderActivity) mActivity).removeTabDetailsFragment();
            }

        } else {
            // The fragment must be created with arguments; every key below is read from this
            // bundle without a null check on the bundle itself.
            final Bundle args = getArguments();
            mInflater = LayoutInflater.from(mActivity);

            mStatusText = (TextView) mGetView.findViewById(R.id.tab_status_text);
            mapViewStatus = (TextView) mGetView.findViewById(R.id.delivery_status_text);
            mReorderButton = (ZButton) mGetView.findViewById(R.id.repeat_order_button);
            mReorderContainer = (LinearLayout) mGetView.findViewById(R.id.repeat_order_container);

            fromOrderingFlow = args.getBoolean("fromOrderingFlow", false);

            if(args.containsKey("source"))
                mSource = args.getString("source", "");

            if(args.containsKey("dialog_to_be_shown")) {
                mDialogToBeShown = args.getBoolean("dialog_to_be_shown", false);
                mAppShouldDismiss = args.getBoolean("app_should_dismiss", false);
                mTimeToDismiss = args.getInt("time_to_dismiss", 0);
            }

            if(args.containsKey("crystal_experience")) {
                userExperience = args.getString("crystal_experience", "CrystalUserExperienceNeutral");
            }

            // Reorder flow for a logged-in user. If the restaurant is delivering now, it asks for
            // the mode when both pickup and delivery exist, and otherwise starts ReOrder directly.
            // A closed restaurant gets the closed dialog. A logged-out user goes to login with
            // request code 8.
            mReorderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZTracker.logGAEvent(getActivity(), "O2_INTENT", "Reorder", null);
                    if(ZUtil.isUserLoggedIn(mActivity)){
                        if(mTab!=null && mTab.getRestaurant()!=null){
                            if(mTab.getRestaurant().isDeliveringNow())
                            {
                                if(mTab.getRestaurant().getDeliveryInfo().hasDeliveryMode() && mTab.getRestaurant().getDeliveryInfo().hasPickupMode())
                                    chooseDeliveryMode(false);
                                else
                                {
                                    new ReOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }else
                            {
                                resClosedDialog();
                            }

                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("source", "TabDetails");
                        OrderSDK.getInstance().initiateLoginForResult(TabDetailsFragment.this, 8, bundle);
                    }

                }
            });

            // Hidden until initializeData decides whether the tab allows reordering.
            mReorderContainer.setVisibility(View.GONE);
            // Must run before initializeData, because setupActionBar assigns mFavoriteIconView and
            // initializeData sets that icon's visibility.
            setupActionBar();
            setUpViews();

            if (args.containsKey("toBeAnimated"))
                mToBeAnimated = args.getBoolean("toBeAnimated");

            // With a full tab in the arguments, the page draws at once from it and then refreshes
            // from the server; an mTab that is already set is kept in place of the argument copy.
            if (args.containsKey("tab")) {

                if (this.mTab == null)
                    this.mTab = (ZTab) args.get("tab");

                if (mTab != null) {
                    this.mTabId = this.mTab.getId();

                    initializeData();
                    loadTabDetailsAsync();

                }
            } else if (args.containsKey("tabId")) {
                this.mTabId = args.getString("tabId", "");

                mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);

                if(! ApiParams.isNetworkAvailable(mActivity)) {
                    showEmptyStateView(0);
                } else {
                    loadTabDetailsAsync();
                }

            }
        }

    }

    /**
     * Type 0 is used when the network is down and type 1 for other failed fetches. The retry
     * button checks the network again, so an offline retry redraws the same empty state without a
     * request.
     */
    private void showEmptyStateView(int emptyStateViewType) {
        mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);

        NoContentView noContentView = (NoContentView)mGetView.findViewById(R.id.no_content_layout);
        noContentView.setNoContentViewType(emptyStateViewType);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {

            @Override
            public void onClick(@Nullable View v) {

                mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);

                if(! ApiParams.isNetworkAvailable(mActivity)) {
                    showEmptyStateView(0);
                } else {
                    loadTabDetailsAsync();
                }
            }
        });

        noContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when a fetch starts, so a retry clears the empty state left by the previous failure.
     */
    private void hideNoContentView() {
        View noContentView = mGetView.findViewById(R.id.no_content_layout);

        if(noContentView.getVisibility() != View.GONE) {
            noContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Results are dropped once the fragment is detached. A tab counts as valid only when its id is
     * non-blank. On failure, a page already showing a tab keeps it and shows a toast; a page with
     * nothing to show gets empty state 0 when offline and 1 otherwise.
     */
    private void loadTabDetailsAsync() {

        new GetTabDetailsAsync(mActivity) {

            @Override
            protected void asyncStarted() {

                hideNoContentView();

            }

            @Override
            protected void asyncFinished(ZTab tab) {
                if(isAdded()) {
                    if ((tab != null && tab.getId() != null && tab.getId().trim().length() > 0)) {

                        AeroBarHelper.resetAeroBar();
                        mTab = tab;
                        initializeData();

                        // Hands the fresh tab to the host so it can update its own copy.
                        if(mActivity instanceof  PlacedOrderActivity) {
                            ((PlacedOrderActivity) mActivity).updateTabDetails(tab);
                        }

                    } else {

                        mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);

                        if(mTab != null && mTab.getId() != null && !mTab.getId().isEmpty()) {

                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.something_went_wrong_generic), Toast.LENGTH_SHORT).show();

                        } else {

                            if (!ApiParams.isNetworkAvailable(mActivity.getApplicationContext())) {

                                showEmptyStateView(0);

                            } else {

                                showEmptyStateView(1);

                            }
                        }

                    }
                }
            }
        }.startAsync(this.mTabId);
    }

    /**
     * Only records that login happened; the reload waits for onResume because the login screen is
     * still in front when the notifier fires.
     */
    private void setUpUserLoggedInCallBack() {

        //after user signs in, zomato calls back this interface
        mUserLoggedInCallBack = new UserLoggedInCallback(){
            @Override
            public void userHasLoggedIn() {
                mUserLoggedInCallbackReceived = true;
            }
        };

        //register the above class with zomato
        UserLoginNotifier.register(mUserLoggedInCallBack);
    }
    /**
     * The generic closed message is replaced by the restaurant's opening-time text whenever that
     * text is non-empty.
     */
    private void resClosedDialog(){
        String message = mActivity.getResources().getString(R.string.restaurant_closed_message);
        if(mTab.getRestaurant().getOpenTimingString()!=null && mTab.getRestaurant().getOpenTimingString().length()>0){
            message = mTab.getRestaurant().getOpenTimingString();
        }
        new CustomDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButtonText(R.string.ok)
                .show().setCancelable(true);
    }
    private void setUpViews(){
        ((ZSectionHeader) mGetView.findViewById(R.id.order_detail_header)).setZSectionHeaderTitleText(ResourceUtils.getString(R.string.order_details));
        ((ZSectionHeader) mGetView.findViewById(R.id.more_support_header)).setZSectionHeaderTitleText(ResourceUtils.getString(R.string.ordersdk_zomato_support));
        ((ZSectionHeader) mGetView.findViewById(R.id.order_summer_header)).setZSectionHeaderTitleText(ResourceUtils.getString(R.string.order_summary));
        setupCostInfoViews();
    }

    /**
     * Caches the bill summary sub-containers once, so setCostInfo can toggle them without looking
     * them up again. Credits and savings rows start hidden, and savings appear only when
     * setCostInfo finds item savings.
     */
    private void setupCostInfoViews() {

        billSummaryContainer = mGetView.findViewById(R.id.order_cost_container);

        costZCreditsContainer = billSummaryContainer.findViewById(R.id.zcredits_container);
        costBillAmountContainer = billSummaryContainer.findViewById(R.id.bill_amount_container);
        costTotalAmountContainer = billSummaryContainer.findViewById(R.id.total_amount_container);
        costRestaurantTotalAmountContainer = billSummaryContainer.findViewById(R.id.restaurant_total_amount_container);

        totalSavingsContainer = billSummaryContainer.findViewById(R.id.total_savings_container);
        totalSavingsSeperator = billSummaryContainer.findViewById(R.id.total_savings_separator);
        totalAmountSeperator = billSummaryContainer.findViewById(R.id.total_amount_separator);
        restaurantTotalAmountSeperator = billSummaryContainer.findViewById(R.id.restaurant_total_amount_separator);

        ((LinearLayout.LayoutParams)totalAmountSeperator.getLayoutParams()).setMargins(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), 0, 0);
        ((LinearLayout.LayoutParams)restaurantTotalAmountSeperator.getLayoutParams()).setMargins(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), 0, 0);

        costTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), 0, 0);
        costRestaurantTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), 0, 0);
        ((TextView)costTotalAmountContainer.findViewById(PaymentsIds.cost_text)).setText(ResourceUtils.getString(PaymentsStrings.payment_total));
        ((TextView)costZCreditsContainer.findViewById(PaymentsIds.cost_text)).setText(ResourceUtils.getString(PaymentsStrings.payment_credits_used));

        ((ZTextView) costBillAmountContainer.findViewById(PaymentsIds.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);
        ((ZTextView) costBillAmountContainer.findViewById(PaymentsIds.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);
        ((ZTextView) costTotalAmountContainer.findViewById(PaymentsIds.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);
        ((ZTextView) costTotalAmountContainer.findViewById(PaymentsIds.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);

        ((ZTextView) costRestaurantTotalAmountContainer.findViewById(PaymentsIds.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);
        ((ZTextView) costRestaurantTotalAmountContainer.findViewById(PaymentsIds.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);

        costZCreditsContainer.setVisibility(View.GONE);
        totalSavingsContainer.setVisibility(View.GONE);
        totalSavingsSeperator.setVisibility(View.GONE);

        ((ZTextView)totalSavingsContainer.findViewById(PaymentsIds.cost_text)).setText(ResourceUtils.getString(PaymentsStrings.payment_bogo_your_total_savings));
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.CUSTOM);
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.CUSTOM);

        ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost_text)).setCustomColor(ResourceUtils.getColor(PaymentsColors.bogo_featured_color));
        ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost)).setCustomColor(ResourceUtils.getColor(PaymentsColors.bogo_featured_color));
    }

    /**
     * The refund row and its separator appear together only when the tab has a non-blank id and a
     * non-blank refund status text; otherwise both are hidden.
     */
    private void setTabRefundStatus() {
        if (mTab != null && !StringUtils.isBlank((CharSequence) mTab.getId()) && !StringUtils.isBlank((CharSequence) mTab.getRefundStatusText())) {
            ((ZTextView)mGetView.findViewById(R.id.order_refund_status_text)).setText(mTab.getRefundStatusText());
            mGetView.findViewById(R.id.refund_status_text_separator).setVisibility(View.VISIBLE);
            mGetView.findViewById(R.id.refund_status_container).setVisibility(View.VISIBLE);
        } else {
            mGetView.findViewById(R.id.refund_status_container).setVisibility(View.GONE);
            mGetView.findViewById(R.id.refund_status_text_separator).setVisibility(View.GONE);
        }
    }


    /**
     * Thin divider between dish rows. Its height is 1 dp converted to pixels, truncated to int and
     * then halved; at density 3.0 that is 3 / 2 = 1 px. With addMargins it is inset by
     * padding_side on both sides.
     */
    private View getSeparatorView(boolean addMargins) {
        LinearLayout separator = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mActivity.getResources().getDisplayMetrics()) / 2;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);

        if(addMargins){
            params.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0,
                    ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
        }

        separator.setLayoutParams(params);
        separator.setBackgroundColor(mActivity.getResources().getColor(R.color.color_separator_background_dark));
        return separator;
    }

    /**
     * Redraws the whole page from mTab and may run again after each fetch or rating update. Most
     * sections depend on a restaurant with a positive id. The favorite icon, support section,
     * pre-order status and helpline are updated whether or not that branch ran.
     */
    private void initializeData() {
        final TextView paymentModeText = (TextView) mGetView.findViewById(R.id.payment_mode_text);

        mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);

        // City fallback chain: the tab's own city, then the SDK's city_id, then 1. For example, a
        // tab city of 0 with an SDK city of 0 ends as 1.
        this.cityId = this.mTab.getCityId();
        if(this.cityId < 1)
            this.cityId = zapp.city_id;
        if(this.cityId < 1)
            this.cityId = 1;

        final Restaurant rest = this.mTab.getRestaurant();
        if(rest!= null && rest.getId() > 0){
            this.resId = rest.getId();

            ((ZSectionHeader) mGetView.findViewById(R.id.call_restaurant_header)).setZSectionHeaderTitleText(ResourceUtils.getString(R.string.call_small) + " " + rest.getName());

            // The delivery address row is hidden for pickup orders (matched case-insensitively)
            // and when the address string is empty.
            mGetView.findViewById(R.id.deliver_to_container).setVisibility(
                    ("pickup".equalsIgnoreCase(this.mTab.getDeliveryMode()) || this.mTab.getDeliveryAddressString().length() == 0) ? View.GONE : View.VISIBLE);

            ((RestaurantSnippet)mGetView.findViewById(R.id.restaurant_snippet)).setRestaurant(rest);

            // Without delivery info there is no mode choice, so tapping the restaurant goes
            // straight to its menu.
            if(rest.getDeliveryInfo() != null) {
                mPreferredMode = rest.getDeliveryInfo().getPreferredMode();
                mGetView.findViewById(R.id.restaurant_details).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Asks for pickup or delivery only when the restaurant offers both; the
                        // choice is stored in mPreferredMode before navigation.
                        if (rest.getDeliveryInfo().hasDeliveryMode() && rest.getDeliveryInfo().hasPickupMode()) {
                            chooseDeliveryMode(true);
                        } else {
                            navigateToRestaurant();
                        }
                    }
                });

                // Shows the fulfilment indicator when the restaurant's delivery info reports
                // logistics.
                if(mTab.getRestaurant().getDeliveryInfo().isHasLogistics())
                    mGetView.findViewById(R.id.fulfilled_by_zomato).setVisibility(View.VISIBLE);
                else
                    mGetView.findViewById(R.id.fulfilled_by_zomato).setVisibility(View.GONE);

            } else {
                mGetView.findViewById(R.id.restaurant_details).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToRestaurant();
                    }
                });
            }

            // A null, blank or literal "NA" phone hides the call section. Otherwise the container
            // is cleared first, so repeated initializeData calls do not stack duplicate rows, and
            // one tappable row is added per number in getPhoneList.
            if(rest.getPhone() != null && rest.getPhone().trim().length() > 0 && !rest.getPhone().equals("NA")) {
                mGetView.findViewById(R.id.call_restaurant_header).setVisibility(View.VISIBLE);
                ((LinearLayout)mGetView.findViewById(R.id.call_restaurant_container)).removeAllViews();
                List<String> phones = rest.getPhoneList();
                if(phones!=null){

                    for (final String finalPhoneNumberToDisplay : phones) {
                        View v;
                        LayoutInflater li = LayoutInflater.from(mActivity);

                        v = li.inflate(R.layout.ordering_call_restaurant_item, null);

                        v.findViewById(R.id.call_details).setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_side),
                                (int) mActivity.getResources().getDimension(R.dimen.padding_regular), (int) mActivity.getResources().getDimension(R.dimen.padding_side),
                                (int) mActivity.getResources().getDimension(R.dimen.padding_regular));
                        ZTextView phone_number = (ZTextView)v.findViewById(R.id.call_restaurant_number);
                        phone_number.setText(finalPhoneNumberToDisplay);
                        phone_number.setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_side), 0, 0, 0);


                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calls only when ZUtil.callCapable is set. The dialog is stored
                                // in zcaller and the flag set to RESTAURANT_CALL_BUTTON, so the
                                // permission callback knows which number to call.
                                if (mActivity != null && ZUtil.callCapable) {
                                    zcaller = new PhoneCallDialog(mFragment,
                                            finalPhoneNumberToDisplay, rest.getId());
                                    callButtonFlag = RESTAURANT_CALL_BUTTON;
                                    callRestaurant();
                                }
                            }
                        });
                        ((LinearLayout)mGetView.findViewById(R.id.call_restaurant_container)).addView(v);
                    }
                }
            } else {
                mGetView.findViewById(R.id.call_restaurant_header).setVisibility(View.GONE);
            }

            ZTextView contact_zomato = new ZTextView(getActivity());
            String contactText = mActivity.getResources().getString(R.string.contact_zomato_text) +" "+ getResources().getString(R.string.contact_zomato);
            SpannableStringBuilder spanStringContact = new SpannableStringBuilder(contactText);
            try {
                spanStringContact.setSpan(new UnderlineSpan(), contactText.indexOf(mActivity.getResources().getString(R.string.contact_zomato)),
                        contactText.indexOf(mActivity.getResources().getString(R.string.contact_zomato)) + mActivity.getResources().getString(R.string.contact_zomato).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contact_zomato.setText(spanStringContact, TextView.BufferType.SPANNABLE);
            } catch (Exception e) {
                CrashReporter.logException(e);
                contact_zomato.setText(contactText);
            }
            contact_zomato.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.textview_subtext));
            contact_zomato.setTextColor(mActivity.getResources().getColor(R.color.color_text_grey));
            contact_zomato.setGravity(Gravity.CENTER);
            contact_zomato.setBackgroundResource(R.drawable.feedback_ripple_light_grey);
            contact_zomato.setPadding((int) mActivity.getResources().getDimension(R.dimen.padding_side),
                    (int) mActivity.getResources().getDimension(R.dimen.padding_regular), (int) mActivity.getResources().getDimension(R.dimen.padding_side),
                    (int) mActivity.getResources().getDimension(R.dimen.padding_regular));


            // With isKonotorEnabled the support row opens in-app chat through startChat; otherwise
            // it opens the ContactZomato screen with the tab id.
            if(CommonLib.isKonotorEnabled) {
                ((TextView) mGetView.findViewById(R.id.more_support_text)).setText(mActivity.getResources().getString(R.string.chat_with_Zomato));
            } else {
                ((TextView) mGetView.findViewById(R.id.more_support_text)).setText(mActivity.getResources().getString(R.string.Contact_Zomato));
            }

            mGetView.findViewById(R.id.more_support_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(CommonLib.isKonotorEnabled) {
                        startChat();
                    } else {
                        Intent intent = new Intent(getActivity(), ContactZomato.class);
                        intent.putExtra("tab_id", mTabId);
                        startActivity(intent);
                    }
                }
            });

            ((TextView)mGetView.findViewById(R.id.order_number_text)).setText(String.valueOf(mTab.getId()));


            // Long press copies the order number to the clipboard; returning false leaves the long
            // click unconsumed.
            mGetView.findViewById(R.id.order_number_container).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ZUtil.copyTextToClipboard(mActivity, String.valueOf(mTab.getId()), mActivity.getResources().getString(R.string.order_number_copied));
                    return false;
                }
            });

            // The vendor's own order number is shown only for pre-address restaurants whose vendor
            // order id is not the empty string; long press copies it too.
            isPreAddress = (mTab.getRestaurant().getIsPreAddress() == 1);
            if(isPreAddress && !"".equalsIgnoreCase(mTab.getVendorOrderID())) {
                mGetView.findViewById(R.id.vendor_order_number_container).setVisibility(View.VISIBLE);
                mGetView.findViewById(R.id.vendor_order_number_separator).setVisibility(View.VISIBLE);

                ((TextView) mGetView.findViewById(R.id.vendor_order_number_header)).setText(getString(R.string.vendor_order_number, rest.getName()));
                ((TextView)mGetView.findViewById(R.id.vendor_order_number_text)).setText(String.valueOf(mTab.getVendorOrderID()));

                mGetView.findViewById(R.id.vendor_order_number_container).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ZUtil.copyTextToClipboard(mActivity, String.valueOf(mTab.getVendorOrderID()), mActivity.getResources().getString(R.string.order_number_copied));
                        return false;
                    }
                });
            } else {
                mGetView.findViewById(R.id.vendor_order_number_container).setVisibility(View.GONE);
                mGetView.findViewById(R.id.vendor_order_number_separator).setVisibility(View.GONE);
            }

            setTabRefundStatus();

            ((TextView)mGetView.findViewById(R.id.order_date_text)).setText(mTab.getCreatedTimestampStr());
            ((TextView)mGetView.findViewById(R.id.deliver_to_text)).setText(mTab.getDeliveryAddressString());

            paymentModeText.setText(this.mTab.getDeliveryText());


            // Dishes are copied into a new list before the loop walks it by index.
            ArrayList orderItems = new ArrayList();
            orderItems.addAll(this.mTab.getOrder().getDishes());

            LinearLayout itemsContainer = (LinearLayout)mGetView.findViewById(R.id.order_items_container);
            LinearLayout treatsPlanAndTotalContainer = (LinearLayout)mGetView.findViewById(R.id.treats_plan_and_total_container);
            LinearLayout treatsItemsContainer = (LinearLayout)mGetView.findViewById(R.id.treats_plan_container);

            itemsContainer.removeAllViewsInLayout();

            // Items of type "plan" are set aside as the plan item and left out of the dish list;
            // all other non-null items are drawn. A separator goes after every position except the
            // last, whether or not that position drew a row.
            for (int i = 0; i < orderItems.size(); i++) {
                if (orderItems.get(i) != null) {
                    // Get plan item if its treats membership
                    if (((OrderItem)orderItems.get(i)).getType().equals("plan")) {
                        treatsPlanItem = (OrderItem) orderItems.get(i);
                        containsTreatsMembership = true;
                    } else { // Display dishes
                        displayOrderItem((OrderItem) orderItems.get(i), itemsContainer);
                    }
                }

                if (i != orderItems.size() - 1) {
                    itemsContainer.addView(getSeparatorView(true));
                }
            }

            // populateBillSummary reads containsTreatsMembership, so it must run after the dish
            // loop above has set that flag.
            populateBillSummary();
            bind(billInfoList);

            // A plan order gets its own section: the plan item is drawn in the plan container and,
            // through the single-item bind, only the first entry of the order's total list is
            // shown, so that list must not be empty here.
            if (treatsPlanItem != null && treatsPlanItem.getItem_id() > 0) {
                treatsPlanAndTotalContainer.setVisibility(View.VISIBLE);
                treatsItemsContainer.removeAllViewsInLayout();
                displayOrderItem(treatsPlanItem, treatsItemsContainer);

                // Show only total amount
                bind(getBillInfo(this.mTab.getOrder().getTotal(), 0));
            }

            // The reorder button appears only when the tab allows it. It is green and enabled
            // while the restaurant is delivering now, and grey and disabled with a closed label
            // otherwise.
            if(this.mTab.isShowReorderButton()){
                mReorderContainer.setVisibility(View.VISIBLE);
                if(mTab.getRestaurant() != null && mTab.getRestaurant().isDeliveringNow()){
                    mReorderButton.setText(ResourceUtils.getString(R.string.repeat_order));
                    mReorderButton.setButtonCustomColor(ResourceUtils.getColor(R.color.color_green_feedback));
                    mReorderButton.setEnabled(true);
                }else{
                    mReorderButton.setText(ResourceUtils.getString(R.string.closed_for_delivery));
                    mReorderButton.setButtonCustomColor(ResourceUtils.getColor(R.color.color_text_grey));
                    mReorderButton.setEnabled(false);
                }
            }
            else
                mReorderContainer.setVisibility(View.GONE);

            // Both status labels take the delivery message only when the status is positive; with
            // status 0 they keep their earlier text.
            if (mTab.getStatus() > 0) {
                mStatusText.setText(getOrderStatusString());
                mapViewStatus.setText(getOrderStatusString());
            }
            // Pre-address orders hide the heart. For status 7 or 8, the delivery-closed dialog
            // opens only after a matching push (canShowRejectionDialog) and only when no dialog
            // with the same tag is already attached. commitAllowingStateLoss lets the add go
            // through even after the state has been saved.
            if (mTab.getRestaurant().getIsPreAddress() == 1)
                mFavoriteIconView.setVisibility(View.GONE);
            else if(mTab.getStatus() != 6 && (mTab.getStatus() == 7 || mTab.getStatus() == 8 || (mTab.getStatus() == 1 && mTab.getPaymentStatus() == 0))) {

                if(canShowRejectionDialog && (mTab.getStatus() == 7 || mTab.getStatus() == 8) && mActivity.getFragmentManager().findFragmentByTag("DeliveryClosedDialog") == null) {
                    DeliveryClosedDialogFragment dialog = DeliveryClosedDialogFragment.newInstance(mTab.getUserAddress().getDeliverySubzoneId(), resId, mTab.getDeliveryMessage());
                    dialog.setCancelOnTouchOutsideDialog(true);
                    dialog.setFinishThisFlowDialog(false);
                    try {
                        mActivity.getFragmentManager().beginTransaction().add(dialog, "DeliveryClosedDialog").commitAllowingStateLoss();
                    } catch (Throwable e) {
                        CrashReporter.logException(e);
                    }
                }
            }

            // The live map needs a trackable order, a saved address with a positive id and
            // non-zero coordinates, status 2, delivery status 3, and non-zero delivery-person and
            // restaurant coordinates. When it shows, the status instructions are hidden;
            // refreshTabInfo repeats the same test.
            if(this.mTab.isOrderTrackable() && this.mTab.getUserAddress() != null && this.mTab.getUserAddress().getId() > 0 && this.mTab.getUserAddress().getLatitude() != 0 && this.mTab.getUserAddress().getLongitude() != 0 && this.mTab.getStatus() == 2 && this.mTab.getDeliveryStatus() == 3) {
                if(this.mTab.getDeliveryBoyLatitude() != 0 && this.mTab.getDeliveryBoyLongitude() != 0 && this.mTab.getRestaurant() != null
                        && this.mTab.getRestaurant().getLatitude() != 0 && this.mTab.getRestaurant().getLongitude() != 0) {
                    //bind static map view with the given address ids
                    displayAddressMap(deliveryBoyLocationMap_iv);

                    mGetView.findViewById(R.id.status_instruction_container).setVisibility(View.GONE);
                    deliveryBoyLocationMapContainer.setVisibility(View.VISIBLE);
                } else {
                    deliveryBoyLocationMapContainer.setVisibility(View.GONE);
                }
            } else {
                deliveryBoyLocationMapContainer.setVisibility(View.GONE);
            }

            // The favorite overlay shows at most once, since showFavoriteFirstRun stores 1 under
            // "markasfavorite". It is also skipped for pre-address restaurants, favorites, orders
            // opened from the ordering flow and pre-orders.
            if(prefs.getInt("markasfavorite", 0) == 0) {
                if(!isPreAddress && !"favorite".equalsIgnoreCase(mSource) && !fromOrderingFlow && !isTabPreOrder()) {
                    showFavoriteFirstRun();
                }
            }



            refreshTabInfo();
        }

        // Runs outside the restaurant check, so the heart glyph follows mTab even for a tab
        // without a usable restaurant.
        setFavoriteIconView();

        this.mTab.setShowContactZomato(false);

        if(this.mTab.isShowContactZomato()) {

            mGetView.findViewById(R.id.more_support_header).setVisibility(View.VISIBLE);
            mGetView.findViewById(R.id.more_support_container).setVisibility(View.VISIBLE);
        } else {

            mGetView.findViewById(R.id.more_support_header).setVisibility(View.GONE);
            mGetView.findViewById(R.id.more_support_container).setVisibility(View.GONE);

        }

        // The last steps set up the pre-order status card and the helpline, which depend only on
        // the tab's pre-order info.
        setFavoriteIconVisibility();

        setUpOrderStatus();
        setUpZomatoHelpline();

    }

    /**
     * The heart is hidden for pre-orders and shown for every other tab, which overrides any
     * visibility set earlier in initializeData.
     */
    private void setFavoriteIconVisibility() {
        if(isTabPreOrder()){
            mFavoriteIconView.setVisibility(View.GONE);
        }else{
            mFavoriteIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the delivery mode "preorder" exactly and case-sensitively; a null mTab counts as not
     * a pre-order.
     */
    private boolean isTabPreOrder() {
        if(mTab != null && mTab.getDeliveryMode().equals("preorder")) {
            return true;
        }
        return false;
    }

    /**
     * The status card needs a pre-order tab with pre-order info and a non-blank title; any missing
     * part hides it.
     */
    private void setUpOrderStatus() {
        if(!isTabPreOrder() || mTab.getPreOrderTabInfo()==null || StringUtils.isBlank((CharSequence) mTab.getPreOrderTabInfo().getTitle())) {
            hideOrderStatus();
        }else {
            showOrderStatus();
        }
    }

    /**
     * The helpline needs pre-order info with both a non-blank title and a non-blank number; the
     * subtitle may be blank.
     */
    private void setUpZomatoHelpline() {
        if (mTab.getPreOrderTabInfo()==null || StringUtils.isBlank((CharSequence) mTab.getPreOrderTabInfo().getZomatoSupportTitle()) || StringUtils.isBlank((CharSequence) mTab.getPreOrderTabInfo().getZomatoSupportNumber())) {
            hideZomatoHelpline();
        }else {
            showZomatoHelpline();
        }
    }

    /**
     * The click sets ZOMATO_SUPPORT_CALL_BUTTON before calling, so the permission callback can
     * tell a helpline call from a restaurant call.
     */
    private void showZomatoHelpline() {
        LinearLayout zomatoHelplineLayout = (LinearLayout) mGetView.findViewById(R.id.zomato_helpline_layout);
        ZTextView zomatoHelplineTitleTV = (ZTextView) mGetView.findViewById(R.id.zomato_helpline_title);
        ZTextView zomatoHelplineSubTitleTV = (ZTextView) mGetView.findViewById(R.id.zomato_helpline_subtitle);

        PreOrderTabInfo preOrderTabInfo = mTab.getPreOrderTabInfo();
        zomatoHelplineLayout.setVisibility(View.VISIBLE);
        zomatoHelplineTitleTV.setText(preOrderTabInfo.getZomatoSupportTitle());
        zomatoHelplineSubTitleTV.setText(preOrderTabInfo.getZomatoSupportSubtitle());

        zomatoHelplineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callButtonFlag = ZOMATO_SUPPORT_CALL_BUTTON;
                callZomatoHelpline();
            }
        });

    }

    private void hideZomatoHelpline() {
        LinearLayout zomatoHelplineLayout = (LinearLayout) mGetView.findViewById(R.id.zomato_helpline_layout);
        zomatoHelplineLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the pre-order card. The image is forced square at mImageSize and loaded at that size,
     * and each subtitle row is hidden when its text is blank. The card replaces the normal
     * delivery sections, which are hidden at the end.
     */
    private void showOrderStatus() {
        View tabStatusContainer = mGetView.findViewById(R.id.tab_status_container);
        RoundedImageView tabIV = (RoundedImageView) mGetView.findViewById(R.id.tab_image);
        tabIV.getLayoutParams().height = mImageSize;
        tabIV.getLayoutParams().width = mImageSize;
        ZTextView tabTitleTV = (ZTextView) mGetView.findViewById(R.id.tab_title);
        ZTextView tabSubtitleFirstTV = (ZTextView) mGetView.findViewById(R.id.tab_subtitle_first);
        ZTextView tabSubtitleSecondTV = (ZTextView) mGetView.findViewById(R.id.tab_subtitle_second);
        ZTextView tabSubtitleThirdTV = (ZTextView) mGetView.findViewById(R.id.tab_subtitle_third);
        ZSeparator preOrderSeparator = (ZSeparator) mGetView.findViewById(R.id.tab_seperator);


        PreOrderTabInfo preOrderTabInfo = mTab.getPreOrderTabInfo();
        tabStatusContainer.setVisibility(View.VISIBLE);
        tabTitleTV.setText(preOrderTabInfo.getTitle());

        if(!StringUtils.isBlank((CharSequence) preOrderTabInfo.getSubtitleFirst())) {
            tabSubtitleFirstTV.setVisibility(View.VISIBLE);
            tabSubtitleFirstTV.setText(preOrderTabInfo.getSubtitleFirst());
        }else {
            tabSubtitleFirstTV.setVisibility(View.GONE);
        }

        if(!StringUtils.isBlank((CharSequence) preOrderTabInfo.getSubtitleSecond())) {
            tabSubtitleSecondTV.setVisibility(View.VISIBLE);
            tabSubtitleSecondTV.setText(preOrderTabInfo.getSubtitleSecond());
        }else {
            tabSubtitleSecondTV.setVisibility(View.GONE);
        }

        if(!StringUtils.isBlank((CharSequence) preOrderTabInfo.getSubtitleThird())) {
            tabSubtitleThirdTV.setVisibility(View.VISIBLE);
            tabSubtitleThirdTV.setText(preOrderTabInfo.getSubtitleThird());
        }else {
            tabSubtitleThirdTV.setVisibility(View.GONE);
        }

        ImageLoader.load(tabIV, preOrderTabInfo.getImageUrl(), mImageSize, mImageSize);

        /*
            Hide normal order views
        */
        hideDeliveryModeViews();
    }
    /**
     * Hides the restaurant row, status header, instructions, delivered section and map, which do
     * not apply to a pre-order.
     */
    private void hideDeliveryModeViews(){
        mGetView.findViewById(R.id.restaurant_details).setVisibility(View.GONE);
        mGetView.findViewById(R.id.order_status_header).setVisibility(View.GONE);
        mGetView.findViewById(R.id.status_instruction_container).setVisibility(View.GONE);
        mGetView.findViewById(R.id.order_delivered_container).setVisibility(View.GONE);
        mGetView.findViewById(R.id.delivery_boy_location_map_container).setVisibility(View.GONE);

    }
    private void hideOrderStatus() {
        mGetView.findViewById(R.id.tab_status_container).setVisibility(View.GONE);
    }

    /**
     * zcaller must already have been set by a phone row's click or left from an earlier one. The
     * tracking event fires from the dialog's listener, and the flag returns to the default right
     * after the dialog is shown.
     */
    private void callRestaurant() {
        zcaller.showWithListener(new CallEventListener() {
            @Override
            public void sendEvents(String action) {
                ZTracker.logGAEvent(mActivity, "TabDetails",
                        "Call", "");
            }
        });
        callButtonFlag = CALL_BUTTON_DEFAULT_FLAG;
    }

    /**
     * A new dialog is built from the pre-order support number for each call, with 0 as the
     * restaurant id since no restaurant is involved.
     */
    private void callZomatoHelpline() {
        String mobileNumber = mTab.getPreOrderTabInfo().getZomatoSupportNumber();
        PhoneCallDialog zomatoSupportCaller = new PhoneCallDialog(mFragment, mobileNumber, 0);
        if(zomatoSupportCaller!=null){
            zomatoSupportCaller.showWithListener(new CallEventListener() {
                @Override
                public void sendEvents(String action) {
                    ZTracker.logGAEvent(mActivity, "TabDetails",
                            "CallZomatoHelpline", "");
                }
            });
        }
        callButtonFlag = CALL_BUTTON_DEFAULT_FLAG;
    }

    /**
     * Sizes the map image to the full screen width and three tenths of it in height; at 1080 px
     * wide that is 1080 x 324. Tapping the container opens the full map screen.
     */
    private void displayAddressMap(ImageView theImg) {

        theImg.getLayoutParams().width = width;
        deliveryBoyLocationMap_iv.getLayoutParams().height = (width*3)/10;
        deliveryBoyLocationMap_iv.getLayoutParams().width = width;


        // Google Static Maps request centered on the delivery person's coordinates, with a marker
        // at that same point; the loader below scales the image to the computed view size.
        final String url =  "http://maps.googleapis.com/maps/api/staticmap?center=" + mTab.getDeliveryBoyLatitude() + "," + mTab.getDeliveryBoyLongitude()
                + "&zoom=14&size=320x160&maptype=roadmap&scale=2&markers=icon:http%3A%2F%2Fb.zmtcdn.com%2Fimages%2Fdeliveryboy-icon.png" + "|scale:2|" + mTab.getDeliveryBoyLatitude() + "," + mTab.getDeliveryBoyLongitude();
        ImageLoader.load(
                deliveryBoyLocationMap_iv,
                url, width, (((width*3)/10)));


        deliveryBoyLocationMapContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMap();
            }
        });
    }

    /**
     * Passes the delivery person's coordinates, name, phone and current status text to the map
     * screen. Restaurant and user coordinates are added only when the restaurant exists and the
     * address has a positive id, so the receiver must allow them to be missing.
     */
    private void navigateToMap() {
        if(this.mTab != null) {
            Intent mapIntent = new Intent(this.mActivity, ZFragmentContainerActivity.class);
            Bundle bundleMap = new Bundle();
            bundleMap.putBoolean("FieldExecutiveMapFragment", true);
            bundleMap.putSerializable("tabId", mTab.getId());
            bundleMap.putParcelable("deliveryBoyCoordinates", new LatLng(mTab.getDeliveryBoyLatitude(), mTab.getDeliveryBoyLongitude()));
            bundleMap.putString("deliveryBoyName", mTab.getDeliveryBoyName());
            bundleMap.putString("deliveryBoyPhoneNumber", mTab.getDeliveryBoyPhone());
            bundleMap.putString("deliveryStatus", mapViewStatus.getText().toString());

            if(this.mTab.getRestaurant() != null) {
                bundleMap.putParcelable("resCoordinates", new LatLng(this.mTab.getRestaurant().getLatitude(), this.mTab.getRestaurant().getLongitude()));
            }

            if(this.mTab.getUserAddress() != null && this.mTab.getUserAddress().getId() > 0) {
                bundleMap.putParcelable("userAddressCoordinates", new LatLng(this.mTab.getUserAddress().getLatitude(), this.mTab.getUserAddress().getLongitude()));
            }
            mapIntent.putExtras(bundleMap);
            this.startActivity(mapIntent);
        }
    }

    /**
     * The positive button means pickup and the negative means delivery. The chosen mode is stored
     * before moving on, so navigateToRestaurant or ReOrder reads it; fromResturantDetail picks
     * which of the two runs.
     */
    private void chooseDeliveryMode(final boolean fromResturantDetail){
        new CustomDialog.Builder(mActivity)
                .setMessage(mActivity.getResources().getString(R.string.choose_delivery_mode))
                .setPositiveButtonText(mActivity.getResources().getString(R.string.pickup))
                .setNegativeButtonText(mActivity.getResources().getString(R.string.delivery))
                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog customDialog) {
                        customDialog.dismiss();
                        mPreferredMode = "pickup";
                        if(fromResturantDetail)
                            navigateToRestaurant();
                        else
                            new ReOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog customDialog) {
                        customDialog.dismiss();
                        mPreferredMode = "delivery";
                        if(fromResturantDetail)
                            navigateToRestaurant();
                        else
                            new ReOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).show().setCancelable(true);
    }
    /**
     * Hides the waiting overlay when the view exists and contains it, and otherwise does nothing.
     */
    public void dismissOverlay(){

        if(mGetView != null && mGetView.findViewById(R.id.waiting_overlay) != null){
            mGetView.findViewById(R.id.waiting_overlay).setVisibility(View.GONE);
        }
    }
    private void createLocalNotification() {

        ZPushNotificationGenerator pGenerator = new ZPushNotificationGenerator(getActivity());

        TabNotification note = new TabNotification();
        note.setType("WAITING_FOR_RESTAURANT");
        note.setText(mActivity.getResources().getString(R.string.waiting_for_rest_to_accept_order));

        note.setUrl("zomato://delivery/" + mTabId);
        note.setPersistent(true);
        note.setChannel("delivery");

        pGenerator.generateNotification(note);

    }

    /**
     * Called when the user clicks the restaurant details
     */
    private void navigateToRestaurant(){

        // Opens the restaurant's menu with request code 1901 and flow "OrderDetails". The
        // preferred mode is passed only when non-empty, and pre-address restaurants also pass
        // their vendor id.
        ZTracker.logGAEvent(mActivity, "O2_INTENT", "ViewMenu", "DetailsPage_resid=" + resId);

        Bundle params = new Bundle();
        params.putInt("res_id", resId);
        params.putInt("REQUEST_CODE", 1901);
        params.putString("Source", "fromHome");

        if(mPreferredMode != null && mPreferredMode.length() > 0)
            params.putSerializable("preferred_mode", mPreferredMode);

        if(mTab.getRestaurant().getIsPreAddress() == 1) {
            params.putInt("vendor_id", mTab.getRestaurant().getVendorId());
        }

        params.putString("Flow", "OrderDetails");
        OrderSDK.startOnlineOrdering(resId, mTab.getRestaurant().getIsPreAddress(), mActivity, params);

    }

    /**
     * Inflates one dish row and appends it to the end of the given container; both the dish list
     * and the plan section use it.
     */
    private void displayOrderItem(OrderItem item, LinearLayout container) {

        View theDish = mInflater.inflate(R.layout.ordering_order_list_snippet, null);

        ImageView vegImage = (ImageView) theDish.findViewById(R.id.veg_or_non_veg_icon);
        TextView dishName = (TextView) theDish.findViewById(R.id.dish_name);
        TextView dishDesc = (TextView) theDish.findViewById(R.id.dish_desc);
        TextView itemCount = (TextView) theDish.findViewById(R.id.dish_quantity);
        TextView price = (TextView) theDish.findViewById(R.id.dish_total_price);
        TextView unitCost = (TextView) theDish.findViewById(R.id.dish_unit_cost);
        RelativeLayout bogo_layout = (RelativeLayout)theDish.findViewById(R.id.bogo_item_layout);
        ZTextView totalAmountAfterBogo = (ZTextView)theDish.findViewById(R.id.total_price_after_bogo_applied);
        TreatsItemBottomTextSnippetViewHolder treatsBottomVH = new TreatsItemBottomTextSnippetViewHolder(null, theDish.findViewById(R.id.treats_item_bottom_text_container));

        theDish.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side),
                ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium));

        dishName.setText(item.getItem_name());

        itemCount.setText(String.valueOf(item.getQuantity()));
        // Prices are formatted with the tab's currency and its suffix setting, so totals and unit
        // costs read the same way as the bill.
        price.setText(ZUtil.getPriceString(mTab.getCurrency(), item.getTotal_cost(),mTab.isCurrencySuffix()));
        unitCost.setText(ZUtil.getPriceString(mTab.getCurrency(), item.getUnit_cost(), mTab.isCurrencySuffix()));

        // The choice line is hidden when the choice text is null or blank.
        if(item.getChoice_text() == null || item.getChoice_text().trim().length() <= 0)
            dishDesc.setVisibility(View.GONE);
        else {
            dishDesc.setText(item.getChoice_text());
            dishDesc.setVisibility(View.VISIBLE);
        }

        // Buy-one-get-one dishes strike through the full total and show the reduced cost in the
        // extra layout; other types clear the strike flag.
        if(item.getType().equals("bogo_dish")) {
            bogo_layout.setVisibility(View.VISIBLE);
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            totalAmountAfterBogo.setText(String.valueOf(item.getReducedCostAfterBogo()));
        } else {
            bogo_layout.setVisibility(View.GONE);
            price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Treat dishes get the bottom text and the treats card color, plan items hide the bottom
        // text and use the membership color, and everything else is white.
        if(item.getType().equals("treat_dish")) {
            treatsBottomVH.bind(item, ZUtil.getPriceString(mTab.getCurrency(), item.getUnit_cost(), mTab.isCurrencySuffix()), true);
            theDish.setBackgroundColor(ResourceUtils.getColor(R.color.color_treats_item_card_background));
        } else if (item.getType().equals("plan")) {
            treatsBottomVH.root.setVisibility(View.GONE);
            theDish.setBackgroundColor(ResourceUtils.getColor(R.color.color_treats_membership_card_background));
        } else {
            theDish.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        }

        // The tag icon is width / 17 square; at 1080 px that is 63 px, with width / 50 = 21 px of
        // right padding once an image URL exists.
        vegImage.getLayoutParams().height = width / 17;
        vegImage.getLayoutParams().width = width / 17;

        if(item.getItemTagImageUrl()!= null && !item.getItemTagImageUrl().isEmpty()) {
            vegImage.setVisibility(View.VISIBLE);
            ImageLoader.load(vegImage, item.getItemTagImageUrl(), width / 17,  width / 17);
            vegImage.setPadding(0, 0, width/50, 0);
        }

        container.addView(theDish, container.getChildCount());
    }

    /**
     * Flattens the order's cost groups into billInfoList in a fixed order: total (skipped for plan
     * orders), charges, taxes, taxes and charges, vouchers, salt discounts, subtotal2, restaurant
     * total. Clearing first keeps rows from piling up across reloads.
     */
    private void populateBillSummary() {
        billInfoList.clear();

        Order orderToMap = this.mTab.getOrder();

        // The total is left out of the bill summary for treats membership orders
        if (!containsTreatsMembership) {
            populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getTotal()));
        }

        // Charges
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getCharges()));


        // Taxes
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getTaxes()));


        // Taxes and charges
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getTaxesAndCharges()));


        // Voucher
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getVoucher_discounts()));


        //salt_discounts
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getSalt_discounts()));


        //Bill amount
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getSubtotal2()));


        //Restaurant total
        populateBillInfo(PaymentsFragment.populateVisibleItems(orderToMap.getRestaurantTotal()));
    }

    /**
     * Converts each item of one group into a BillInfo and appends it, keeping the group's order.
     */
    private void populateBillInfo(ArrayList<OrderItem> orderItems){
        for (int i=0;i<orderItems.size();i++){

            BillInfo billInfo = getBillInfo(orderItems, i);
            billInfoList.add(billInfo);
        }
    }

    /**
     * Keeps the name, type, display string and numeric total; setCostInfo routes rows by type and
     * sums savings from the numeric amount.
     */
    private BillInfo getBillInfo(ArrayList<OrderItem> orderItems, int index) {
        BillInfo billInfo = new BillInfo();
        OrderItem orderItem = orderItems.get(index);
        billInfo.setName(orderItem.getItem_name());
        billInfo.setType(orderItem.getType());
        billInfo.setDisplayCost(orderItem.getDisplay_cost());
        billInfo.setAmount(orderItem.getTotal_cost());

        return billInfo;
    }

    /**
     * Does nothing for a null or empty list or before setupCostInfoViews has set
     * billSummaryContainer.
     */
    public void bind(ArrayList<BillInfo> billInfoList) {
        if(billInfoList != null && !billInfoList.isEmpty() && billSummaryContainer != null) {
            billSummaryContainer.findViewById(PaymentsIds.cost_container).setVisibility(View.VISIBLE);
            setCostInfo(billSummaryContainer, billInfoList);
        }
    }

    /**
     * Used for plan orders. It removes the separator and padding above the regular total, then
     * fills the separate plan total container, writing label and value only for a "total_user"
     * item; other types leave that container visible but unfilled.
     */
    public void bind(BillInfo billInfo) {

        // Hide separator above total amount
        totalAmountSeperator.setVisibility(View.GONE);
        costTotalAmountContainer.setPadding(0, 0, 0, 0);

        if(billInfo != null) {

            View treatsCostTotalAmountContainer = mGetView.findViewById(R.id.treats_total_amount_container);
            treatsCostTotalAmountContainer.setVisibility(View.VISIBLE);
            ((ZTextView) treatsCostTotalAmountContainer.findViewById(PaymentsIds.cost_text)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);
            ((ZTextView) treatsCostTotalAmountContainer.findViewById(PaymentsIds.cost)).setTextStyle(ZTextView.TextType.BODY, ZTextView.FontWeight.BOLD, ZTextView.TextColor.BLACK);

            treatsCostTotalAmountContainer.setPadding(ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_side), ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_side), ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium));

            // If the total must be shown
            String type = billInfo.getType();

            if("total_user".equalsIgnoreCase(type)) {

                TextView valueTV = (TextView) treatsCostTotalAmountContainer.findViewById(PaymentsIds.cost);
                valueTV.setText(billInfo.getDisplayCost());

                TextView labelTV = (TextView) treatsCostTotalAmountContainer.findViewById(PaymentsIds.cost_text);
                labelTV.setText(billInfo.getName());

            }

        }
    }

    /**
     * Routes each row by type. Restaurant total, user total and subtotal fill their fixed
     * containers; "dish" and "bogo_dish" only feed the savings sums; any other type becomes an
     * inflated row. Fixed containers that got no row are cleared and hidden, and the separator
     * above the total follows the bill amount row.
     */
    private void setCostInfo(View container, ArrayList<BillInfo> billInfoList) {

        ViewGroup extraCostsContainer = (ViewGroup) container.findViewById(PaymentsIds.extra_costs_container);
        // Cleared first, so redrawing after a reload does not repeat extra rows.
        extraCostsContainer.removeAllViews();

        if(billInfoList != null && billInfoList.size() > 0) {

            boolean showTotalAmount = false;
            boolean showRestaurantTotalAmount = false;
            boolean showBillAmount = false;
            boolean showTotalAmountSeparator = false;

            double itemTotalAfterBogo = 0.0D;
            double itemTotalNormal = 0.0D;
            double itemTotalSavings = 0.0D;
            double totalSavings = 0.0D;

            // Matching is case-insensitive. When several rows share a fixed container, the last
            // one in the list wins.
            for (BillInfo billInfo : billInfoList) {

                String type = billInfo.getType();

                if ("restaurant_total".equalsIgnoreCase(type)) {
                    TextView valueTV = (TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsIds.cost);
                    valueTV.setText(billInfo.getDisplayCost());

                    TextView labelTV = (TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsIds.cost_text);
                    labelTV.setText(billInfo.getName());

                    showRestaurantTotalAmount = true;
                } else if ("total_user".equalsIgnoreCase(type) || "total_cost".equalsIgnoreCase(type)) {
                    // The total that has to be paid by the user
                    TextView valueTV = (TextView) costTotalAmountContainer.findViewById(PaymentsIds.cost);
                    valueTV.setText(billInfo.getDisplayCost());

                    TextView labelTV = (TextView) costTotalAmountContainer.findViewById(PaymentsIds.cost_text);
                    labelTV.setText(billInfo.getName());

                    showTotalAmount = true;
                } else if("subtotal".equalsIgnoreCase(type)
                        || "subtotal2".equalsIgnoreCase(type)){

                    // Bill amount
                    TextView valueTV = (TextView) costBillAmountContainer.findViewById(PaymentsIds.cost);
                    valueTV.setText(billInfo.getDisplayCost());

                    TextView labelTV = (TextView) costBillAmountContainer.findViewById(PaymentsIds.cost_text);
                    labelTV.setText(billInfo.getName());

                    showBillAmount = true;
                    showTotalAmountSeparator = true;

                } else if("dish".equalsIgnoreCase(type)) {
                    // A plain dish adds to both sums and a bogo dish only to the normal sum, so
                    // their difference equals the bogo amounts: dish 200 and bogo 150 give 350 -
                    // 200 = 150.
                    itemTotalAfterBogo += billInfo.getAmount();
                    itemTotalNormal += billInfo.getAmount();
                } else if("bogo_dish".equalsIgnoreCase(type)) {
                    itemTotalNormal += billInfo.getAmount();
                } else {

                    View v = mInflater.inflate(PaymentsLayouts.zpayments_cost_snippet, null);
                    v.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_small), 0, 0);

                    TextView valueTV = (TextView) v.findViewById(PaymentsIds.cost);
                    valueTV.setText(billInfo.getDisplayCost());

                    TextView labelTV = (TextView) v.findViewById(PaymentsIds.cost_text);
                    labelTV.setText(billInfo.getName());

                    // Discount rows add their stored amount to totalSavings on top of the item
                    // savings.
                    if(isDiscountType(billInfo)) {
                        totalSavings += billInfo.getAmount();
                    }

                    // Red for extras, green for salt discounts
                    if ("extra".equalsIgnoreCase(type)) {

                        valueTV.setTextColor(ResourceUtils.getColor(PaymentsColors.color_red));
                        labelTV.setTextColor(ResourceUtils.getColor(PaymentsColors.color_red));

                    } else if ("salt_discount".equalsIgnoreCase(type)) {

                        valueTV.setTextColor(ResourceUtils.getColor(PaymentsColors.color_green));
                        labelTV.setTextColor(ResourceUtils.getColor(PaymentsColors.color_green));

                    }
                    // Each new row is inserted at index 0, so extra rows end up in reverse list
                    // order; charges listed before taxes appear below them.
                    ViewGroup group = (ViewGroup) container.findViewById(PaymentsIds.extra_costs_container);
                    group.addView(v, 0);
                }

            }

            if(showTotalAmount) {
                costTotalAmountContainer.setVisibility(View.VISIBLE);
            } else {
                ((TextView) costTotalAmountContainer.findViewById(PaymentsIds.cost)).setText("");
                costTotalAmountContainer.setVisibility(View.GONE);
            }

            if(showRestaurantTotalAmount) {
                costRestaurantTotalAmountContainer.setVisibility(View.VISIBLE);
                restaurantTotalAmountSeperator.setVisibility(View.VISIBLE);
            } else {
                ((TextView) costRestaurantTotalAmountContainer.findViewById(PaymentsIds.cost)).setText("");
                costRestaurantTotalAmountContainer.setVisibility(View.GONE);
                restaurantTotalAmountSeperator.setVisibility(View.GONE);
            }

            if(showBillAmount) {

                costBillAmountContainer.setVisibility(View.VISIBLE);

            } else {
                ((TextView) costBillAmountContainer.findViewById(PaymentsIds.cost)).setText("");
                costBillAmountContainer.setVisibility(View.GONE);
            }

            if(showTotalAmountSeparator) {
                totalAmountSeperator.setVisibility(View.VISIBLE);
                costTotalAmountContainer.setPadding(0, ResourceUtils.getDimensionPixelSize(PaymentsDimens.padding_medium), 0, 0);
            } else {
                totalAmountSeperator.setVisibility(View.GONE);
                costTotalAmountContainer.setPadding(0, 0, 0, 0);
            }

            // Savings are shown only when the item difference is positive, so discounts alone
            // never make the row visible. Item savings of 150 plus a voucher amount of 50 would
            // show 200.
            itemTotalSavings = (itemTotalNormal - itemTotalAfterBogo);
            totalSavings += itemTotalSavings;

            if(itemTotalSavings > 0) {

                totalSavingsSeperator.setVisibility(View.VISIBLE);
                totalSavingsContainer.setVisibility(View.VISIBLE);
                ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost_text)).setText(ResourceUtils.getString(PaymentsStrings.payment_bogo_your_total_savings));
                ((ZTextView) totalSavingsContainer.findViewById(PaymentsIds.cost)).setText(CurrencyFormatter.format(mTab.getCurrency(), totalSavings, mTab.isCurrencySuffix()));

            } else {

                totalSavingsSeperator.setVisibility(View.GONE);
                totalSavingsContainer.setVisibility(View.GONE);

            }

        }

    }

    @NonNull
    private SpannableString getSpannableString(String spannableText) {
        SpannableString spannableFeeString = new SpannableString(spannableText);
        DottedUnderlineSpan dottedUnderlineSpan = new DottedUnderlineSpan(ResourceUtils.getColor(R.color.color_text_grey), spannableText );

        if(!StringUtils.isBlank((CharSequence) spannableText)) {
            spannableFeeString.setSpan( dottedUnderlineSpan, 0, spannableText.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        }

        return spannableFeeString;
    }


    /**
     * Case-insensitive; both singular and plural spellings of the salt and voucher types count,
     * along with "dominos_coupon" and "promo".
     */
    private boolean isDiscountType(BillInfo billInfo) {
        return ("salt_discount".equalsIgnoreCase(billInfo.getType())
                || "salt_discounts".equalsIgnoreCase(billInfo.getType())
                || "voucher_discount".equalsIgnoreCase(billInfo.getType())
                || "voucher_discounts".equalsIgnoreCase(billInfo.getType())
                || "dominos_coupon".equalsIgnoreCase(billInfo.getType())
                || "promo".equalsIgnoreCase(billInfo.getType()));
    }

    private void setCostInfo(View container) {

        // padding of subtotal and total containers
        ViewGroup subTotalContainer = (ViewGroup) container.findViewById(R.id.cost_container);
        subTotalContainer.findViewById(R.id.subtotal_container).setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_small), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));

        subTotalContainer.findViewById(R.id.total_amount_container).setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_medium), 0, 0);

        ViewGroup group = (ViewGroup) subTotalContainer.findViewById(R.id.extra_costs_container);
        group.removeAllViews();

        Order orderToMap = this.mTab.getOrder();
        double totalDiscount = 0.0D;
        for (OrderItem item : orderToMap.getLoyalty_discounts()) {
            if (item.getDisplay_cost() != null && item.getDisplay_cost().trim().length() > 0) {
                View v = mInflater.inflate(R.layout.ordering_cost_snippet, null);

                v.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));
                ((TextView) v.findViewById(R.id.cost)).setText(ZUtil.getPriceString(mTab.getCurrency(),
                        item.getTotal_cost(),
                        mTab.isCurrencySuffix()));
                ((TextView) v.findViewById(R.id.cost_text)).setText(item.getItem_name());
                group.addView(v, 0);
                totalDiscount += item.getTotal_cost();
            }
        }



        //Vouchers
        for (OrderItem item : orderToMap.getVoucher_discounts()) {
            if (item.getDisplay_cost() != null && item.getDisplay_cost().trim().length() > 0) {
                View v = mInflater.inflate(R.layout.ordering_cost_snippet, null);

                v.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));
                ((TextView) v.findViewById(R.id.cost)).setText(item.getDisplay_cost());
                ((TextView) v.findViewById(R.id.cost_text)).setText(item.getItem_name());
                group.addView(v, 0);
                totalDiscount += item.getTotal_cost();
            }
        }



        //Taxes
        for (OrderItem item : orderToMap.getTaxes()) {
            if (item.getTotal_cost() > 0) {
                View v = mInflater.inflate(R.layout.ordering_cost_snippet, null);

                v.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));
                ((TextView) v.findViewById(R.id.cost)).setText(ZUtil.getPriceString(mTab.getCurrency(),
                        item.getTotal_cost(),
                        mTab.isCurrencySuffix()));
                ((TextView) v.findViewById(R.id.cost_text)).setText(item.getItem_name());
                group.addView(v, 0);
            }
        }


        //Charges
        for (OrderItem item : orderToMap.getCharges()) {
            if (item.getTotal_cost() > 0) {
                View v = mInflater.inflate(R.layout.ordering_cost_snippet, null);

                v.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));
                ((TextView) v.findViewById(R.id.cost)).setText(ZUtil.getPriceString(mTab.getCurrency(),
                        item.getTotal_cost(),
                        mTab.isCurrencySuffix()));
                ((TextView) v.findViewById(R.id.cost_text)).setText(item.getItem_name());
                group.addView(v, 0);
            }
        }


        //salt_discounts
        for (OrderItem item : orderToMap.getSalt_discounts()) {
            if (item.getTotal_cost() > 0) {
                View v = mInflater.inflate(R.layout.ordering_cost_snippet, null);

                v.setPadding(0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny), 0, (int) mActivity.getResources().getDimension(R.dimen.padding_tiny));
                ((TextView) v.findViewById(R.id.cost)).setText(item.getDisplay_cost());
                ((TextView) v.findViewById(R.id.cost_text)).setText(item.getItem_name());
                group.addView(v, 0);
                totalDiscount += item.getTotal_cost();
            }
        }


        //Total
        if (orderToMap.getTotal().size() > 0) {
            ((TextView) subTotalContainer.findViewById(R.id.total_cost)).setText(ZUtil.getPriceString(mTab.getCurrency(),

                    orderToMap.getTotal().get(0).getTotal_cost(),
                    mTab.isCurrencySuffix()));
            ((TextView) subTotalContainer.findViewById(R.id.total_text)).setText(orderToMap.getTotal().get(0).getItem_name());
        }


        if (orderToMap.getSubtotal2().size() > 0) {
            ((TextView) subTotalContainer.findViewById(R.id.subtotal_cost)).setText(ZUtil.getPriceString(mTab.getCurrency(),
                    orderToMap.getSubtotal2().get(0).getTotal_cost(),
                    mTab.isCurrencySuffix()));
            ((TextView) subTotalContainer.findViewById(R.id.subtotal_text)).setText(orderToMap.getSubtotal2().get(0).getItem_name());
        }

        double totalAmountBogoReduced = 0.0D;
        double grossAmount = 0.0D;
        for(OrderItem item: this.mTab.getOrder().getDishes()) {
            if(item.getType().equals("bogo_dish")) {
                totalAmountBogoReduced += item.getReducedCostAfterBogo();
                grossAmount += item.getTotal_cost();
            } else if(item.getType().equals("dish")) {
                totalAmountBogoReduced += item.getTotal_cost();
                grossAmount += item.getTotal_cost();
            }
        }

        double totalSavings = totalDiscount + (grossAmount - totalAmountBogoReduced);

        if((grossAmount - totalAmountBogoReduced) > 0) {

            subTotalContainer.findViewById(R.id.total_savings_container).setVisibility(View.VISIBLE);
            ((ZTextView) subTotalContainer.findViewById(R.id.savings_text)).setText(ZUtil.getPriceString(mTab.getCurrency(),
                    totalSavings,
                    mTab.isCurrencySuffix()));

        } else {
            subTotalContainer.findViewById(R.id.total_savings_container).setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs the status text and live-map checks from initializeData against the current mTab;
     * does nothing while the status is not positive.
     */
    private void refreshTabInfo(){
        if (mTab.getStatus() > 0) {
            mStatusText.setText(getOrderStatusString());
            mapViewStatus.setText(getOrderStatusString());

            if(this.mTab.isOrderTrackable() && this.mTab.getUserAddress() != null && this.mTab.getUserAddress().getId() > 0 && this.mTab.getUserAddress().getLatitude() != 0 && this.mTab.getUserAddress().getLongitude() != 0 && this.mTab.getStatus() == 2 && this.mTab.getDeliveryStatus() == 3) {
                if(this.mTab.getDeliveryBoyLatitude() != 0 && this.mTab.getDeliveryBoyLongitude() != 0 && this.mTab.getRestaurant() != null
                        && this.mTab.getRestaurant().getLatitude() != 0 && this.mTab.getRestaurant().getLongitude() != 0) {
                    //bind static map view with the given address ids
                    displayAddressMap(deliveryBoyLocationMap_iv);

                    mGetView.findViewById(R.id.status_instruction_container).setVisibility(View.GONE);
                    deliveryBoyLocationMapContainer.setVisibility(View.VISIBLE);
                } else {
                    deliveryBoyLocationMapContainer.setVisibility(View.GONE);
                }
            } else {
                deliveryBoyLocationMapContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Points the first-run overlay at the heart icon. The flag is committed synchronously before
     * the overlay is shown, so it stays a one-time overlay even if the screen is left at once.
     */
    public void showFavoriteFirstRun(){

        ZUtil.ZLog("showcase", "in showFavoriteFirstRun.");
        HashMap<ViewTarget, int[]> targets = new HashMap<ViewTarget, int[]>();
        int[]  firstRunValues = {R.string.mark_as_favorite,R.string.first_run_mark_as_favorite ,2};
        targets.put(new ViewTarget(mFavoriteIconView), firstRunValues);
        Iterator it = targets.entrySet().iterator();
        prefs.edit().putInt("markasfavorite", 1).commit();
        this.showcaseView = ZUtil.showFirstRun(targets, it, mActivity);
    }

    /**
     * Returns the tab's delivery message, or the empty string when there is none, so the labels
     * never receive null.
     */
    private String getOrderStatusString() {

        if( this.mTab.getDeliveryMessage() != null )
            return this.mTab.getDeliveryMessage();

        return "";
    }

    /**
     * Reacts only to a push whose URI uses one of the two schemes and hosts checked below and
     * whose first path segment equals mTabId. For example, host "delivery" with path "/123"
     * matches a tab id of "123". A match allows the rejection dialog and reloads; parse errors,
     * such as a URI without a scheme or host, are logged.
     */
    public void pushReceived(TabNotification note) {
        try {
            ZUtil.ZLog("TabDetailsFragment", "pushReceived");
            if(note != null && note.getUrl() != null && note.getUrl().trim().length() > 0) {
                Uri uri = Uri.parse(note.getUrl());

                if(uri != null && (uri.getScheme().equals("zomato") || uri.getScheme().equals("zomatodelivery")) && (uri.getHost().equals("delivery") || uri.getHost().equals("t"))) {

                    List<String> segments = uri.getPathSegments();

                    if (segments != null && segments.size() > 0) {

                        String tabId = segments.get(0);

                        if(tabId != null && tabId.trim().length() > 0 && tabId.equals(this.mTabId)) {
                            canShowRejectionDialog = true;
                            ZUtil.ZLog("TabDetailsFragment", "onReceive3");
                            loadTabDetailsAsync();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Public reload hook for the host activity.
     */
    public void refresh() {
        loadTabDetailsAsync();
    }

    /**
     * An open overlay is closed first. If this is the only back stack entry, the activity finishes
     * with the current tab as its result, sliding down when mToBeAnimated is set. Otherwise it
     * returns false so the host pops the stack.
     */
    @Override
    public boolean onBackPressed() {

        boolean handled = true;

        if(showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
        } else if(this.mActivity.getFragmentManager().getBackStackEntryCount() == 1) {
            Intent data = new Intent();
            data.putExtra("tab", mTab);
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
            if(mToBeAnimated) {
                mActivity.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    /**
     * Reloads once after a login that happened while this screen was in the background, then
     * clears the flag so later resumes do not reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mUserLoggedInCallbackReceived){
            mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);
            loadTabDetailsAsync();

            mUserLoggedInCallbackReceived = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The cast requires an AppCompatActivity host. Without an action bar or custom view, the heart
     * is never found and mFavoriteIconView stays null.
     */
    private void setupActionBar() {
        ActionBar theActionBar = ((AppCompatActivity)mActivity).getSupportActionBar();

        if (theActionBar != null) {
            View theActionView = theActionBar.getCustomView();

            if (theActionView != null) {
                ZTextView actionBarText = (ZTextView) theActionView.findViewById(R.id.header_text);
                actionBarText.setText(mActivity.getResources().getString(R.string.order_summary));

                theActionView.findViewById(R.id.header_button_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                mFavoriteIconView = (IconFont) theActionView.findViewById(R.id.favorite_icon);
                // A logged-in tap sends 0 when the tab is currently a favorite and 1 otherwise,
                // then bounces the icon. A logged-out tap goes to login with request code 7, and
                // onActivityResult clicks the icon again on success.
                mFavoriteIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ZUtil.isUserLoggedIn(mActivity)) {
                            if(mTab != null) {
                                UploadManager.addOrderFavorite(mTab.getId(), (mTab.isFavorite() ? 0 : 1), mTab);
                                animLib.bounceAnimation(mFavoriteIconView);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "TabDetails");
                            OrderSDK.getInstance().initiateLoginForResult(TabDetailsFragment.this, 7, bundle);
                        }
                    }
                });
            }
        }
    }

    private SpannableString getLabelWtihText(String label, String value) {
        String text = label + " " + value;

        SpannableString spanString = new SpannableString(text);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(R.color.color_black));

            }
        };

        if(text.indexOf(label)>-1)
            spanString.setSpan(clickSpan, text.indexOf(label), text.indexOf(label)+label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Draws the filled or empty heart from mTab.isFavorite(); returns early while the icon or tab
     * is missing.
     */
    private void setFavoriteIconView(){
        if(this.mFavoriteIconView == null || this.mTab == null) {
            return;
        }
        if(this.mTab.isFavorite())
            this.mFavoriteIconView.setText(mActivity.getResources().getString(R.string.iconfont_heart_filled));
        else
            this.mFavoriteIconView.setText(mActivity.getResources().getString(R.string.iconfont_heart_empty));
    }

    /**
     * beforeAnimation and afterAnimation bracket the bounce with currentlyAnimating, which
     * uploadFinished checks.
     */
    @Override
    public void beforeAnimation(View view, int animId) {
        currentlyAnimating = true;
    }

    /**
     * Flips the heart glyph mid-bounce, ahead of the server's answer; a failed upload later
     * redraws it from mTab.
     */
    @Override
    public void duringAnimation(View view, int animId) {
        if (view.getId() == R.id.favorite_icon) {
            if (((IconFont) view).getText().toString().equals(mActivity.getResources().getString(R.string.iconfont_heart_empty))) {
                ((IconFont) view).setText(mActivity.getResources().getString(R.string.iconfont_heart_filled));
                ((IconFont) view).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            } else {
                ((IconFont) view).setText(mActivity.getResources().getString(R.string.iconfont_heart_empty));
                ((IconFont) view).setTextColor(mActivity.getResources().getColor(R.color.color_white));
            }
        }
    }
    @Override
    public void afterAnimation(View view, int animId) {
        currentlyAnimating = false;
    }

    /**
     * Only results for this tab's id count. On success with a ZTab, the favorite state is copied
     * and the icon redrawn unless a bounce is in progress. On failure, redrawing from the
     * unchanged mTab undoes the optimistic flip.
     */
    @Override
    public void uploadFinished(int uploadType, int postFix, int resultCode, Object resultData, int id, boolean success, String uniqueId) {
        // 1701 and 1702 are the favorite add/remove uploads
        if(uploadType == 1701 || uploadType == 1702) {

            if(mTab != null && isAdded() && uniqueId.equals(mTabId)) {
                if (success) {
                    if (resultData != null && resultData instanceof ZTab) {
                        ZTab tab = (ZTab) resultData;

                        mTab.setFavorite(tab.isFavorite());
                        if (!currentlyAnimating)
                            setFavoriteIconView();
                    }
                } else {
                    setFavoriteIconView();
                }
            }
        }
    }

    @Override
    public void uploadStarted(int uploadType, int postFix, String uniqueId, Object uploadData) {

    }

    /**
     * Unregisters from UploadManager so later uploads do not call into a destroyed fragment, and
     * hides the shared action bar heart.
     */
    @Override
    public void onDestroy() {
        UploadManager.removeCallback(this);
        animLib = null;
        if(this.mFavoriteIconView != null)
            this.mFavoriteIconView.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * The marker tells onActivityCreated that this instance is being restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("savedState", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 repeats the favorite tap and 9 starts chat, each once login has returned
        // OK; code 101 handles a rating result.
        if(requestCode == 7 && resultCode == Activity.RESULT_OK) {
            //handle favorite here
            mFavoriteIconView.performClick();
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            // nothing to do after logging in for reorder
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {

            startChat();

        } else if(requestCode == 101 && resultCode == Activity.RESULT_OK) {

            // A positive rating is stored on mTab and the page redrawn, only while attached and
            // holding a tab with a non-blank id.
            if(data != null) {

                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey("mRatingValue")) {
                    float ratingValue = extras.getFloat("mRatingValue", 0.0f);

                    if(ratingValue > 0.0f) {

                        if (this.isAdded() && mTab != null && mTab.getId() != null && mTab.getId().trim().length() > 0) {
                            mTab.setYourDeliveryRating(ratingValue);
                            initializeData();
                        }

                    }

                }
            }
        }

    }

    /**
     * A logged-out user is sent to login with code 9 so chat resumes from onActivityResult; while
     * a config fetch is running, further taps are ignored.
     */
    private void startChat() {

        if(ZUtil.isUserLoggedIn(mActivity)) {

            if(! getKonotorChatSettingsRunning) {

                ChatConfigLoader.fetchChatConfig(mActivity, this, ChatType.ORDER);

            }

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("source", "TabDetails");
            OrderSDK.getInstance().initiateLoginForResult(TabDetailsFragment.this, 9, bundle);

        }
    }

    /**
     * Marks the fetch as running and shows the loader while attached.
     */
    @Override
    public void onAPICallStarted(ChatType chatType) {

        getKonotorChatSettingsRunning = true;

        if(isAdded()) {
            mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the running flag. If still attached, it hides the loader, logs the start event and
     * opens Hotline conversations; errors from opening are printed and swallowed.
     */
    @Override
    public void onAPICallFinished(ChatType chatType) {

        getKonotorChatSettingsRunning = false;

        if(isAdded()) {

            mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);

            try {
                ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DetailsPage");
                Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());
            } catch(Exception e){
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ZUtil.ZLog("call", "onRequestPermissionsResult in TabDetailsFragment: " + requestCode);
        // Request code 6 is the call permission. A grant repeats the helpline or restaurant call
        // named by callButtonFlag, and the restaurant call needs zcaller to be set. A denial asks
        // again for the first permission through ActivityUtils.
        switch (requestCode) {
            // call permission request
            case 6: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ZUtil.ZLog("call", "Granted Call Permission in TabDetailsFragment");

                    switch (callButtonFlag) {

                        case ZOMATO_SUPPORT_CALL_BUTTON: {

                            callZomatoHelpline();
                            break;
                        }

                        case RESTAURANT_CALL_BUTTON: {

                            if(zcaller != null) {
                                callRestaurant();
                            }

                            break;
                        }

                        default: {
                            break;
                        }
                    }


                } else {

                    if(permissions.length > 0 && mActivity != null) {
                        ActivityUtils.requestPermission(mActivity, permissions[0], 6, true, false, null);
                        ZUtil.ZLog("call", "Denied Call Permission in TabDetailsFragment");
                    }

                }
            }
        }
    }

    /**
     * Asks the server to rebuild this order, then, on the main thread, opens the menu, an
     * updated-order screen or a closed dialog based on the response code. The fields are written
     * in doInBackground and read in onPostExecute.
     */
    private class ReOrder extends AsyncTask<Void, Void, Boolean> {

        int code;
        String status = "";
        String message;
        ZTab tab;

        @Override
        protected void onPreExecute() {

            if(isAdded()) {
                mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);
            }

            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            FormBody.Builder formBuilder = new FormBody.Builder();

            try {

                // tab_id and the common parameters always go on the query; mode is added only for
                // a non-blank mPreferredMode. The form body is empty.
                String url =  ApiClient.getBaseUrl() + "order/reorder.json?tab_id=" + mTabId + ApiParams.getCommonParams();

                if(mPreferredMode != null && mPreferredMode.trim().length() > 0)
                {
                    url = url + "&mode=" + mPreferredMode;
                }
                ZUtil.ZLog("url", url);
                InputStream is = ApiParams.getResponseStream(
                        PostWrapper.getPostResponse(url, formBuilder.build(),TabDetailsFragment.this.getActivity()));

                // The stream is closed in finally whether or not parsing succeeds; a close failure
                // is only logged.
                try {
                    GsonGenericReorderResponse reorderResponse = OrderGsonParser.parseReorderResponse(is);

                    status = reorderResponse.getStatus();
                    message = reorderResponse.getMessage();
                    tab = reorderResponse.getTab();
                    code = reorderResponse.getCode();
                } finally {
                    try {
                        is.close();
                    } catch ( Exception e ) {
                        CrashReporter.logException(e);
                    }
                }


                // Counts as success when the status is "success" or the code is positive; any
                // exception in the request or parse yields false.
                if ("success".equals(status))
                    return true;

                else if ( code > 0 )
                    return true;

                return false;

            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(isAdded()) {

                mGetView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);

                // Any returned tab refreshes the stored phone, verification flag and phone
                // country, even when the reorder itself did not succeed.
                if (tab != null) {
                    SharedPreferences.Editor editor = prefs.edit();

                    if (tab.getUserPhone() != null && tab.getUserPhone().trim().length() > 0 && prefs != null) {
                        editor.putString("phone", tab.getUserPhone());
                    }

                    editor.putBoolean("is_phone_verified", tab.isUserPhoneVerified());
                    editor.putInt("phone_country_id", tab.getUserPhoneCountryId());
                    editor.commit();
                }
                // Success with a code other than 2 or 3 opens the menu with restaurant, address,
                // mode and currency details plus an order holding only dishes whose item and
                // customizations are both available, then has PlacedOrderActivity finish itself
                // and its parent.
                if (result && tab != null && tab.getId().trim().length() > 0 && (code != 2 && code != 3)) {

                    Bundle params = new Bundle();

                    params.putInt("res_id", tab.getRestaurant().getId());
                    params.putInt("city_id", tab.getCityId());
                    params.putString("country_isd_code", tab.getRestaurant().getCountryISDCode());
                    params.putInt("country_id", tab.getRestaurant().getCountryID());
                    params.putInt("restaurant_city_id", tab.getRestaurant().getCityId());
                    params.putInt("addressId", tab.getUserAddress().getId());

                    params.putBoolean("has_online_payment", tab.getRestaurant().getDeliveryInfo().hasOnlinePayment());
                    params.putBoolean("show_mode_screen", tab.getRestaurant().getDeliveryInfo().isShowDeliveryModeScreen());
                    params.putString("preferred_mode", tab.getRestaurant().getDeliveryInfo().getPreferredMode());
                    params.putBoolean("has_pickup_mode", tab.getRestaurant().getDeliveryInfo().hasPickupMode());
                    params.putBoolean("has_delivery_mode", tab.getRestaurant().getDeliveryInfo().hasDeliveryMode());
                    params.putFloat("delivery_time", tab.getRestaurant().getDeliveryInfo().getAvgDeliveryTime());
                    params.putFloat("pick_up_time", tab.getRestaurant().getDeliveryInfo().getAvgPickupTime());
                    params.putDouble("minOrderAmount", tab.getRestaurant().getDeliveryInfo().getMinOrder());
                    params.putString("res_name", tab.getRestaurant().getName());
                    params.putString("res_address", tab.getRestaurant().getAddress());
                    params.putDouble("res_latitude", tab.getRestaurant().getLatitude());
                    params.putDouble("res_longitude", tab.getRestaurant().getLongitude());
                    params.putSerializable("selectedAddress", tab.getUserAddress());
                    params.putString("currency", tab.getCurrency());
                    params.putBoolean("isCurrencySuffix", tab.isCurrencySuffix());

                    params.putBoolean("isReordering", true);

                    Order availableOrder = new Order();

                    for(OrderItem item: tab.getOrder().getDishes()) {
                        if(!item.isCustomizations_unavailable() && !item.isItem_unavailable())
                            availableOrder.getDishes().add(item);
                    }

                    params.putSerializable("availableOrder", availableOrder);

                    OrderSDK.openRestaurantMenuPage(mActivity, params);
                    ((PlacedOrderActivity) mActivity).finishAndKillParent();

                } else if (result && tab != null && tab.getOrder() != null && code == 3) {

                    // Code 3 with an order shows UpdatedOrderFragment in place of the current
                    // fragment, on the back stack, with the server message and the full order.
                    UpdatedOrderFragment fragment = new UpdatedOrderFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", code);
                    bundle.putInt("res_id", tab.getRestaurant().getId());
                    bundle.putBoolean("has_online_payment", tab.getRestaurant().getDeliveryInfo().hasOnlinePayment());
                    bundle.putDouble("minOrderAmount", tab.getRestaurant().getDeliveryInfo().getMinOrder());
                    bundle.putString("res_name", tab.getRestaurant().getName());
                    bundle.putInt("city_id", tab.getCityId());
                    bundle.putInt("country_id", tab.getRestaurant().getCountryID());
                    bundle.putString("message", message);
                    bundle.putBoolean("isReordering", true);
                    bundle.putString("currency", tab.getCurrency());
                    bundle.putBoolean("isCurrencySuffix", tab.isCurrencySuffix());

                    bundle.putString("preferred_mode", tab.getRestaurant().getDeliveryInfo().getPreferredMode());
                    bundle.putBoolean("has_pickup_mode", tab.getRestaurant().getDeliveryInfo().hasPickupMode());
                    bundle.putBoolean("has_delivery_mode", tab.getRestaurant().getDeliveryInfo().hasDeliveryMode());
                    bundle.putFloat("delivery_time", tab.getRestaurant().getDeliveryInfo().getAvgDeliveryTime());
                    bundle.putFloat("pick_up_time", tab.getRestaurant().getDeliveryInfo().getAvgPickupTime());
                    bundle.putSerializable("selectedAddress", tab.getUserAddress());

                    // If storing the order fails or runs out of memory, the cache is cleared and
                    // the put is tried once more; a second failure is only logged.
                    try {
                        bundle.putSerializable("order", tab.getOrder());
                    } catch(Exception e) {
                        CrashReporter.logException(e);
                        ZUtil.clearCache(mActivity);
                        try {
                            bundle.putSerializable("order", tab.getOrder());
                        }catch (Exception | OutOfMemoryError e1){
                            CrashReporter.logException(e1);
                        }
                    } catch (OutOfMemoryError e) {
                        CrashReporter.logException(e);
                        ZUtil.clearCache(mActivity);
                        try {
                            bundle.putSerializable("order", tab.getOrder());
                        }catch (Exception | OutOfMemoryError e1){
                            CrashReporter.logException(e1);
                        }
                    }

                    fragment.setArguments(bundle);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment, fragment, "UpdatedOrder")
                           .addToBackStack(null)
                            .commit();

                } else if (result && code == 2 && tab != null) {

                    // Code 2 shows the delivery-closed dialog unless one with the same tag is
                    // already attached.
                    if(mActivity.getFragmentManager().findFragmentByTag("DeliveryClosedDialog") == null) {
                        DeliveryClosedDialogFragment dialog = DeliveryClosedDialogFragment.newInstance(tab.getUserAddress().getDeliverySubzoneId(), resId, "");
                        dialog.show(mActivity.getFragmentManager(), "DeliveryClosedDialog");
                    }

                } else {
                    // Any other outcome, including a failed request or a missing tab, shows the
                    // generic failure toast.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.order_place_failed), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }
}
