/*
 * Backs a country picker list. At construction the countries from CountryHelper are sorted by
 * name, ignoring case. Tapping a row passes that Country to the ZDialog callback. The filter
 * matches names by prefix, ignoring case, and publishes either a new list or the full list.
 * countries and allCountries start as the same list object; filtering only reassigns countries, so
 * allCountries always stays the full sorted set.
 */
package com.zomato.android.book.verification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zomato.android.book.R;
import com.zomato.resources.callbacks.ZDialog;
import com.zomato.resources.country.Country;
import com.zomato.ui.android.Helpers.CountryHelper;
import com.zomato.ui.android.ImageViews.ZImageView;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ArrayList<Country> countries, allCountries;
    private CountryFilter countryFilter;
    private ZDialog countryCallback;

    public CountryListAdapter(Context context, ZDialog countryCallback) {
        this.context = context;
        this.countries = CountryHelper.getCountries(context);
        // Both fields refer to one list, so the sort below orders the full set that the filter
        // later searches.
        this.allCountries = countries;
        this.countryCallback = countryCallback;

        // sort countries
        Collections.sort(countries, new Comparator() {
            @Override
            public int compare(Object c1, Object c2) {
                return compareCountries((Country) c1, (Country) c2);
            }

            public int compareCountries(Country c1, Country c2) {
                return c1.getName().compareToIgnoreCase(c2.getName());
            }
        });
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.country_list_item, parent, false);
            viewHolder.flag = (ZImageView) convertView.findViewById(R.id.iv_flag);
            viewHolder.countryName = (ZTextView) convertView.findViewById(R.id.tv_country_name);
            viewHolder.countryCode = (ZTextView) convertView.findViewById(R.id.tv_country_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.flag.setImageDrawable(countries.get(position).getFlag());
        viewHolder.countryName.setText(countries.get(position).getName());
        viewHolder.countryCode.setText(String.valueOf(countries.get(position).getIsdCode()));
        // The listener is reattached on each bind, so a recycled row passes the country at its
        // current position in the current list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCallback.call(countries.get(position));
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (countryFilter == null)
            countryFilter = new CountryFilter();
        return countryFilter;
    }

    private class ViewHolder {
        ZImageView flag;
        ZTextView countryName, countryCode;
    }

    private class CountryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint restores the full list. Otherwise names are matched by
            // prefix after upper-casing both sides; for example, "in" matches "India" but not
            // "Spain".
            if (constraint != null && constraint.length() != 0) {
                List<Country> searchResults = new ArrayList<>();
                for (Country country : allCountries) {
                    // search only by country name
                    if (country.getName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        searchResults.add(country);
                    }
                }
                result.values = searchResults;
                result.count = searchResults.size();
            } else {
                result.values = allCountries;
                result.count = allCountries.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matches the adapter is only invalidated, and countries keeps whatever list
            // it held before.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                // performFiltering always stores an ArrayList here, either the new result list or
                // allCountries, so the cast holds.
                countries = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
