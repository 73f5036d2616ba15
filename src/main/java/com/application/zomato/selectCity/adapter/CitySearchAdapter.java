/*
 * Expandable list adapter for city search results. It has at most one group, headed by the
 * recently searched label, and under it one row per city-entity pair in the given list. Each row
 * shows the entity name, with the part that matches the current search query in bold grey, and a
 * separator on every row except the last. A tap on a row passes the pair, entity and city to the
 * listener, which is the context itself. The constructor also sorts the pairs into CityGroup
 * objects by city id.
 */
package com.application.zomato.selectCity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CityEntityPair;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.selectCity.common.model.CityGroup;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;

import java.util.ArrayList;

public class CitySearchAdapter extends BaseExpandableListAdapter{

    /**
     * Source rows; each child position maps directly to the same index here, whatever the group.
     */
    private ArrayList<CityEntityPair> items;
    private ArrayList<CityGroup> groups;
    /**
     * Holds at most one entry, which the constructor adds only when the list is non-empty, so the
     * group count is zero or one.
     */
    ArrayList<String> headers = new ArrayList<>();
    LayoutInflater inflater;
    public OnCityClickListener listener;
    Context context;
    ArrayList<CityInfo> cityList = new ArrayList<>();
    public class ChildViewTag{}

    public interface OnCityClickListener {
        public void onCityClicked(CityEntityPair pair,EntityInfo selectedEntity,CityInfo cityInfo);
    }

    /**
     * The context must implement OnCityClickListener because it is cast to one here, and
     * getChildView also casts it to SelectCity to read the search query.
     */
    public CitySearchAdapter(ArrayList<CityEntityPair> Items, Context context, boolean showPrevAsHeader) {
        this.context=context;
        if (Items != null) {
            this.items = Items;
        }
        if (inflater == null && context != null) {
            inflater = LayoutInflater.from(context);
        }
        if (listener == null) {
            listener = (OnCityClickListener) context;
        }
        // An empty list adds no header, so the adapter reports no groups and shows no rows.
        if (headers.size() == 0 && Items.size() > 0) {
            headers.add(context.getResources().getString(R.string.recently_searched));
        }

        buildGroups();
    }

    // Groups the entities by the id of their city
    private void buildGroups() {
        ArrayList<EntityInfo> entityList = new ArrayList<>();
        for (CityEntityPair i : items) {
            cityList.add(i.getCity());
            entityList.add(i.getEntity());
        }
        groups = new ArrayList<CityGroup>();
        // Pairs with a null city are skipped. For every other pair, the loop scans the existing
        // groups for the same city id and appends the city and entity to the first match; if there
        // is none, it starts a new group named after that city. Example: city ids 1, 2, 1 give two
        // groups, the first holding two localities and two suggestions.
        for (int setIndex = 0; setIndex < items.size(); setIndex++) {
            CityInfo city      = cityList.get(setIndex);
            if (city != null) {
                int cityId = city.getCityId();
                boolean flag = false;
                for (CityGroup c : groups) {
                    if (c.getCityId() != cityId) {
                        continue;
                    }
                    flag = true;
                    c.getLocalities().add(city);
                    c.getSuggestions().add(entityList.get(setIndex));
                    break;
                }
                if (!flag) {
                    CityGroup group = new CityGroup();
                    group.setCityId(city.getCityId());
                    group.setName(city.getName());
                    group.getLocalities().add(city);
                    group.getSuggestions().add(entityList.get(setIndex));
                    groups.add(group);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group shows all items, so with the single header this is the full list.
        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ((headers == null || headers.size() <= 0) ? null : headers.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps are handled by the click listener
        // that each row sets in getChildView.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_snippet, null);
        }
        ZSectionHeader lblListHeader = (ZSectionHeader) convertView.findViewById(R.id.countrylabel);
        lblListHeader.setZSectionHeaderTitleText(headers.get(groupPosition));
        if (groupPosition == 0 && groupPosition>0 && items.size()<1) {
            lblListHeader.setVisibility(View.GONE);
        }else{
            lblListHeader.setVisibility(View.VISIBLE);
        }
        // Headers after the first get the bottom separator style.
        if (groupPosition != 0) {
            lblListHeader.setZSectionHeaderSeparatorType(ZSectionHeader.SeparatorType.BOTTOM);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {

        View rowView = v;
        ViewHolder holder = null;
        final CityInfo city;
        final EntityInfo entity;
        final CityEntityPair pair;

        try {
            // The pair is rebuilt from the item's own city and entity, and these final values are
            // captured by the row's click listener.
            city = items.get(childPosition).getCity();
            entity = items.get(childPosition).getEntity();
            pair = new CityEntityPair();
            pair.setCity(city);
            pair.setEntity(entity);
            // Views tagged with ChildViewTag are not recycled
            if (rowView != null && rowView.getTag() instanceof ChildViewTag) {
                rowView = null;
            }
            // A fresh row gets a ViewHolder stored as its tag; a reused row takes its holder from
            // the tag, and holder stays null if the tag is anything else.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.select_city_list_snippet,parent, false);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            }
            else {
                if (rowView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) rowView.getTag();
                }
            }

            SpannableStringBuilder selectCityName;
            String entityName = entity.getName();
            String searchQuery  = String.valueOf(((SelectCity)context).getSearchQuery());


            // With a blank query or a blank name, the plain name is shown with no highlight.
            if (StringUtils.isBlank(searchQuery) || StringUtils.isBlank(entityName)) {
                holder.nameView.setText(entityName);
            }
            else {
                selectCityName = new SpannableStringBuilder(entityName);

                if (searchQuery != null && !searchQuery.isEmpty() && !searchQuery.equals("")){
                    // The match is found ignoring case, and only the first occurrence is styled.
                    // Example: the name "New Delhi" and the query "del" give a start of 4 and an
                    // end of 7, so "Del" turns grey and bold; when there is no match, the name
                    // stays plain.
                    int matchStart =   entityName.toLowerCase().indexOf(searchQuery.toLowerCase());
                    int matchEnd = matchStart + searchQuery.length();

                    // Span errors are logged, and the name is still set, without the styling that
                    // failed.
                    try {
                        if(matchStart!=-1) {
                            selectCityName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_grey)), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            selectCityName.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }

                holder.nameView.setText(selectCityName);
            }

            // The dot marks the row whose entity matches the app's selected entity by both id and
            // type (none is selected before the first pick).
            EntityInfo selected = ZomatoApp.getInstance().getSelectedEntity();
            if(selected != null && selected.getEntityId() == entity.getEntityId() && selected.getEntityType().equals(entity.getEntityType())) {
                rowView.findViewById(R.id.city_selected_dot).setVisibility(View.VISIBLE);
            }else{
                rowView.findViewById(R.id.city_selected_dot).setVisibility(View.GONE);
            }

            // Each bind sets a new listener, so a recycled row reports the pair it now shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onCityClicked(pair,entity,city);
                    }
                }
            });

            // The last row of the group hides its separator.
            if (isLastChild) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure while binding is logged, and the row is returned as far as it was built,
            // which may be null if inflation had not yet happened.
            CrashReporter.logException(e);
        }

        return rowView;
    }

    /**
     * Caches the name and separator views, which are looked up once when a row is inflated.
     */
    public class ViewHolder {
        TextView nameView;
        ZSeparator separator;
        public ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.city_name);
            separator = (ZSeparator) v.findViewById(R.id.city_separator);
        }
    }
}
