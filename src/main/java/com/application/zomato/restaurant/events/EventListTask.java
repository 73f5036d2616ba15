/*
 * Loads a restaurant's active events on a background thread and passes them to subclass callbacks.
 * showLoading runs before the request, and showEvents runs with the result afterwards on the UI
 * thread. The fetched list waits in the events field between the two steps.
 */
package com.application.zomato.restaurant.events;

import android.os.AsyncTask;

import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.model.Event;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.util.ArrayList;

public abstract class EventListTask extends AsyncTask<String, Void, Void>
{
	private ZomatoApp app;
	protected abstract void showLoading();
	protected abstract void showEvents(ArrayList<Event> events);
	private int resId;
	ArrayList<Event> events;

	public EventListTask(int resId)
	{
		super();

		this.resId = resId;
		app = ZomatoApp.getInstance();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showLoading();
	}

	@Override
 	protected void onPostExecute(Void result)
	{
		postResult(result);
	}

	protected void postResult(Void result)
	{
		showEvents(events);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		return loadEvents(params);
	}

	protected Void loadEvents(String... params)
	{
		// The execute arguments are ignored; only resId and the shared API params shape the
		// request.
		String url = ApiClient.getBaseUrl() + "getevents.json?res_id=" + this.resId + "&type=DEFAULT&return_type=active" + ApiParams.getParams();
		ZUtil.ZLog("url",url);
		// The result is whatever the cache returns for this URL under "restaurant_events", with
		// 60*60*24 = 86400 as its duration argument; it may be null, and showEvents receives it
		// unchanged.
		events = (ArrayList<Event>) RequestCache.fetchFromNetwork(url, "restaurant_events", 60 * 60 * 24);
		return null;
	}
}
