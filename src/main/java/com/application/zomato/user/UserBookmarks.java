package com.application.zomato.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.restaurant.RestaurantPage;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

import java.util.ArrayList;

/**
 * The signed-in user's bookmarked places (extra user_id): the user's "wishlist" list, each row a
 * restaurant snippet whose tap opens the restaurant page.
 */
public class UserBookmarks extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_simple_page);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(titleRes()));
        load();
    }

    /** Back from a screen opened over it (a place's page, where its bookmark may have been taken off), the list is read again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        load();
    }

    /** The loads started, so that only the latest one's answer is shown (an earlier one may come after it). */
    private int loads;

    private void load() {
        final int userId = getIntent().getIntExtra("user_id", 0);
        final int load = ++loads;
        new AsyncTask<Void, Void, ArrayList<Restaurant2>>() {
            @Override
            @SuppressWarnings("unchecked")
            protected ArrayList<Restaurant2> doInBackground(Void... params) {
                return (ArrayList<Restaurant2>) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "userdetails.json/" + userId + "?browser_id="
                        + AppPreferences.getUid() + "&type=" + listType() + ApiParams.getCommonParams(), "wishlist", 0);
            }

            @Override
            protected void onPostExecute(ArrayList<Restaurant2> restaurants) {
                if (!isFinishing() && load == loads) {
                    showBookmarks(restaurants);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    int titleRes() {
        return R.string.bookmarks;
    }

    /** The userdetails.json list type, read as the bookmarks' restaurant list ("wishlist"). */
    String listType() {
        return "wishlist";
    }

    int emptyRes() {
        return R.string.no_bookmarks;
    }

    void showBookmarks(final ArrayList<Restaurant2> restaurants) {
        ListView list = (ListView) findViewById(R.id.user_simple_page_list);
        TextView empty = (TextView) findViewById(R.id.user_simple_page_empty);
        empty.setText(restaurants == null ? R.string.could_not_connect : emptyRes());
        list.setEmptyView(empty);
        // read again on return (onRestart), the list stays where the user left it
        int shown = list.getFirstVisiblePosition(), top = list.getChildCount() > 0 ? list.getChildAt(0).getTop() : 0;
        list.setAdapter(new ArrayAdapter<Restaurant2>(this, 0, restaurants != null ? restaurants : new ArrayList<Restaurant2>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RestaurantSnippet snippet = convertView instanceof RestaurantSnippet ? (RestaurantSnippet) convertView : new RestaurantSnippet(getContext());
                snippet.setRestaurant(getItem(position));
                return snippet;
            }
        });
        list.setSelectionFromTop(shown, top);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle init = new Bundle();
                init.putInt("res_id", restaurants.get(position).getId());
                init.putString("Source", UserBookmarks.this.getClass().getSimpleName());
                startActivity(new Intent(UserBookmarks.this, RestaurantPage.class).putExtra("Init", init));
            }
        });
    }
}
