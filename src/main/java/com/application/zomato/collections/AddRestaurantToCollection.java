/*
 * Lets the user pick one of their own collections (the "me" list) to add the restaurant passed in
 * the "rest" extra, or start creating a new collection for it. onCreate shows the restaurant, then
 * fetchCollections runs a CollectionFetchTask whose result goes to onCollectionsLoaded, which
 * builds or extends the adapter and advances offset and totalCount; the scroll listener uses those
 * two fields to fetch further pages. Picking a row sends an UploadManager2 request, and this
 * activity, registered as an upload observer from onCreate until onDestroy, finishes with the
 * chosen collection as its result when job 3001 reports success. Creating a new collection returns
 * through onActivityResult with request code 41314 and finishes the same way.
 */
package com.application.zomato.collections;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.application.zomato.R;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.CollectionResponse;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.Helpers.LinearLayoutManager;
import com.zomato.ui.android.Snippets.RestaurantSnippet;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;

import java.util.ArrayList;

public class AddRestaurantToCollection extends BaseAppCompactActivity implements CollectionAdapter.CollectionSelectListener, UploadListener {

    /**
     * Position of the next page to request. 0 means no page has loaded yet, and both the scroll
     * listener and onCollectionsLoaded rely on that to tell the first load from later ones.
     */
    private int offset = 0;
    /**
     * Total size of the "me" list as reported by the last non-empty response; paging stops once
     * offset reaches it.
     */
    private int totalCount;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private Restaurant2 restaurant;
    private String logTag = "AddRestaurantToCollection";
    /**
     * Backing list handed to the adapter; later pages are appended to this same list so the
     * adapter sees them after notifyDataSetChanged.
     */
    private ArrayList<CollectionItem> collections;
    /**
     * Collections passed in by the caller and handed to the adapter; stays null when the extra is
     * absent.
     */
    private ArrayList<CollectionItem> selectedCollections;
    private CollectionAdapter adapter;
    /**
     * Copy of the collection being added to, kept so onUploadFinished and onActivityResult can
     * return it to the caller.
     */
    private CollectionItem selectedCollection;
    /**
     * Sent to analytics and to the create-collection screen; stays empty when the caller gives no
     * "trigger_identifier".
     */
    private String triggerIdentifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_restaurant_to_collection);

        context = this;
        inflater = LayoutInflater.from(getApplicationContext());
        Intent intent = getIntent();

        setTitle(R.string.add_to_collection);
        readExtras();

        // Later code calls restaurant.getId() and getName(), so callers are expected to pass this
        // extra.
        restaurant = (Restaurant2) intent.getSerializableExtra("rest");
        RestaurantSnippet restaurantSnippet = (RestaurantSnippet) findViewById(R.id.restaurant_snippet_add_restaurant_to_collection);
        restaurantSnippet.setRestaurant(restaurant);
        findViewById(R.id.create_new_collection).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCreateCollection();
                        AnalyticsTracker.trackEvent("started_collection_creation_flow" , "add_to_collection_page", triggerIdentifier, "", "button_tap");

                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.select_collection_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // The retry button is wired before the first fetch, which starts at offset 0.
        setupRefresh();
        fetchCollections();

        // onUploadFinished receives results for every job, so it filters by job id; onDestroy
        // removes this registration.
        UploadManager2.addObserver(this);
    }

    private void readExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("selectedCollections")) {
                selectedCollections = (ArrayList<CollectionItem>) extras.getSerializable("selectedCollections");
            }
            if (extras.containsKey("trigger_identifier")) {
                triggerIdentifier = extras.getString("trigger_identifier");
            }
        }


    }

    @Override
    public void onCollectionSelected(CollectionItem collectionItem) {
        addRestaurantToCollection(collectionItem);
    }

    /**
     * The most recent fetch. The scroll listener checks its status so only one page request runs
     * at a time, and onDestroy cancels it.
     */
    AsyncTask<Void, Void, Void> fetchTask;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically(1) being false means the list is at its bottom. Example: with 10
            // of 25 collections loaded, offset is 10 and below totalCount 25, so reaching the end
            // fetches the next page; once offset reaches 25 no more requests are made. Offset 0
            // means the first page has not arrived, so no extra page is requested.
            if (!recyclerView.canScrollVertically(1)) {
                if (offset != 0) {
                    if(offset < totalCount) {
                        if (!(fetchTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
                            fetchCollections();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending fetch from delivering its result through onPostExecute after
        // the activity is gone.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }


    /**
     * Copies name, id and description into selectedCollection so the result returned later doesn't
     * depend on the adapter's item, then asks UploadManager2 to add the restaurant's id, as a
     * string, to that collection.
     */
    private void addRestaurantToCollection(CollectionItem collection) {
        int collectionId = collection.getId();
        selectedCollection = new CollectionItem();
        selectedCollection.setName(collection.getName());
        selectedCollection.setId(collection.getId());
        selectedCollection.setDescription(collection.getDescription());
        // Job id 3001 lets onUploadFinished pick this request's result out of everything
        // UploadManager2 reports to observers.
        UploadManager2.addRestaurantsToCollection(collectionId, Integer.toString(restaurant.getId()), 3001);

    }

    /**
     * Only job 3001 is handled. A true hasMoreResults is treated as success: a toast names the
     * restaurant and collection, and the activity finishes with RESULT_OK and the collection under
     * "collection". Otherwise the activity stays open and shows a no-internet or generic error
     * toast, chosen by connectivity at that moment.
     */
    @Override
    public void onUploadFinished(int jobId, int googleErrorCode, int resultCode, Object result, int resultCount, boolean hasMoreResults, String errorMessage) {


        if(jobId ==  3001){
            if (hasMoreResults) {
                String message = ResourceUtils.getFormattedString(R.string.added_X_restaurant_to_Y_Collection, new Object[]{restaurant.getName(), selectedCollection.getName()});
                if (!(StringUtils.isBlank(message))) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                Intent result1 = new Intent();
                result1.putExtra("collection", selectedCollection);
                setResult(RESULT_OK, result1);
                finish();
            }else {
                if (!(ApiParams.isNetworkConnected(this))) {
                    Toast.makeText(context, getResources().getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                }

            }
        }

        }

    /**
     * Nothing is done when an upload starts.
     */
    @Override
    public void onUploadStarted(int jobId, int googleErrorCode, String errorMessage, Object data) {

    }

    /**
     * The new collection comes back through onActivityResult, matched by request code 41314.
     */
    private void openCreateCollection() {
        Intent result = new Intent(context, CreateCollection.class);
        result.putExtra("ADD_SINGLE_RESTAURANT_TO_COLLECTION", restaurant.getId());
        result.putExtra("request_code", 41314);
        result.putExtra("trigger_source", triggerIdentifier);
        startActivityForResult(result, 41314);

    }


    /**
     * Handles one page of results. A null response shows the NoContentView through
     * setLoading(true). A non-empty "me" page either creates the adapter (first page) or appends
     * to collections and clears the adapter's loading row. An empty page shows the empty state
     * only when nothing was loaded before (offset 0); otherwise it just clears the loading row.
     */
    public void onCollectionsLoaded(CollectionResponse collectionResponse) {
        if (collectionResponse != null) {

            if(collectionResponse.getCollections("me") != null && collectionResponse.getCollections("me").size() > 0) {
                if (adapter == null) {
                    findViewById(R.id.create_new_collection).setVisibility(View.VISIBLE);
                    collections = new ArrayList<>();
                    collections.addAll(collectionResponse.getCollections("me"));
                    adapter = new CollectionAdapter(collections, selectedCollections,this);
                    adapter.setSelectListener(this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);


                } else {
                    collections.addAll(collectionResponse.getCollections("me"));
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                }
                recyclerView.requestLayout();

                findViewById(R.id.progressbar_user_collection).setVisibility(View.GONE);
                // The next offset is the page's own offset plus its size, e.g. a page at offset 10
                // with 10 items gives 20.
                offset = collectionResponse.getOffset() + collectionResponse.getCollections("me").size();
                totalCount = collectionResponse.getTotalCount("me");
            }else {
                if (offset == 0) {
                    showEmptyState();
                }else {
                    adapter.setLoading(false);
                }
            }
        } else {
            setLoading(true);
        }
    }

    /**
     * Used when the user has no collections: hides the list and spinner, shows the no-collections
     * message, and keeps the create button visible so a first collection can be made.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        findViewById(R.id.progressbar_user_collection).setVisibility(View.GONE);
        findViewById(R.id.emptymessage_textview_add_restaurant_to_collection).setVisibility(View.VISIBLE);
        findViewById(R.id.create_new_collection).setVisibility(View.VISIBLE);

        NoContentView emptyMessage = (NoContentView) findViewById(R.id.emptymessage_textview_add_restaurant_to_collection);
        emptyMessage.showEmptyStateLayout();
        emptyMessage.setImageDrawable(R.drawable.empty_states_no_user_collections);

        emptyMessage.setMessage(getResources().getString(R.string.empty_states_no_collection_mine));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from CreateCollection is handled. Each field is copied only
        // when its key is present, and the toast only appears when a name came back. The activity
        // then finishes with the same "collection" result shape as the upload path.
        if (requestCode == 41314 && resultCode == RESULT_OK) {

            Bundle extras = data.getExtras();
            Intent result = new Intent();
            selectedCollection = new CollectionItem();
            if (extras.containsKey("collection_name")) {
                selectedCollection.setName(extras.getString("collection_name"));
                String message = getResources().getString(R.string.added_X_restaurant_to_Y_Collection, restaurant.getName(), selectedCollection.getName());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            if (extras.containsKey("collection_id")) {
                selectedCollection.setId(Integer.valueOf(extras.getInt("collection_id")));
            }
            if (extras.containsKey("collection_description")) {
                selectedCollection.setDescription(extras.getString("collection_description"));
            }

            result.putExtra("collection", selectedCollection);
            setResult(RESULT_OK, result);
            finish();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * true hides the list, spinner and create button and shows the NoContentView, with type 0 when
     * offline and 1 otherwise; false reverses every one of those visibilities.
     */
    private void setLoading(boolean isLoading) {
        findViewById(R.id.select_collection_recyclerview).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.progressbar_user_collection).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.create_new_collection).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        NoContentView noContentView= ((NoContentView)findViewById(R.id.emptymessage_textview_add_restaurant_to_collection));
        noContentView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if(isLoading) {
            if (!ApiParams.isNetworkConnected(ZomatoApp.getInstance().getApplicationContext())) {
                noContentView.setNoContentViewType(0);
            } else {
                noContentView.setNoContentViewType(1);
            }
        }
    }

    /**
     * The NoContentView's refresh button restarts paging from scratch: the list and adapter are
     * dropped, the views reset, offset set to 0, and the first page fetched again.
     */
    private void setupRefresh(){
        ((NoContentView)findViewById(R.id.emptymessage_textview_add_restaurant_to_collection)).setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                resetList();
                setLoading(false);
                findViewById(R.id.create_new_collection).setVisibility(View.GONE);
                offset = 0;
                fetchCollections();
            }
        });
    }

    /**
     * Nulling the adapter makes the next loaded page take the first-page branch in
     * onCollectionsLoaded, which builds a new one.
     */
    private void resetList(){
        if(collections!=null) collections.clear();
        adapter=null;
        recyclerView.setAdapter(null);


    }

    /**
     * Each call starts a new task at the current offset and replaces fetchTask. The adapter's
     * loading row is shown only when a list is already on screen, and the result reaches
     * onCollectionsLoaded through onPostExecute on the main thread.
     */
    private void fetchCollections(){
        fetchTask = new CollectionFetchTask(offset) {

            @Override
            public void onFetchStarted() {
                if (adapter != null && recyclerView.getVisibility() == View.VISIBLE){
                    adapter.setLoading(true);
                }
            }

            @Override
            public void onPostExecute(CollectionResponse collectionResponse) {

                        onCollectionsLoaded(collectionResponse);
                    }
        };
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of queuing
        // on the serial default executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
