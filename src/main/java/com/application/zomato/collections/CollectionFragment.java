/*
 * Fetches one request of up to 50 collections for the type given in its arguments and fills a list
 * that its CollectionAdapter renders. The owner is the stored uid for "me" and USER_ID otherwise.
 * load runs when the view is ready, after a launched screen answers RESULT_OK, after a successful
 * upload event of type 2303 or 2305, and on a tap of the no-connection message. A counter lets
 * only the newest load's answer change the list. The fragment registers with UploadManager2 in
 * onActivityCreated and unregisters in onDestroy.
 */
package com.application.zomato.collections;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.collections.detail.CollectionDetailsActivity;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.CollectionResponse;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.network.ApiClient;

import java.util.ArrayList;

/**
 * One list of collections for CollectionActivity: the city's featured ones, the signed-in user's
 * ("me", with a create button when SHOW_CREATE_COLLECTION) or another user's (USER_ID). A tap opens
 * the collection.
 */
public class CollectionFragment extends Fragment implements CollectionAdapter.CollectionSelectListener, UploadListener {

    /**
     * Defaults that apply until onActivityCreated reads the arguments.
     */
    private String collectionType = "featured";
    private String userId = "";
    private String source = "";
    /**
     * The same object the adapter reads; it is cleared and refilled in place and never replaced.
     */
    private final ArrayList<CollectionItem> collections = new ArrayList<>();
    private CollectionAdapter adapter;
    /** The latest load; an older load's answer is dropped. */
    private int loads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collection_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, the fragment falls back to the featured type with no user and no
        // source.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        collectionType = arguments.getString("COLLECTION_TYPE", "featured");
        userId = arguments.getString("USER_ID", "");
        source = arguments.getString("source", "");

        View createButton = getView().findViewById(R.id.collection_fragment_create);
        // The button opens CreateCollection with request code 1, and that screen's RESULT_OK
        // reaches onActivityResult below.
        createButton.setVisibility(arguments.getBoolean("SHOW_CREATE_COLLECTION") ? View.VISIBLE : View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), CreateCollection.class).putExtra("trigger_source", "collection_page"), 1);
            }
        });

        RecyclerView list = (RecyclerView) getView().findViewById(R.id.collection_fragment_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CollectionAdapter(collections, null, getActivity());
        adapter.setSelectListener(this);
        list.setAdapter(adapter);
        UploadManager2.addObserver(this);
        load();
    }

    private void load() {
        final String owner = "me".equals(collectionType) ? String.valueOf(AppPreferences.getInt("uid", 0)) : userId;
        // Each call takes a new number. An answer carrying an older number is dropped in
        // onPostExecute: if loads 1 and 2 overlap, only load 2's list is shown, even when load 1
        // answers last.
        final int load = ++loads;
        new AsyncTask<Void, Void, CollectionResponse>() {
            @Override
            protected void onPreExecute() {
                adapter.setLoading(true);
            }

            @Override
            protected CollectionResponse doInBackground(Void... params) {
                // Always offset 0 and count 50, so this is one page with no further paging. cityId
                // is read on the background thread when the request is made.
                String url = ApiClient.getBaseUrl() + "usercollections.json?type=" + collectionType + "&user_id=" + owner
                        + "&city_id=" + ZomatoApp.getInstance().cityId + "&offset=0&count=50" + ApiParams.getCommonParams();
                return (CollectionResponse) RequestCache.fetchFromNetwork(url, "user_collections", 0);
            }

            @Override
            protected void onPostExecute(CollectionResponse response) {
                // Stops if the fragment is no longer added, when getView could be null, or if a
                // newer load has started since.
                if (!isAdded() || load != loads) {
                    return;
                }
                adapter.setLoading(false);
                // A null response and a response with no collections of this type both leave the
                // list empty.
                ArrayList<CollectionItem> found = response == null ? null : response.getCollections(collectionType);
                collections.clear();
                if (found != null) {
                    collections.addAll(found);
                }
                adapter.notifyDataSetChanged();
                // no answer (the network lost) is told as such, not as "no collections", and a tap loads again
                android.widget.TextView empty = (android.widget.TextView) getView().findViewById(R.id.collection_fragment_empty);
                // With a null response the text is no_internet; otherwise "me" gets the
                // own-collections empty text and any other type gets the general one.
                empty.setText(response == null ? R.string.no_internet : "me".equals(collectionType) ? R.string.empty_states_no_collection_mine : R.string.empty_states_no_collection);
                // The retry listener is set only when no answer came and is cleared otherwise, so
                // tapping a truly empty list does nothing.
                empty.setOnClickListener(response == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        load();
                    }
                } : null);
                empty.setVisibility(collections.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCollectionSelected(CollectionItem collectionItem) {
        Intent intent = new Intent(getActivity(), CollectionDetailsActivity.class);
        // A collection without an id is opened as id 0; request code 2 brings its result back to
        // onActivityResult.
        intent.putExtra("id", collectionItem.getId() == null ? 0 : collectionItem.getId().intValue());
        intent.putExtra("title", collectionItem.getName());
        intent.putExtra("ga_title", collectionItem.getName());
        intent.putExtra("res_count", collectionItem.getRestaurantCount());
        intent.putExtra("source", source);
        startActivityForResult(intent, 2);
    }

    /** A collection created (CreateCollection) or deleted (CollectionDetailsActivity) answers RESULT_OK: the list loads again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only the result code decides whether to reload.
        if (resultCode == android.app.Activity.RESULT_OK) {
            load();
        }
    }

    /**
     * The collection screen returns as soon as a delete is confirmed, before the server has it
     * (the load above may still list it): a delete's answer (2303) loads the list again.
     * A collection created (2305) from the create link, not this list's button, loads it again too.
     */
    @Override
    public void onUploadFinished(int type, int userId, int id, Object data, int mappingId, boolean success, String extra) {
        // Type, success and attachment must all hold; a failed upload leaves the list as it is.
        if ((type == 2303 || type == 2305) && success && isAdded()) {
            load();
        }
    }

    @Override
    public void onUploadStarted(int type, int id, String extra, Object data) {
    }

    @Override
    public void onDestroy() {
        // Removing the observer stops upload events from reaching a destroyed fragment.
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }
}
