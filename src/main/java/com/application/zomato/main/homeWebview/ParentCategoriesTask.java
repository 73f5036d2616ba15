/*
 * Runs a parent-categories lookup on the shared AsyncTask thread pool as soon as an instance is
 * created, and reports to abstract hooks that subclasses fill in. The background step builds the
 * request URL from the app's city, selected entity and location. It passes any usable result of
 * RequestCache.getCachedObject to showFresh on the main thread, then keeps the result of
 * loadFeedWithMore for onPostExecute to choose between showCached and showError.
 */
package com.application.zomato.main.homeWebview;

import android.os.AsyncTask;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.main.homeWebview.model.CategoryResult;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;

public abstract class ParentCategoriesTask extends AsyncTask<Void, Void, Void> {

    CategoryResult freshCategories;
    CategoryResult cachedCategories;

    public ParentCategoriesTask() {
        try {
            // Because execution starts here, onPreExecute and therefore showLoading run on the
            // constructing thread before any subclass field initializers or constructor body; a
            // failure to start is only printed.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        ZomatoApp mApp = ZomatoApp.getInstance();
        // With no selected entity, the request falls back to entity id 1 and an empty entity type.
        int entityId = 1;
        String entityType = "";

        // checking for selected entity it might be set
        if (mApp.getSelectedEntity() != null) {
            entityId = mApp.getSelectedEntity().getId();
            entityType = mApp.getSelectedEntity().getType();
        }

        // create url for API
        String link = ApiClient.getBaseUrl() + "get_parent_categories.json?city_id="
            + mApp.cityId + "&entity_type="
            + entityType + "&entity_id="
            + entityId + "&lat=" + mApp.latitude + "&lon="
            + mApp.longitude + ApiParams.getCommonParams() + "&hero_width=" +
            ResourceUtils.getDimensionPixelOffset2(
                R.dimen.showcase_image_width_max);

        freshCategories = (CategoryResult) RequestCache.getCachedObject(link,
            "PARENT_CATEGORIES");

        // showFresh needs only non-null data, while the final check looks at categories and
        // subcategories, so a single run can call showFresh as well as showCached or showError.
        if (freshCategories != null && freshCategories.getData() != null) {
            // show fresh data on main thread.
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showFresh(freshCategories);
                }
            });

        }

        // cache lifetime of one day, in seconds
        cachedCategories = (CategoryResult) RequestCache.loadFeedWithMore(link,
            "PARENT_CATEGORIES", 86400);

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        publishResult(aVoid);
    }

    protected void publishResult(Void aVoid) {
        super.onPostExecute(aVoid);
        // Success needs a non-null result with at least one non-empty list among categories and
        // subcategories; anything else, including a null from loadFeedWithMore, ends in showError.
        if (cachedCategories != null && (!CollectionUtils.isNullOrEmpty(
            cachedCategories.getCategories())
            || !CollectionUtils.isNullOrEmpty(cachedCategories.getSubCategories()))) {
            // display success case
            showCached(cachedCategories);
        } else {
            // display error
            showError();
        }
    }

    abstract void showLoading();

    abstract void showCached(CategoryResult categoryResult);

    abstract void showError();

    abstract void showFresh(CategoryResult categoryResult);
}
