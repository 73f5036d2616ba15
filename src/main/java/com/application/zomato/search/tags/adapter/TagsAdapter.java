/*
 * Adapter for a row of search header tags, built on BaseBrandAdapter, whose items list it reads.
 * Only view type 1, the type every TagItem sets, gets a holder and a binding. Tapping a tag sends
 * a tracking event with the source and the tag's campaign id, campaign name and text. It then
 * opens DeepLinkRouter with the tag's uri.
 */
package com.application.zomato.search.tags.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.search.tags.model.TagItem;
import com.application.zomato.search.tags.adapter.holder.TagViewHolder;
import com.application.zomato.tracking.EventTracker;

public class TagsAdapter extends BaseBrandAdapter {

    /**
     * Label passed into every click's tracking event, so taps can be told apart by the screen that
     * showed the tags.
     */
    String source;

    public TagsAdapter(Context context, String source) {
        super(context);
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 is the value TagItem assigns in its constructor; any other type leaves viewHolder
        // null.
        switch (viewType) {
            case 1:
                viewHolder = createTagViewHolder(parent);
                break;
        }

        return viewHolder;
    }

    private RecyclerView.ViewHolder createTagViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).
                inflate(R.layout.search_header_tag_recycler_view_item_text, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1:
                bindTagItem(holder, position);
                break;
            default:
                break;
        }
    }

    private void bindTagItem(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder viewHolder = (TagViewHolder) holder;
        // The cast relies on view type 1 being used only by TagItem, which the switch in
        // onBindViewHolder has already checked.
        final TagItem tagItem = (TagItem) items.get(position);

        viewHolder.bind(tagItem, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEventFive("hero-searches-click",
                        source ,tagItem.getTag().getCampaignId(),
                        tagItem.getTag().getCampaignName(), tagItem.getTag().getText());

                // The router receives the tag's uri and a flag marking the launch as coming from
                // inside the app.
                Intent intent = new Intent(getContext(), DeepLinkRouter.class);
                intent.putExtra("isSourceInApp", true);
                intent.putExtra("uri", tagItem.getTag().getUri());
                getContext().startActivity(intent);
            }
        });
    }
}
