/*
 * Read-only screen that lists the stored geofences, one toString line each, in the test layout
 * with its buttons hidden. The list is fetched synchronously in onCreate, so it shows storage as
 * it was when the screen opened and is never refreshed.
 */
package com.application.zomato.exact.userLocationTracking.test.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.application.zomato.exact.Resources;
import com.application.zomato.exact.userLocationTracking.preferences.GeoDatabase;
import com.application.zomato.exact.userLocationTracking.services.geofence.models.FenceData;
import com.zomato.util.CollectionUtils;

import java.util.ArrayList;

public class LogActivity extends Activity {

	TextView logView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Resources.layout.activity_test);

		logView = (TextView) findViewById(Resources.id.tv_log);
		findViewById(Resources.id.buttons_container).setVisibility(View.GONE);

		ArrayList<FenceData> geofences = GeoDatabase.GeofenceDao.getAllGeofences();
		// A null or empty list shows a placeholder message instead of a blank view.
		if(CollectionUtils.isNullOrEmpty(geofences)) {
			logView.setText("null or empty");
		} else
		for(FenceData geofence : geofences) {
			logView.append(geofence.toString() + "\n");
		}
	}
}
