/*
 * Builds an expandable floating action button: a main button that, when tapped, lays out the
 * sub-action views it was given above itself, animates them in, and dims the screen with an
 * overlay that closes on tap. The main button is always the last child of the container, and every
 * show, hide and animate loop uses that position to tell it apart from the sub-actions. toggle
 * flips the expanded flag, runs expand or collapse and then reports to the optional FabListener,
 * while a tap on the overlay calls collapse directly. Collapsing ends in the overlay fade-out
 * listener, which hides the sub-actions only once the fade has finished.
 */
package com.zomato.ui.android.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;
import java.util.List;

public class ZFab extends FrameLayout  {

    View rootView;
    /**
     * Holder for the main button; its root view is added back as the last container child on every
     * expand.
     */
    private SubActionHolder singleSection;

    View blankView;

    View gradientView;

    Drawable icon;
    LinearLayout fabContainer;
    /**
     * toggle reads this flag to choose between expand and collapse.
     */
    boolean expanded = false;

    int[][] stateColorStates = new int[][]{
            new int[]{android.R.attr.state_enabled}, //enabled
            new int[]{-android.R.attr.state_enabled}, //disabled
    };
    /**
     * The enabled and disabled states both map to the primary colour, so the main button's tint
     * does not change when it is disabled.
     */
    int[] stateColors = new int[]{
            ResourceUtils.getColor( AppResources.ColorRes.color_primary),
            ResourceUtils.getColor( AppResources.ColorRes.color_primary)
    };

    /**
     * Starts empty, so expanding before setFabSubActions shows only the main button.
     */
    List<View> subActions = new ArrayList<>();

    FabListener listener;

    Context context;

    /**
     * Without attributes no icon is loaded, so the main button has no image until setIconDrawable
     * is called.
     */
    public ZFab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ZFab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read before initViews because initSingleSection applies the icon they
        // load.
        loadAttributes(attrs);
        initViews();
    }

    private void loadAttributes(AttributeSet attrs) {
        // The TypedArray is recycled right after the read because it is a pooled object.
        TypedArray typedAtypedArray = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.ZFab);
        icon = typedAtypedArray.getDrawable(AppResources.StyleableRes.ZFab_zfab_icon);
        typedAtypedArray.recycle();
    }

    /**
     * Field initialisers run in textual order before any constructor body, so both colour arrays
     * are set here and the list exists by the time initSingleSection tints the main button.
     */
    ColorStateList colorStateList = new ColorStateList(stateColorStates, stateColors);

    private void initViews() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout.
        rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_zfab_sections, this, true);
        fabContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.fab_container);
        blankView = rootView.findViewById(AppResources.IdRes.blank_view);
        gradientView = rootView.findViewById(AppResources.IdRes.gradient);
        blankView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse();
            }
        });
        // The overlay starts hidden; only showSubActions makes it visible during expand.
        blankView.setVisibility(View.GONE);
        gradientView.setVisibility(View.GONE);

        fabOpenAnim =       AnimationUtils.loadAnimation(context, AppResources.AnimRes.fab_open);
        fabCloseAnim =      AnimationUtils.loadAnimation(context, AppResources.AnimRes.fab_close);
        fadeInTextAnim =    AnimationUtils.loadAnimation(context, AppResources.AnimRes.fade_in_fast);
        fadeOutTextAnim =   AnimationUtils.loadAnimation(context, AppResources.AnimRes.fade_out_fast);
        rotateForwardAnim = AnimationUtils.loadAnimation(context, AppResources.AnimRes.rotate_forward);
        rotateBackwardAnim =AnimationUtils.loadAnimation(context, AppResources.AnimRes.rotate_backward);
        fadeInBlankAnim =   AnimationUtils.loadAnimation(context, AppResources.AnimRes.fade_in_fast);
        fadeOutBlankAnim =  AnimationUtils.loadAnimation(context, AppResources.AnimRes.fade_out_fast);

        // Sub-actions are set GONE only when the overlay fade-out ends, so their close animations
        // play on views that are still visible.
        fadeOutBlankAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideSubActions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        initSingleSection();
    }

    private void initSingleSection() {
        SubActionHolder singleSection = new SubActionHolder(context);
        // The icon is applied here during construction; setIconDrawable afterwards updates both
        // the field and the button image.
        singleSection.fab.setImageDrawable(this.icon);
        singleSection.fab.setBackgroundTintList(colorStateList);
        singleSection.text.setVisibility(GONE);
        singleSection.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        singleSection.rootView.setVisibility(VISIBLE);
        this.singleSection = singleSection;
        // Clears the inflated children so that the container holds only the main button until the
        // first expand.
        fabContainer.removeAllViews();
        fabContainer.addView(singleSection.rootView);
        fabContainer.setClipToPadding(false);

    }

    /**
     * Reached from toggle and from a tap on the overlay; the overlay path does not notify the
     * listener.
     */
    private void collapse() {
        animateSubActionsOut();
        hideOverlay();
        expanded = false;
    }

    private void hideOverlay() {
        blankView.startAnimation(fadeOutBlankAnim);
        // The gradient disappears at once, while the blank view fades out and is hidden later by
        // the animation listener.
        gradientView.setVisibility(View.GONE);
    }

    private void hideSubActions() {
        // Stops before the last child, which is the main button, so it stays visible.
        for (int i = 0; i < fabContainer.getChildCount()-1; i++) {
            View view = fabContainer.getChildAt(i);
            view.setVisibility(View.GONE);
        }
        blankView.setVisibility(View.GONE);
    }

    private void animateSubActionsOut() {
        for (int i = 0; i < fabContainer.getChildCount(); i++) {
            View view = fabContainer.getChildAt(i);
            // The last child is the main button: its icon rotates back instead of closing.
            if ( i != fabContainer.getChildCount()-1) {
                animateView(fadeOutTextAnim, view.findViewById(AppResources.IdRes.fab_text));
                animateView(fabCloseAnim, view.findViewById(AppResources.IdRes.fab));
                animateView(fabCloseAnim, view.findViewById(AppResources.IdRes.fab_text_container));
            } else {
                view.findViewById(AppResources.IdRes.fab).startAnimation(rotateBackwardAnim);
            }

        }
    }

    private void expand() {
        expanded = true;
        // The container is rebuilt before anything is shown, so the show and animate loops work on
        // the current sub-action list.
        addSubActionsToContainer();
        showSubActions();
        showOverlay();
        animateSubActionsIn();
    }

    private void showOverlay() {
        blankView.startAnimation(fadeInBlankAnim);
        // One Animation instance is started on both overlay views.
        gradientView.startAnimation(fadeInBlankAnim);
    }

    private void showSubActions() {
        for (int i = 0; i < fabContainer.getChildCount()-1; i++) {
            View view = fabContainer.getChildAt(i);
            view.setVisibility(VISIBLE);
        }
        blankView.setVisibility(View.VISIBLE);
        gradientView.setVisibility(View.VISIBLE);
    }

    private void addSubActionsToContainer() {
        // Removing all children first detaches the sub-action views so they can be re-added on
        // every expand. Until setFabSubActions is called the list is empty, which leaves just the
        // main FAB.
        fabContainer.removeAllViews();
        for (View sectionView: subActions) {
            // Checks by reference against the last list entry, so only that view's button gets the
            // primary background colour; with an empty list the loop body never runs and get is
            // never called.
            if ( sectionView == subActions.get(subActions.size()-1)) {
                sectionView.findViewById(AppResources.IdRes.fab)
                        .setBackgroundColor(ResourceUtils.getColor( AppResources.ColorRes.color_primary));
            }
            fabContainer.addView(sectionView);
        }
        // The main button is added last; the index checks in the show, hide and animate loops
        // depend on this.
        fabContainer.addView(singleSection.rootView);
        fabContainer.setClipToPadding(false);
    }

    private void animateSubActionsIn() {
        for (int i = 0; i < fabContainer.getChildCount(); i++) {
            View view = fabContainer.getChildAt(i);
            if ( i != fabContainer.getChildCount()-1) {
                animateView(fabOpenAnim, view.findViewById(AppResources.IdRes.fab));
                animateView(fabOpenAnim, view.findViewById(AppResources.IdRes.fab_text_container));
                animateView(fadeInTextAnim, view.findViewById(AppResources.IdRes.fab_text));
            } else {
                view.findViewById(AppResources.IdRes.fab).startAnimation(rotateForwardAnim);
            }

        }
    }

    private void animateView(Animation animation, View view) {
        view.startAnimation(animation);
    }

    /**
     * Updates both the stored icon and the main button's image; this needs singleSection, which
     * every constructor creates through initViews.
     */
    public void setIconDrawable(Drawable icon) {
        this.icon = icon;
        singleSection.fab.setImageDrawable(icon);
    }
    private Animation fabOpenAnim;
    private Animation fabCloseAnim;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;
    private Animation fadeInBlankAnim;
    private Animation fadeOutBlankAnim;
    private Animation fadeInTextAnim;
    private Animation fadeOutTextAnim;

    public void setFabOnClickListener(FabListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is told after the state change: onOpen after expand, onClose after collapse.
     */
    public void toggle() {
        if ( !expanded ) {
            expand();
            if ( listener != null ) {
                listener.onOpen();
            }
        } else {
            collapse();
            if ( listener != null ) {
                listener.onClose();
            }
        }
    }

    /**
     * Stores the list itself; its views go into the container on the next expand, not right away.
     */
    public void setFabSubActions(List<View> subActions) {
        this.subActions = subActions;
    }

    public static interface FabListener {
        void onOpen();
        void onClose();
    }

    /**
     * Wraps one inflated section layout and looks up its button, label and label container by id.
     */
    static class SubActionHolder {
        View rootView;
        FloatingActionButton fab;
        ZTextView text;
        LinearLayout textContainer;

        SubActionHolder(Context context) {
            // Inflated without a parent so that the view can be added to the container later.
            rootView = LayoutInflater.from(context).inflate( AppResources.LayoutRes.zfab_single_section, null);
            fab = (FloatingActionButton) rootView.findViewById(AppResources.IdRes.fab);
            text = (ZTextView) rootView.findViewById(AppResources.IdRes.fab_text);
            textContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.fab_text_container);
        }
    }

}
