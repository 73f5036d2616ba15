/*
 * Fetches a page of a restaurant's photos, count items from offset start. showLoading(start,
 * count) runs on the UI thread before the request, and afterwards showPhotos gets the list with
 * the same start and count. Because both callbacks see the same range, a caller can match the
 * results to the slots it reserved. The user id from preferences and the app's city id are added
 * to the request.
 */
package com.application.zomato.restaurant.photos;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.zomato.model.Photo;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class PhotoListTask extends AsyncTask<Void, Void, Boolean>
{
	private ZomatoApp app;
	private int start;
	private int resId;
	/**
	 * start and count are passed back unchanged to both callbacks.
	 */
	protected abstract void showLoading(int start, int count);
	protected abstract void showPhotos(ArrayList<Photo> photos, int start, int count);
	ArrayList<Photo> photos;

	private int count;
	private int userId;

	public PhotoListTask(int resId, int start, int count)
	{
		super();

		this.resId = resId;
		this.start = start;
		this.count = count;

		// Read once at construction; 0 when no uid is stored.
		userId = AppPreferences.getInt("uid", 0);
		app = ZomatoApp.getInstance();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showLoading(start, count);
	}

	@Override
 	protected void onPostExecute(Boolean result)
	{
		postResult(result);
	}

	protected void postResult(Boolean result)
	{
		super.onPostExecute(result);
		showPhotos(photos, start, count);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return loadPhotos(params);
	}

	@SuppressWarnings("unchecked")
	protected Boolean loadPhotos(Void... params)
	{
		// For example, start 8 and count 4 ask for the photos at offsets 8 to 11.
		String url = ApiClient.getBaseUrl() + "photos.json/" + resId + "?start=" + start + "&count=" + count + "&user_id=" + userId + "&city_id=" + app.cityId	+ ApiParams.getParams();
		// Cached under "multiple photo details" with 86400 as the duration argument; the result
		// may be null and is passed on as is.
		photos = (ArrayList<Photo>) RequestCache.fetchFromNetwork(url, "multiple photo details", 60 * 60 * 24);
		return null;
	}
}
