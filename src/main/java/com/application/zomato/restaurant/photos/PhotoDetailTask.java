/*
 * Fetches one photo's details off the UI thread. showLoading runs first, and the photo read in the
 * background goes to showPhoto on the UI thread. The request carries the photo id, the user id
 * from preferences (0 when absent) and the app's current city id.
 */
package com.application.zomato.restaurant.photos;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.zomato.model.Photo;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public abstract class PhotoDetailTask extends AsyncTask<Void, Void, Boolean>
{
	private ZomatoApp app;
	protected abstract void showLoading();
	protected abstract void showPhoto(Photo photo);
	private String photoId;
	private int userId;
	private Photo photo;

	public PhotoDetailTask(String photoId)
	{
		super();
		this.photoId = photoId;
		app = ZomatoApp.getInstance();

		// Read once at construction, so a change to the stored uid afterwards does not affect this
		// task's request.
		userId = AppPreferences.getInt("uid", 0);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showLoading();
	}

	@Override
 	protected void onPostExecute(Boolean result)
	{
		postResult(result);
	}

	protected void postResult(Boolean result)
	{
		// The superclass runs first, then the callback; showPhoto receives null when the fetch
		// returned nothing.
		super.onPostExecute(result);
		showPhoto(photo);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return loadPhoto(params);
	}

	protected Boolean loadPhoto(Void... params)
	{
		String url = ApiClient.getBaseUrl() + "photo.json/" + photoId + "?user_id=" + userId + "&detail=both&city_id=" + app.cityId	+ ApiParams.getParams();
		photo = (Photo) RequestCache.fetchFromNetwork(url, "photodetails", 60 * 60 * 24);

		// The result is always false, and postResult only passes it to the superclass; success
		// shows in whether photo is null.
		return false;
	}
}
