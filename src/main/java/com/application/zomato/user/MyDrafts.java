/*
 * Lists the user's stored review drafts and keeps the list in step with upload events. When the
 * network is up, a background task reads every draft from the store. The task merges them with any
 * drafts that upload callbacks already put in memory, then shows them through an ArrayAdapter.
 * Tapping a row opens the review screen in edit or write mode. Deleting a row only sends a request
 * to the upload manager. The row leaves the list later, when onUploadFinished or onUploadStarted
 * reports the matching draft id and mutates the shared drafts list and adapter.
 */
package com.application.zomato.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.db.CountProvider;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ActivityResultData;
import com.application.zomato.upload.UploadListener;
import com.application.zomato.upload.UploadManager2;
import com.application.zomato.upload.reviews.ReviewRestaurant;
import com.application.zomato.utils.EmptyStateIcons;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.resources.listeners.ReviewActionListener;
import com.zomato.model.Review2;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.util.AppIndexMapper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens to upload events from onCreate until onDestroy. The adapter field stays null until
 * showDraftList runs or a first 1520 event arrives, so most callback branches check it before
 * touching the list.
 */
public class MyDrafts extends ZToolBarActivityWithAeroBar implements UploadListener {

    ListView listView;
    private SharedPreferences preferences;
    private int displayWidth;
    private DraftsAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Shared list that the load task, the row handlers and every upload callback read or replace;
     * the adapter is told about each change through notifyDataSetChanged.
     */
    private ArrayList<Draft> drafts;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_drafts_layout);

        preferences = AppPreferences.getPreferences();
        drafts = new ArrayList<>();
        initViews();
        // The observer is registered before loading starts, so drafts reported while the task is
        // still running land in drafts and are merged in onLoadFinished rather than lost.
        UploadManager2.addObserver(this);
        setUpActionBar(ResourceUtils.getString3(R.string.drafts_small));
        loadDrafts();
    }

    private void loadDrafts() {
        // Without a network connection, no read is attempted and the retry view is shown; its
        // refresh listener calls loadDrafts again.
        if (ApiParams.isNetworkAvailable(getApplicationContext())) {
            new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            findViewById(R.id.my_drafts_loader).setVisibility(View.VISIBLE);
        } else {
            showRetryView();
        }
        // The list container is hidden on both paths; showDraftList or a later upload event makes
        // it visible again.
        findViewById(R.id.my_drafts_list_contianer).setVisibility(View.GONE);
    }

    private void showRetryView() {
        NoContentView noContentView =  ((NoContentView)findViewById(R.id.drafts_no_content_view));
        // View type 0 is paired with a refresh listener that reruns loadDrafts, so each tap
        // retries the whole check-then-load sequence.
        noContentView.setNoContentViewType(0);
        noContentView.setOnRefreshClickListener(new RefreshClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                loadDrafts();
            }
        });
        noContentView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        NoContentView noContentView =  ((NoContentView)findViewById(R.id.drafts_no_content_view));
        noContentView.setNoContentViewType(2);
        noContentView.setImageDrawable(EmptyStateIcons.emptyDrafts);
        noContentView.setMessage(getResources().getString(R.string.drafts_empty));
        noContentView.setVisibility(View.VISIBLE);
    }

    private void hideNoContentView() {
        // Visibility is only written when the view is not already GONE, so repeated calls from
        // several callbacks make no change once it is hidden.
        if(findViewById(R.id.drafts_no_content_view).getVisibility() != View.GONE) {
            findViewById(R.id.drafts_no_content_view).setVisibility(View.GONE);
        }
    }
    
    private void initViews() {
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        inflater = LayoutInflater.from(getApplicationContext());
        listView = (ListView) findViewById(R.id.my_drafts_list);
        listView.setDivider(getResources().getDrawable(R.color.color_background));
        // Divider height scales with screen width, for example a 1080 px wide display gives 1080 /
        // 90 = 12 px.
        listView.setDividerHeight(displayWidth / 90);
    }

    @Override
    protected void onDestroy() {
        UploadManager2.removeObserver(this);
        super.onDestroy();
    }

    private void showDraftList() {
        findViewById(R.id.my_drafts_list_contianer).setVisibility(View.VISIBLE);
        hideNoContentView();
        findViewById(R.id.my_drafts_loader).setVisibility(View.GONE);
        // A new adapter is built on each call, wrapping whatever list drafts points to at that
        // moment.
        adapter = new DraftsAdapter(getApplicationContext(), R.layout.my_drafts_snippet, drafts);
        listView.setAdapter(adapter);
    }

    private void trackButtonTap(String button_name, String campaignId) {
        // Every tap is logged against the draft_page screen with an empty fourth field and the
        // button_tap event type.
        AnalyticsTracker.track(button_name, "draft_page", campaignId, "", "button_tap");
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps its own reference to the list, and getCount reads that reference. Callers therefore
     * reassign adapter.drafts before notifyDataSetChanged whenever drafts may point to a new list.
     */
    public class DraftsAdapter extends ArrayAdapter<Draft> {

        ArrayList<Draft> drafts;

        public DraftsAdapter(Context context, int resource, ArrayList<Draft> drafts) {
            super(context, resource, drafts);
            this.drafts = drafts;
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView = null;
            View row = convertView;

            // A recycled view is reused only if it contains the snippet root, and then that inner
            // view is filled; otherwise a fresh snippet is inflated.
            if (row != null && row.findViewById(R.id.my_drafts_snippet_root) != null) {
                row = row.findViewById(R.id.my_drafts_snippet_root);
            } else {
                row = inflater.inflate(R.layout.my_drafts_snippet, parent,
                        false);
            }

            if (drafts != null && position < drafts.size()) {
                final Draft draft = drafts.get(position);

                // Rows are filled only for drafts with a positive id; for anything else retView
                // stays null and is returned as is.
                if (draft != null && draft.getId() > 0) {
                    RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.my_drafts_container);
                    ZTextView resName = (ZTextView) row.findViewById(R.id.drafts_restaurant_name);
                    ZTextView time = (ZTextView) row.findViewById(R.id.drafts_time);
                    ZTextView summary = (ZTextView) row.findViewById(R.id.drafts_summary);

                    // Empty strings are written for missing fields, so a recycled row never keeps
                    // text from the draft it showed before.
                    if (draft.getRestaurantName() != null && !draft.getRestaurantName().isEmpty()) {
                        resName.setText(draft.getRestaurantName());
                    } else {
                        resName.setText("");
                    }
                    if (draft.getTimestamp() > 0) {
                        time.setText(AppUtils.timeAgo(draft.getTimestamp()));
                    } else {
                        time.setText("");
                    }
                    if (draft.getSummary() != null && !draft.getSummary().isEmpty()) {

                        // With attached images, the summary is turned into spannable text with
                        // newline runs collapsed to single spaces, and user taps on it go to
                        // getUserTapListener.
                        if(draft.getImages()!=null && draft.getImages().size()>0){
                            //do span manipulations
                            SpannableStringBuilder spanText = AppIndexMapper.buildSpannableText(draft.getSummary().replaceAll("[\r\n]+", " "),draft.getImages(), false,getUserTapListener(),MyDrafts.this);
                            // The spanned text is cut to at most 32 characters, so a 50 character
                            // summary shows only its first 32; shorter text is kept whole.
                            summary.setText(spanText.subSequence(0,(spanText.length()>32?32:spanText.length())), TextView.BufferType.SPANNABLE);
                        }else{
                            // Here the cut to 32 characters happens before newline runs become
                            // spaces. A summary such as "ab\r\ncd" first stays as is, then becomes
                            // "ab cd".
                            summary.setText(draft.getSummary().substring(0, draft.getSummary().length() > 32 ? 32:draft.getSummary().length()).replaceAll("[\r\n]+", " "));
                        }
                    } else {
                        summary.setText("");
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(draft != null) {
                                String button_name = "";
                                Intent intent = new Intent(MyDrafts.this, ReviewRestaurant.class);
                                Bundle bundle = new Bundle();
                                // The draft id, cast to int, is what the review screen receives as
                                // res_id, along with the restaurant name and the drafts source
                                // tags.
                                bundle.putInt("res_id", (int)draft.getId());
                                bundle.putString("res_name", draft.getRestaurantName());
                                bundle.putString("source", "fromDrafts");
                                bundle.putString("trigger_identifier", "draft_page");

                                // A positive review id means the draft edits an existing review.
                                // Its rating, text, images and comment are packed into a Review2
                                // and passed as user_review, with request code 101.
                                if(draft.getReviewId() > 0) {
                                    button_name = "started_edit_review_flow";

                                    Review2 review = new Review2();
                                    review.setRating(draft.getRating());
                                    review.setRatingText(draft.getRatingText());
                                    review.setId(draft.getReviewId());
                                    review.setImages(draft.getImages());
                                    review.setReviewText(draft.getSummary());
                                    review.setReviewComment(draft.getReviewComment());

                                    bundle.putSerializable("user_review", review);
                                    bundle.putInt("REQUEST_CODE", 101);
                                    bundle.putInt("restaurant_city_id", draft.getCityId());
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                } else {
                                    button_name = "started_write_review_flow";
                                    bundle.putInt("restaurant_city_id", draft.getCityId());
                                    // Without a review id, the write flow starts with request code
                                    // 2333, which is also stored in the bundle under REQUEST_CODE.
                                    bundle.putInt("REQUEST_CODE", 2333);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 2333);
                                }
                                // The flow name is logged only after the review screen has been
                                // started.
                                trackButtonTap(button_name, "");
                            }
                        }
                    });
                    retView = row;
                    View actionButton = retView.findViewById(R.id.action_button);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(draft != null) {
                                // Asks for confirmation first; nothing is sent to the upload
                                // manager unless the positive button is pressed.
                                new CustomDialog.Builder(MyDrafts.this)
                                .setMessage(ResourceUtils.getString3(R.string.ask_delete_draft))
                                .setPositiveButtonText(ResourceUtils.getString3(R.string.yes))
                                .setNegativeButtonText(ResourceUtils.getString3(R.string.no))
                                .setDialogClickListener(new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void onPositiveButtonClicked(CustomDialog customDialog) {
                                        // The list is not changed here. The row is removed when
                                        // the 1523 result arrives in onUploadFinished.
                                        UploadManager2.handleReviewDraftAction((int) draft.getId(), null, 1523);
                                        customDialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked(CustomDialog customDialog) {
                                        customDialog.dismiss();
                                    }
                                })
                                .show();
                            }
                        }
                    });
                }
            }

            return retView;
        }
    }
    
    private class LoadDraftsTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<Draft> loadedDrafts;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the executor thread that loadDrafts chose, so it must not touch views;
            // onPostExecute hands the result back on the main thread.
            return loadFromStore(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadFinished(success);
        }

        protected Boolean loadFromStore(Void... params) {
            // A null or empty result from the store yields false, and onLoadFinished then shows
            // the empty state instead of the list.
            Draft[] tmpDrafts = CountProvider.getAllDrafts();

            if(tmpDrafts != null && tmpDrafts.length > 0) {
                // Runs on the background thread and builds a fresh list, which onLoadFinished swaps
                // in on the main thread. showDraftList later wraps that same list in the adapter,
                // so later edits to drafts show up after notifyDataSetChanged.
                loadedDrafts = new ArrayList<>(Arrays.asList(tmpDrafts));
                return true;
            } else {
                return false;
            }
        }

        protected void onLoadFinished(Boolean success) {
            // Called from onPostExecute, so this runs on the main thread and may safely change
            // views and the shared drafts field.
            super.onPostExecute(success);

            if (success) {
                for (Draft d : drafts) {
                    int i = 0;
                    // Linear search by id; i reaches loadedDrafts.size() only when no stored draft
                    // has d's id. For example, memory ids 7 and 3 with store ids 3 and 5 give the
                    // result 3, 5, 7, since 3 is already present.
                    for (; i < loadedDrafts.size() && loadedDrafts.get(i).getId() != d.getId(); i++);
                    if (i == loadedDrafts.size()) {
                        loadedDrafts.add(d);
                    }
                }
                // The merged list replaces the shared field, so callbacks that run afterwards work
                // on the list that showDraftList wraps.
                drafts = loadedDrafts;
                showDraftList();
            } else {
                findViewById(R.id.my_drafts_list_contianer).setVisibility(View.GONE);
                findViewById(R.id.my_drafts_loader).setVisibility(View.GONE);
                showEmptyView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent return_Intent) {
        // For a cancelled result the base class is never called, so its own handling is skipped.
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, return_Intent);
        }
    }

    @Override
    public void onUploadFinished(int taskType, int requestCode, int approvalStatus, Object optionalAttachedData, int friendStatus, boolean success, String errorMessage) {
        try {

            // All upload branches find the affected draft by comparing each list id with
            // approvalStatus, which carries the draft id for these event types.
            if (taskType == 1520) {
                if (success && optionalAttachedData != null && optionalAttachedData instanceof Draft) {
                    if (drafts == null) {
                        drafts = new ArrayList<>();
                    }

                    Draft draft = ((Draft) optionalAttachedData);
                    int index = 0;
                    for (; index < drafts.size() && drafts.get(index).getId() != approvalStatus; index++);

                    // A draft is added only when no entry has that id, so a repeated 1520 event
                    // for the same draft does not duplicate the row.
                    if (index == drafts.size()) {
                        drafts.add(draft);
                        if (adapter == null) {
                            // No adapter exists yet when the list was never shown, for example
                            // after an empty load, so one is created here and the list is made
                            // visible.
                            adapter = new DraftsAdapter(MyDrafts.this, R.layout.my_drafts_snippet, drafts);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.drafts = drafts;
                            adapter.notifyDataSetChanged();
                        }
                        findViewById(R.id.my_drafts_list_contianer).setVisibility(View.VISIBLE);
                        hideNoContentView();
                    }
                }
            }else if(taskType == 1521){
                // Unlike the other branches, this one does not look at success. The whole draft is
                // replaced in place when the id is found.
                if(optionalAttachedData != null && optionalAttachedData instanceof  Draft && drafts!=null && drafts.size()!=0 && adapter!=null) {
                    Draft draft = (Draft)optionalAttachedData;
                    int index = 0;
                    for(;index<drafts.size() && drafts.get(index).getId() != approvalStatus;index++);
                    if(index!=drafts.size()){
                        drafts.set(index,draft);
                        adapter.drafts = drafts;
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if(taskType == 1522){
                if(success && optionalAttachedData != null && optionalAttachedData instanceof  Draft && drafts!=null && drafts.size()!=0 && adapter!=null){
                    Draft draft = (Draft) optionalAttachedData;
                    int index = 0;
                    for(;index<drafts.size() && drafts.get(index).getId() != approvalStatus;index++);
                    if(index!=drafts.size()){
                        // Only the review comment is copied onto the existing entry; its other
                        // fields stay as they were.
                        drafts.get(index).setReviewComment(draft.getReviewComment());
                        adapter.drafts = drafts;
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (taskType == 1523) {
                // This is where a delete confirmed in the row dialog takes effect; an unknown id
                // leaves the list unchanged.
                if (success && drafts != null && drafts.size() != 0 && adapter != null) {
                    int index = 0;
                    for (; index < drafts.size() && drafts.get(index).getId() != approvalStatus; index++);
                    if (index != drafts.size()) {
                        drafts.remove(index);
                        // Removing the last draft switches the screen to the empty state instead
                        // of showing an empty list.
                        if (drafts.size() == 0) {
                            findViewById(R.id.my_drafts_list_contianer).setVisibility(View.GONE);
                            findViewById(R.id.my_drafts_loader).setVisibility(View.GONE);
                            showEmptyView();
                        } else {
                            adapter.drafts = drafts;
                            adapter.notifyDataSetChanged();
                            hideNoContentView();
                        }
                    }
                }
            } else if(taskType == 100 || taskType == 101 || taskType == 102){
                // A failed upload of type 100, 101 or 102 puts its draft back. The draft is looked
                // up again by approvalStatus in the store and must have a positive id.
                if(!success && drafts != null && adapter!=null && approvalStatus>0 && CountProvider.getDraftById(approvalStatus) != null) {
                    Draft draft = CountProvider.getDraftById(approvalStatus);
                    if(draft.getId() > 0) {
                        // Inserted at the top, so the draft that just failed appears first.
                        drafts.add(0,draft);
                        findViewById(R.id.my_drafts_list_contianer).setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        hideNoContentView();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so a failing handler leaves the list as it
            // was without crashing the screen.
            CrashReporter.logException(e);
        }
    }

    /**
     * A new listener is built for each row with images; tapping a tagged user opens UserPage with
     * that id and Tagging as the source.
     */
    private ReviewActionListener getUserTapListener(){
        return new ReviewActionListener() {
            @Override
            public void onUserClick(int resId) {
                Intent intent = new Intent(MyDrafts.this,UserPage.class);
                intent.putExtra("Source", "Tagging");
                intent.putExtra("USERID", resId);
                startActivity(intent);
            }

            @Override
            public void onTaggedUsersClick(Object object) {

            }
        };
    }

    @Override
    public void onUploadStarted(int eventType, int requestCode, String optionalMessage, Object optionalAttachedData) {
        try {
            // Only event type 100 with ActivityResultData is handled, and only once a list and
            // adapter exist. This removes the draft whose upload has just begun.
            if (eventType == 100 && optionalAttachedData != null && optionalAttachedData instanceof ActivityResultData && drafts != null && drafts.size() > 0 && adapter != null) {
                ActivityResultData result = (ActivityResultData) optionalAttachedData;

                for(int index = 0; index < drafts.size(); index++) {
                    // The draft id is cast to int before it is compared with result.draftId.
                    if((int)drafts.get(index).getId() == result.draftId) {
                        drafts.remove(index);
                        if (drafts.size() == 0) {
                            findViewById(R.id.my_drafts_list_contianer).setVisibility(View.GONE);
                            findViewById(R.id.my_drafts_loader).setVisibility(View.GONE);
                            showEmptyView();
                        } else {
                            adapter.notifyDataSetChanged();
                            hideNoContentView();
                        }
                        // Returning right after the single removal stops the loop, so the shifted
                        // indexes left by remove are never visited.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }
}
