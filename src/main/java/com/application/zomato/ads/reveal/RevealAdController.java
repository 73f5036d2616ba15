package com.application.zomato.ads.reveal;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.application.zomato.R;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.search2.CardActionListener;

/**
 * Expands and collapses the reveal ad of a results list: a tap on its teaser reveals the full
 * image (an expanded impression), and the ad collapses again once its row leaves the screen or the
 * list moves on by the image's height.
 */
public class RevealAdController {

    private final AbsListView list;
    private final SpotlightAd ad;
    private final CardActionListener listener;
    private int status = RevealAdFrameLayout.COLLAPSED;
    private int revealedAtScroll = -1;

    public RevealAdController(AbsListView list, SpotlightAd ad, CardActionListener listener) {
        this.list = list;
        this.ad = ad;
        this.listener = listener;
    }

    public void reveal(SpotlightAd spotlightAd) {
        if (status != RevealAdFrameLayout.REVEALED) {
            setStatus(RevealAdFrameLayout.REVEALED);
            revealedAtScroll = -1;
            listener.onItemUpdated(spotlightAd);
        }
    }

    public void collapse() {
        if (status != RevealAdFrameLayout.COLLAPSED) {
            setStatus(RevealAdFrameLayout.COLLAPSED);
        }
    }

    public void onStickyScroll(int scroll) {
        if (status == RevealAdFrameLayout.REVEALED) {
            if (revealedAtScroll < 0) {
                revealedAtScroll = scroll;
            } else if (Math.abs(scroll - revealedAtScroll) > ad.getImageHeight()) {
                collapse();
            }
        }
    }

    public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int row = ad.getAdPosition() + (list instanceof ExpandableListView ? ((ExpandableListView) list).getHeaderViewsCount() : 0);
        if (status == RevealAdFrameLayout.REVEALED && (row < firstVisibleItem || row >= firstVisibleItem + visibleItemCount)) {
            collapse();
        }
    }

    private void setStatus(int status) {
        this.status = status;
        for (int i = 0; i < list.getChildCount(); i++) {
            View frame = list.getChildAt(i).findViewById(R.id.container_search_item_reveal_ad);
            if (frame instanceof RevealAdFrameLayout) {
                ((RevealAdFrameLayout) frame).setRevealStatus(status);
            }
        }
        if (list instanceof ExpandableListView && ((ExpandableListView) list).getExpandableListAdapter() instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) ((ExpandableListView) list).getExpandableListAdapter()).notifyDataSetChanged();
        } else {
            list.invalidateViews();
        }
    }
}
