/*
 * Hosts a special-events promo cell. The constructors inflate special_events_layout straight into
 * this frame, and setup hands the result plus a PromoBanner to SpecialInfoCell, which does the
 * binding. refresh only acts after setup has created that cell.
 */
package com.application.zomato.views.customViews;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.application.zomato.R;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.restaurant.SpecialInfoCell;

public class MagicCellView extends FrameLayout {
    /**
     * Because inflate attaches to this view, the returned root is this MagicCellView itself, not
     * the layout's top child.
     */
    View inflatedView;
    private Context context;
    private SpecialInfoCell specialInfoCell;

    public MagicCellView(@NonNull Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    public MagicCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public MagicCellView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout();
    }

    public MagicCellView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.special_events_layout, this, true);
    }

    public void setup(PromoBanner promoBanner) {
        // The stored context is cast to AppCompatActivity, so the view must be created with an
        // activity of that type. Each call builds a new SpecialInfoCell over the same views.
        specialInfoCell = new SpecialInfoCell((AppCompatActivity) context, inflatedView, promoBanner);
    }

    public void refresh() {
        // Before setup there is no cell, so refresh does nothing.
        if(specialInfoCell != null) {
            specialInfoCell.hideTopSeparator();
        }

    }
}
