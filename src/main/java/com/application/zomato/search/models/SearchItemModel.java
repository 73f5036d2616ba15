/*
 * View model for one trending-search row. It copies the keyword, subtext and promo badge fields
 * from a TrendingSearchItem and turns them into visibilities, a colour and padding for the row's
 * views. Selection state is not stored here; the supplied checker is asked each time isSelected is
 * called.
 */
package com.application.zomato.search.models;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.application.zomato.R;
import com.application.zomato.search.trending.model.TrendingSearchItem;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;

public class SearchItemModel {

    /**
     * Supplies the row's current selection state on demand.
     */
    public interface SelectionChecker {
        boolean isChecked();
    }

    String title, subtitle, badgeText, badgeColor;
    boolean showDivider;

    SelectionChecker selectionChecker;

    public SearchItemModel(SelectionChecker selectionChecker, TrendingSearchItem item, boolean showDivider) {

        this.selectionChecker = selectionChecker;
        title = item.getKeyword();
        subtitle = item.getSubtext();

        this.showDivider = showDivider;

        badgeText = item.getPromoText();
        badgeColor = item.getPromoColour();

    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getDividerVisibility() {
        return showDivider ? View.VISIBLE : View.GONE;
    }

    /**
     * Null or empty promo text hides the badge.
     */
    public int getBadgeVisibility() {
        return TextUtils.isEmpty(badgeText) ? View.GONE : View.VISIBLE;
    }

    public String getBadgeText() {
        return badgeText;
    }

    // Falls back to black when the badge colour cannot be parsed
    public int getBadgeColor() {
        return AppIndexMapper.parseColor(badgeColor) == 0 ? ResourceUtils.getColor2(R.color.color_black) : AppIndexMapper.parseColor(badgeColor);
    }

    /**
     * Reads the checker on every call, so the result follows later changes; the checker must be
     * non-null.
     */
    public boolean isSelected() {
        return selectionChecker.isChecked();
    }

    /**
     * Rows with a badge get new_padding_7 at top and bottom, and rows without one get
     * padding_regular.
     */
    public static void applyPadding(LinearLayout layout, SearchItemModel model) {
        int sizePadding = TextUtils.isEmpty(model.badgeText) ? ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_regular)
                : ResourceUtils.getDimensionPixelOffset2(R.dimen.new_padding_7);
        layout.setPadding(0, sizePadding, 0, sizePadding);
    }

    public static void applyBadgeColor(ZTextView view, SearchItemModel model) {
        view.setCustomColor(model.getBadgeColor());
    }
}
