/*
 * RecyclerView adapter that renders settings rows from the items held by its base adapter.
 * createItemViewHolder maps a view type number to a layout and a holder class. onBindViewHolder
 * casts the item at each position to the model that holder expects. It binds that item along with
 * the single listener given at construction, cast to the interface the row needs. The listener
 * therefore has to implement every listener interface used by the rows in the list.
 */
package com.application.zomato.settings.generic.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.activities.brandpage.adapters.BaseBrandAdapter;
import com.application.zomato.settings.generic.listeners.BaseListener;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.listeners.TextChangeListener;
import com.application.zomato.settings.generic.listeners.ToggleListener;
import com.application.zomato.settings.generic.model.BooleanSetting;
import com.application.zomato.settings.generic.model.IntSetting;
import com.application.zomato.settings.generic.model.MultiFieldSetting;
import com.application.zomato.settings.generic.model.RankSetting;
import com.application.zomato.settings.generic.model.SpannableSetting;
import com.application.zomato.settings.generic.viewholders.ButtonViewHolder;
import com.application.zomato.settings.generic.viewholders.EditTextViewHolder;
import com.application.zomato.settings.generic.viewholders.HeaderViewHolder;
import com.application.zomato.settings.generic.viewholders.TextViewHolder;
import com.application.zomato.settings.generic.viewholders.TitleLabelViewHolder;
import com.application.zomato.settings.generic.viewholders.ToggleViewHolder;

public class SettingsAdapter extends BaseBrandAdapter {

    /**
     * All rows share this listener. Title label and button rows use it as an ItemClickListener,
     * edit text rows as a TextChangeListener and toggle rows as a ToggleListener. Header and text
     * rows take none.
     */
    BaseListener listener;
    LayoutInflater inflater;

    public SettingsAdapter(Context context, BaseListener listener) {
        super(context);
        this.listener = listener;
        // The inflater comes from the context's system service and is reused for every row
        // created.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Several numbers share a holder: 1 and 2 both give a header row, and 3 and 6 both give a
        // list item row. A type with no case leaves the holder null.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.layout_header_subheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_header_subheader, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_list_item, parent, false);
                holder = new TitleLabelViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_edittext, parent, false);
                holder = new EditTextViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.layout_button, parent, false);
                holder = new ButtonViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.layout_list_item, parent, false);
                holder = new TitleLabelViewHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.layout_toggle_item, parent, false);
                holder = new ToggleViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.layout_textview, parent, false);
                holder = new TextViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so the item at each position must match it; for example, a
        // ToggleViewHolder needs a BooleanSetting there, or the cast throws ClassCastException.
        if (holder instanceof TitleLabelViewHolder) {
            ((TitleLabelViewHolder) holder).bind((IntSetting) items.get(position), (ItemClickListener)castListener(listener));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((SpannableSetting)items.get(position));
        } else if (holder instanceof EditTextViewHolder) {
            ((EditTextViewHolder) holder).bind((MultiFieldSetting)items.get(position), (TextChangeListener)castListener(listener));
        } else if (holder instanceof ButtonViewHolder) {
            ((ButtonViewHolder) holder).bind((RankSetting)items.get(position), (ItemClickListener)castListener(listener));
        } else if (holder instanceof ToggleViewHolder) {
            ((ToggleViewHolder) holder).bind((BooleanSetting)items.get(position), (ToggleListener)castListener(listener));
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bind((SpannableSetting) items.get(position));
        }
    }

    @Nullable
    private <T extends BaseListener> T castListener(BaseListener listener) {
        // Type erasure makes this cast unchecked here. The real check happens at each call site's
        // cast, which throws ClassCastException if the listener lacks that interface.
        return (T)listener;
    }
}
