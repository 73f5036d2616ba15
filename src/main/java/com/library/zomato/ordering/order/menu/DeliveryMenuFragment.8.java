package com.library.zomato.ordering.order.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuActivityDataCallbacks;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Displays menu categories and their items.
 */
public class DeliveryMenuFragment extends ZomatoSupportFragment implements
        DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback, ZAnimationInterface {

    // callbacks into the hosting activity
    private DeliveryMenuActivityCallbacks fragmentCallbacks;

    // data provided by the hosting activity; may be null
    private DeliveryMenuActivityDataCallbacks dmaDataCallbacks;

    // context for quick access
    Context mContext;

    protected LayoutInflater mInflater;

    // adapter for searching menu items by name and description
    private class MenuSearchAdapter extends ArrayAdapter<ZMenuItem> {

        // all searchable items and the currently filtered ones
        public ArrayList<ZMenuItem> objects;
        public ArrayList<ZMenuItem> filtered;

        public MenuSearchAdapter(Context context, int textViewResourceId, ArrayList<ZMenuItem> objects) {

            super(context, textViewResourceId, objects);

            // The adapter keeps its own copies. objects is the source every search runs against,
            // and filtered holds the latest result.
            this.objects = new ArrayList<ZMenuItem>();
            this.objects.addAll(objects);

            this.filtered = new ArrayList<ZMenuItem>();
            this.filtered.addAll(objects);
        }

        // removes one plan item from the order together with the treats free dish, if any
        private void removePlanItemWithFreeDish(ZMenuItem planItem){
            ZMenuItem item;
            if(fragmentCallbacks!=null) {
                // Each item is removed from the order before its quantity is lowered by one, and
                // the new quantity is then passed on to matching items.
                fragmentCallbacks.removeItemFromOrder(planItem, true);
                planItem.setQuantity(planItem.getQuantity() - 1);
                fragmentCallbacks.setQuantityOfSameItems(planItem);
                if(dmaDataCallbacks!=null && dmaDataCallbacks.getTreatsFreeDishItem()!=null){
                    item = dmaDataCallbacks.getTreatsFreeDishItem();
                    fragmentCallbacks.removeItemFromOrder(item, true);
                    item.setQuantity(item.getQuantity() - 1);
                    fragmentCallbacks.setQuantityOfSameItems(item);
                }
                // The adapter, the list and the search padding are all refreshed after the
                // quantities change.
                notifyDataSetChanged();
                refreshList();
                adjustMenuSearchListPadding();

            }
        }

        // lazily created filter for this dataset
        private Filter filter;

        @Override
        public Filter getFilter() {
            // One filter instance is created on first use and reused for every later query.
            if (filter == null) {
                filter = new FilterResults();
            }
            return filter;
        }

        // prefix matching on item names and descriptions; items whose first word matches come first
        private class FilterResults extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                // The constraint is reassigned to a lowercase String, which is what lets the later
                // String.class.cast calls succeed.
                constraint = constraint.toString().toLowerCase(Locale.getDefault());
                Filter.FilterResults result = new Filter.FilterResults();

                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ZMenuItem> filteredItems = new ArrayList<ZMenuItem>();
                    ArrayList<ZMenuItem> phraseMatchingItems = new ArrayList<ZMenuItem>();
                    ArrayList<ZMenuItem>  listToProcess = new ArrayList<ZMenuItem>();
                    // Filtering works on a copy of objects, so the loops below never iterate the
                    // shared list directly.
                    synchronized (this) {
                        listToProcess.addAll(objects);
                    }

                    // insertion index for items matched on their first word
                    int pStartIndex =0;
                    // A query containing a space is matched only as a prefix of the whole name,
                    // appended in list order with no first-word promotion.
                    if(constraint.toString().contains(" ")){
                        for (int i = 0, l = listToProcess.size(); i < l; i++) {
                            ZMenuItem m = listToProcess.get(i);
                            if (m.getName().toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint))) {
                                phraseMatchingItems.add(m);
                            }
                        }
                    }else{
                        for (int i = 0, l = listToProcess.size(); i < l; i++) {
                            ZMenuItem m = listToProcess.get(i);
                            String itemName = m.getName();
                            String[] parts = itemName.split(" ");
                            if (parts != null && parts.length > 0) {
                                for (int j = 0; j < parts.length; j++) {
                                    if (parts[j].toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint))) {
                                        if(j==0){
                                            pStartIndex=pStartIndex+1;
                                            phraseMatchingItems.add(pStartIndex-1,m);
                                        }
                                        else
                                            phraseMatchingItems.add(m);
                                        break;
                                    }
                                }
                            } else if (itemName.toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint))) {
                                pStartIndex=pStartIndex+1;
                                phraseMatchingItems.add(pStartIndex-1,m);
                            }
                        }
                    }
                    if(constraint.toString().contains(" ")){
                        for (int i = 0, l = listToProcess.size(); i < l; i++) {
                            ZMenuItem m = listToProcess.get(i);
                            String itemDesc = m.getDesc();
                            if (itemDesc != null && itemDesc.trim().length() > 0) {
                                // The contains check keeps an item that is already matched by name
                                // from appearing twice.
                                if (itemDesc.toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint)) && !phraseMatchingItems.contains(m)) {
                                    phraseMatchingItems.add(m);
                                }
                            }
                        }
                    }else{
                        for (int i = 0, l = listToProcess.size(); i < l; i++) {
                            ZMenuItem m = listToProcess.get(i);
                            String itemDesc = m.getDesc();
                            if (itemDesc != null && itemDesc.trim().length() > 0) {
                                String[] parts = itemDesc.split(" ");
                                if (parts != null && parts.length > 0) {
                                    for (int j = 0; j < parts.length; j++) {
                                        if (parts[j].toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint))) {
                                            if(j==0){
                                                if(!phraseMatchingItems.contains(m)) {
                                                    // pStartIndex carries over from the name pass, so
                                                    // description first-word matches land after all name
                                                    // first-word matches but before any later-word
                                                    // matches.
                                                    pStartIndex = pStartIndex + 1;
                                                    phraseMatchingItems.add(pStartIndex - 1, m);
                                                }
                                            }else {
                                                if(!phraseMatchingItems.contains(m))
                                                    phraseMatchingItems.add(m);
                                            }
                                            break;
                                        }
                                    }
                                }else{
                                    if (itemDesc.toLowerCase(Locale.getDefault()).startsWith(String.class.cast(constraint)) && !phraseMatchingItems.contains(m)) {
                                        pStartIndex = pStartIndex + 1;
                                        phraseMatchingItems.add(pStartIndex - 1, m);
                                    }
                                }

                            }
                        }
                    }
                    filteredItems.addAll(phraseMatchingItems);
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.count = 0;
                        result.values = new ArrayList<ZMenuItem>();
                    }
                }

                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // filtered is replaced wholesale by the list built in performFiltering. A zero
                // count invalidates the list instead of just refreshing it.
                filtered = (ArrayList<ZMenuItem>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    // expandable list adapter with menu categories as groups and their items as children
    public class MenuCategoryAdapter extends BaseExpandableListAdapter {

        ArrayList<ZMenuCategory> categories;
        boolean mListIsRightShifted = false;

        StickyHeaderExpandableListView categoryListView;

        public MenuCategoryAdapter(ArrayList<ZMenuCategory> categories, StickyHeaderExpandableListView categoryListView, boolean listIsRightShifted) {
            super();
            mListIsRightShifted = listIsRightShifted;
            this.categories = categories;
            this.categoryListView = categoryListView;
        }

        @Override
        public int getGroupCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return  categories.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded,
                final View convertView, final ViewGroup parent) {

            View row = convertView;

            // headers are shown only when there is more than one category
            if(categories != null && categories.size() > 1 ) {
                // A recycled view may be the blank placeholder from the single-category case,
                // which has no title view, so a fresh header is inflated then.
                if (convertView == null || convertView.findViewById(R.id.delivery_menu_category_name) == null) {
                    row = mInflater.inflate(R.layout.ordering_delivery_menu_category, parent, false);
                }

                ((ZSectionHeader) row.findViewById(R.id.delivery_menu_category_name))
                        .setZSectionHeaderTitleText(categories.get(groupPosition)
                                .getName());
                return row;
            }
            else {
                // With one category or none, the group header is replaced by an invisible empty
                // view.
                row = new View(mContext);
                row.setVisibility(View.GONE);
                return row;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 for a missing category list, an out-of-range position, a null category or
            // a category without items.
            return categories !=null && categories.size() > groupPosition &&
                    categories.get(groupPosition)!=null
                            && categories.get(groupPosition).getItems() != null
                    ? categories.get(groupPosition).getItems().size()
                    : 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Unlike getChildrenCount, this has no guards and relies on positions taken from the
            // counts.
            return categories.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their group, so the same id repeats across groups.
            return childPosition;
        }

    }

}
