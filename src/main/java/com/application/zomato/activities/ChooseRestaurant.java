/*
 * Lets the user pick a restaurant by typing its name. Each text change trims the text and starts a
 * background autosuggest request for the current city. When a request returns, answers for text
 * that is no longer in the box are dropped. The remaining RESTAURANT suggestions fill both
 * restaurants and adapter at the same positions. A tap maps its position back to a suggestion,
 * then either returns res_id and res_name to a waiting caller or opens ReviewRestaurant, and the
 * screen finishes.
 */
package com.application.zomato.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.Suggestion;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.ArrayList;

/**
 * Picking a restaurant (extras source and trigger_identifier): the user types its name and taps one
 * of the city's restaurants that match. A caller waiting for a result gets it back (res_id,
 * res_name); otherwise the review screen opens for it.
 */
public class ChooseRestaurant extends ZToolBarActivity {

    /**
     * This list runs parallel to adapter: entry i is the suggestion whose label is row i.
     * onPostExecute clears and fills both together, and onItemClick depends on that match.
     */
    private final ArrayList<Suggestion> restaurants = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_restaurant);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.choose_restaurant_title));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.choose_restaurant_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(restaurants.get(position));
            }
        });
        search = (EditText) findViewById(R.id.choose_restaurant_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts its own request on the thread pool, so answers can arrive
                // out of order; onPostExecute keeps only the answer that matches the current text.
                find(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** The restaurants whose name holds the text, from the search suggestions of the chosen city. */
    private void find(final String query) {
        new AsyncTask<Void, Void, ArrayList<Suggestion>>() {
            @Override
            @SuppressWarnings("unchecked")
            protected ArrayList<Suggestion> doInBackground(Void... params) {
                // Empty text skips the network and yields null, which onPostExecute treats as no
                // results, so clearing the box empties the list. The query is Uri-encoded so that
                // spaces or an "&" in a name do not break the URL.
                return query.isEmpty() ? null : (ArrayList<Suggestion>) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl()
                        + "autosuggest_restaurants.json?q=" + Uri.encode(query) + "&city_id=" + ZomatoApp.getInstance().cityId
                        + ApiParams.getCommonParams(), "SEARCH_SUGGESTIONS", -1);
            }

            @Override
            protected void onPostExecute(ArrayList<Suggestion> found) {
                // An answer to text the user has typed on from is dropped.
                if (isFinishing() || !query.equals(search.getText().toString().trim())) {
                    return;
                }
                // Both lists are cleared together so that their positions stay aligned.
                restaurants.clear();
                adapter.clear();
                if (found != null) {
                    for (Suggestion suggestion : found) {
                        // Only suggestions of type RESTAURANT are kept; other types are skipped in
                        // both lists, so positions still match.
                        if ("RESTAURANT".equals(suggestion.getType())) {
                            restaurants.add(suggestion);
                            adapter.add(suggestion.getName() + ", " + suggestion.getSubtext());
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void choose(Suggestion restaurant) {
        Intent chosen = new Intent().putExtra("res_id", restaurant.getSuggestionId()).putExtra("res_name", restaurant.getName());
        // getCallingActivity is non-null only when this screen was started for a result, which
        // decides between replying and opening the review screen.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, chosen);
        } else {
            // source and trigger_identifier pass through from this screen's own intent, and are
            // null when that intent did not carry them.
            startActivity(chosen.setClass(this, ReviewRestaurant.class).putExtra("REQUEST_CODE", 2333)
                    .putExtra("source", getIntent().getStringExtra("source"))
                    .putExtra("trigger_identifier", getIntent().getStringExtra("trigger_identifier")));
        }
        // The screen finishes on either path, so a pick always leaves it.
        finish();
    }
}
