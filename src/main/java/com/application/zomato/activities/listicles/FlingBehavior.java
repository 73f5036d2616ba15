/*
 * Keeps one scroll listener for each RecyclerView that sends a nested fling to the app bar. Each
 * listener keeps a running total of the list's vertical scroll and the last fling velocity. When
 * that total reaches zero or below and the user is not dragging, the listener calls the behavior's
 * onNestedFling again with the stored velocity, so the app bar can finish the fling the list
 * started. The listener holds the coordinator, app bar and behavior only by weak reference and
 * skips the call once any of them is gone.
 */
package com.application.zomato.activities.listicles;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * AppBarLayout behavior that tracks the scroll of each RecyclerView and dispatches the pending
 * fling to the app bar again once the list has scrolled back to its top without being dragged.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Keyed by list instance; an entry is added the first time that list reports a fling.
     */
    private Map<RecyclerView, FlingScrollListener> listenersByList = new HashMap<>();

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            // On the first fling the listener is seeded with the list's current offset, because it
            // has not yet seen the earlier scrolls.
            if (listenersByList.get(rv) == null) {
                FlingScrollListener listener = new FlingScrollListener(coordinatorLayout, child, this);
                listener.totalDy = rv.computeVerticalScrollOffset();
                listenersByList.put(rv, listener);
                rv.addOnScrollListener(listener);
            }
            // Each fling overwrites the stored velocity, so a later return to the top replays only
            // the latest fling.
            listenersByList.get(rv).setPendingVelocity(velocityY);
            // The caller's consumed flag is replaced: it is true whenever the list is below its
            // top. For example, an offset of 300 passes true to super, while an offset of 0 passes
            // false.
            consumed = listenersByList.get(rv).getTotalDy() > 0;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    private static class FlingScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<CoordinatorLayout> coordinatorRef;
        private WeakReference<AppBarLayout> appBarRef;
        private WeakReference<FlingBehavior> behaviorRef;
        /**
         * Seeded with the list's scroll offset when the listener is added at its first fling, then
         * updated by every dy, so it is measured from the top of the list.
         */
        private int totalDy;
        private boolean isDragging;
        private float pendingVelocity;

        public FlingScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, FlingBehavior behavior) {
            this.coordinatorRef = new WeakReference<>(coordinatorLayout);
            this.appBarRef = new WeakReference<>(appBarLayout);
            this.behaviorRef = new WeakReference<>(behavior);
        }


        @Override
        public void onScrollStateChanged(RecyclerView detachedRv, int newState) {
            // Any state other than dragging, including settling after a fling, clears the flag so
            // a re-dispatch is allowed.
            isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        public void setPendingVelocity(float pendingVelocity) {
            this.pendingVelocity = pendingVelocity;
        }

        public int getTotalDy() {
            return totalDy;
        }

        @Override
        public void onScrolled(RecyclerView detachedRv, int dx, int dy) {
            // Trace: with totalDy at 120, an upward fling reporting dy -150 brings it to -30. The
            // list is not being dragged, so the stored velocity is sent on with consumed false.
            // The check runs on every onScrolled call while these conditions hold, not just once.
            totalDy += dy;
            if (totalDy <= 0 && !isDragging && appBarRef.get() != null && coordinatorRef.get() != null && behaviorRef.get() != null) {
                behaviorRef.get().onNestedFling(coordinatorRef.get(), appBarRef.get(), detachedRv, 0, pendingVelocity, false);
            }
        }
    }
}
