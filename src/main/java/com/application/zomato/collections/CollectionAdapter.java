/*
 * Shows one row per CollectionItem from a list it holds by reference, so the owner changes that
 * list in place and then calls notifyDataSetChanged. While loading is set, a single loading row is
 * appended after the collections. A row shows its check mark when selectedCollections holds an
 * item with the same non-null id. A tap hands the row's item to the listener given through
 * setSelectListener.
 */
package com.application.zomato.collections;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.model.CollectionItem;

import java.util.ArrayList;

/**
 * The user's collections to choose one from; those in selectedCollections are marked. A loading
 * row follows the list while more pages load.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CollectionSelectListener {
        void onCollectionSelected(CollectionItem collectionItem);
    }

    private static final int TYPE_COLLECTION = 0;
    private static final int TYPE_LOADING = 1;

    private final ArrayList<CollectionItem> collections;
    private final ArrayList<CollectionItem> selectedCollections;
    private final Context context;
    /**
     * May stay null; taps on rows are then ignored.
     */
    private CollectionSelectListener selectListener;
    private boolean loading;

    public CollectionAdapter(ArrayList<CollectionItem> collections, ArrayList<CollectionItem> selectedCollections, Context context) {
        this.collections = collections;
        // A null selection becomes an empty list, so no row is marked.
        this.selectedCollections = selectedCollections != null ? selectedCollections : new ArrayList<CollectionItem>();
        this.context = context;
    }

    public void setSelectListener(CollectionSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Rebinds everything because the extra row at the end appears or disappears.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    private boolean isSelected(CollectionItem item) {
        for (CollectionItem selected : selectedCollections) {
            // Items are matched by id rather than by identity; a selected item whose id is null
            // never matches anything.
            if (selected.getId() != null && selected.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the collections is the loading row; getItemCount adds at most one such
        // position.
        return position < collections.size() ? TYPE_COLLECTION : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADING) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.collection_loading_item, parent, false)) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.collection_select_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_COLLECTION) {
            return;
        }
        // For the count text, a count of exactly 1 picks the singular string and any other count,
        // 0 included, picks the plural; the count is also passed as the format argument.
        final CollectionItem item = collections.get(position);
        ((TextView) holder.itemView.findViewById(R.id.collection_select_title)).setText(item.getName());
        ((TextView) holder.itemView.findViewById(R.id.collection_select_count)).setText(
                context.getResources().getString(item.getRestaurantCount() == 1 ? R.string.collection_places_one : R.string.collection_places_other, item.getRestaurantCount()));
        // Set on every bind, because a recycled view may still show the previous row's check.
        holder.itemView.findViewById(R.id.collection_select_check).setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onCollectionSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 8 collections while loading gives 9 rows, with position 8 being the loading
        // row.
        return collections.size() + (loading ? 1 : 0);
    }
}
