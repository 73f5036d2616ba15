/*
 * Wraps the search screen's views: an edit text, a results list, a no-content view and an initial
 * view. The show methods leave only one of the last three visible at a time. Every text change
 * goes to the QueryListener, and results come back through showResults. A tapped row goes from
 * RestaurantAdapter to onItemClick and on to the RestaurantSelectListener. The screen starts on
 * the initial view with the other two hidden.
 */
package com.application.zomato.exact.userLocationTracking.collection.restaurantSearch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.application.zomato.exact.R;
import com.zomato.util.CollectionUtils;
import com.zomato.ui.android.EditTexts.ZEditText;
import com.zomato.ui.android.EmptyStates.NoContentView;

import java.util.List;

public class RestaurantSearchView implements RestaurantAdapter.ItemClickListener {

    QueryListener queryListener;
    RestaurantSelectListener selectListener;

    View layoutInitView;
    NoContentView noContentView;
    RecyclerView resultsList;
    ZEditText searchEditText;



    /**
     * rootView must contain all four views by these ids, since setupViews uses them right away.
     */
    public RestaurantSearchView(View rootView, QueryListener queryListener, RestaurantSelectListener selectListener){

        layoutInitView = rootView.findViewById(R.id.layout_init_view);
        noContentView = (NoContentView) rootView.findViewById(R.id.no_content_view);
        resultsList = (RecyclerView) rootView.findViewById(R.id.restaurant_rv);
        searchEditText = (ZEditText) rootView.findViewById(R.id.search_edit_text);

        this.queryListener =queryListener;
        this.selectListener = selectListener;

        setupViews();
    }

    private void setupViews(){
        // Recycler View
        resultsList.setLayoutManager(new LinearLayoutManager(resultsList.getContext()));
        resultsList.setAdapter(new RestaurantAdapter(this));
        resultsList.setVisibility(View.GONE);

        layoutInitView.setVisibility(View.VISIBLE);
        noContentView.setVisibility(View.GONE);

        // ZEditText
        searchEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Chooses the state from the current text, not from the query that produced the results. Empty
     * or null results with at least 3 characters typed (for example pizza) show no-content type 2.
     * Fewer characters, such as pi or a cleared field, return to the initial view. Otherwise the
     * list is shown and the adapter receives the items.
     */
    public void showResults(List<Restaurant2> results) {
        if(CollectionUtils.isNullOrEmpty(results)){
            if(searchEditText.getText().toString().length() >= 3){
                showNoContent(2);
            }else{
                showInitView();
            }
        }else {
            showResultList();
            ((RestaurantAdapter) resultsList.getAdapter()).setData(results);
        }
    }

    public void showNoContent(int noContentType) {
        setVisibilityIfChanged(layoutInitView, View.GONE);
        setVisibilityIfChanged(resultsList, View.GONE);
        setVisibilityIfChanged(noContentView, View.VISIBLE);
        noContentView.setNoContentViewType(noContentType);
    }

    public void showInitView(){
        setVisibilityIfChanged(noContentView, View.GONE);
        setVisibilityIfChanged(resultsList, View.GONE);
        setVisibilityIfChanged(layoutInitView, View.VISIBLE);
    }

    public void showResultList(){
        setVisibilityIfChanged(noContentView, View.GONE);
        setVisibilityIfChanged(layoutInitView, View.GONE);
        setVisibilityIfChanged(resultsList, View.VISIBLE);

    }

    /**
     * Skips setVisibility when the view already has that value, so repeated show calls leave
     * unchanged views alone.
     */
    private void setVisibilityIfChanged(View view, int visibility){
        if(view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    public interface QueryListener{
        void onQueryChanged(String query);
    }

    public interface RestaurantSelectListener{
        void onRestaurantSelected(Restaurant2 restaurant);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(queryListener != null)
                queryListener.onQueryChanged(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onItemClick(Restaurant2 restaurant) {
        if(selectListener != null)
            selectListener.onRestaurantSelected(restaurant);
    }
}
