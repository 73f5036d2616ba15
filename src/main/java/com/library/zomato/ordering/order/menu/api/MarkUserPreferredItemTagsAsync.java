/*
 * Sends the user's item-tag filter state to the server in a background POST, bracketed by the
 * asyncStarted and asyncFinished hooks. The constructor turns the flag into 1 or 0 and keeps the
 * tag id string. doInBackground puts both in the URL query, posts an empty form body, and logs any
 * exception instead of failing.
 */
package com.library.zomato.ordering.order.menu.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.utils.DeviceUtils;

public abstract class MarkUserPreferredItemTagsAsync extends AsyncTask<Void, Void, Void> {
  private Activity mActivity;
  private Context mContext;
  private int tagFilterAppliedState;
  private String itemTagIds;

  public MarkUserPreferredItemTagsAsync(Activity activity, boolean tagFilterApplied, String tagIds) {
    mActivity = activity;
    mContext = activity.getApplicationContext();

    tagFilterAppliedState = tagFilterApplied ? 1 : 0;
    itemTagIds = tagIds;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    asyncStarted();
  }

  @Override
  protected Void doInBackground(Void... params) {
    // Without a network connection no request is made, yet onPostExecute still runs.
    if(DeviceUtils.isNetworkAvailable(mActivity)){
      try{
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The tag ids are inserted into the URL unencoded, and the form body stays empty because
        // all data travels in the query.
        String url = ApiClient.getBaseUrl() + "order/user_item_tags.json?state=" + tagFilterAppliedState + "&item_tag_ids=" + itemTagIds + ApiParams.getParams();
        ZUtil.ZLog("url", url);
        PostWrapper.postGsonRequest(url,formBuilder.build(),PostWrapper.MARK_USER_PREFERRED_ITEM_TAGS,mActivity);
      }catch(Exception e){
        CrashReporter.logException(e);
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // asyncFinished is called whether or not the request was attempted in
    // doInBackground.
    asyncFinished();
  }

  protected abstract void asyncStarted();

  protected abstract void asyncFinished();
}
