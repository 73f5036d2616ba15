/*
 * Shows location and restaurant suggestions as list rows, inflating a fresh row on each getView
 * call. Each row gets an icon chosen by the suggestion's type, a subtext, and a name whose first
 * match of the query is shown grey and bold. Suggestions of type CHAIN with a non-blank detail get
 * a two-line layout with the subtext under the name. The adapter reads from the same list object
 * passed to its constructor, so clearItems and the caller's own changes to that list both change
 * what getCount reports.
 */
package com.application.zomato.search.quicksearch;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.Suggestion;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

public class LocationSuggestionAdapter extends ArrayAdapter<Suggestion> {

    /**
     * Holds the constructor's list itself, not a copy, so clearing it also empties the caller's
     * list.
     */
    private ArrayList<Suggestion> items;
    private Context context;
    private ItemSelectListener listener;
    private String query;

    public LocationSuggestionAdapter(Context context, ItemSelectListener listener, int textViewResourceId,
                             ArrayList<Suggestion> locations, String query,
                             ArrayList<Restaurant2> restaurants) {
        super(context, textViewResourceId, locations);
        this.items = locations;
        this.context = context;
        this.listener = listener;
        this.query=query;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.home_category_list, parent, false);

        IconFont icon = (IconFont) row.findViewById(R.id.category_icon);
        FrameLayout iconContainer = (FrameLayout) row.findViewById(R.id.left_image_icon);
        TextView name = (TextView) row.findViewById(R.id.category_name);
        TextView subtext = (TextView) row.findViewById(R.id.category_subtext);
        subtext.setVisibility(View.VISIBLE);

        row.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final Suggestion item = items.get(position);

        // Types GROUP, SUBZONE and LOCATION, in any letter case, get icon kind 1, and every other
        // type gets kind 2. getType must not return null, since equalsIgnoreCase is called on its
        // result.
        if (item.getType().equalsIgnoreCase("GROUP") ||
                item.getType().equalsIgnoreCase("SUBZONE") ||
                item.getType().equalsIgnoreCase("LOCATION"))
            applyIcon(icon, 1);

        else
            applyIcon(icon, 2);

        // Passing 0 to addRule removes that rule. For a CHAIN with detail, the name therefore
        // stops being vertically centred, and the subtext moves from the right side to just below
        // the name, right of the icon container, with padding to line it up.
        if(!StringUtils.isBlank(item.getDetail()) && item.getType().equalsIgnoreCase("CHAIN")) {
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) subtext.getLayoutParams();
            RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) name.getLayoutParams();
            p3.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            p3.addRule(RelativeLayout.LEFT_OF, 0);
            name.setPadding(0, ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small), 0, 0);
            p2.addRule(RelativeLayout.BELOW, name.getId());
            p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            p2.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
            p2.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            subtext.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium), 0, 0,
                    ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_small));
        }

        final String itemName = item.getName();
        subtext.setText(item.getSubtext());

        // Only the first match is marked. For query "pi" and name "Pizza Pi", indexOf on the
        // lower-cased strings gives 0, so the spans cover 0 to 2, the leading "Pi". With no match
        // indexOf gives -1, and the name is shown without styling.
        if (!StringUtils.isBlank(query)) {
            String searchQuery = String.valueOf(query);
            if (!StringUtils.isBlank(searchQuery)
                    && !StringUtils.isBlank(itemName)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        itemName);
                if (searchQuery == null || searchQuery.isEmpty()
                        || searchQuery.equals("")) {
                } else {
                    int startIndex = itemName.toLowerCase().indexOf(
                            searchQuery.toLowerCase());
                    int endIndex = startIndex + searchQuery.length();
                    if (startIndex != -1) {
                        // An exception while building the spans is logged, and the row still shows
                        // the name with whatever spans were already set.
                        try {
                            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_grey));
                            builder.setSpan(fcs, startIndex, endIndex,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            StyleSpan spanBoldItalic = new StyleSpan(
                                    Typeface.BOLD);
                            builder.setSpan(spanBoldItalic, startIndex,
                                    endIndex,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Throwable e) {
                            CrashReporter.logException(e);
                        }
                    }
                }

                name.setText(builder);
            } else
                name.setText(itemName);
        } else
            name.setText(itemName);

        return row;
    }

    /**
     * Sets glyph, colour and small size: kind 1 uses iconfont_search_location in search_blue, and
     * kind 2 uses iconfont_search_default in color_iconfont_red. Any other kind leaves the icon
     * unchanged.
     */
    private void applyIcon(IconFont icon,int type) {
        switch(type) {
            case 1:
                icon.setText(ResourceUtils.getString3(R.string.iconfont_search_location));
                icon.setTextColor(ResourceUtils.getColor2(R.color.search_blue));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelOffset2(R.dimen.iconfont_size_small));
                break;
            case  2:
                icon.setText(ResourceUtils.getString3(R.string.iconfont_search_default));
                icon.setTextColor(ResourceUtils.getColor2(R.color.color_iconfont_red));
                icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelOffset2(R.dimen.iconfont_size_small));
                break;
        }

    }

    /**
     * Empties the shared list in place; a null list is left alone. Since getCount reads this list,
     * it reports 0 afterwards.
     */
    public void clearItems() {
        if(items != null) {
            items.clear();
        }
    }

    /**
     * Differs from GroupedSearchAdapter.SearchItemListener only by redeclaring onLocationClick
     * with the same signature, so implementers still need onRestaurantClick.
     */
    interface ItemSelectListener extends GroupedSearchAdapter.SearchItemListener {
        @Override
        void onLocationClick(Suggestion location,int position);
    }
}
