/*
 * Shows a loader screen while an order is sent or a payment connection opens. onCreateView
 * inflates the layout and finds the image and message views. onActivityCreated then sets a custom
 * action-bar header, sizes the image to a quarter of the screen width, and passes the arguments to
 * setUpLoaderContent. That method chooses the sending-order or connect-to-pay frame animation and
 * the message text. Both animation builders write the shared gifAnimation field, which runnables
 * posted to the image view later start.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.TextViews.ZTextView;

public class OrderLoaderScreenFragment extends ZomatoFragment {

    public static final String TAG = "OrderLoaderScreenFragment";
    /**
     * These are static, so every instance shares them; onActivityCreated overwrites them each
     * time.
     */
    private static int imageInitWidth;
    private static int imageInitHeight;

    RoundedImageView gifMovieView;
    ZTextView tvMainMessage;

    int width;

    int height;

    Activity mActivity;
    LayoutInflater mInflater;
    /**
     * This field holds the animation built most recently; the posted runnables start whatever it
     * holds when they run.
     */
    AnimationDrawable gifAnimation;

    /**
     * This is the SDK instance whose cache the out-of-memory retries clear; it is set in
     * onActivityCreated before any animation is built.
     */
    private OrderSDK zapp;

    @Override
    public boolean onFragmentResult(final Bundle data) {
        return false;
    }

    public OrderLoaderScreenFragment() {
    }

    /**
     * Arguments are attached only when non-null; without them, getArguments returns null and
     * setUpLoaderContent does nothing.
     */
    public static OrderLoaderScreenFragment newInstance(Bundle bundle) {
        OrderLoaderScreenFragment fragment = new OrderLoaderScreenFragment();
        if(bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ordering_order_loader_screen_fragment, container, false);
        gifMovieView = (RoundedImageView) rootView.findViewById(R.id.gifView);
        tvMainMessage = (ZTextView) rootView.findViewById(R.id.tv_main_message);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        Bundle bundle = getArguments();

        zapp = OrderSDK.getInstance();

        setupActionBar();

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // The image is a square a quarter of the screen width, so a 1080 px wide display gives 270
        // by 270 px.
        imageInitHeight = width / 4;
        imageInitWidth  = width / 4;

        gifMovieView.getLayoutParams().height = imageInitHeight;
        gifMovieView.getLayoutParams().width = imageInitWidth;
        setUpLoaderContent(bundle);
    }

    // On running out of memory, retries with a cleared cache, then falls back to a single frame.
    private AnimationDrawable getSendingOrderDrawable() {
        try {
            gifAnimation = new AnimationDrawable();
            setSendingOrderFrames();
        } catch (OutOfMemoryError oom) {
            CrashReporter.logException(oom);
            try {
                clearCache();
                gifAnimation = new AnimationDrawable();
                setSendingOrderFrames();
            } catch (OutOfMemoryError oo) {
                CrashReporter.logException(oo);
                try {
                    clearCache();
                    gifAnimation = new AnimationDrawable();
                    // The single fallback frame is the last frame of the full sequence.
                    if(isAdded())
                        gifAnimation.addFrame(getResources().getDrawable(R.drawable.sending_order_3), 500);
                } catch (OutOfMemoryError ooo) {
                    CrashReporter.logException(ooo);
                }
            }
        }
        // The frames loop until the view goes away; four frames of 500 ms each make a 2 second
        // cycle.
        gifAnimation.setOneShot(false);
        return gifAnimation;
    }

    private void clearCache() {
        if(zapp != null && zapp.cache != null) {
            zapp.cache.clear();
        }
    }

    private void setSendingOrderFrames() {
        // Frames are added only while the fragment is attached, because getResources needs a host;
        // when detached, the animation has no frames.
        if(isAdded()) {
            gifAnimation.addFrame(getResources().getDrawable(R.drawable.sending_order_0), 500);
            gifAnimation.addFrame(getResources().getDrawable(R.drawable.sending_order_1), 500);
            gifAnimation.addFrame(getResources().getDrawable(R.drawable.sending_order_2), 500);
            gifAnimation.addFrame(getResources().getDrawable(R.drawable.sending_order_3), 500);
        }
    }

    // On running out of memory, retries with a cleared cache, then falls back to a single frame.
    private AnimationDrawable getConnectToPayDrawable() {
        try {
            gifAnimation = new AnimationDrawable();
            setConnectToPayFrames();
        } catch (OutOfMemoryError oom) {
            CrashReporter.logException(oom);
            try {
                clearCache();
                gifAnimation = new AnimationDrawable();
                setConnectToPayFrames();
            } catch (OutOfMemoryError oo) {
                CrashReporter.logException(oo);
                try {
                    clearCache();
                    gifAnimation = new AnimationDrawable();
                    if(isAdded())
                        gifAnimation.addFrame(getAnimationFourthFrame(), 500);
                } catch (OutOfMemoryError ooo) {
                    CrashReporter.logException(ooo);
                }
            }
        }
        gifAnimation.setOneShot(false);
        return gifAnimation;
    }

    /**
     * These are the same four 500 ms frames as the sending-order animation, but loaded through
     * ResourceUtils.getDrawable2 instead of the fragment's resources.
     */
    private void setConnectToPayFrames() {
        if(isAdded()) {
            gifAnimation.addFrame(getAnimationFirstFrame(), 500);
            gifAnimation.addFrame(getAnimationSecondFrame(), 500);
            gifAnimation.addFrame(getAnimationThirdFrame(), 500);
            gifAnimation.addFrame(getAnimationFourthFrame(), 500);
        }
    }

    /**
     * The frame getters return connect_to_pay_3 down to connect_to_pay_0 in declaration order; the
     * fourth frame is also the single-frame fallback.
     */
    public Drawable getAnimationFourthFrame(){
        return ResourceUtils.getDrawable2(R.drawable.connect_to_pay_3);
    }

    public Drawable getAnimationThirdFrame(){
        return ResourceUtils.getDrawable2(R.drawable.connect_to_pay_2);
    }

    public Drawable getAnimationSecondFrame(){
        return ResourceUtils.getDrawable2(R.drawable.connect_to_pay_1);
    }

    public Drawable getAnimationFirstFrame(){
        return ResourceUtils.getDrawable2(R.drawable.connect_to_pay_0);
    }

    /**
     * The message starts as "placing" for pre-orders or "sending to restaurant" otherwise, and
     * payment_successful adds a success line above it, separated by a newline.
     */
    public void setUpLoaderContent(Bundle args) {
        if(args != null) {
            String message;
            if(args.getBoolean("is_pre_order", false)) {
                message = mActivity.getResources().getString(R.string.ordersdk_placing_your_order);
            } else {
                message = mActivity.getResources().getString(R.string.ordersdk_sending_order_to_restaurant);
            }
            if(args.getBoolean("payment_successful", false)) {
                message = mActivity.getResources().getString(R.string.your_payment_is_successful) + "\n" + message;
            }
            // The force flag takes precedence over the payment type and always selects the
            // sending-order animation with the composed message.
            if (args.getBoolean("force_show_sending_order_loader", false)) {
                gifMovieView.setBackgroundDrawable(getSendingOrderDrawable());
                // Posting defers start to the view's message queue, after the current setup has
                // finished.
                gifMovieView.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimation.start();
                    }
                });
                tvMainMessage.setText(message);
            } else if(args.containsKey("payment_method_type") && (args.getString("payment_method_type", "").equalsIgnoreCase("cash")
                    || args.getString("payment_method_type", "").equalsIgnoreCase("wallet")
                    && args.getString("wallet_type", "").equalsIgnoreCase("self")
                    && args.getInt("recharge", 0) != 1)) {
                // This branch is reached for cash, or for wallet with wallet_type "self" and
                // recharge not equal to 1. Because && binds tighter than ||, the wallet_type and
                // recharge checks apply only to wallet.
                gifMovieView.setBackgroundDrawable(getSendingOrderDrawable());
                gifMovieView.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimation.start();
                    }
                });
                tvMainMessage.setText(message);
            } else {
                // All other payment types use the connect-to-pay animation and replace the
                // composed message. The message names the wallet when wallet_display_text is
                // present and mentions the generic payment gateway otherwise.
                gifMovieView.setBackgroundDrawable(getConnectToPayDrawable());
                gifMovieView.post(new Runnable() {
                    @Override
                    public void run() {
                        gifAnimation.start();
                    }
                });
                if(args.containsKey("payment_method_type")
                        && args.getString("payment_method_type", "").equalsIgnoreCase("wallet")
                        && args.containsKey("wallet_display_text")) {
                    tvMainMessage.setText(mActivity.getResources().getString(R.string.ordersdk_connecting_to, args.getString("wallet_display_text")));
                } else {
                    tvMainMessage.setText(mActivity.getResources().getString(R.string.ordersdk_connecting_to_payment_gateway));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press.
        return true;
    }

    /**
     * Replaces the action-bar title with a red custom header that reads "sending order" and hides
     * the header's left button; it casts the host to AppCompatActivity.
     */
    private void setupActionBar() {
        ActionBar actionbar = ((AppCompatActivity)mActivity).getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDefaultDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayShowCustomEnabled(true);
            View view = LayoutInflater.from(mActivity)
                    .inflate(R.layout.ordering_popup_header, null);
            actionbar.setCustomView(view);
            view.setBackgroundColor(getResources().getColor(R.color.color_red));
            ((ZTextView)view.findViewById(R.id.header_text)).setText(mActivity.getResources().getString(R.string.ordersdk_sending_order));
            view.findViewById(R.id.header_button_left).setVisibility(View.GONE);
            try {
                // Clearing the toolbar's content insets lets the custom header span the full
                // width; any failure here, such as the parent not being a Toolbar, is printed and
                // ignored.
                Toolbar parent = (Toolbar) view.getParent();
                parent.setContentInsetsAbsolute(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
