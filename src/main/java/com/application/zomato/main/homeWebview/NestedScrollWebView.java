/*
 * Lets a WebView take part in nested vertical scrolling with a scrolling parent.
 * onInterceptTouchEvent decides when a drag has started. onTouchEvent offers each move to the
 * nested parent before and after the web view's own scroll, and turns a release into a fling or a
 * spring-back. Both methods share the drag flag, the active pointer, the last touch y and the
 * velocity tracker, which are set on down and cleared on up or cancel. Every event still ends in
 * WebView.onTouchEvent, so the web view scrolls its own content.
 */
package com.application.zomato.main.homeWebview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView
    implements NestedScrollingChild, NestedScrollingParent {

  private NestedScrollingChildHelper childHelper;

  private int lastTouchY;
  /**
   * Passed as the consumed array of dispatchNestedPreScroll, so index 1 holds the vertical
   * distance the nested parent took before this view moves.
   */
  private final int[] scrollOffset = new int[2];

  private VelocityTracker velocityTracker;
  /**
   * Sum of this view's on-screen shifts since the last down event. The copy of each event fed to
   * the velocity tracker is offset by it, so the velocity is not skewed by the view moving under
   * the finger.
   */
  private int nestedOffsetY;
  /**
   * Passed as the offsetInWindow array of both nested scroll dispatches, so index 1 holds how far
   * this view moved on screen during that dispatch.
   */
  private final int[] scrollConsumed = new int[2];
  private int touchSlop;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private ScrollerCompat scroller;

  private boolean dragging = false;
  private int activePointerId = MotionEvent.INVALID_POINTER_ID;

  public NestedScrollWebView(Context context) {
    this(context, null);
  }

  public NestedScrollWebView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.webViewStyle);
  }

  public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    init();
    // childHelper has to exist before setNestedScrollingEnabled, which delegates to it.
    childHelper = new NestedScrollingChildHelper(this);
    setNestedScrollingEnabled(true);
  }

  private void init() {
    scroller = ScrollerCompat.create(getContext(), null);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    touchSlop = vc.getScaledTouchSlop();
    minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    /*
     * This method JUST determines whether we want to intercept the motion.
     * If we return true, onTouchEvent will be called and we do the actual
     * scrolling there.
     */

    final int action = e.getAction();

    // Once a drag is under way, each move is claimed at once without re-running the slop test.
    if (action == MotionEvent.ACTION_MOVE && dragging) {
      return true;
    }

    switch (action & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_MOVE: {
        final int activePointerId = this.activePointerId;
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
          // If we don't have an active pointer id, do nothing.
          break;
        }

        final int pointerIndex = e.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
          Log.e("NestedWebView", "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
          break;
        }

        final int y = (int) e.getY(pointerIndex);
        final int dy = lastTouchY - y;

        // Start dragging only when moved past the touch slop and no vertical nested scroll is accepted.
        if (Math.abs(dy) > touchSlop && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
          // Example with a slop of 8: down at y 500 and a move to y 488 gives dy 12, so dragging
          // starts. Since this class returns SCROLL_AXIS_NONE from getNestedScrollAxes, the axis
          // test passes here and the slop alone decides.
          dragging = true;
          lastTouchY = y;
          ensureVelocityTracker();
          velocityTracker.addMovement(e);
          NestedScrollWebView.this.nestedOffsetY = 0;
          final ViewParent parent = getParent();
          if (parent != null) {
            // Stops ancestors from taking the gesture away once this view owns the drag.
            parent.requestDisallowInterceptTouchEvent(true);
          }
        }
        break;
      }

      case MotionEvent.ACTION_DOWN: {
        final int y = (int) e.getY();
        lastTouchY = y;
        activePointerId = e.getPointerId(0);

        resetVelocityTracker();
        velocityTracker.addMovement(e);

        scroller.computeScrollOffset();
        // If a fling is still running, the touch catches it and counts as a drag right away.
        dragging = !scroller.isFinished();
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        break;
      }

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        dragging = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        recycleVelocityTracker();
        // springBack returns true when the scroll position lies outside 0 to the scroll range, and
        // an animation frame is then posted to settle it.
        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
          ViewCompat.postInvalidateOnAnimation(this);
        }
        stopNestedScroll();
        break;

      case MotionEvent.ACTION_POINTER_UP:
        handlePointerUp(e);
        break;
    }

    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    ensureVelocityTracker();
    // Velocity is tracked on a copy, so the offset applied below never reaches the event the web
    // view itself receives.
    MotionEvent vtev = MotionEvent.obtain(ev);
    final int action = MotionEventCompat.getActionMasked(ev);

    if (action == MotionEvent.ACTION_DOWN) {
      nestedOffsetY = 0;
    }

    vtev.offsetLocation(0, nestedOffsetY);

    switch (action) {

      case MotionEvent.ACTION_DOWN: {
        // For webView without scrolling content, scroller is always in finished state.
        dragging = !scroller.isFinished();
        if (dragging) {
          final ViewParent parent = getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
          }
        }
        // Aborting the running fling leaves the content where the finger landed.
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }

        lastTouchY = (int) ev.getY();
        activePointerId = ev.getPointerId(0);
        startNestedScroll(SCROLL_AXIS_VERTICAL);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final int activePointerIndex = ev.findPointerIndex(activePointerId);
        if (activePointerIndex == -1) {
          Log.e("NestedWebView", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
          break;
        }

        final int y = (int) ev.getY(activePointerIndex);
        // A positive deltaY means the finger moved up, so the content should scroll down; the
        // parent gets the first claim on it in the pre-scroll.
        int deltaY = lastTouchY - y;
        if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
          deltaY -= scrollOffset[1];
          vtev.offsetLocation(0, scrollConsumed[1]);
          nestedOffsetY += scrollConsumed[1];
        }
        // On crossing the slop the delta is shrunk by the slop so the content does not jump: with
        // a slop of 8, a first delta of 20 scrolls only 12.
        if (!dragging && Math.abs(deltaY) > touchSlop) {
          final ViewParent parent = getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
          }
          dragging = true;
          if (deltaY > 0) {
            deltaY -= touchSlop;
          } else {
            deltaY += touchSlop;
          }
        }
        if (dragging) {
          // Subtracting the view's on-screen shift keeps the next delta measured in the same frame
          // as this touch.
          lastTouchY = y - scrollConsumed[1];

          final int oldScrollY = getScrollY();

          // The web view scrolls itself in super.onTouchEvent; the part of deltaY its range takes
          // is counted here, so only the rest is offered to the parent.
          final int scrolledDeltaY =
              Math.max(0, Math.min(oldScrollY + deltaY, getScrollRange() - getHeight())) - oldScrollY;
          // Example: with scrollY 100, deltaY 50, content range 1000 and height 900, the clamp
          // allows at most 100, so scrolledDeltaY is 0 and all 50 are offered to the parent as
          // unconsumed.
          final int unconsumedY = deltaY - scrolledDeltaY;
          if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollConsumed)) {
            // The parent moved this view, so the reference y and the velocity copy shift by the
            // same amount.
            lastTouchY -= scrollConsumed[1];
            vtev.offsetLocation(0, scrollConsumed[1]);
            nestedOffsetY += scrollConsumed[1];
          }
        }
        break;
      }

      case MotionEvent.ACTION_POINTER_DOWN: {
        final int index = MotionEventCompat.getActionIndex(ev);
        lastTouchY = (int) ev.getY(index);
        activePointerId = ev.getPointerId(index);
        break;
      }

      case MotionEvent.ACTION_POINTER_UP:
        handlePointerUp(ev);
        // After handlePointerUp picks the remaining active pointer, the reference y is read from
        // that pointer so the next move does not jump.
        lastTouchY = (int) ev.getY(ev.findPointerIndex(activePointerId));
        break;

      case MotionEvent.ACTION_UP:
        if (dragging) {
          final VelocityTracker velocityTracker = this.velocityTracker;
          // Velocity is in pixels per second, capped at the system maximum. An upward flick gives
          // a negative value, which is negated so that a positive fling scrolls the content down;
          // for example, -3000 becomes 3000.
          velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          final int initialVelocity =
              (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
          if (Math.abs(initialVelocity) > minFlingVelocity) {
            dispatchFling(-initialVelocity);
          } else {
            // A slow release only snaps back if the content has ended up past an edge.
            if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
              ViewCompat.postInvalidateOnAnimation(this);
            }
          }
        }
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        endTouch();
        break;

      case MotionEvent.ACTION_CANCEL:
        if (dragging && getChildCount() > 0
            && scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
          ViewCompat.postInvalidateOnAnimation(this);
        }
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        endTouch();
        break;
    }

    // UP and CANCEL have already recycled the tracker through endTouch, hence the null check.
    if (velocityTracker != null) {
      velocityTracker.addMovement(vtev);
    }
    vtev.recycle();
    // The original event always reaches WebView, which does the content scrolling itself; the
    // nested calls above only tell the parent what is left over.
    return super.onTouchEvent(ev);
  }

  int getScrollRange() {
    return computeVerticalScrollRange();
  }

  private void endTouch() {
    dragging = false;
    recycleVelocityTracker();
    stopNestedScroll();
  }

  /**
   * Reads the lifted pointer's index from the action bits. If that was the active pointer, the
   * other of the first two pointers takes over and the velocity history is cleared, since it
   * belongs to the lifted finger.
   */
  private void handlePointerUp(MotionEvent e) {
    // handle remove current control pointer
    final int pointerIndex =
        (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    final int pointerId = e.getPointerId(pointerIndex);
    if (pointerId == activePointerId) {
      // This was our active pointer going up. Choose a new
      // active pointer and adjust accordingly.
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      lastTouchY = (int) e.getY(newPointerIndex);
      activePointerId = e.getPointerId(newPointerIndex);
      if (velocityTracker != null) {
        velocityTracker.clear();
      }
    }
  }

  private void resetVelocityTracker() {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    } else {
      velocityTracker.clear();
    }
  }

  private void ensureVelocityTracker() {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  // Offers the fling to the nested scrolling parent before flinging.
  private void dispatchFling(int initialVelocity) {
    // canFling is false when the view sits at the top and is flung toward the top, or sits at or
    // past the scroll range and is flung down; for example, at scrollY 0 a velocity of -2000
    // cannot fling.
    final int vScrolly = getScrollY();
    final boolean canFling = (vScrolly > 0 || initialVelocity > 0)
        && (vScrolly < getScrollRange() || initialVelocity < 0);
    // The parent may take the whole fling in the pre-fling; otherwise it is told of the fling and
    // whether this view will run it.
    if (!dispatchNestedPreFling(0, initialVelocity)) {
      dispatchNestedFling(0, initialVelocity, canFling);
      if (canFling) {
        fling(initialVelocity);
      }
    }
  }

  public void fling(int velocityY) {
    if (getChildCount() > 0) {
      int height = getHeight() - getPaddingBottom() - getPaddingTop();
      int bottom = getChildAt(0).getHeight();

      // Scrolls from the current position within 0 to the child height minus the padded view
      // height, allowing an overscroll of half the padded height.
      scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0,
          Math.max(0, bottom - height), 0, height / 2);
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  //-----------------------------------------------------------------------------------------------------------//
  // NestedScrollingChild interface
  @Override
  public boolean isNestedScrollingEnabled() {
    // Each NestedScrollingChild method delegates to childHelper, which finds and remembers the
    // nested parent on startNestedScroll.
    return childHelper.isNestedScrollingEnabled();
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    childHelper.setNestedScrollingEnabled(enabled);
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return childHelper.startNestedScroll(axes);
  }

  @Override
  public void stopNestedScroll() {
    childHelper.stopNestedScroll();
  }

  @Override
  public boolean hasNestedScrollingParent() {
    return childHelper.hasNestedScrollingParent();
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return childHelper.dispatchNestedPreFling(velocityX, velocityY);
  }

  //-----------------------------------------------------------------------------------------------------------//
  // NestedScrollingParent interface


  @Override
  public int getNestedScrollAxes() {
    // Reporting no axes means this view accepts no nested scrolls from children, and it makes the
    // axis test in onInterceptTouchEvent pass.
    return ViewCompat.SCROLL_AXIS_NONE;
  }
}
