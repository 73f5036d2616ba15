package com.application.zomato.ads.reveal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a reveal ad in a list: it remembers whether the ad shows its full image
 * (REVEALED) or only its teaser (COLLAPSED), which the row reads when it is bound.
 */
public class RevealAdFrameLayout extends FrameLayout {

    public static final int REVEALED = 2;
    public static final int COLLAPSED = 3;

    private int revealStatus = COLLAPSED;

    public RevealAdFrameLayout(Context context) {
        super(context);
    }

    public RevealAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRevealStatus() {
        return revealStatus;
    }

    public void setRevealStatus(int revealStatus) {
        this.revealStatus = revealStatus;
    }
}
