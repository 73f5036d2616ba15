/*
 * Runs the checkout screen for a membership plan. It reads the plan id and amount from the
 * launching intent, fetches user and plan details through PlanInfoTask, prefills the name, email
 * and optional VAT fields, and starts the payment activity with the collected values once the form
 * passes validation. A scroll listener fades and collapses the toolbar over the header banner. A
 * chat entry point fetches chat config and opens conversations when that call finishes. Text
 * watchers on every field rerun validateForm on each edit, which recolors the field icons and the
 * proceed button.
 */
package com.application.zomato.red.screens.cart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.red.RedFragmentContainerActivity;
import com.application.zomato.red.model.Plan;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.red.support.BannerCallback;
import com.application.zomato.red.support.RedSupportChat;
import com.application.zomato.tracking.EventTracker;
import com.application.zomato.views.review.ToolbarHolder;
import com.freshdesk.hotline.Hotline;
import com.zomato.android.book.utils.AppUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.KeyboardPaddingHelper;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.utils.DeviceUtils;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.EditTexts.EditTextStandard;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.ScrollView.ObservableScrollView;
import com.zomato.ui.android.ScrollView.OnScrollChangedCallback;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.tooltip.Tooltip;
import com.zomato.ui.android.toolbar.ZToolBar;
import com.zomato.ui.android.util.UiUtils;

public class RedCartActivity extends ZToolBarActivity implements ChatConfigCallback {

    private CartViewHolder views;
    /**
     * Starts from the intent extra and is replaced by the server's plan id in bindCart when that
     * id is non-blank. This is the value openPayment sends.
     */
    private int planId;
    /**
     * Same pattern as planId: the intent value is used unless the server sends a non-blank amount.
     */
    private double planAmount;
    /**
     * Pixels the header can scroll before the toolbar is fully opaque: header height minus toolbar
     * height, set by computeHeaderHeight.
     */
    private int scrollRange;
    /**
     * Static so that the static FieldRowHolder can size its rows from it. It is set in onCreate
     * before CartViewHolder is built, and that order matters.
     */
    private static int screenWidth;
    private KeyboardPaddingHelper pageHelper;
    private CartData cartData;
    /**
     * True only while the last bound CartData asked for the VAT row. openPayment adds the VAT
     * number only when this is set.
     */
    private boolean showVatField = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_cart);
        try {
            UiUtils.enableImmersiveMode(getWindow(), this);
            UiUtils.setStatusBarColor(this, R.color.color_transparent);
        } catch (Exception ex) { CrashReporter.logException(ex);}
        // Must come before CartViewHolder is created, because each FieldRowHolder sets its row
        // height from screenWidth.
        screenWidth = UiUtils.getScreenWidth(this);
        views = new CartViewHolder(findViewById(R.id.root));
        setupToolbarFromXml();
        // Intent extras are read before loadCart, so the first request uses the launching plan id.
        readIntentExtras(getIntent());
        setupTopImage();
        setupScrollListener();
        setupRefresh();
        setupProceedButton();
        views.tooltipOverlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideTooltip();
            }
        });

        setupChatClick();

        pageHelper = new KeyboardPaddingHelper(this, views.rootView);
        pageHelper.startListening();
        
        // Loading starts last, so every view and listener exists when the task's onLoadStart shows
        // the overlay.
        loadCart();
    }

    private void setupChatClick() {
        views.chatView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showLogin();
            }
        });
    }

    /**
     * Ignores taps while a chat config request is in flight. The conversation screen opens from
     * onAPICallFinished, not here.
     */
    void showLogin() {
        if(!apiCallInProgress) {
            try {
                ChatConfigLoader.fetchChatConfig(this, this, ChatType.RED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupScrollListener() {
        views.scrollView.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            @Override public void onScroll(int l, int t) {
                // Within the header range, opacity rises over the first half of scrollRange. For
                // example, with scrollRange 400 the divisor is 200: t=100 gives 0.5 with the
                // toolbar still collapsed, and t=300 gives 1.5, which is clamped to 1 and expands
                // the toolbar.
                if (t <= scrollRange) {
                    if (DeviceUtils.isLollipopOrAbove()) {
                        // Applied on every scroll event inside the range so the window keeps
                        // drawing the status bar background under the translucent toolbar.
                        RedCartActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                    // The toolbar fades in over the first half of the header's scroll range
                    float percentage = 1f * t / (scrollRange / 2);
                    if (percentage >= 1) {
                        if (isToolbarCollapsed()) setToolbarCollapsed(false);
                        percentage = 1;
                    } else {
                        if (!isToolbarCollapsed()) setToolbarCollapsed(true);
                    }
                    updateToolbarAlpha(percentage);

                } else {
                    // Past the header the toolbar is kept fully opaque and expanded, whatever the
                    // scroll speed.
                    updateToolbarAlpha(1);
                    if (isToolbarCollapsed()) setToolbarCollapsed(false);
                }
            }
        });
    }

    /**
     * The collapsed state is read back from the toolbar's shadow setting rather than stored in a
     * field, so it always matches what setToolbarCollapsed last applied.
     */
    private boolean isToolbarCollapsed() {
        ZToolBar toolBar = getCurrentToolBar();
        return toolBar != null && toolBar.isAllShadowEnabled();
    }

    /**
     * Collapsed means icon shadows on and elevation off, for legibility over the banner. Expanded
     * is the reverse. Elevation errors are reported but do not stop the shadow change.
     */
    private void setToolbarCollapsed(boolean collapsed) {
        ZToolBar toolbar = getCurrentToolBar();
        if (toolbar != null) {
            toolbar.setLeftIconShadow(collapsed);
            toolbar.setSecondActionShadow(collapsed);
            try {
                setToolbarElevation(!collapsed);
            } catch (Exception ex) {CrashReporter.logException(ex);}
        }
    }

    /**
     * Below 1, the red toolbar background is made transparent and the dummy view is shown, so the
     * fading background view carries the color. At exactly 1, solid red returns with elevation on
     * Lollipop and above. The holder's title view crossfades against the background: alpha 0.3
     * gives background 0.3 and title view 0.7.
     */
    private void updateToolbarAlpha(float alpha) {

        final ZToolBar toolbar = getCurrentToolBar();
        if (toolbar == null) return;

        if(alpha!=1.0f) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setBackgroundAlpha(alpha);
            toolbar.setDummyViewVisibility(View.VISIBLE);
            views.toolbarContainer.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_transparent));
        } else {
            views.toolbarContainer.toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.color_red));
            toolbar.setBackgroundAlpha(alpha);
            toolbar.setDummyViewVisibility(View.GONE);
            if (DeviceUtils.isLollipopOrAbove()) {
                views.toolbarContainer.appBar.setElevation(ResourceUtils.getDimensionPixelOffset(R.dimen.action_bar_offset));
            }
        }
        toolbar.setTitleAlpha(alpha);
        views.toolbarContainer.backgroundView.setAlpha(alpha);
        views.toolbarContainer.titleView.setAlpha(1 - alpha);
    }

    /**
     * For example, a 250px header and a 56px toolbar give scrollRange 194.
     */
    private void computeHeaderHeight() {
        int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height_restaurant);
        scrollRange = ((int) getResources().getDimension(R.dimen.restaurant_header_height)) - toolbarHeight;
    }

    /**
     * Below Lollipop the height passed in is 0, so the app bar and background view take no space
     * there.
     */
    private void setViewHeight(int statusBarHeight, View actionBar) {
        ViewGroup.LayoutParams parms = actionBar.getLayoutParams();
        parms.height = statusBarHeight;
        actionBar.setLayoutParams(parms);
    }

    private void setupToolbarFromXml() {
        setUpActionBarFromXml(views.toolbarContainer.toolbar, ResourceUtils.getString(R.string.red_cart));
        setupToolbar(getCurrentToolBar());
        computeHeaderHeight();
        int statusBarHeight = 0;
        if (DeviceUtils.isLollipopOrAbove()) {
            statusBarHeight = UiUtils.getStatusBarHeight(ZomatoApp.getInstance().getApplicationContext());
        }
        // Both views are sized to the status bar height so the toolbar's colored strip lines up
        // under the system bar in immersive mode.
        setViewHeight(statusBarHeight, views.toolbarContainer.appBar);
        setViewHeight(statusBarHeight, views.toolbarContainer.backgroundView);
    }

    /**
     * Puts the toolbar in the state that matches scroll position 0: hidden title, visible back
     * icon and collapsed shadows.
     */
    private void setupToolbar(ZToolBar toolBar) {
        if(toolBar == null) return;
        toolBar.setUpForRestaurantPage(0);
        toolBar.setTitleAlpha(0);
        toolBar.setLeftIconAlpha(1);
        setToolbarCollapsed(true);
    }

    /**
     * The banner is sized to the full screen width and the banner height, then filled when the
     * bitmap arrives asynchronously. The destroyed check avoids setting an image on a finished
     * activity.
     */
    private void setupTopImage() {
        ViewGroup.LayoutParams params = views.topImage.getLayoutParams();
        params.width = screenWidth;
        params.height = RedSupportChat.getBannerHeight();
        views.topImage.setLayoutParams(params);
        RedSupportChat.showBanner(new BannerCallback() {
            @Override public void onBannerLoaded(Bitmap bitmap) {
                if (!DeviceUtils.isActivityDestroyed(RedCartActivity.this)) {
                    views.topImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * A tap on the overlay closes both the overlay and the tooltip. Errors from dismissing are
     * printed and ignored.
     */
    void hideTooltip() {
        views.tooltipOverlay.setVisibility(View.GONE);
        try {
            Tooltip.dismiss(this);
        } catch (Exception ex) { ex.printStackTrace();}
    }

    private void setupProceedButton() {
        views.button.setText(
                UiUtils.createClickableIconText(
                        this,
                        ResourceUtils.getString(R.string.iconfont_proceed),
                        ResourceUtils.getDimensionPixelSize(R.dimen.iconfont_size_medium),
                        ResourceUtils.getColor(R.color.color_white),
                        0,
                        ResourceUtils.getString(R.string.red_select_payment_method),
                        false,
                        true
                )
        );
        views.button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                validateAndProceed();
            }
        });
    }

    /**
     * On failure, a tooltip points at the first problem in this order: empty name, empty email,
     * then malformed email. The last two share one message. validateForm fails only when one of
     * these three holds, so a failed check always shows a tooltip.
     */
    void validateAndProceed() {
        if (validateForm()) {
            openPayment(planId, planAmount);
            EventTracker.trackAppEventDefault("RedCartPaymentTapped");
        } else if (!isNameFilled()) {
            showTooltip(views.userNameRow.root, ResourceUtils.getString(R.string.red_cart_name_error));
        } else if (!isEmailFilled()) {
            showTooltip(views.emailRow.root, ResourceUtils.getString(R.string.red_cart_email_error));
        } else if (!isEmailValid()) {
            showTooltip(views.emailRow.root, ResourceUtils.getString(R.string.red_cart_email_error));
        }
    }

    /**
     * Shows the message below the anchor for 5000 ms. The overlay is made visible at once and
     * again in onTooltipShown, and hidden on close, so a tap outside the tooltip goes to
     * hideTooltip.
     */
    private void showTooltip(View anchor, String msg) {
        UiUtils.showToolTip(
                this,
                anchor,
                5000L,
                false,
                Tooltip.Position.BOTTOM,
                new Tooltip.TooltipListener() {
                    @Override public void onTooltipClose(Tooltip.TooltipEvent tooltip, boolean fromUser, boolean fromDisplayMethod) {
                        views.tooltipOverlay.setVisibility(View.GONE);
                    }

                    @Override public void onTooltipFailed(Tooltip.TooltipEvent tooltip) {
                        // do nothing
                    }

                    @Override public void onTooltipShown(Tooltip.TooltipEvent tooltip) {
                        views.tooltipOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override public void onTooltipHidden(Tooltip.TooltipEvent tooltip) {
                        // do nothing
                    }
                },
                    msg,
                    true
        );

        views.tooltipOverlay.setVisibility(View.VISIBLE);
    }

    private void setupRefresh() {
        views.overlay.noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override public void onClick(@Nullable View v) {
                loadCart();
            }
        });
    }

    /**
     * Each call builds a new PlanInfoTask, which starts itself in its constructor, so every
     * refresh tap sends another request. The callbacks check that the activity is still alive
     * before touching views.
     */
    private void loadCart() {
        new PlanInfoTask(String.valueOf(planId)) {
            @Override void onLoadStart() {
                setLoadingState(true);
            }

            @Override void onLoaded(CartData data) {
                if (!DeviceUtils.isActivityDestroyed(RedCartActivity.this)) {
                    // The field must be set before trackCartLoaded, which reads cartData rather
                    // than the parameter.
                    RedCartActivity.this.cartData = data;
                    bindCart(RedCartActivity.this.cartData);
                    trackCartLoaded();
                }
            }

            @Override void onFailed() {
                if (!DeviceUtils.isActivityDestroyed(RedCartActivity.this)) {
                    // On failure the no-content view replaces the spinner. Its type is 1 when a
                    // network is connected and 0 when it is not.
                    views.overlay.noContentView.setVisibility(View.VISIBLE);
                    views.overlay.view.setVisibility(View.VISIBLE);
                    views.overlay.progressView.setVisibility(View.GONE);
                    if (ApiParams.isNetworkConnected(RedCartActivity.this)) {
                        views.overlay.noContentView.setNoContentViewType(1);
                    } else {
                        views.overlay.noContentView.setNoContentViewType(0);
                    }
                }
            }
        };
    }

    private void trackCartLoaded() {
        EventTracker.trackAppEventDefault("RedCartLoaded");
        // The plan is null-checked here because bindCart accepts a CartData without a plan.
        Plan plan = cartData.getPlan();
        if (plan != null) {
            Analytics.trackEventWithPlan("RedCartPageLoaded", plan.getPlanId());
        }
    }

    /**
     * Server values override the intent's id and amount only when they are non-blank. parseInt and
     * parseDouble throw NumberFormatException on non-numeric text, for example a plan id of "12a".
     */
    private void bindCart(CartData cartData) {
        if(cartData.getPlan()!= null) {
            if (!StringUtils.isBlank(cartData.getPlan().getPlanId()))
                planId = Integer.parseInt(cartData.getPlan().getPlanId());
            if (!StringUtils.isBlank(cartData.getPlan().getAmount()))
                planAmount = Double.parseDouble(cartData.getPlan().getAmount());
        }

        setLoadingState(false);
        bindNameField(cartData);
        bindEmailField(cartData);
        bindNifField(cartData);
        bindEntityField(cartData);
        // Each bind method adds its watcher after any prefill setText, so the prefill does not
        // trigger validation. This explicit call colors the icons and button for the prefilled
        // text.
        validateForm();
    }

    private void bindNifField(CartData cartData) {

        // A null CartData or a flag other than 1 hides the whole row and clears showVatField, so
        // openPayment leaves the VAT number out.
        if(cartData != null && cartData.isVatNumberShown()) {
            views.vatRow.root.setVisibility(View.VISIBLE);
            views.vatRow.iconView.setText(ResourceUtils.getString(R.string.iconfont_nif_icon));
            views.vatRow.iconView.setVisibility(View.VISIBLE);
            views.vatRow.inputField.setVisibility(View.VISIBLE);
            views.vatRow.inputField.setHint(ResourceUtils.getString(R.string.red_nif_hint));
            if(cartData.getUser() != null && !StringUtils.isBlank(cartData.getUser().getVatNumber())) {
                // The server's VAT number is trimmed before prefilling. A blank value leaves the
                // field empty for the user to fill.
                views.vatRow.inputField.setText(cartData.getUser().getVatNumber().trim());
            }
            views.vatRow.inputField.setHintTextColor(ResourceUtils.getColor(R.color.color_disabled_grey));
            views.vatRow.textView.setVisibility(View.GONE);

            showVatField = true;

        } else {
            showVatField = false;
            views.vatRow.root.setVisibility(View.GONE);
        }

        // The watcher is attached even when the row is hidden. VAT text never changes the
        // validation result, but edits still rerun validateForm.
        views.vatRow.inputField.addTextChangedListener(createTextWatcher());
    }

    private void bindEmailField(CartData cartData) {
        views.emailRow.iconView.setText(ResourceUtils.getString(R.string.iconfont_line_envelope));
        views.emailRow.textView.setVisibility(View.GONE);
        views.emailRow.inputField.setVisibility(View.VISIBLE);
        views.emailRow.inputField.setHint(ResourceUtils.getString(R.string.red_cart_email_hint));
        boolean containsUserEmail = cartData != null & cartData.getUser() != null;
        // Only a non-blank server email prefills the field.
        if (containsUserEmail && !StringUtils.isBlank(cartData.getUser().getEmail())) {
            views.emailRow.inputField.setText(cartData.getUser().getEmail());
        }
        views.emailRow.inputField.addTextChangedListener(createTextWatcher());
    }

    /**
     * The membership card is filled only when the plan has a non-blank id. A blank title or
     * subtitle keeps whatever text the layout already has. The tag image view is shown and loaded
     * only when an image string is given, and hidden otherwise.
     */
    private void bindEntityField(CartData cartData) {
        if (cartData != null && cartData.getPlan() != null
                && !StringUtils.isBlank(cartData.getPlan().getPlanId())) {

            Plan plan = cartData.getPlan();

            String title = plan.getTitle();
            if (!StringUtils.isBlank(title)) {
                views.membershipItem.titleView.setText(title);
            }
            if (!StringUtils.isBlank(cartData.getRedTagImage())) {
                views.membershipItem.imageView.setVisibility(View.VISIBLE);
                ImageLoader.load(views.membershipItem.imageView, null, cartData.getRedTagImage(), 3);

            } else {

                views.membershipItem.imageView.setVisibility(View.GONE);
            }

            String subtitle = plan.getSubtitle();
            if (!StringUtils.isBlank(subtitle)) {
                views.membershipItem.subtextView.setText(subtitle);
            }
            views.membershipItem.amountView.setText(String.valueOf(plan.getPrice()));
        }
    }

    /**
     * Toggles only the overlay and the spinner. The no-content view shown by onFailed is left as
     * it is.
     */
    private void setLoadingState(boolean loading) {
        views.overlay.view.setVisibility(loading ? View.VISIBLE : View.GONE);
        views.overlay.progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing key leaves the default 0 or 0.0, which bindCart may later replace with server
     * values.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) return;
        Bundle b = intent.getExtras();
        if (b != null) {
            if (b.containsKey("plan_id")) {
                planId = b.getInt("plan_id");
            }
            if (b.containsKey("plan_amount")) {
                planAmount = b.getDouble("plan_amount");
            }
        }
    }

    public static class CartViewHolder {
        FieldRowHolder userNameRow;
        FieldRowHolder emailRow;
        MembershipItemHolder membershipItem;
        ProgressNoContentView overlay;
        ZButton button;
        View tooltipOverlay;
        FieldRowHolder vatRow;
        ImageView topImage;
        ToolbarHolder toolbarContainer;
        ObservableScrollView scrollView;
        View rootView;
        View chatView;

        /**
         * Looks up each view once from the root. Every FieldRowHolder reads screenWidth, so the
         * holder must be built after onCreate sets it.
         */
        public CartViewHolder(View root) {
            rootView = root;
            userNameRow = new FieldRowHolder(root.findViewById(R.id.red_cart_user_name_with_icon));
            emailRow = new FieldRowHolder(root.findViewById(R.id.red_cart_email_with_icon));
            membershipItem = new MembershipItemHolder(root.findViewById(R.id.red_cart_item));
            overlay = new ProgressNoContentView(root.findViewById(R.id.red_cart_overlay));
            button = (ZButton) root.findViewById(R.id.red_cart_button);
            tooltipOverlay = root.findViewById(R.id.red_cart_tooltip_overlay);

            vatRow = new FieldRowHolder(root.findViewById(R.id.red_cart_vat_with_icon));
            topImage = (ImageView) root.findViewById(R.id.red_cart_top_image);
            toolbarContainer = new ToolbarHolder(root.findViewById(R.id.cart_toolbar_container));
            scrollView = (ObservableScrollView) root.findViewById(R.id.cart_scrollview);
            chatView = root.findViewById(R.id.cart_chat);
        }
    }

    public static class FieldRowHolder {
        IconFont iconView;
        EditTextStandard inputField;
        ZTextView textView;
        View root;

        /**
         * Forces each row's height to one eighth of the screen width, so a 1080px-wide screen
         * gives 135px rows. The row must already have layout params.
         */
        public FieldRowHolder(View view) {
            root = view;
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.height = screenWidth / 8;
            root.setLayoutParams(params);
            iconView = (IconFont) root.findViewById(R.id.item_iconfont);
            inputField = (EditTextStandard) root.findViewById(R.id.item_edittext);
            textView = (ZTextView) root.findViewById(R.id.item_textview);
        }
    }

    public static class MembershipItemHolder {
        View root;
        ZTextView titleView;
        ZTextView subtextView;
        ZTextView amountView;
        ImageView imageView;

        public MembershipItemHolder(View view) {
            root = view;
            titleView = (ZTextView) root.findViewById(R.id.red_cart_item_membership_title);
            subtextView = (ZTextView) root.findViewById(R.id.red_cart_item_membership_subtext);
            amountView = (ZTextView) root.findViewById(R.id.red_cart_item_amount);
            imageView = (ImageView) root.findViewById(R.id.red_cart_item_image);
        }
    }

    private void bindNameField(CartData cartData) {

        views.userNameRow.iconView.setText(ResourceUtils.getString(R.string.iconfont_new_user));
        views.userNameRow.textView.setVisibility(View.GONE);
        views.userNameRow.inputField.setVisibility(View.VISIBLE);
        views.userNameRow.inputField.setHint(ResourceUtils.getString(R.string.red_cart_name_hint));
        if (cartData != null && cartData.getUser() != null) {
            // Uses the user's name only when it is non-blank, so an empty name on the server
            // leaves any hint visible.
            if (!StringUtils.isBlank(cartData.getUser().get_name())) {
                views.userNameRow.inputField.setText(cartData.getUser().get_name());
            }
        }
        views.userNameRow.inputField.addTextChangedListener(createTextWatcher());
    }

    /**
     * Only onTextChanged acts. It reruns validateForm on every edit of any field it is attached
     * to.
     */
    @NonNull private TextWatcher createTextWatcher() {
       return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
               validateForm();
            }

            @Override public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Passing needs a name and an email that are non-empty after trimming, plus an email that
     * AppUtils.isValidEmail accepts on the untrimmed text. The VAT field is not checked. As side
     * effects, empty fields get red icons and the button color shows the result. For example, a
     * name of "   " trims to length 0, which gives a red icon and false.
     */
    private boolean validateForm() {
        boolean validResult = true;
        int nameLength = getTextLength(views.userNameRow.inputField);
        int emailLength = getTextLength(views.emailRow.inputField);
        boolean namesFilled = isNameFilled() && isEmailFilled();
        setNameHintColor(nameLength);
        setEmailHintColor(emailLength);
        if (!(namesFilled && isEmailValid())) {
            validResult = false;
        }
        setProceedEnabled(validResult);
        return validResult;
    }

    /**
     * Measures the trimmed text, so input of only whitespace counts as 0.
     */
    private int getTextLength(EditText editText) {
        if (editText.getText() != null) {
            return getText(editText).length();
        }
        return 0;
    }

    /**
     * A null EditText or null text yields an empty string. Otherwise the text is trimmed, and this
     * trimmed form is what openPayment sends.
     */
    public String getText(EditText editText) {
        return editText == null ? "" : editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private boolean hasVatNumber() {
        return views.vatRow.inputField != null && getTextLength(views.vatRow.inputField) > 0;
    }

    private boolean isEmailValid() {
        return views.emailRow.inputField != null && AppUtils.isValidEmail(views.emailRow.inputField.getText().toString());
    }

    private boolean isNameFilled() {
        return views.userNameRow.inputField != null && getTextLength(views.userNameRow.inputField) > 0;
    }

    private boolean isEmailFilled() {
        return views.emailRow.inputField != null && getTextLength(views.emailRow.inputField) > 0;
    }

    /**
     * Red marks an empty email and black a non-empty one, whether or not the address is valid.
     */
    private void setEmailHintColor(int length) {
        if (length < 1) {
            views.emailRow.iconView.setTextColor(ResourceUtils.getColor(R.color.color_red));
        } else if (length >= 1) {
            views.emailRow.iconView.setTextColor(ResourceUtils.getColor(R.color.color_black));
        }
    }

    private void setNameHintColor(int length) {
        if (length < 1) {
            views.userNameRow.iconView.setTextColor(ResourceUtils.getColor(R.color.color_red));
        } else if (length >= 1) {
            views.userNameRow.iconView.setTextColor(ResourceUtils.getColor(R.color.color_black));
        }
    }

    /**
     * Only the color changes. The button stays clickable and validateAndProceed checks the form
     * again, so tapping a grey button shows a tooltip instead of doing nothing.
     */
    private void setProceedEnabled(boolean boolValue) {
        if (boolValue) {
            views.button.setButtonColor(ResourceUtils.getColor(R.color.color_green), true);
        } else {
            views.button.setButtonCustomColor(ResourceUtils.getColor(R.color.color_disabled_grey));
        }
    }

    /**
     * Sends the plan id, the amount and the trimmed name and email. vat_number is added only when
     * the VAT row is shown and holds non-blank text. The payment screen is started with request
     * code 1.
     */
    protected void openPayment(int plan_id, double plan_amount) {

        Intent intent = new Intent(this, RedFragmentContainerActivity.class);
        intent.putExtra("plan_id", plan_id);
        intent.putExtra("plan_amount", plan_amount);
        intent.putExtra("name", getText(views.userNameRow.inputField));
        intent.putExtra("email", getText(views.emailRow.inputField));

        if(showVatField && hasVatNumber()) {
            intent.putExtra("vat_number", getText(views.vatRow.inputField));
        }

        startActivityForResult(intent, 1);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with startListening in onCreate so the keyboard padding listener does not outlive
        // the activity.
        pageHelper.stopListening();
    }

    /**
     * Set by onAPICallStarted and cleared by onAPICallFinished. showLogin ignores taps while it is
     * true.
     */
    protected boolean apiCallInProgress = false;

    @Override public void onAPICallStarted(ChatType type) {
        apiCallInProgress = true;
    }

    @Override public void onAPICallFinished(ChatType type) {
        // The flag is cleared before the destroyed check, so later taps are never blocked.
        // Conversations open only if the activity is still alive, and errors from opening them are
        // printed and swallowed.
        apiCallInProgress = false;
        if (!DeviceUtils.isActivityDestroyed(RedCartActivity.this)) {
            try {
                Hotline.showConversations(this.getApplicationContext(), RedSupportChat.getConversationOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
