/*
 * Binds one search tag to a rounded text chip. A tag with blank text hides the chip. Otherwise the
 * chip gets a white background with a small corner radius and a feedback colour, the tag text, the
 * tag's colour or black, and the given click listener.
 */
package com.application.zomato.search.tags.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.search.tags.model.SearchTag;
import com.application.zomato.search.tags.model.TagItem;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.util.AppIndexMapper;
import com.zomato.ui.android.util.UiUtils;

public class TagViewHolder extends RecyclerView.ViewHolder{

    ZTextView tagText;

    public TagViewHolder(View itemView){
        super(itemView);
        tagText = (ZTextView) itemView.findViewById(R.id.tag_text);
    }

    public void bind(TagItem tagItem, View.OnClickListener onclickListener){
        SearchTag tag = tagItem.getTag();

        if(!StringUtils.isBlank(tag.getText())){
            UiUtils.setTwoStateBackground(tagText,
                    ResourceUtils.getColor2(R.color.color_white),
                    ResourceUtils.getDimensionPixelOffset2(R.dimen.corner_radius_small),
                    ResourceUtils.getColor2(R.color.white_feedback_color));
            tagText.setText(tag.getText());
            // An empty colour string, or one that parses to 0, falls back to black; e.g. a tag
            // with no colour shows black text.
            tagText.setCustomColor(
                    !TextUtils.isEmpty(tag.getColor()) && AppIndexMapper.parseColor(tag.getColor()) != 0?
                            AppIndexMapper.parseColor(tag.getColor()) :
                            ResourceUtils.getColor2(R.color.color_black));
            tagText.setOnClickListener(onclickListener);
            tagText.setVisibility(View.VISIBLE);
        } else {
            tagText.setVisibility(View.GONE);
        }
    }
}
