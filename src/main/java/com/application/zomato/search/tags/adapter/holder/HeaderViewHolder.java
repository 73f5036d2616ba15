/*
 * Binds the header block shown with search results: a title, an optional icon glyph and a
 * horizontal list of tappable tags. bindHeader fills the block only when the data has results. It
 * turns each SearchTag into a TagItem and hands them to a new TagsAdapter, together with the
 * source used for click tracking. With no results only the tag list is hidden; the title and icon
 * keep whatever a recycled holder showed before.
 */
package com.application.zomato.search.tags.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.model.BrandPageItem;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.application.zomato.search.tags.model.SearchTag;
import com.application.zomato.search.tags.model.TagItem;
import com.application.zomato.search.tags.adapter.TagsAdapter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;

import java.util.ArrayList;
import java.util.List;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private RecyclerView tagsRecycler;
    private ZTextView titleText;
    private IconFont titleIcon;
    private TagsAdapter tagsAdapter;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        tagsRecycler = (RecyclerView) itemView.findViewById(R.id.header_tags_recycler_view);
        titleText = (ZTextView) itemView.findViewById(R.id.header_tags_title);
        titleIcon = (IconFont) itemView.findViewById(R.id.header_tags_title_icon);
    }

    public void bindHeader(HeaderTagsData data, String source) {
        // A null and an empty results list are treated alike; data itself must not be null.
        if (!CollectionUtils.isNullOrEmpty(data.getResults())) {

            // An empty display text leaves the title as it was, along with its colour.
            if (!TextUtils.isEmpty(data.getDisplayText())) {
                titleText.setText(data.getDisplayText());
                titleText.setColorType(ZTextView.ColorType.CUSTOM);
                titleText.setCustomColor(ResourceUtils.getColor2(R.color.color_darkest_grey));
            }
            if (!TextUtils.isEmpty(data.getDisplayGlyph())) {
                // A value of 0 means no colour was given, or the colour did not parse to a
                // non-zero value; the glyph then falls back to black.
                int textColor = 0;
                if(!TextUtils.isEmpty(data.getDisplayGlyphColor())){
                    textColor = AppIndexMapper.parseColor(data.getDisplayGlyphColor());
                }
                titleIcon.setText(data.getDisplayGlyph());
                titleIcon.setTextColor(
                        textColor == 0? ResourceUtils.getColor2(R.color.color_black) : textColor);
                titleIcon.setVisibility(View.VISIBLE);
            } else {
                titleIcon.setVisibility(View.GONE);
            }

            setupTags(toTagItems(data.getResults()), source);
            tagsRecycler.setVisibility(View.VISIBLE);
        } else {
            tagsRecycler.setVisibility(View.GONE);
        }
    }

    private void setupTags(List<BrandPageItem> tagItems, String source) {
        // A fresh layout manager and adapter are created on every bind, replacing those of an
        // earlier bind instead of updating them.
        tagsRecycler.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        tagsAdapter = new TagsAdapter(context, source);
        tagsAdapter.setItems(tagItems);
        tagsRecycler.setAdapter(tagsAdapter);
    }

    /**
     * Keeps the tags in their given order, one TagItem per SearchTag.
     */
    private List<BrandPageItem> toTagItems(List<SearchTag> searchTags) {
        List<BrandPageItem> tagItems = new ArrayList<>();
        TagItem tagItem;

        for (SearchTag tag : searchTags) {
            tagItem = new TagItem(tag);
            tagItems.add(tagItem);
        }

        return tagItems;
    }
}
