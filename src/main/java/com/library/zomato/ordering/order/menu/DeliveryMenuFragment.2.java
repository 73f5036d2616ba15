package com.library.zomato.ordering.order.menu;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZMenu;
import com.library.zomato.ordering.data.ZMenuCategory;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.library.zomato.ordering.data.ZMenuItem;
import com.library.zomato.ordering.order.ZomatoSupportFragment;
import com.library.zomato.ordering.order.menu.api.MarkUserPreferredItemTagsAsync;
import com.library.zomato.ordering.order.menu.listeners.DeliveryMenuFragmentCallbacks;
import com.library.zomato.ordering.order.menu.listeners.UpdateCartSummaryCallback;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;
import com.library.zomato.ordering.views.StickyHeaderWrapperExpandableListAdapter;
import com.library.zomato.ordering.views.ZAnimationInterface;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.data.location.Subzone;
import com.zomato.ui.android.Switch.ZSwitch;
import com.zomato.ui.android.Tabs.PagerSlidingTabStrip;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.ZViewPager.NoSwipeViewPager;
import com.zomato.ui.android.analytics.Analytics;
import com.zomato.ui.android.util.UiUtils;

import java.util.ArrayList;

public class DeliveryMenuFragment extends ZomatoSupportFragment implements DeliveryMenuFragmentCallbacks, UpdateCartSummaryCallback, ZAnimationInterface {

    private View getView;
    private DeliveryMenuActivity mActivity;
    private View mHeader;
    private ZSwitch mTagFilterSwitch;
    ZMenuInfo deliveryMenuInfo = new ZMenuInfo();
    // Address the user selected
    UserAddress userSelectedAddress = new UserAddress();
    //Delivery subzone which will be used for the action bar title when user address is unavailable
    private Subzone mDeliverySubzone = new Subzone();
    protected boolean isPreAddress;
    ArrayList<ZMenu> mDeliveryMenus = new ArrayList<>();
    // Menus holding only the items that match the item tag filter
    ArrayList<ZMenu> mFilteredDeliveryMenus = new ArrayList<>();
    Order availableOrder = new Order();
    protected int spaceForCartIcons;
    protected NoSwipeViewPager mViewPager;
    protected PagerSlidingTabStrip tabs;
    protected int width;
    private int height;
    SharedPreferences prefs;
    MenuSearchAdapter searchAdapter;
    private MenuActionBarViewHolder menuActionBarViewHolder;
    View searchContainer;
    ListView searchListView;
    ZTextView searchNoResultsTextView;
    /**
     * Every collected item from positive-id menus and categories, used for search.
     * mAllFilteredItems holds the subset that matches the tag filter.
     */
    ArrayList<ZMenuItem> mAllItems = new ArrayList<ZMenuItem>();
    ArrayList<ZMenuItem> mAllFilteredItems = new ArrayList<ZMenuItem>();
    boolean mIsDeliveringNow;
    private String mPreferredMode;
    private boolean autoApplyFilterSwitch;
    private CompoundButton.OnCheckedChangeListener checkChangedListener;

    private void initializeSpecialScrollElements() {
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Pages are found by their Integer position tag, so the pager adapter must
                        // tag each page with its position or the scroll sync is skipped.
                        View view = mViewPager.findViewWithTag(position);
                        if (view != null) {
                            StickyHeaderExpandableListView listView = (StickyHeaderExpandableListView) view.findViewById(R.id.menu_category_list);
                            // Scroll the newly selected page to match the collapsing header.
                            // translationY is zero or negative, so a 300px header moved up by
                            // 100px under a 56px action bar gives 300 - 100 - 56 = 144.
                            listView.adjustScroll(mHeader.getHeight() + (int) (mHeader.getTranslationY()) - (int) (ResourceUtils.getDimension2(R.dimen.actionbar_standard_height))); // adjust y (expanded toolbar height - animated toolbar height)

                        }
                    } catch (Exception e) {
                        CrashReporter.logException(e);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
    }

    public void searchIconClickedCallback(){
        searchContainer.setVisibility(View.VISIBLE);
        // An empty query makes the adapter show its unfiltered results when search opens.
        searchAdapter.getFilter().filter("");
        searchNoResultsTextView.setVisibility(View.GONE);
        adjustMenuSearchListPadding();

    }

    public void toolbarLocationSelectionClicked(){
        Analytics.trackButtonClick(mActivity, "O2DeliveryMenu", "HeaderDeliveryLocation");
        selectLocation();
    }

    public void searchTextChanged(String text, View loaderView){
        if(searchAdapter!= null){
            // The loader is shown only for non-blank text and is hidden again when filtering
            // completes.
            if(StringUtils.isBlank(text)==false) {
                loaderView.setVisibility(View.VISIBLE);
            }
            searchAdapter.getFilter().filter(text, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    // "No results" appears only for a non-blank query that leaves the adapter
                    // empty.
                    if (searchListView.getAdapter().getCount()<1 && text.trim().length()>0)
                        searchNoResultsTextView.setVisibility(View.VISIBLE);
                    else
                        searchNoResultsTextView.setVisibility(View.GONE);
                    adjustMenuSearchListPadding();
                    loaderView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void checkoutButtonTextCallBack() {
        checkoutButtonText();
    }

    public void setupMenuDetailsList(ArrayList<ZMenu> menuwiseItemList, LinearLayout pageLayout, int viewPosition) {

        // Nothing is built when the list is null, the position is out of range, or the menu there
        // is null or has a negative id.
        if ((menuwiseItemList == null) || (menuwiseItemList.size() <= viewPosition) || (menuwiseItemList.get(viewPosition) == null) || (menuwiseItemList.get(viewPosition).getId() < 0))
            return;
        // initialize the listview and adapter
        final StickyHeaderExpandableListView listView = (StickyHeaderExpandableListView) pageLayout.findViewById(R.id.menu_category_list);

        listView.setGroupIndicator(null);
        listView.setChildDivider(new ColorDrawable(ResourceUtils.getColor2(R.color.color_transparent)));
        // The tag check keeps the description header from being added twice when the same list
        // view is set up again. Menus with a null or empty description get no header.
        if(listView.findViewWithTag("menu_desc_tag")==null && menuwiseItemList.get(viewPosition).getDescription()!=null && !menuwiseItemList.get(viewPosition).getDescription().isEmpty()){
            LinearLayout container = new LinearLayout(mActivity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setBackgroundColor(ResourceUtils.getColor2(R.color.color_light_banner));
            ZTextView desc = new ZTextView(mActivity);
            desc.setTextStyle(ZTextView.TextSize.TINIER, ZTextView.FontStyle.REGULAR, ZTextView.ColorType.CUSTOM);
            desc.setCustomColor(ResourceUtils.getColor2(ZTextView.DEFAULT_TEXT_COLOR_RES));
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            desc.setLayoutParams(lparams);
            desc.setText(menuwiseItemList.get(viewPosition).getDescription());
            desc.setTag("menu_desc_tag");
            desc.setPadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_side),ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium));
            container.addView(desc);
            listView.addHeaderView(container);
        }
        // The adapter is told to shift content right when any item in this menu carries a tag
        // image.
        final MenuCategoryAdapter categoryAdapter = new MenuCategoryAdapter(menuwiseItemList.get(viewPosition).getCategories(), listView, isRightShift(menuwiseItemList.get(viewPosition).getCategories()));
        StickyHeaderWrapperExpandableListAdapter wrapperAdapter =
                new StickyHeaderWrapperExpandableListAdapter(categoryAdapter);
        listView.setAdapter(wrapperAdapter);
        listView.setClipToPadding(false);

        // expand all the Groups
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v,
                                        int groupPosition, final long id) {
                    return true; // This way the expander cannot be collapsed
            }
        });
        // Every group starts expanded, and the group click listener consumes clicks, so groups
        // stay open.
        for(int i=0; i < wrapperAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Bottom padding keeps the last rows clear of the cart icons. Because clipToPadding is
        // off, rows still draw through that padding while scrolling.
        listView.setPadding(0, 0, 0, spaceForCartIcons);

        //adjust height of list so that the list fills the available space
        //this is useful only for lists with less items
        boolean shouldAdjustHeight = true;
        int n=0;
        for(ZMenuCategory category : menuwiseItemList.get(viewPosition).getCategories()){
            if (category.getItems() != null)
                n+=category.getItems().size();

            // Counting stops once the total passes 9 items. For example, categories of 4 and 6
            // items reach 10 and skip the height fix. Categories with null item lists count as
            // zero.
            if(n>9){
                shouldAdjustHeight = false;
                break;
            }
        }

        //dont adjust height for big categories
        if (shouldAdjustHeight) {
            adjustListHeight(listView);
        }

    }

    /**
     * True when any item in any category has a non-empty tag image URL. A null category list gives
     * false.
     */
    private boolean isRightShift(ArrayList<ZMenuCategory> categories){
        if(categories!=null){
            for(ZMenuCategory category : categories){
                for(ZMenuItem item: category.getItems()){
                    if(item.getItemTagImageUrl()!=null && !item.getItemTagImageUrl().isEmpty())
                        return true;
                }
            }
            return false;
        }
        return false;
    }

    private void adjustListHeight(StickyHeaderExpandableListView listView) {
        StickyHeaderWrapperExpandableListAdapter categoryAdapter = (StickyHeaderWrapperExpandableListAdapter) listView.getExpandableListAdapter();
        if (categoryAdapter != null) {
            int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom() ;

            for (int i = 0; i < categoryAdapter.getGroupCount(); i++) {
                // A null convertView makes the adapter inflate a fresh view, which is measured
                // here and never attached.
                View groupItem = categoryAdapter.getGroupView(i, false, null, listView);
                if(groupItem.getVisibility()==View.VISIBLE) {
                    // A spec of 0 is UNSPECIFIED with size 0, so the group header takes its
                    // natural size.
                    groupItem.measure(0, 0);
                    totalHeight += groupItem.getMeasuredHeight();
                }

                // Children are measured with the page width as an upper bound so text wraps as it
                // will on screen. Their height stays unconstrained.
                int childWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                for (int x = 0; x < categoryAdapter.getChildrenCount(i); x++) {
                    View listItem = categoryAdapter.getChildView(i, x, false, null, listView);
                    listItem.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    listItem.measure(childWidthSpec, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

            }


            // Space left for the list is the stored height minus the action bar, the cart space
            // and the filter switch.
            int availableHeightForContent = height - ResourceUtils.getDimensionPixelOffset2(R.dimen.actionbar_primary_height) - spaceForCartIcons - getTagFilterSwitchHeight();

            // A non-selectable footer pads short lists to fill the page. For example, 1200px
            // available and 900px of content gives a 310px footer. The footer-count check stops a
            // second call from stacking another footer.
            if(totalHeight < availableHeightForContent && listView.getFooterViewsCount() == 0) {
                View bufferView = new View(mActivity.getApplicationContext());
                bufferView.setLayoutParams(new AbsListView.LayoutParams(width,availableHeightForContent - totalHeight +10, 0));
                listView.addFooterView(bufferView, null,false);
            }

        }
    }

    /**
     * Returns 0 when the switch has not been set.
     */
    private int getTagFilterSwitchHeight() {
        int height = 0;
        if(mTagFilterSwitch != null) {
            mTagFilterSwitch.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            height = mTagFilterSwitch.getMeasuredHeight();
        }

        return height;
    }

    private void initializeMenuContent() {

        // The root view is looked up once and reused on later calls.
        if(getView==null){
            getView = getView();
        }

        if(prefs==null){
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = mActivity.getApplicationContext().getSharedPreferences("application_settings", 0);
        }
        prefs.edit();

        if(getView.findViewById(R.id.delivery_menu_loader)!=null){
            getView.findViewById(R.id.delivery_menu_loader).setVisibility(View.GONE);
        }

        // With no menus the empty layout is shown and the toolbar background is made fully opaque.
        if (deliveryMenuInfo==null || deliveryMenuInfo.getMenus()==null || deliveryMenuInfo.getMenus().isEmpty()) {
            getView.findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
            getView.findViewById(R.id.delivery_menu_page_content_parent).setVisibility(View.GONE);
            menuActionBarViewHolder.toolbarBackground.setAlpha(1);
            return;
        }

        getView.findViewById(R.id.no_content_layout).setVisibility(View.GONE);
        getView.findViewById(R.id.delivery_menu_page_content_parent).setVisibility(View.VISIBLE);

        if(mDeliveryMenus!= null) {
            initializeMenuPagerAdapter(mDeliveryMenus);
            initializeSpecialScrollElements();
        }

        if (deliveryMenuInfo != null) { //Fill the restaurant name and locality details
            fillRestDeliveryInfo(getView.findViewById(R.id.delivery_menu_page_header));
        }

        searchContainer.setVisibility(View.GONE);
        if(menuActionBarViewHolder!=null){
            menuActionBarViewHolder.searchIcon.setVisibility(View.VISIBLE);
            menuActionBarViewHolder.searchEditText.setVisibility(View.GONE);
            menuActionBarViewHolder.searchEditTextContainer.setVisibility(View.GONE);
            menuActionBarViewHolder.actionBarTitle.setVisibility(View.VISIBLE);
            // The "delivers to" label is only turned on for delivery or express mode, when
            // delivering now and not in pre-address mode. Otherwise its visibility is left as it
            // was.
            if((mPreferredMode!=null) && ("delivery".equalsIgnoreCase(mPreferredMode) || "express".equalsIgnoreCase(mPreferredMode)) && !isPreAddress && mIsDeliveringNow){
                menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.VISIBLE);
            }
        }

        // Clearing first keeps repeated calls from adding every item again.
        if(mAllItems!=null && mAllItems.size()>0){
            mAllItems.clear();
            mAllFilteredItems.clear();
        }

        //Collecting the items of all menus and categories which have id>0
        for (ZMenu menu : mDeliveryMenus) {
            if (menu.getId() > 0) {
                ArrayList<ZMenuCategory> categories = menu.getCategories();
                for (ZMenuCategory category : categories) {
                    if (category.getId() > 0) {
                        ArrayList<ZMenuItem> items = category.getItems();
                        for (ZMenuItem item : items) {
                        	if(isTagFilterMatch(item)) {
                        		mAllFilteredItems.add(item);
                            }
                            mAllItems.add(item);
                        }
                    }
                }
            }
        }

        // Builds the filtered menus from copies that hold only matching items. Categories with no
        // match are dropped, and so are menus left with no categories. The item objects are shared
        // with the full menus, not copied.
        for (ZMenu menu : mDeliveryMenus) {
            ZMenu duplicateMenu = duplicateZMenu(menu);
            ArrayList<ZMenuCategory> removedCategories = new ArrayList<>();
            ArrayList<ZMenuCategory> categories = menu.getCategories();
            for (ZMenuCategory category : categories) {
                ZMenuCategory duplicateCategory = duplicateZMenuCategory(category);
                ArrayList<ZMenuItem> removedItems = new ArrayList<>();
                ArrayList<ZMenuItem> items = category.getItems();
                for (ZMenuItem item : items) {
                    if(isTagFilterMatch(item)) {
                        removedItems.add(item);
                    }
                }
                if (removedItems != null && !removedItems.isEmpty()) {
                    duplicateCategory.setItems(removedItems);
                    removedCategories.add(duplicateCategory);
                }
            }
            if (removedCategories != null && !removedCategories.isEmpty()) {
                duplicateMenu.setCategories(removedCategories);
                mFilteredDeliveryMenus.add(duplicateMenu);
            }
        }

        // This must run after the filtered menus are built, because the switch is greyed out when
        // they are empty.
        setUpTagFilterSwitch();

        if(searchAdapter != null){
            searchAdapter.notifyDataSetChanged();
        }

        //Show the cart summary panel if the order already has dishes
        if (availableOrder != null) {
            ArrayList<OrderItem> orderDishes = availableOrder.getDishes();
            if (orderDishes != null && orderDishes.size() > 0) {
                showCartSummary();
            }
        }

        refreshList();
    }

    private void setUpTagFilterSwitch() {
        if(deliveryMenuInfo != null && deliveryMenuInfo.isShowItemsFilter() && !StringUtils.isBlank(deliveryMenuInfo.getItemsFilterDisplayString())) {
            mTagFilterSwitch.setVisibility(View.VISIBLE);
            mTagFilterSwitch.setText(deliveryMenuInfo.getItemsFilterDisplayString());

            // With nothing matching the filter, the switch stays visible but dimmed and grey.
            if(isFilteredMenusEmpty()) {
                mTagFilterSwitch.setAlpha(0.5f);
                mTagFilterSwitch.setTextColor(ResourceUtils.getColor2(R.color.color_text_grey));
            } else {
                // apply the filter text color if it is a valid color
                if(UiUtils.isValidColor(deliveryMenuInfo.getItemsFilterDisplayStringTextColor())) {
                    mTagFilterSwitch.setTextColor(Color.parseColor(deliveryMenuInfo.getItemsFilterDisplayStringTextColor()));
                }
            }
            // The listener is attached before the automatic setChecked(true), so that call reaches
            // it. autoApplyFilterSwitch is set first so it is already true when the listener runs.
            mTagFilterSwitch.setOnCheckedChangeListener(checkChangedListener);

            if (deliveryMenuInfo.isItemsFilterApplied()) {
                autoApplyFilterSwitch = true;
                mTagFilterSwitch.setChecked(true);
            }
        } else {
            mTagFilterSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the switch back to the opposite of isChecked with the listener detached, so the revert
     * does not fire another change. For example, a switch just turned on is turned off again
     * silently.
     */
    private void restoreSwitchState(boolean isChecked) {
        mTagFilterSwitch.setOnCheckedChangeListener(null);
        mTagFilterSwitch.setChecked(!isChecked);
        mTagFilterSwitch.setOnCheckedChangeListener(checkChangedListener);
    }

    private void markUserPreferredItemTags(boolean isChecked) {
        String tagIds = "";
        // Joins the tag ids with commas and no trailing comma, so [3, 7, 12] becomes "3,7,12". An
        // empty array gives an empty string.
        for(int i=0; i<deliveryMenuInfo.getItemTags().length; i++) {
            if(i == deliveryMenuInfo.getItemTags().length - 1) {
                tagIds += deliveryMenuInfo.getItemTags()[i];
            } else {
                tagIds += deliveryMenuInfo.getItemTags()[i] + ",";
            }
        }
        MarkUserPreferredItemTagsAsync markUserPreferredItemTagsAsync = new MarkUserPreferredItemTagsAsync(getActivity(), isChecked, tagIds) {
            @Override
            protected void asyncStarted() {

            }

            @Override
            protected void asyncFinished() {

            }
        };
        // The thread pool executor lets this call run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        markUserPreferredItemTagsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isFilteredMenusEmpty() {
        return (mFilteredDeliveryMenus == null || mFilteredDeliveryMenus.isEmpty());
    }

    /**
     * An item matches when any id in its comma-separated tag list, after trimming, equals any of
     * the menu's tag ids. For example, " 7, 12" matches [12]. The break only leaves the inner
     * loop, so the outer loop keeps going, but the result cannot change back to false.
     */
    private boolean isTagFilterMatch(ZMenuItem item) {
        boolean isMatch = false;
        int[] itemTags = deliveryMenuInfo.getItemTags();
        String itemTagId = item.getTagIds();
        String[] tags = itemTagId.split(",");
        for (int i=0; i<itemTags.length; i++) {
            for (String tag : tags) {
                if (tag.trim().equalsIgnoreCase(String.valueOf(itemTags[i]))) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    /**
     * Copies only id, description, name and cart category id. Categories are left for the caller
     * to set.
     */
    private ZMenu duplicateZMenu(ZMenu menu) {
        ZMenu zMenu = new ZMenu();
        zMenu.setId(menu.getId());
        zMenu.setDescription(menu.getDescription());
        zMenu.setName(menu.getName());
        zMenu.setCartCategoryId(menu.getCartCategoryId());
        return zMenu;
    }

    /**
     * Copies only id and name. Items are left for the caller to set.
     */
    private ZMenuCategory duplicateZMenuCategory(ZMenuCategory category) {
        ZMenuCategory zMenuCategory = new ZMenuCategory();
        zMenuCategory.setId(category.getId());
        zMenuCategory.setName(category.getName());
        return zMenuCategory;
    }

    //Fills the action bar title according to the preferred mode and the selected address
    private void setActionBarContent() {

        menuActionBarViewHolder.actionBarLocality.setVisibility(View.GONE); // default gone for locality

        // In pickup or pre-address mode the title shows the restaurant name and cannot be tapped.
        // If the restaurant is null, the action bar is left unchanged.
        if((mPreferredMode!=null && ("pickup".equals(mPreferredMode))) || isPreAddress){
            if(deliveryMenuInfo.getRestaurant()!=null){
                menuActionBarViewHolder.actionBarTitle.setText(deliveryMenuInfo.getRestaurant().getName());
                menuActionBarViewHolder.actionBarTitle.setBackgroundResource(0);
                menuActionBarViewHolder.actionBarTitle.setEnabled(false);
                menuActionBarViewHolder.actionBarLocality.setEnabled(false);
                menuActionBarViewHolder.actionBarTitleContainer.setEnabled(false);
                menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.GONE);
                menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.GONE);
            }
        }else{

            // Title priority is the selected address, then the delivery subzone name, then the
            // "select location" prompt. All three leave the title tappable with the dropdown
            // shown.
            if(userSelectedAddress!=null && userSelectedAddress.getAddressText()!=null && ! userSelectedAddress.getAddressText().isEmpty()){ //User selected address
                String addressTitle;
                if (userSelectedAddress.getAlias() != null && userSelectedAddress.getAlias().length() > 0) {
                    // An alias is shown with the subzone in brackets, for example "Home (Sector
                    // 5)".
                    addressTitle = userSelectedAddress.getAlias() + " (" + userSelectedAddress.getDeliverySubzoneName() + ")";
                } else {
                    addressTitle = userSelectedAddress.getDeliverySubzoneName();
                }
                menuActionBarViewHolder.actionBarTitle.setText(addressTitle);
                menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
                menuActionBarViewHolder.actionBarTitle.setEnabled(true);
                menuActionBarViewHolder.actionBarLocality.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleContainer.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarLocality.setVisibility(View.GONE);
            }else if(mDeliverySubzone!=null && mDeliverySubzone.getName()!=null && mDeliverySubzone.getName().length()>0){
                menuActionBarViewHolder.actionBarTitle.setText(mDeliverySubzone.getName());
                menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
                menuActionBarViewHolder.actionBarTitle.setEnabled(true);
                menuActionBarViewHolder.actionBarLocality.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleContainer.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarLocality.setVisibility(View.GONE);
            }else{
                menuActionBarViewHolder.actionBarTitle.setText(getResources().getString(R.string.select_location));
                menuActionBarViewHolder.actionBarTitle.setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
                menuActionBarViewHolder.actionBarTitle.setEnabled(true);
                menuActionBarViewHolder.actionBarLocality.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleContainer.setEnabled(true);
                menuActionBarViewHolder.actionBarTitleDropdown.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarDeliversToLabel.setVisibility(View.VISIBLE);
                menuActionBarViewHolder.actionBarLocality.setVisibility(View.GONE);
                menuActionBarViewHolder.actionBarLocality.setText("");

            }

        }

    }
}
