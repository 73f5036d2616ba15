/*
 * An abstract fragment that shows a filter page sliding up over the screen and a cuisine picker
 * sliding in beside it, gathers the chosen options into filterMap (filter key to value) and hands
 * that map to the host activity through PassFilterData. Subclasses implement fireFilterAsync,
 * which runs once the page has finished opening and again on retry, and fireUpdateFilterAsync;
 * they fill categoryHashMap and call setUpFilters, which narrows the cuisines, re-marks options
 * already in filterMap and builds each section. Every tap updates both a FilterParams selection
 * flag in categoryHashMap and filterMap, redraws that section and calls setApplyFilterVisibility,
 * which compares filterMap with the map the fragment was opened with. Two animating flags make
 * open or close calls made during a running animation return without effect.
 */
package com.library.zomato.ordering.order.filter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.FilterCategory;
import com.library.zomato.ordering.data.FilterParams;
import com.library.zomato.ordering.listeners.PassFilterData;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.utils.NetworkUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class SearchFilterFragment extends ZomatoFragment implements TextWatcher {
    public static final String TAG = SearchFilterFragment.class.getSimpleName();
    /**
     * Values for mFilterPageState and mCuisinePageState; the code only compares them for equality,
     * so the numbers themselves carry no meaning.
     */
    public static final int FILTERS_OPEN = 10;
    public final int FILTERS_CLOSED = 0;
    /**
     * Set in onAttach and used for the window size, shared preferences, inflation and the input
     * method service, so nothing that reads it may run before attach.
     */
    protected Activity mActivity;

    /**
     * Filter page state; changes only in the animation-end callbacks of filterPageUpOrDown, so it
     * lags the visible page by up to 200 ms.
     */
    public int mFilterPageState = FILTERS_CLOSED;
    /**
     * Cuisine page state; unlike the filter page, it changes at the moment cuisinesLeftOrRight
     * starts the animation.
     */
    public int mCuisinePageState = FILTERS_CLOSED;
    /**
     * When true, setUpFilters first calls fireUpdateFilterAsync, provided the network is
     * available; subclasses set it through setValueToUpdateFilterFlag.
     */
    protected boolean updateFilters = false;

    /**
     * Category id to FilterCategory, with the ids "sort", "cuisines", "delivery_time", "cft",
     * "min_order" and "other" read here. It must be non-null before setUpFilters runs, because
     * filterCuisineIDs and setUpViews call containsKey on it without a check.
     */
    protected HashMap<String, FilterCategory> categoryHashMap;

    /**
     * Rebuilt on each setUpViews call; the cuisine click handlers and the text watcher check it
     * for null because they can fire before the categories arrive.
     */
    private ListAdapter cuisinesAdapter;
    private RelativeLayout mFilterLayout;
    private LinearLayout mApplyFilter;
    private RelativeLayout mCuisineLayout;
    private TextView mCuisinesToDisplay;
    private SharedPreferences prefs;
    private View mGetView;
    /**
     * width sizes the retry button, height is the slide distance for both pages, and selectedPos
     * is the index of the last tapped cuisine row, 0 before any tap.
     */
    private int width, height, selectedPos;

    private OrderSDK zapp;
    private Collator collator;
    /**
     * Comma-separated cuisine values from the "cuisine_ids" argument; filterCuisineIDs keeps only
     * these cuisines.
     */
    private String cuisineIDs;
    /**
     * Filter value of the chosen cuisine; the list adapter ticks only rows whose value equals it,
     * and null ticks none.
     */
    private String selectedCuisineValue;
    /**
     * The selection being edited, passed to the host on apply or reset.
     */
    private HashMap<String, String> filterMap;
    /**
     * Copy of the map the fragment was opened with; setApplyFilterVisibility compares filterMap
     * against it, and it stays null when no "filter_map" argument was given.
     */
    private HashMap<String, String> originalFilterMap;

    private PassFilterData mCallBack;
    /**
     * Each flag is set when its animation starts and cleared in onAnimationEnd; while set, the
     * matching open/close method returns at once.
     */
    private boolean mFilterAnimating = false;
    private boolean mLocationAnimating = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // The cast throws ClassCastException when the host activity does not implement
        // PassFilterData, so every host must implement it.
        mCallBack = (PassFilterData) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment's views are looked up later from getView in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.ordering_filter_fragment, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached root view, used below for lookups and for the window token when the keyboard is
        // hidden after a cuisine tap.
        mGetView = getView();
        zapp = OrderSDK.getInstance();

        Bundle currentBundle = getArguments();
        if (currentBundle != null) {
            cuisineIDs = currentBundle.getString("cuisine_ids");
            HashMap<String, String> argumentFilterMap = (HashMap<String, String>) currentBundle.getSerializable("filter_map");
            if (argumentFilterMap != null) {
                // Cloned so edits here do not change the map held in the argument Bundle; a second
                // clone keeps the opening state for the apply-footer comparison.
                filterMap = (HashMap) argumentFilterMap.clone();
                originalFilterMap = (HashMap<String, String>) filterMap.clone();
            }
        }

        // Guarantees a non-null map for the click handlers, which call put and remove without
        // checks.
        if(filterMap == null) {
            filterMap = new HashMap<>();
        }

        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        mFilterLayout = (RelativeLayout) mGetView.findViewById(R.id.home_filters_page);
        mCuisineLayout = (RelativeLayout) mGetView.findViewById(R.id.home_filters_cuisine_page);
        mCuisinesToDisplay = (TextView) mGetView.findViewById(R.id.cuisine_text);
        mApplyFilter = (LinearLayout) mGetView.findViewById(R.id.filter_footer);

        //Fix Sizes
        mApplyFilter.getLayoutParams().height = (int) ResourceUtils.getDimension(R.dimen.ordersdk_bottom_button);

        // Remove accents in strings like "Éclair"
        collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength makes comparisons ignore accent and case differences, and
        // CANONICAL_DECOMPOSITION normalises composed and decomposed characters before comparing.
        collator.setStrength(Collator.PRIMARY);
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

        prefs = mActivity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        // Styles the two page headers and attaches their click handlers; both need the layouts
        // found above.
        fixFilterSizes();
        fixFilterCuisineSizes(mCuisineLayout);

        // The page state starts as closed, so this call slides the filter page up, and its
        // animation end calls fireFilterAsync to load the categories.
        filterPageUpOrDown();

        //Apply the filters chosen
        mApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The event label is the map's toString, so every chosen key=value pair appears in
                // it.
                AnalyticsTracker.trackEvent(AnalyticsEventBuilder.builder().setEventName("O2FiltersSelected").setLabel(filterMap.toString()).build());
                // The result is delivered with RESULT_CANCELED and the current map; the page then
                // closes, which removes this fragment.
                mCallBack.passFilterData(filterMap, Activity.RESULT_CANCELED);
                filterPageUpOrDown();
            }
        });

        // After recreation the saved map replaces the one built from arguments, and the footer is
        // recomputed against originalFilterMap at once.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("filter_map")) {
                filterMap = (HashMap) savedInstanceState.getSerializable("filter_map");
                setApplyFilterVisibility();
            }
        }
    }

    /**
     * Keeps only the cuisines whose filter value appears in cuisineIDs, ordered as in cuisineIDs.
     * For example "3,1" over values 1, 2, 3 gives [3, 1]; an id that is not in the list is
     * dropped, and an id repeated in the string adds its cuisine twice. Nothing is narrowed when
     * cuisineIDs is null, empty or "0".
     */
    private void filterCuisineIDs() {
        if (cuisineIDs != null && !"".equals(cuisineIDs) && !"0".equals(cuisineIDs)) {
            String[] cuisineArray = cuisineIDs.split(",");
            if (categoryHashMap.containsKey("cuisines")) {
                ArrayList <FilterParams> filterParams = categoryHashMap.get("cuisines").getParamsList();
                ArrayList <FilterParams> finalParams = new ArrayList <>();
                for (int i = 0; i < cuisineArray.length; i++) {
                    for (int j = 0; j < filterParams.size(); j++) {
                        if (cuisineArray[i].equals(filterParams.get(j).getFilterValue())) {
                            finalParams.add(filterParams.get(j));
                        }
                    }
                }
                // finalParams already holds references to the kept entries, so emptying the old
                // list first loses nothing before the new list is set.
                categoryHashMap.get("cuisines").getParamsList().clear();
                categoryHashMap.get("cuisines").setParamsList(finalParams);
            }
        }
    }

    /**
     * Marks as selected the first option in category key that matches the pair,
     * case-insensitively, comparing the map key with the filter key when compareKey is true and
     * the map value with the filter value otherwise. For cuisines each row visited writes its text
     * and value, so the row that matches is the one left showing: with value "5" over values 2, 5,
     * 9 the loop visits 2, then 5, and stops there with "5" shown.
     */
    private void refillHashMap(Map.Entry <String, String> pair, String key, boolean compareKey, boolean cuisineItem) {
        FilterCategory category = categoryHashMap.get(key);
        if (category != null && category.getParamsList() != null) {
            ArrayList <FilterParams> filterParams = category.getParamsList();
            for (int i = 0; i < filterParams.size(); i++) {
                String firstString;
                String secondString;
                if (compareKey) {
                    firstString = pair.getKey();
                    secondString = filterParams.get(i).getFilterKey();
                } else {
                    firstString = pair.getValue();
                    secondString = filterParams.get(i).getFilterValue();
                }

                if (cuisineItem) {
                    mCuisinesToDisplay.setText(filterParams.get(i).getFilterText());
                    selectedCuisineValue = filterParams.get(i).getFilterValue();
                }

                if (firstString.equalsIgnoreCase(secondString)) {
                    filterParams.get(i).setIsSelected(true);
                    break;
                }
            }
            // a kept cuisine that the list lacks (chosen in another city) matched none: the last one is not named and ticked
            if (cuisineItem && !pair.getValue().equalsIgnoreCase(selectedCuisineValue)) {
                mCuisinesToDisplay.setText("");
                selectedCuisineValue = null;
            }

            // Writes the list back into the same category; the category is put again under the
            // same key.
            category.setParamsList(filterParams);
            categoryHashMap.put(key, category);
        }
    }

    /**
     * Translates filterMap keys into category ids: "cuisine" to "cuisines", "min-order" to
     * "min_order", "delivery_cft" to "cft". Any other key is looked up in "other" by filter key,
     * since each checkbox there stores its own key.
     */
    private void refillValues() {
        for (Map.Entry <String, String> pair : filterMap.entrySet()) {
            String key = pair.getKey();
            if ("sort".equals(key)) {
                refillHashMap(pair, "sort", false, false);
            } else if ("cuisine".equals(key)) {
                refillHashMap(pair, "cuisines", false, true);
            } else if ("delivery_time".equals(key)) {
                refillHashMap(pair, "delivery_time", false, false);
            } else if ("min-order".equals(key)) {
                refillHashMap(pair, "min_order", false, false);
            } else if ("delivery_cft".equals(key)) {
                refillHashMap(pair, "cft", false, false);
            } else {
                refillHashMap(pair, "other", true, false);
            }
        }
    }

    /**
     * Sets up the filter page header: the left button closes the page and the right one resets the
     * filters.
     */
    public void fixFilterSizes() {

        //Filter Page
        mFilterLayout.findViewById(R.id.search_filters_header_container).setBackgroundColor(ResourceUtils.getColor(R.color.color_primary));
        mFilterLayout.findViewById(R.id.header_button_left).setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
        ((TextView) mFilterLayout.findViewById(R.id.header_text)).setText(ResourceUtils.getString(R.string.filters));
        mFilterLayout.findViewById(R.id.header_button_right_reset).setVisibility(View.VISIBLE);

        // Home Filters Header Left
        mFilterLayout.findViewById(R.id.header_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPageUpOrDown();
            }
        });

        // Home Filters Header Right
        mFilterLayout.findViewById(R.id.header_button_right_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the map is cleared; an OrderSearchFilterFragment then gets "sort" set back
                // to "popular", and the map is passed to the host before the page closes.
                filterMap.clear();
                if(SearchFilterFragment.this instanceof OrderSearchFilterFragment) {
                    filterMap.put("sort", "popular");
                }
                mCallBack.passFilterData(filterMap, Activity.RESULT_CANCELED);
                filterPageUpOrDown();
            }
        });
    }

    /**
     * view is the cuisine page; the search field's text watcher is this fragment, so
     * afterTextChanged drives the list filtering.
     */
    private void fixFilterCuisineSizes(final View view) {

        // Top Bar CuisineFilter
        view.findViewById(R.id.filter_cuisines_header).setBackgroundColor(ResourceUtils.getColor(R.color.color_primary));

        //  Left Button
        view.findViewById(R.id.header_button_left).setBackgroundResource(R.drawable.feedback_ripple_white_overlay);

        //Cuisine Reset
        ((TextView) view.findViewById(R.id.header_button_right_reset)).setText(ResourceUtils.getString(R.string.clear));

        //Cuisines Back Button
        ((IconFont) view.findViewById(R.id.header_button_left)).setText(ResourceUtils.getString(R.string.zicon_android_back_icon));
        view.findViewById(R.id.header_button_right_reset).setVisibility(View.VISIBLE);

        //Cuisines Header
        ((TextView) view.findViewById(R.id.header_text)).setText(R.string.select_cuisine);

        view.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) view.findViewById(R.id.filter_cuisines_text)).setText("");
            }
        });

        // Cusines Header Left
        view.findViewById(R.id.header_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the slide so it is not left open over the filter
                // page.
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                cuisinesLeftOrRight();
            }
        });

        // Cuisines Header Right
        view.findViewById(R.id.header_button_right_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header button clears the chosen cuisine: it empties the search field,
                // the shown text and selectedCuisineValue.
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                if (categoryHashMap != null) {
                    if (categoryHashMap.containsKey("cuisines")) {
                        ArrayList <FilterParams> filterParams = categoryHashMap.get("cuisines").getParamsList();
                        ((EditText) view.findViewById(R.id.filter_cuisines_text)).setText("");
                        mCuisinesToDisplay.setText("");
                        selectedCuisineValue = null;
                        // The key removed is that of the row at selectedPos in the current cuisine
                        // list, the last row tapped or row 0 before any tap.
                        if (filterMap.containsKey(filterParams.get(selectedPos).getFilterKey())) {
                            filterMap.remove(filterParams.get(selectedPos).getFilterKey());
                        }

                        if (cuisinesAdapter != null && !cuisinesAdapter.isEmpty()) {
                            cuisinesAdapter.notifyDataSetChanged();
                        }

                        setApplyFilterVisibility();
                    }
                }

                // The picker closes whether or not categoryHashMap has been loaded.
                cuisinesLeftOrRight();
            }
        });

        ((EditText) view.findViewById(R.id.filter_cuisines_text)).addTextChangedListener(this);
    }

    /**
     * Shows the apply footer only when filterMap differs from originalFilterMap. With original
     * {sort=popular}: current {sort=rating} has equal size but 0 matches, so the footer shows;
     * {sort=popular, x=1} differs in size, so it shows; {sort=popular} matches 1 of 1, so it
     * hides. With a null or empty original map, the footer stays hidden whatever is chosen.
     */
    private void setApplyFilterVisibility() {
        if(filterMap != null) {
            boolean show = true;
            if (originalFilterMap != null && originalFilterMap.size() > 0) {
                if (originalFilterMap.size() == filterMap.size()) {
                    int countMatch = 0;
                    for (Map.Entry <String, String> entry : originalFilterMap.entrySet()) {
                        String key = entry.getKey();
                        if (!filterMap.containsKey(key)) {
                            // A missing key ends the loop early with countMatch below the size, so
                            // show stays true.
                            break;
                        } else if (filterMap.get(key).equals(entry.getValue())) {
                            ++countMatch;
                        }
                    }

                    if (countMatch == originalFilterMap.size()) {
                        show = false;
                    }
                }
            } else {
                show = false;
            }

            if (show) {
                // The visibility check keeps a second call from restarting the slide; the footer
                // rises 200 px into place over 200 ms.
                if (mApplyFilter.getVisibility() != View.VISIBLE) {
                    ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mApplyFilter, "translationY", 200, 0);
                    transAnimator.setDuration(200);
                    transAnimator.start();
                    mApplyFilter.setVisibility(View.VISIBLE);
                }
            } else {
                if (mApplyFilter.getVisibility() != View.GONE) {
                    ObjectAnimator transAnimator = ObjectAnimator.ofFloat(mApplyFilter, "translationY", 0, 200);
                    transAnimator.setDuration(200);
                    transAnimator.start();
                    // GONE is set only after the 200 ms slide-down, so the footer stays drawn
                    // while it moves out of view.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mApplyFilter.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Init Filters
        filterMap = new HashMap <>();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Abstract Method of TextWatcher Interface.
        if (s.toString().trim().length() > 0) {
            mCuisineLayout.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
        } else {
            mCuisineLayout.findViewById(R.id.clear_button).setVisibility(View.GONE);
        }

        // Filtering runs in the background and publishes on the UI thread, so the list updates a
        // moment after the keystroke.
        if (cuisinesAdapter != null && cuisinesAdapter.getFilter() != null) {
            cuisinesAdapter.getFilter().filter(s);
        }
    }

    /**
     * For each category present in categoryHashMap, shows its header and container and builds its
     * controls; for each absent one, hides both. Order among sections does not matter, but every
     * builder reads the isSelected flags that refillValues set.
     */
    private void setUpViews() {
        mFilterLayout.findViewById(R.id.filter_scroll).setVisibility(View.VISIBLE);
        //Sort
        if (categoryHashMap.containsKey("sort")) {
            FilterCategory category = categoryHashMap.get("sort");
            mFilterLayout.findViewById(R.id.sort_by_label).setVisibility(View.VISIBLE);
            final LinearLayout sort_container = (LinearLayout) (mFilterLayout.findViewById(R.id.sort_by_container));
            sort_container.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.sort_by_label)).setZSectionHeaderTitleText(category.getCategoryName());

            final ArrayList <FilterParams> paramList = category.getParamsList();
            // An empty or null sort list leaves the header visible with an unbuilt container.
            if (paramList != null && paramList.size() > 0) {
                sortByFilters(sort_container, paramList);
            }
        } else {
            mFilterLayout.findViewById(R.id.sort_by_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.sort_by_container).setVisibility(View.GONE);
        }

        //Cuisine
        if (categoryHashMap.containsKey("cuisines")) {
            RelativeLayout cuisineContainer = (RelativeLayout) (mFilterLayout.findViewById(R.id.cuisine_container));
            FilterCategory category = categoryHashMap.get("cuisines");
            mFilterLayout.findViewById(R.id.cuisine_label).setVisibility(View.VISIBLE);
            cuisineContainer.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.cuisine_label)).setZSectionHeaderTitleText(category.getCategoryName());

            final ArrayList <FilterParams> paramList = category.getParamsList();
            // ArrayAdapter works on the list it is given rather than a copy, so the filter's clear
            // and addAll rewrite this same paramList, which is also the category's list; the
            // adapter's objects copy keeps the full set for restoring.
            cuisinesAdapter = new ListAdapter(mActivity.getApplicationContext(), R.layout.ordering_cuisines_locality_list, paramList);
            ListView listView = (ListView) (mCuisineLayout.findViewById(R.id.cuisines_list));
            listView.setAdapter(cuisinesAdapter);

            //List View Click Listener
            mCuisineLayout.findViewById(R.id.filters_cuisine_progress_container).setVisibility(View.GONE);
            mCuisineLayout.findViewById(R.id.filters_cuisine_main).setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> adapterView, View view, int position, long id) {
                    selectedPos = position;
                    for (int i = 0; i < paramList.size(); i++) {
                        if (i == selectedPos) {
                            paramList.get(i).setIsSelected(true);
                            selectedCuisineValue = paramList.get(i).getFilterValue();
                            filterMap.put(paramList.get(i).getFilterKey(), paramList.get(i).getFilterValue());
                            // Tracks the tapped index, the cuisine text, its value and the SDK's
                            // delivery subzone id.
                            AnalyticsTracker.trackEvent(AnalyticsEventBuilder.builder().setEventName("O2FilterCuisineSelected").setLabel(String.valueOf(selectedPos)).setValue(paramList.get(selectedPos).getFilterText()).setProperty(selectedCuisineValue).setExtra(String.valueOf(OrderSDK.getInstance().deliverySubzoneId)).build());
                        } else {
                            paramList.get(i).setIsSelected(false);
                        }
                    }

                    FilterCategory category = categoryHashMap.get("cuisines");
                    category.setParamsList(paramList);
                    categoryHashMap.put("cuisines", category);

                    mCuisinesToDisplay.setVisibility(View.VISIBLE);
                    if (cuisinesAdapter != null && !cuisinesAdapter.isEmpty()) {
                        cuisinesAdapter.notifyDataSetChanged();
                    }

                    InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard opened by the search field is hidden before the page slides
                    // away.
                    im.hideSoftInputFromWindow(mGetView.getWindowToken(), 0);
                    mCuisinesToDisplay.setText((paramList.get(selectedPos).getFilterText()));
                    // Closes the picker first, then recomputes the footer for the new map.
                    cuisinesLeftOrRight();
                    setApplyFilterVisibility();
                }
            });

            //On Layout Click
            cuisineContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refreshes the ticks before the picker opens and scrolls the list back to its
                    // first row.
                    if (cuisinesAdapter != null && !cuisinesAdapter.isEmpty()) {
                        cuisinesAdapter.notifyDataSetChanged();
                    }
                    cuisinesLeftOrRight();

                    ((ListView) mCuisineLayout.findViewById(R.id.cuisines_list)).setSelection(0);
                }
            });
        } else {
            mFilterLayout.findViewById(R.id.cuisine_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.cuisine_container).setVisibility(View.GONE);
        }

        //Delivery Time
        if (categoryHashMap.containsKey("delivery_time")) {
            FilterCategory category = categoryHashMap.get("delivery_time");
            mFilterLayout.findViewById(R.id.delivery_time_label).setVisibility(View.VISIBLE);
            LinearLayout delivery_time_container = (LinearLayout) (mFilterLayout.findViewById(R.id.delivery_time_container));
            delivery_time_container.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.delivery_time_label)).setZSectionHeaderTitleText(category.getCategoryName());

            generalFilter(delivery_time_container, category.getParamsList(), "delivery_time");
        } else {
            mFilterLayout.findViewById(R.id.delivery_time_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.delivery_time_container).setVisibility(View.GONE);
        }


        //Cost For two
        if (categoryHashMap.containsKey("cft")) {
            FilterCategory category = categoryHashMap.get("cft");
            mFilterLayout.findViewById(R.id.cft_label).setVisibility(View.VISIBLE);
            LinearLayout cft_container = (LinearLayout) (mFilterLayout.findViewById(R.id.cft_container));
            cft_container.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.cft_label)).setZSectionHeaderTitleText(category.getCategoryName());

            generalFilter(cft_container, category.getParamsList(), "cft");
        } else {
            mFilterLayout.findViewById(R.id.cft_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.cft_container).setVisibility(View.GONE);
        }


        //Minimum order value
        if (categoryHashMap.containsKey("min_order")) {
            FilterCategory category = categoryHashMap.get("min_order");
            mFilterLayout.findViewById(R.id.minimum_order_label).setVisibility(View.VISIBLE);
            LinearLayout minimum_order_container = (LinearLayout) (mFilterLayout.findViewById(R.id.minimum_order_container));
            minimum_order_container.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.minimum_order_label)).setZSectionHeaderTitleText(category.getCategoryName());

            generalFilter(minimum_order_container, category.getParamsList(), "min_order");
        } else {
            mFilterLayout.findViewById(R.id.minimum_order_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.minimum_order_container).setVisibility(View.GONE);
        }


        //More Filters
        if (categoryHashMap.containsKey("other")) {
            FilterCategory category = categoryHashMap.get("other");
            mFilterLayout.findViewById(R.id.more_filter_label).setVisibility(View.VISIBLE);
            LinearLayout more_filter_container = (LinearLayout) (mFilterLayout.findViewById(R.id.more_filter_container));

            more_filter_container.setDividerDrawable(null);
            more_filter_container.setDividerPadding(0);
            more_filter_container.setVisibility(View.VISIBLE);
            ((ZSectionHeader) mFilterLayout.findViewById(R.id.more_filter_label)).setZSectionHeaderTitleText(category.getCategoryName());

            moreFilter(more_filter_container, category.getParamsList(), "other");
        } else {
            mFilterLayout.findViewById(R.id.more_filter_label).setVisibility(View.GONE);
            mFilterLayout.findViewById(R.id.more_filter_container).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the sort options as radio rows; a row's tag is its index, read back in the click
     * handler. The first, last and middle rows get the same styling: green selected icon, or grey
     * icon and text.
     */
    private void sortByFilters(final LinearLayout sort_container, final ArrayList <FilterParams> paramList) {
        sort_container.removeAllViews();
        for (int i = 0; i < paramList.size(); i++) {
            View item_view = LayoutInflater.from(mActivity).inflate(R.layout.ordering_filter_item, null);
            item_view.setTag(i);
            IconFont icon = (IconFont) item_view.findViewById(R.id.filter_icon);
            ZTextView filter_text = (ZTextView) item_view.findViewById(R.id.filter_text);

            if (i == 0) {
                if (paramList.get(i).isSelected()) {
                    icon.setText(mActivity.getString(R.string.zicon_selected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_green));
                } else {
                    icon.setText(mActivity.getString(R.string.zicon_unselected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                    filter_text.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                }
            } else if (i == paramList.size() - 1) {
                if (paramList.get(i).isSelected()) {
                    icon.setText(mActivity.getString(R.string.zicon_selected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_green));
                } else {
                    icon.setText(mActivity.getString(R.string.zicon_unselected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                    filter_text.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                }
            } else {
                if (paramList.get(i).isSelected()) {
                    icon.setText(mActivity.getString(R.string.zicon_selected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_green));
                } else {
                    icon.setText(mActivity.getString(R.string.zicon_unselected_radio_button));
                    icon.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                    filter_text.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
                }
            }
            icon.setVisibility(View.VISIBLE);
            filter_text.setText(paramList.get(i).getFilterText());
            sort_container.addView(item_view);

            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the tapped row is set selected and written to filterMap; tapping the
                    // selected row again changes nothing. The other rows lose their flag, but no
                    // keys are removed from filterMap here.
                    int position = (Integer) view.getTag();
                    for (int j = 0; j < paramList.size(); j++) {
                        if (position == j) {
                            if (!paramList.get(j).isSelected()) {
                                paramList.get(j).setIsSelected(true);
                                filterMap.put(paramList.get(j).getFilterKey(), paramList.get(j).getFilterValue());
                            }
                        } else {
                            paramList.get(j).setIsSelected(false);
                        }
                    }

                    FilterCategory category = categoryHashMap.get("sort");
                    category.setParamsList(paramList);
                    categoryHashMap.put("sort", category);
                    // The whole container is rebuilt to redraw the icons, then the footer is
                    // recomputed.
                    sortByFilters(sort_container, paramList);
                    setApplyFilterVisibility();
                }
            });
        }
    }

    /**
     * Lays out the options as equal-width pills: the weight sum equals the option count and each
     * pill has weight 1 with a zero width, so four options each get a quarter of the row less
     * margins. Building also writes every selected pill's pair into filterMap, which is how a
     * selection made by a tap reaches the map.
     */
    private void generalFilter(final LinearLayout containerLayout, final ArrayList <FilterParams> paramList, final String key) {
        containerLayout.removeAllViews();
        containerLayout.setWeightSum(paramList.size());
        for (int i = 0; i < paramList.size(); i++) {
            final ZTextView textView = new ZTextView(mActivity);
            textView.setTextViewType(ZTextView.TextType.BODY, ZTextView.FontWeight.REGULAR, ZTextView.TextColor.BLACK);
            textView.setTag(i);
            if (paramList.get(i).isSelected()) {
                textView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ordersdk_green_radius10_rounded));
                textView.setTextColor(ResourceUtils.getColor(R.color.color_white));
                filterMap.put(paramList.get(i).getFilterKey(), paramList.get(i).getFilterValue());
            } else {
                textView.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.ordersdk_white_radius10_rounded));
                textView.setTextColor(ResourceUtils.getColor(R.color.color_textview_primarytext));
            }

            textView.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.internal_textview_twelve), ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), ResourceUtils.getDimensionPixelOffset(R.dimen.internal_textview_twelve));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium), 0);
            layoutParams.weight = 1.0f;
            // getDimension returns pixels and setTextSize takes scaled units by default, so
            // dividing by density converts back; a 14dp size at density 2 is 28 px, and 28 / 2 =
            // 14.
            textView.setTextSize(ResourceUtils.getDimension(R.dimen.textview_bodytext) / ResourceUtils.getDisplayMetrics().density);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);
            textView.setText(paramList.get(i).getFilterText());
            containerLayout.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    for (int j = 0; j < paramList.size(); j++) {
                        // The tapped pill toggles, so tapping a selected pill clears it and none
                        // is left selected.
                        if (position == j) {
                            paramList.get(j).setIsSelected(!paramList.get(position).isSelected());
                        } else {
                            paramList.get(j).setIsSelected(false);
                            // Entries are removed for every pill other than the tapped one; the
                            // redraw below then puts back the tapped pill's pair if it ended up
                            // selected.
                            if (filterMap.containsKey(paramList.get(j).getFilterKey())) {
                                filterMap.remove(paramList.get(j).getFilterKey());
                            }
                        }
                    }

                    FilterCategory category = categoryHashMap.get(key);
                    category.setParamsList(paramList);
                    categoryHashMap.put(key, category);
                    generalFilter(containerLayout, paramList, key);
                    setApplyFilterVisibility();
                }
            });
        }
    }

    /**
     * Builds the "other" options as independent checkbox rows. Each build puts selected rows'
     * pairs into filterMap and removes the keys of unselected rows, so after every redraw the map
     * matches the flags for this category.
     */
    private void moreFilter(final LinearLayout more_filter_container, final ArrayList <FilterParams> paramList, final String key) {
        more_filter_container.removeAllViews();
        for (int i = 0; i < paramList.size(); i++) {
            View item_view = LayoutInflater.from(mActivity).inflate(R.layout.ordering_filter_checkbox_item, null);
            item_view.setTag(i);
            final IconFont right_arrow = (IconFont) item_view.findViewById(R.id.right_icon);
            final IconFont left_arrow = (IconFont) item_view.findViewById(R.id.left_icon);
            final ZTextView text_view = (ZTextView) item_view.findViewById(R.id.text_view);
            if (paramList.get(i).isSelected()) {
                right_arrow.setTextColor(ResourceUtils.getColor(R.color.color_green));
                right_arrow.setText(ResourceUtils.getString(R.string.iconfont_selected_checkbox));
                filterMap.put(paramList.get(i).getFilterKey(), paramList.get(i).getFilterValue());
            } else {
                right_arrow.setTextColor(ResourceUtils.getColor(R.color.color_darkest_grey));
                right_arrow.setText(ResourceUtils.getString(R.string.iconfont_unselected_checkbox));
                if (filterMap.containsKey(paramList.get(i).getFilterKey())) {
                    filterMap.remove(paramList.get(i).getFilterKey());
                }
            }

            try {
                // The cast fails when the icon's parent is not a RelativeLayout; the exception is
                // logged and the row is still built without the margin.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) left_arrow.getLayoutParams();
                layoutParams.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.padding_regular), 0, 0, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            text_view.setPadding(ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0, 0, 0);
            right_arrow.setPadding(0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side), 0);
            right_arrow.setVisibility(View.VISIBLE);
            text_view.setText(paramList.get(i).getFilterText());
            more_filter_container.addView(item_view);

            //Toggle the checkbox between selected and unselected
            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    // Toggles only the tapped row; the redraw then adds or removes its key in
                    // filterMap.
                    paramList.get(position).setIsSelected(!paramList.get(position).isSelected());
                    FilterCategory category = categoryHashMap.get(key);
                    category.setParamsList(paramList);
                    categoryHashMap.put(key, category);
                    moreFilter(more_filter_container, paramList, key);
                    setApplyFilterVisibility();
                }
            });
        }
    }

    /**
     * Called by the retry button shown when offline; it loads the categories again.
     */
    private void retry() {
        fireFilterAsync();
    }

    // Animate Cuisines Left to Right
    public void cuisinesLeftOrRight() {
        if (mLocationAnimating) {
            return;
        } else {
            mLocationAnimating = true;
        }
        // Brings the page in front of the filter page and asks the parent to lay out and redraw so
        // the new z-order takes effect before the slide.
        mCuisineLayout.bringToFront();
        ((View) (mCuisineLayout.getParent())).requestLayout();
        ((View) (mCuisineLayout.getParent())).invalidate();
        Animation animateCuisine;
        if (mCuisinePageState == FILTERS_CLOSED) {
            animateCuisine = new TranslateAnimation(height , 0, 0, 0);
            animateCuisine.setDuration(200);
            animateCuisine.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mCuisineLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SearchFilterFragment.this.mLocationAnimating = false;
                }
            });
            // Made visible before starting, so the slide-in is drawn from its first frame.
            mCuisineLayout.setVisibility(View.VISIBLE);
            mCuisineLayout.startAnimation(animateCuisine);

            mCuisinePageState = FILTERS_OPEN;
        } else if (mCuisinePageState == FILTERS_OPEN) {
            animateCuisine = new TranslateAnimation(0, height, 0, 0);
            animateCuisine.setDuration(200);
            animateCuisine.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page is hidden only when the slide-out ends; the animation has no
                    // fill-after, so the view would otherwise snap back into place.
                    mCuisineLayout.setVisibility(View.GONE);
                    SearchFilterFragment.this.mLocationAnimating = false;
                }
            });
            mCuisineLayout.startAnimation(animateCuisine);

            mCuisinePageState = FILTERS_CLOSED;
        }
    }

    /**
     * Slides the filter page up when it is closed and down when it is open. fillAfter holds the
     * end position, and the state changes only when the slide ends, so a second call during the
     * slide returns at once.
     */
    public void filterPageUpOrDown() {
        if (mFilterAnimating) {
            return;
        }

        Animation animateFilters;
        if (mFilterPageState == FILTERS_CLOSED) {
            mFilterAnimating = true;
            mFilterLayout.bringToFront();
            animateFilters = new TranslateAnimation(0, 0, height, 0);
            animateFilters.setFillAfter(true);
            animateFilters.setDuration(200);
            animateFilters.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Loading starts only after the page is fully up, then the guard and the state
                    // are released.
                    fireFilterAsync();
                    SearchFilterFragment.this.mFilterAnimating = false;
                    mFilterPageState = FILTERS_OPEN;
                }
            });
            mFilterLayout.setVisibility(View.VISIBLE);
            mFilterLayout.startAnimation(animateFilters);
        } else if (mFilterPageState == FILTERS_OPEN) {
            mFilterAnimating = true;
            mFilterLayout.bringToFront();
            animateFilters = new TranslateAnimation(0, 0, 0, height);
            animateFilters.setFillAfter(true);
            animateFilters.setDuration(200);
            animateFilters.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SearchFilterFragment.this.mFilterAnimating = false;
                    mFilterPageState = FILTERS_CLOSED;
                    // The page is hidden and this fragment removed only while it is added and
                    // visible; a removal that throws is logged, and the fragment then stays in
                    // place closed.
                    if(SearchFilterFragment.this.isAdded() && SearchFilterFragment.this.isVisible()) {
                        try {
                            mApplyFilter.setVisibility(View.GONE);
                            mFilterLayout.setVisibility(View.GONE);
                            SearchFilterFragment.this.getActivity().getFragmentManager().beginTransaction().remove(SearchFilterFragment.this).commit();
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                }
            });

            mFilterLayout.startAnimation(animateFilters);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes a "savedInstance" flag and the current map; onActivityCreated reads "filter_map"
        // back after recreation.
        outState.putBoolean("savedInstance", true);

        if(filterMap != null) {
            outState.putSerializable("filter_map", filterMap);
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onBackPressed() {
        // Returns true when the press closed the cuisine page; otherwise it starts closing the
        // filter page and returns false.
        if (mCuisineLayout.getVisibility() == View.VISIBLE) {
            cuisinesLeftOrRight();
        } else {
            filterPageUpOrDown();
            return false;
        }
        return true;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        // Do not handle
        return false;
    }

    /**
     * Shows the empty state. When offline, it shows a no-internet message and a square retry
     * button one seventh of the screen width, 1080 px giving 154 px; when online, it shows a
     * no-results message and hides the retry button.
     */
    protected void showNoContentView() {
        mFilterLayout.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);
        View retryContainer = mFilterLayout.findViewById(R.id.retry_container);
        if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
            ((TextView) mFilterLayout.findViewById(R.id.empty_text)).setText(ResourceUtils.getString(R.string.no_internet_message));
            ((TextView) mFilterLayout.findViewById(R.id.empty_icon)).setText(ResourceUtils.getString(R.string.iconfont_emptycases_no_internet));
            retryContainer.setVisibility(View.VISIBLE);
            retryContainer.getLayoutParams().height = width / 7;
            retryContainer.getLayoutParams().width = width / 7;
            retryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFilterFragment.this.retry();
                }
            });
        } else {
            retryContainer.setVisibility(View.GONE);
            ((TextView) mFilterLayout.findViewById(R.id.empty_icon)).setText(ResourceUtils.getString(R.string.zicon_no_results));
            ((TextView) mFilterLayout.findViewById(R.id.empty_text)).setText(ResourceUtils.getString(R.string.no_online_ordering_restaurants));
        }
    }

    protected void setValueToUpdateFilterFlag(boolean value) {
        updateFilters = value;
    }

    /**
     * The order matters: cuisines are narrowed before the selection flags are restored, so the
     * flags land on rows that survive, and the flags are set before setUpViews, whose builders
     * read them and write filterMap from them. An empty map skips the restore.
     */
    protected void setUpFilters() {
        if (updateFilters) {
            updateFilters();
        }
        filterCuisineIDs();
        if (filterMap != null && filterMap.size() > 0) {
            refillValues();
        }
        setUpViews();
    }

    /**
     * Offline, nothing is requested and setup continues with the categories already loaded.
     */
    private void updateFilters() {
        if (NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
            fireUpdateFilterAsync();
        }
    }

    protected void showFilterProgressContainer(boolean isVisible) {
        mFilterLayout.findViewById(R.id.filters_progress_container).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the options and the empty state while a load is running.
     */
    protected void showLoader() {
        mFilterLayout.findViewById(R.id.filter_scroll).setVisibility(View.GONE);
        mFilterLayout.findViewById(R.id.filters_progress_container).setVisibility(View.VISIBLE);
        mFilterLayout.findViewById(R.id.no_results_container).setVisibility(View.GONE);
    }

    /**
     * Builds the arguments read in onActivityCreated. The map is cloned, so later changes by the
     * caller do not reach the fragment. A null map leaves "filter_map" out, so the fragment opens
     * with an empty map and a null originalFilterMap, which keeps the apply footer hidden.
     */
    protected static void prepareAndSetBundleToFragment(String cuisineId, HashMap<String, String> filterMap, SearchFilterFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("cuisine_ids", cuisineId);
        if(filterMap != null)
            bundle.putSerializable("filter_map", (HashMap) filterMap.clone());
        fragment.setArguments(bundle);
    }

    /**
     * Called when the filter page finishes opening and from retry.
     */
    public abstract void fireFilterAsync();

    /**
     * Called from setUpFilters only when updateFilters is true and the network is available.
     */
    public abstract void fireUpdateFilterAsync();

    /**
     * Cuisine list adapter with a search filter that matches names by prefix; objects keeps the
     * full list from construction so a search can always go back to every cuisine.
     */
    public class ListAdapter extends ArrayAdapter <FilterParams> {
        private ViewHolder holder;
        public ArrayList <FilterParams> objects;

        private Filter mFilter = new Filter() {

            @Override
            public String convertResultToString(Object resultValue) {
                // The text put into a search field for a chosen result is the cuisine's display
                // text.
                return ((FilterParams) resultValue).getFilterText();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterResults = new Filter.FilterResults();

                if (constraint != null) {
                    if (constraint.length() == 0) {
                        filterResults.values = objects;
                        filterResults.count = objects.size();
                    } else {

                        // Temps Source
                        ArrayList <FilterParams> FilteredCuisines = new ArrayList <FilterParams>();

                        for (FilterParams filteredCuisines : objects) {
                            if (filteredCuisines.getFilterText().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                FilteredCuisines.add(filteredCuisines);
                            }
                        }

                        // Now Assign it as it has been filtered
                        filterResults.values = FilteredCuisines;
                        filterResults.count = FilteredCuisines.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Rewrites the adapter's list in place; when nothing matches, or the count is 0,
                // the full list is restored rather than an empty one.
                clear();

                if (results != null && results.count > 0) {
                    addAll((ArrayList <FilterParams>) results.values);
                } else {
                    addAll(objects);
                }
                notifyDataSetChanged();
            }

        };

        public ListAdapter(Context mActivity, int resource, ArrayList <FilterParams> parmas) {
            super(mActivity, resource, parmas);
            // Takes its own copy, because the list passed to super is the one clear and addAll
            // rewrite during filtering.
            objects = new ArrayList <FilterParams>(parmas.size());
            objects.addAll(parmas);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row inflates its views and stores them as the row's tag; a recycled row
            // takes them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.ordering_cuisines_locality_list, null);
                holder.cuisineName = (TextView) convertView.findViewById(R.id.list_name);
                holder.isCuisineSelected = (IconFont) convertView.findViewById(R.id.list_icon);
                holder.cusine_item = (RelativeLayout) convertView.findViewById(R.id.cusine_item);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FilterParams transientObj = getItem(position);

            holder.cuisineName.setText(transientObj.getFilterText());
            // The tick appears only on the row whose value equals selectedCuisineValue, so the
            // tick follows the chosen cuisine through filtering and recycling.
            holder.isCuisineSelected.setVisibility(transientObj.getFilterValue().equals(selectedCuisineValue) ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Views of one row, stored as the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView cuisineName;
            RelativeLayout cusine_item;
            IconFont isCuisineSelected;
            View divider;
        }
    }
}
