/*
 * Finds and holds the home fragment's views: pager, app bar, tab strip, toolbar, a loading/error
 * overlay, a hidden floating button and a promo banner. The fragment drives the overlay through
 * the setter methods and fills the banner with bindOrderSummary. Banner clicks are forwarded to
 * the OnUrlClickListener given at construction, which the fragment uses to open deep links.
 */
package com.application.zomato.main.homeWebview;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.red.screens.banner.ProgressNoContentView;
import com.application.zomato.tracking.EventTracker;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.CustomViews.ZFab;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.images.ImageLoader;

public class HomeWebViewHolder {
    /**
     * The banner's clickable, colored background; it receives the banner background color and the
     * click listener.
     */
    private final RelativeLayout parentLayout;
    private View rootView;

    ViewPager viewPager;
    AppBarLayout appBar;
    private ProgressNoContentView overlay;
    PagerSlidingTabStrip tabStrip;
    Toolbar toolbar;

    ZFab homeFab;

    //order summary
    View orderContainer;
    TextView titleView;
    TextView subtitleView;
    TextView buttonTextView;
    ImageView buttonImage;
    LinearLayout tagContainer;
    TextView tagTextView;

    OnUrlClickListener urlListener;

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }

    public HomeWebViewHolder(View root, OnUrlClickListener urlListener) {
        rootView = root;
        viewPager = (ViewPager) root.findViewById(R.id.home_web_view_fragment_viewpager);
        appBar = (AppBarLayout) root.findViewById(R.id.appbar);

        // The overlay view is wrapped once here; the setters below only change its progress,
        // no-content, visibility and retry state.
        overlay = new ProgressNoContentView(root.findViewById(R.id.home_web_view_fragment_overlay));
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.home_web_view_tab_strip);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        orderContainer = root.findViewById(R.id.native_order_container);
        titleView = (TextView) orderContainer.findViewById(R.id.title);
        parentLayout = (RelativeLayout) orderContainer.findViewById(R.id.parent_layout);
        subtitleView = (TextView) orderContainer.findViewById(R.id.subtitle);
        buttonTextView = (TextView) orderContainer.findViewById(R.id.button_text);
        buttonImage = (ImageView) orderContainer.findViewById(R.id.button_image);
        tagContainer = (LinearLayout) orderContainer.findViewById(R.id.special_cell_tag_container);
        tagTextView = (TextView) orderContainer.findViewById(R.id.special_cell_tag_text);

        homeFab = (ZFab) this.rootView.findViewById(R.id.zfab_home);
        // The floating button is found but always hidden here.
        homeFab.setVisibility(View.GONE);

        this.urlListener = urlListener;
    }

    public void setOverlayClickListener(RefreshClickListener listener) {
        overlay.setRefreshListener(listener);
    }

    public void setOverlayVisible(boolean visible) {
        overlay.setVisible(visible);
    }

    public void setOverlayLoading(boolean loading) {
        overlay.setProgressVisible(loading);
    }

    public void setOverlayError(boolean error) {
        overlay.showNoContent(error);
    }

    /**
     * Expects a non-null banner; the color fields are parsed from hex strings, and the fragment
     * catches any exception and hides the banner.
     */
    public void bindOrderSummary(final PromoBanner promoBanner) {
        titleView.setText(promoBanner.getTitle());
        titleView.setTextColor(AppUtils.colorFromHex(promoBanner.getTitleColor()));
        subtitleView.setText(promoBanner.getSubtitle());
        subtitleView.setTextColor(AppUtils.colorFromHex(promoBanner.getSubtitleColor()));
        buttonTextView.setText(promoBanner.getButtonText());
        ImageLoader.loadImage(buttonImage,
                null,
                promoBanner.getThumbImage(),
                6);
        parentLayout.setBackgroundColor(AppUtils.colorFromHex(promoBanner.getBgColor()));
        tagContainer.setBackgroundColor(AppUtils.colorFromHex(promoBanner.getTagBgColor()));

        // Logged on every bind, so each cached or fresh result with a banner counts as a separate
        // impression.
        EventTracker.trackOrderHomeMagicCardShown();

        // The click listener captures this banner's deep link, so the latest bind decides which
        // link opens.
        if (!StringUtils.isBlank(promoBanner.getDeeplinkUrl())) {
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urlListener.onUrlClick(promoBanner.getDeeplinkUrl());
                }
            });
        } else {
            // Clearing the listener and clickable flag stops a link from an earlier bind being
            // opened.
            parentLayout.setOnClickListener(null);
            parentLayout.setClickable(false);
        }
    }
}
