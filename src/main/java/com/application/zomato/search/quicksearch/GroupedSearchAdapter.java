package com.application.zomato.search.quicksearch;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.application.zomato.R;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.Suggestion;
import com.zomato.logging.CrashReporter;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.Separators.ZSeparator;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.util.StringUtils;

import java.util.ArrayList;

/**
 * Two fixed groups: position 0 holds location suggestions and position 1 holds restaurants. A
 * group's title is only added when its list is non-null.
 */
public class GroupedSearchAdapter extends BaseExpandableListAdapter {

	Context context;
	ArrayList<Suggestion> locations;
	ArrayList<String> groupTitles = new ArrayList<>();
	ArrayList<Restaurant2> restaurants;
	String query = "";
	private SearchItemListener listener;

	public GroupedSearchAdapter(Context context, SearchItemListener listener,
			ArrayList<Suggestion> locations, String query,
			ArrayList<Restaurant2> restaurants) {
		this.listener = listener;
		this.restaurants = restaurants;
		this.context = context;
		this.locations = (locations != null) ? locations : new ArrayList<Suggestion>();
		this.query = query;

		if (this.locations != null)
			groupTitles.add(context.getResources().getString(R.string.recent_searches));
		if (this.restaurants != null)
			groupTitles.add(context.getResources().getString(R.string.settings_left_recent));
	}

	/**
	 * Gets the number of groups.
	 * 
	 * @return the number of groups
	 */
	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	/**
	 * Gets the number of children in a specified group.
	 * 
	 * @param groupPosition
	 *            the position of the group for which the children count should
	 *            be returned
	 * @return the children count in the specified group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Any position other than 0 or 1 has no children.
		if (groupPosition == 0) {
			return locations.size();
		} else if (groupPosition == 1) {
			return restaurants.size();
		}

		return 0;

	}

	/**
	 * Gets the data associated with the given group.
	 * 
	 * @param groupPosition
	 *            the position of the group
	 * @return the data child for the specified group
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// Returns null when there are no titles.
		return (groupTitles != null && groupTitles.size() > 0) ? groupTitles
				.get(groupPosition) : null;
	}

	/**
	 * Gets the data associated with the given child within the given group.
	 * 
	 * @param groupPosition
	 *            the position of the group that the child resides in
	 * @param childPosition
	 *            the position of the child with respect to other children in
	 *            the group
	 * @return the data of the child
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return (locations != null) ? locations.get(childPosition) : null;
		} else if (groupPosition == 1) {
			return (restaurants != null) ? restaurants.get(childPosition)
					: null;
		}
		return null;

	}

	/**
	 * Gets the ID for the group at the given position. This group ID must be
	 * unique across groups. The combined ID (see
	 * {@link #getCombinedGroupId(long)}) must be unique across ALL items
	 * (groups and all children).
	 * 
	 * @param groupPosition
	 *            the position of the group for which the ID is wanted
	 * @return the ID associated with the group
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	/**
	 * Gets the ID for the given child within the given group. This ID must be
	 * unique across all children within the group. The combined ID (see
	 * {@link #getCombinedChildId(long, long)}) must be unique across ALL items
	 * (groups and all children).
	 * 
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * @param childPosition
	 *            the position of the child within the group for which the ID is
	 *            wanted
	 * @return the ID associated with the child
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to the
	 * underlying data.
	 * 
	 * @return whether or not the same ID always refers to the same object
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		// Ids follow positions rather than items, so an id can point at a different item after the
		// data changes.
		return false;
	}

	/**
	 * Gets a View that displays the given group. This View is only for the
	 * group--the Views for the group's children will be fetched using
	 * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
	 * 
	 * @param groupPosition
	 *            the position of the group for which the View is returned
	 * @param isExpanded
	 *            whether the group is expanded or collapsed
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the View corresponding to the group at the specified position
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.country_snippet, null);
		}
		ZSectionHeader headerView = (ZSectionHeader) convertView
				.findViewById(R.id.countrylabel);

		headerView.setZSectionHeaderTitleText(groupTitles.get(groupPosition));
		// The section header is hidden when its group's list is empty, so an empty group shows no
		// title.
		if ((groupPosition == 0 && locations.size() < 1)
				|| (groupPosition == 1 && restaurants.size() < 1)) {
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Gets a View that displays the data for the given child within the given
	 * group.
	 * 
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * @param childPosition
	 *            the position of the child (for which the View is returned)
	 *            within the group
	 * @param isLastChild
	 *            whether the child is the last child within the group
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the View corresponding to the child at the specified position
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupPosition == 0) {

			// A fresh view is inflated for every child and convertView is ignored. Nothing set on
			// one row can therefore carry over to another; the holder tag is stored but never read
			// back here.
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_category_list, parent,
					false);
			CategoryHolder holder = new CategoryHolder(convertView);
			convertView.setTag(holder);
			final String name = locations.get(childPosition).getName();
			holder.subtext.setText(locations.get(childPosition).getSubtext());
			holder.iconContainer.setVisibility(View.GONE);
			// Highlights the first case-insensitive match of the query in the name in grey. For
			// example, query "piz" in "Pizza Place" spans characters 0 to 3. If setSpan throws,
			// the error is logged and the name is still shown.
			if (!StringUtils.isBlank(query)) {
				String searchQuery = String.valueOf(query);
				if (!StringUtils.isBlank(searchQuery)
						&& !StringUtils.isBlank(name)) {
					SpannableStringBuilder builder = new SpannableStringBuilder(
							name);
					if (searchQuery == null || searchQuery.isEmpty()
							|| searchQuery.equals("")) {
					} else {
						int startIndex = name.toLowerCase().indexOf(
								searchQuery.toLowerCase());
						int endIndex = startIndex + searchQuery.length();
						if (startIndex != -1) {
							try {
								ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_grey));
								builder.setSpan(fcs, startIndex, endIndex,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Throwable e) { CrashReporter.logException(e); }
						}
					}

					holder.name.setText(builder);
				} else
					holder.name.setText(name);
			} else
				holder.name.setText(name);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						// The location is looked up by position when the click happens, not when
						// the view is built.
						listener.onLocationClick(locations.get(childPosition),
								childPosition);
					}
				}
			});

			if (locations.size() > 0) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}

		} else if (groupPosition == 1) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.res_snippet_with_separator,
					parent, false);

			RestaurantHolder holder = new RestaurantHolder(convertView);

			final Restaurant2 restaurant = this.restaurants.get(childPosition);
			holder.snippet.setRestaurant(restaurant);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						listener.onRestaurantClick(restaurant, childPosition);
					}
				}
			});
			if (this.restaurants.size() > 0) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 * 
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * @param childPosition
	 *            the position of the child within the group
	 * @return whether the child is selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; clicks are handled by the listeners set in getChildView.
		return false;
	}

	/**
	 * Views of the home_category_list row. The inner image_container is forced visible, although
	 * getChildView hides the whole icon container for location rows.
	 */
	public class CategoryHolder {
		ZTextView name;
		FrameLayout iconContainer;
		ImageView icon;
		ZTextView subtext;
		ZSeparator divider;

		public CategoryHolder(View view) {
			name = (ZTextView) view.findViewById(R.id.category_name);
			iconContainer = (FrameLayout) view
					.findViewById(R.id.left_image_icon);
			icon = (ImageView) view.findViewById(R.id.category_image);
			subtext = (ZTextView) view.findViewById(R.id.category_subtext);
			divider = (ZSeparator) view.findViewById(R.id.category_divider_bottom);
			iconContainer.findViewById(R.id.image_container)
					.setVisibility(View.VISIBLE);
		}

	}

	public class RestaurantHolder {
		RestaurantSnippet snippet;
		public RestaurantHolder(View view) {
			this.snippet = (RestaurantSnippet) view
					.findViewById(R.id.restaurant_snippet);
		}
	}

	/**
	 * Each callback receives the item and its position within its own group.
	 */
	interface SearchItemListener {
		void onRestaurantClick(Restaurant2 restaurant, int position);
		void onLocationClick(Suggestion location, int position);
	}
}
