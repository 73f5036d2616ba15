/*
 * Lists a restaurant's events. onCreate reads the restaurant id, events, name and phone from the
 * intent extras. If a non-empty event list arrived it is shown at once; otherwise an EventListTask
 * fetches events on the thread pool, and its callbacks switch a progress or no-content area.
 * showEvents binds an EventAdapter that is given a call listener. Each call tap stores a new
 * PhoneCallDialog in callHelper, and onRequestPermissionsResult shows that stored dialog once the
 * permission is granted. The destroyed flag, set in onDestroy, stops late task results from
 * touching the closed screen.
 */
package com.application.zomato.restaurant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.restaurant.events.EventAdapter;
import com.application.zomato.restaurant.events.EventListTask;
import com.application.zomato.views.review.MerchantStoryView.CallClickListener;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.model.Event;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivityWithAeroBar;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.calldialog.PhoneCallDialog;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class ZRestaurantEventsActivity extends ZToolBarActivityWithAeroBar implements ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Stays 0 when the intent carries no "res_id" extra.
	 */
	int					restaurantId;
	ArrayList<Event>	events;
	String				restaurantName;
	String				restaurantPhone;
	/**
	 * Read by the task's result callback, which can arrive after the activity is gone.
	 */
	boolean destroyed = false;
	/**
	 * Holds the most recent call dialog so the permission callback can show it after a grant; it
	 * is null until the first call tap.
	 */
	PhoneCallDialog  				callHelper;
	int                             screenWidth;
	LayoutInflater      inflater;
	/**
	 * Set to this in onCreate and used as the context for the call dialog and call action.
	 */
	Activity			activity;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_events);
		
		setUpActionBar(ResourceUtils.getString(R.string.events));
		
        restaurantId = 0;
        activity=this;
        
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        inflater = LayoutInflater.from(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Each extra is read only when its key is present. A missing key leaves the string
            // fields null and the list null.
            if (extras.containsKey("res_id"))
                restaurantId = extras.getInt("res_id", 0);
            
            // An unchecked cast: a value that is not an ArrayList of Event fails here with a
            // ClassCastException.
            if (extras.containsKey("res_events"))
                events = (ArrayList<Event>) extras.getSerializable("res_events");
            
            if (extras.containsKey("res_name"))
            	restaurantName = extras.getString("res_name", "");
            
            if (extras.containsKey("res_phone"))
            	restaurantPhone = extras.getString("res_phone", "");               
        }
        
        // Both a null list and an empty list trigger a fetch, so passing an empty list in the
        // extras still causes a load.
        if (!CollectionUtils.isNullOrEmpty(events))
        {
        	showEvents();        	
        }
        else
        {
        	loadEvents();
        }       
	}
	
	public void loadEvents()
    {
    	try
    	{
	        // An anonymous subclass overrides the task's loading and result hooks.
	        // executeOnExecutor puts it on the shared thread pool instead of the default serial
	        // executor, so it does not wait behind other AsyncTasks.
	        new EventListTask(restaurantId)
	        {
        
		    	@Override
		        protected void showLoading()
		       	{        		
					findViewById(R.id.restaurant_progress_and_no_content).setVisibility(View.VISIBLE);
					findViewById(R.id.restaurant_progress_bar).setVisibility(View.VISIBLE);
					findViewById(R.id.restaurant_no_content_view).setVisibility(View.GONE);
		        }				
				
		        @Override
		        protected void showEvents(ArrayList<Event> events)
		        {
		        	// Without this check, a result arriving after onDestroy would call
		        	// findViewById on a destroyed activity.
		        	if(!destroyed)
		        	{
			            ZRestaurantEventsActivity.this.events = events;
			            
			            // Only a null result counts as failure. An empty non-null list hides the
			            // overlays and binds an empty list.
			            if (ZRestaurantEventsActivity.this.events != null)	            
				    	{
			            	findViewById(R.id.restaurant_progress_and_no_content).setVisibility(View.GONE);
							findViewById(R.id.restaurant_progress_bar).setVisibility(View.GONE);
							findViewById(R.id.restaurant_no_content_view).setVisibility(View.GONE);
				            
				    		ZRestaurantEventsActivity.this.showEvents();
				    	}
				    	else
				    	{
				    		findViewById(R.id.restaurant_progress_and_no_content).setVisibility(View.VISIBLE);
							findViewById(R.id.restaurant_progress_bar).setVisibility(View.GONE);
		            		NoContentView noContentView = (NoContentView) findViewById(R.id.restaurant_no_content_view);	    		    
		    		    	// The no-content type is 1 when ApiParams.checkNetwork reports a
		    		    	// network and 0 otherwise.
		    		    	if (ApiParams.checkNetwork(ZRestaurantEventsActivity.this))
		    		    		noContentView.setNoContentViewType(1);
		    		    	else
		    		    		noContentView.setNoContentViewType(0);
		    		    	
		    		    	noContentView.setOnRefreshClickListener(new RefreshClickListener()
		    		    	{
		    		    		@Override
		    		    		public void onClick(@Nullable View v)
		    		    		{
		    		    			// Retry starts a whole new task for the same restaurantId.
		    		    			loadEvents();
		    		    		}
		    		    	});
		    						
		    			    findViewById(R.id.restaurant_no_content_view).setVisibility(View.VISIBLE);
			    	}
		        } 
		        }
	        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    	}
    	catch(RejectedExecutionException e)
    	{
    		// If the pool rejects the task, nothing is fetched and the screen keeps its current
    		// overlay state.
    		CrashReporter.logException(e);
    	}
    }      
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
	
	
	public void showEvents()
	{
		final ListView list = (ListView) findViewById(R.id.all_events_list);
        // A new adapter is built on each call, so a retry replaces the old list contents. The call
        // listener passed in routes taps back to this activity.
        final EventAdapter adapter = new EventAdapter(this, restaurantId, restaurantName, restaurantPhone, events, createCallListener());
        list.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() 
	{
		// The flag is set before super.onDestroy so that any later task callback sees it.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Handle Phone permissions
     */
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			// Only this request code is handled; results for any other code are ignored.
			if(requestCode == 6)
			{
				// On a grant, the dialog saved by the last call tap is shown, and any failure is
				// logged.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						if (callHelper != null)
							callHelper.show();
					} catch (Exception e) {
						CrashReporter.logException(e);
					}

				} else {
					// On a denial, the first requested permission is asked for again through
					// PermissionHelper with the same request code.
					if (permissions.length > 0) {
						PermissionHelper.requestPermission(new ActivityUtils.PermissionRequest(permissions[0], ZRestaurantEventsActivity.this), ZRestaurantEventsActivity.this, requestCode, true, null);
					}
				}
			}
		}

	private CallClickListener createCallListener(){
		return new CallClickListener() {

			@Override
			public void onCallClicked(int eventId, String phoneNumber, int position) {

				// Each tap builds a new dialog and replaces the previous callHelper reference.
				callHelper = new PhoneCallDialog(activity,phoneNumber,eventId,
						AppUtils.createCallAction(activity,"Feed","Call"));
				callHelper.show();
				// The tracked position is one-based: the first row, at position 0, is reported as
				// "1".
				AnalyticsTracker.trackEvent("called_restaurant", "restaurant_event_page", "events_container", String.valueOf(position + 1), "button_tap");
			}

		};
	}
}
