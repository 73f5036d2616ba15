/*
 * A horizontal row of five RestaurantActionView tiles inflated from a layout: call, bookmark, been
 * here, review and photo. Two optional listeners drive it. SnippetActionsListener receives each
 * tile so the caller can fill it with data, and ActionClickListener receives taps on a tile. Both
 * listeners are null while the constructors run, so they take effect only when their setters are
 * called.
 */
package com.application.zomato.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.application.zomato.R;

public class RestaurantActionsSnippet extends LinearLayout {
    private RestaurantActionView callAction;
    private RestaurantActionView bookmarkAction;
    private RestaurantActionView beenHereAction;
    private RestaurantActionView reviewAction;
    private RestaurantActionView photoAction;
    private ActionClickListener actionClickListener;
    private SnippetActionsListener snippetActionsListener;

    /**
     * Each callback receives the tile that was tapped, so the handler can update that tile
     * directly.
     */
    public interface ActionClickListener {
        void onCallClicked(RestaurantActionView iconFont);
        void onBookmarkClicked(RestaurantActionView iconFont);
        void onBeenHereClicked(RestaurantActionView iconFont);
        void onReviewClicked(RestaurantActionView iconFont);
        void onPhotoClicked(RestaurantActionView iconFont);
    }

    /**
     * Called once per set, in the order: been here, bookmark, review, call, photo.
     */
    public interface SnippetActionsListener {
        void bindBookmark(RestaurantActionView bookmarkView);
        void bindBeenHere(RestaurantActionView beenHereView);
        void bindReview(RestaurantActionView reviewView);
        void bindCall(RestaurantActionView callView);
        void bindPhoto(RestaurantActionView photoView);
    }

    public RestaurantActionsSnippet(Context context) {
        super(context);
        initView(context);
    }

    /**
     * This constructor also calls initView, so the action fields are set when inflated from XML.
     */
    public RestaurantActionsSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * During construction both listener fields are still null, so the two calls at the end do
     * nothing yet. They exist for the setters to reuse.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.restaurant_actions_snippet, this, true);
        setOrientation(HORIZONTAL);
        // Width fills the parent and height wraps the row of tiles.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        callAction = (RestaurantActionView) findViewById(R.id.callIcon);
        bookmarkAction = (RestaurantActionView) findViewById(R.id.bookmarkIcon);
        beenHereAction = (RestaurantActionView) findViewById(R.id.beenHereIcon);
        reviewAction = (RestaurantActionView) findViewById(R.id.reviewIcon);
        photoAction = (RestaurantActionView) findViewById(R.id.photoIcon);
        applySnippetListener();
        setUpClickListeners();
    }

    private void applySnippetListener() {
        if (snippetActionsListener != null) {
            snippetActionsListener.bindBeenHere(beenHereAction);
            snippetActionsListener.bindBookmark(bookmarkAction);
            snippetActionsListener.bindReview(reviewAction);
            snippetActionsListener.bindCall(callAction);
            snippetActionsListener.bindPhoto(photoAction);
        }
    }

    /**
     * Each tile forwards its tap to the actionClickListener field at click time. The listeners are
     * only attached once a listener has been set.
     */
    private void setUpClickListeners() {
        if (actionClickListener != null) {
                callAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onCallClicked(callAction);
                    }
                });
                bookmarkAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onBookmarkClicked(bookmarkAction);
                    }
                });
                beenHereAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onBeenHereClicked(beenHereAction);
                    }
                });
                reviewAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onReviewClicked(reviewAction);
                    }
                });
                photoAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionClickListener.onPhotoClicked(photoAction);
                    }
                });
        }
    }

    /**
     * A null listener is ignored and the previous one is kept. A non-null listener re-wires all
     * five tiles.
     */
    public void setActionClickListener(ActionClickListener actionClickListener) {
        if (actionClickListener != null) {
            this.actionClickListener = actionClickListener;
            setUpClickListeners();
        }
    }

    /**
     * The bind callbacks run at once for all five tiles. Setting the listener again binds the
     * tiles again.
     */
    public void setUpSnippetActionsListener(SnippetActionsListener snippetActionsListener) {
        if (snippetActionsListener != null) {
            this.snippetActionsListener = snippetActionsListener;
            applySnippetListener();
        }
    }

    /**
     * Only the bookmark, review and been-here tiles are exposed here. The call and photo tiles are
     * reachable only through the listener callbacks.
     */
    public RestaurantActionView getBookmarkActionView() {
        return bookmarkAction;
    }

    public RestaurantActionView getReviewActionView() {
        return reviewAction;
    }

    public RestaurantActionView getBeenHereAction() {
        return beenHereAction;
    }
}
