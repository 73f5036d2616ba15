/*
 * Fetches an expertise story by its hash on a background thread, then fills the layout's story
 * snippet and sets the toolbar title to the subzone name. On a null result it shows the
 * empty-state view, whose retry hides that view and calls load again with the same hash; any
 * number of retries is allowed. A result that arrives while the activity is finishing is dropped.
 */
package com.application.zomato.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.app.RequestCache;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.data.user.Expertise;
import com.zomato.network.ApiClient;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.Snippets.ReviewTextSnippetForList;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;

/**
 * An expertise story (extra expertise_hash): the expert, what they wrote and shot in the place,
 * and their photos there.
 */
public class ExpertStoryActivity extends ZToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_story);
        setUpActionBarFromXml((Toolbar) findViewById(R.id.toolbar), getString(R.string.expert_story_title));
        load(getIntent().getStringExtra("expertise_hash"));
    }

    /** Fetches the story and shows it, or the empty state whose retry fetches it again. */
    private void load(final String hash) {
        new AsyncTask<Void, Void, Expertise>() {
            @Override
            protected Expertise doInBackground(Void... params) {
                // The hash is Uri-encoded into the query; the untyped result is cast to Expertise,
                // and null stands for no story.
                return (Expertise) RequestCache.fetchFromNetwork(ApiClient.getBaseUrl() + "expertise.json?hash=" + Uri.encode(hash)
                        + ApiParams.getCommonParams(), "EXPERT_SUBZONE", 0);
            }

            @Override
            protected void onPostExecute(Expertise expertise) {
                // Once the screen is closing, its views are left untouched.
                if (isFinishing()) {
                    return;
                }
                if (expertise == null) {
                    final NoContentView noContent = (NoContentView) findViewById(R.id.expert_story_nocontent);
                    // 0 when the network is unavailable, 1 otherwise (as ProgressNoContentView)
                    noContent.setNoContentViewType(ApiParams.isNetworkAvailable(ExpertStoryActivity.this) ? 1 : 0);
                    noContent.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The empty state is hidden before the new fetch and shown again only
                            // if that fetch also returns null.
                            noContent.setVisibility(View.GONE);
                            load(hash);
                        }
                    });
                    noContent.setVisibility(View.VISIBLE);
                    return;
                }
                // On success the toolbar title changes from the generic story title to the subzone
                // name.
                getCurrentToolBar().setTitleString(expertise.getSubzoneName());
                ReviewTextSnippetForList story = (ReviewTextSnippetForList) findViewById(R.id.expert_story);
                // The snippet gets the whole story, and then the photos together with their total
                // count.
                story.setExpertise(expertise);
                story.setMorePhotos(expertise.getPhotos(), expertise.getPhotoCount(), null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
