/*
 * Runs the launch screen: it shows a logo and then decides which activity follows. About 20 ms
 * after onCreate it checks the saved city on the app singleton. A known city goes straight to
 * checkPlayServicesAndProceed. A bare city id waits for onCityChanged. No city starts a location
 * check, whose AppLocationListener callbacks either adopt the detected city or show a dialog or
 * SelectCity. checkPlayServicesAndProceed may show an update dialog and ends in
 * navigateToNextScreen. With no saved uid, that method first tries to bind a remote login service,
 * which writes credentials into preferences and calls navigateToNextScreen again. Alongside this,
 * onResume and onStart set up analytics, deferred deep links and Branch referrals, and their
 * results are handed on through preferences and the "deferred-deeplink-local-broadcast" local
 * broadcast.
 */
package com.application.zomato.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.login.LoginInterface;
import com.application.login.SsoUser;
import com.application.zomato.R;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.listeners.AppLifecycleListener;
import com.application.zomato.app.listeners.AppLocationListener;
import com.application.zomato.bosch.BoschSplash;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.main.Home;
import com.application.zomato.model.CityInfo;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.push.RegistrationSyncTask;
import com.application.zomato.selectCity.SelectCity;
import com.application.zomato.upload.UploadManager2;
import com.apsalar.sdk.Apsalar;
import com.apsalar.sdk.DeferredDeepLinkHandler;
import com.bosch.myspin.serversdk.f_2;
import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.core.utils.ActivityUtils;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.BaseAppCompactActivity;
import com.zomato.ui.android.dialog.CustomDialog;
import com.zomato.ui.android.dialog.PermissionHelper;
import com.zomato.ui.android.images.ImageLoader;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends BaseAppCompactActivity
implements ActivityCompat.OnRequestPermissionsResultCallback, AppLifecycleListener,
                    AppLocationListener,ActivityUtils.LocationCallbacks {
    
    /**
     * Application context set in onCreate; used for SelectCity intents and one Play services
     * availability check.
     */
    Context appContext;
    
    /**
     * Display size read once in onCreate; screenWidth sizes the logo in LogoLoader and showLogo.
     */
    int screenWidth, screenHeight;
    private ZomatoApp zomatoApp;
    /**
     * These constants serve as request codes for startActivityForResult and also as dialog
     * selectors in showAlertDialog. The requestCode 1 branch of onActivityResult shares this value
     * but reads resultCode as the answer to a location settings prompt.
     */
    private final int networkErrorRequest = 1;
    private final int locationFailRequest = 4;
    private final int settingsRequest = 5;
    private final int locationDisabledRequest = 6;
    private SharedPreferences preferences;
    /**
     * Starts true and is set again in onStart and cleared in onStop; bindSsoService and
     * onServiceConnected act only while it is true.
     */
    private boolean isStarted = true;
    /**
     * True from onCreate/onResume until onPause; the Play services update dialog and the
     * location-disabled dialog are shown only while it is set.
     */
    boolean isActive = false;

    private int retryCount = 0;

    /**
     * Set when a saved city id exists at the delayed check; it makes onCityChanged proceed and
     * makes onDestroy remove the data listener.
     */
    private boolean cityResolved = false;
    /**
     * Set once a bind to the login service has started, so that the later Home launch turns on
     * user location tracking.
     */
    private boolean ssoLoginPending = false;
    
    // analytics
    boolean analyticsStarted = false;
    /**
     * Sent as the "trigger_identifier" extra when ZomatoActivity is launched. The location,
     * network-error and manual city paths set it to "allow_location_permission", "network_error"
     * or "manually_select".
     */
    private String triggerIdentifier = "";
    /**
     * Static, so it keeps its value across instances of this activity in one process. It starts at
     * "1" and becomes "2" once the snackbar is shown or tapped, and every analytics event and
     * SelectCity/ZomatoActivity intent here carries it.
     */
    private static String jumboPosition = "1";
    /**
     * Reset on each resume and set just before this screen starts the next activity and finishes.
     */
    boolean launched = false;

    private int statusBarHeight;
	private int defaultYear = 2015;
	private int fallbackYear = 2015;
	
	/**
	 * Set while a bind to the remote login service is active. It is also reset in onResume and
	 * when the service disconnects.
	 */
	private boolean serviceBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.splash);
        // Preferences must be loaded first, because handleBoschConnection reads "uid" from them.
        preferences = AppPreferences.getPreferences();

        handleBoschConnection();
        if (isFinishing()) {
            return;
        }

        // Resumes pending uploads before the navigation flow starts; the method itself checks
        // network and token.
        startUploadIfNeeded();

        isActive = true;
        // BRANCH
        Branch.getAutoInstance(Splash.this);

        getWindow().setBackgroundDrawable(null);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        appContext = getApplicationContext();
        zomatoApp = ZomatoApp.getInstance();
        // Registers for the location callbacks (onLocationAvailable, onLocationNotFound and
        // others); onDestroy removes the registration.
        zomatoApp.locationListener.addListener((AppLocationListener)this);
        FrameLayout splashRootView = (FrameLayout) findViewById(R.id.splash_root);

        // Runs on the thread pool, so the cache read does not wait behind other AsyncTasks on the
        // default serial executor.
        new LogoLoader("splash_logo_text").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Measures the status bar height once and stores it for later launches; later launches
        // read the stored value and skip the measurement.
        saveStatusBarHeight();

        AppUtils.incrementAppRuns();

        // The city decision is delayed by 20 ms and only scheduled if the root view exists;
        // without the view nothing after this point runs.
        if (splashRootView != null) {
            splashRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The saved city decides the path. Cached details proceed at once. An id of 5
                    // without details waits for onCityChanged through the data listener. An id of
                    // 0 starts location detection.
                    int checkCityId = zomatoApp.cityId;
                    CityInfo cityInfo = zomatoApp.getCityDetails(checkCityId);
                    if (cityInfo != null) {
                        checkPlayServicesAndProceed();
                        // The flag is set after checkPlayServicesAndProceed, so onCityChanged
                        // calls that come in during that call are still ignored.
                        cityResolved = true;
                    }
                    else if (checkCityId > 0) {
                        cityResolved = true;
                        // cityResolved is set before registering, so onCityChanged acts as soon as
                        // the details arrive.
                        zomatoApp.addDataListener((AppLifecycleListener) Splash.this);
                    } else {
                        cityResolved = false;

                        proceedWithLocation();
                    }
                }
            },20);
        }
    }

    /**
     * A stored value of 0 means the height was never measured. The posted runnable takes the top
     * of the window's visible display frame as the status bar height and commits it to
     * "statusBarHeight".
     */
    private void saveStatusBarHeight() {
        int screenSize = preferences.getInt("statusBarHeight",0);
        if (screenSize == 0) {
            final Rect rect = new Rect();
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.post(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    statusBarHeight = rect.top;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("statusBarHeight", statusBarHeight);
                    editor.commit();
                }
            });
        }
    }

    /**
     * Pending uploads start only with network available and an access token; otherwise the call
     * does nothing.
     */
    private void startUploadIfNeeded() {
        if (ApiParams.isNetworkAvailable(this) && AppUtils.hasAccessToken()) {
            UploadManager2.startPendingUploads(this);
        }
    }

    /**
     * When f_2.a().b() is true and a uid is saved, this starts a separate splash activity and
     * finishes this one. When it is true with uid 0, it only logs and the normal flow continues.
     */
    private void handleBoschConnection() {
        
        if(f_2.a().b() && preferences.getInt("uid", 0) == 0){
            AppUtils.logDebug("boschdebug", "in SplashActivity. mySpin is connected but user not logged in.");
        }else if(f_2.a().b()){
            AppUtils.logDebug("boschdebug", "in SplashActivity. mySpin is connected");
            Intent intent = new Intent(this, BoschSplash.class);
            startActivity(intent);
            // onCreate returns after this hand-off, so the city check does not open a second screen.
            finish();
        }
    }

    

    /**
     * Loads the logo bitmap from the app's file cache on a background thread, then shows it on the
     * UI thread.
     */
    private class LogoLoader extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The constructor overwrites this default with the name it is given.
         */
        String logoName = "splash_logo_text";

        private LogoLoader(String logoName) {
            this.logoName = logoName;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = AppUtils.loadCachedBitmap(logoName, Splash.this);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Only the "splash_logo_text" name is handled; any other name loads a bitmap and then
            // drops it.
            switch (logoName) {
                case "splash_logo_text":
                    // On a cache miss the bundled drawable is decoded into about half by one fifth
                    // of the screen width. It is shown, then saved as PNG under the same name, so
                    // the next launch finds it in the cache.
                    if (bitmap != null) {
                        showLogo(bitmap);
                    } else {
                        // Decode the bundled logo and cache it
                        try {
                            (new ImageLoader.BitmapLoadListener() {
                                @Override
                                protected void onBitmapLoaded(Bitmap bitmap, int scale) {
                                    showLogo(bitmap);
                                    AppUtils.saveBitmapToCache("splash_logo_text", bitmap, Splash.this, Bitmap.CompressFormat.PNG);
                                }

                                @Override
                                protected void onBitmapFailed(int count) {

                                }
                            }).load(Splash.this, R.drawable.zomato_logo, screenWidth / 2, screenWidth / 5, R.id.zomato_splash_name);
                        } catch (OutOfMemoryError e) {
                            // An out-of-memory decode is logged and the logo simply stays blank;
                            // onBitmapFailed does nothing either.
                            CrashReporter.logException(e);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sizes the logo to 52% of the screen width and keeps the bitmap's aspect ratio, centred. For
     * example, width 1080 gives 561 px, and a 400x100 bitmap then gets a height of 0.25 * 561 =
     * 140 px.
     */
    private void showLogo(Bitmap bitmap) {
        ImageView zomatoSplashName = (ImageView) findViewById(R.id.zomato_splash_name);
        int width = (int) (0.52F * screenWidth);
        int height = (int) ((float) bitmap.getHeight() / (float) bitmap.getWidth() * width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.width = width;
        params.gravity = Gravity.CENTER;
        zomatoSplashName.setLayoutParams(params);
        zomatoSplashName.setImageBitmap(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so the flags track what happens after this point and not what
        // happened before a pause.
        launched = false;
	    serviceBound = false;

        isActive = true;

    	// analyticsStarted guards this block, so the app activation event and deep-link setup run
    	// once per activity instance even across repeated resumes.
    	if(!analyticsStarted){
    		analyticsStarted = true;    	
    		// The try only covers scheduling the task; an exception thrown inside run() on the
    		// background thread is not caught here.
    		try {
    			AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
            			AppEventsLogger.activateApp(Splash.this, ResourceUtils.getString3(R.string.app_id));
                    }
                });
    		}catch (Error e){
                CrashReporter.logException(e);
            }catch (Exception e){
    			CrashReporter.logException(e);
    		}      
    		initDeepLinks();
    	}    	
    }

    /**
     * Sets the deferred deep-link timeout and handler before ZUtil.initializeApsalar is called.
     * Any link the handler receives is passed to broadcastDeepLink.
     */
    private void initDeepLinks() {
        Apsalar.setDeferredDeepLinkTimeout(this, 30);
        Apsalar.registerDeferredDeepLinkHandler(this, new DeferredDeepLinkHandler() {
            @Override
            public void handleLink(String deeplinkUrl) {
                broadcastDeepLink(deeplinkUrl);
            }
        });
        ZUtil.initializeApsalar(this);
    }

    /**
     * Blank links are ignored. The link is both saved under "DEEPLINK_URL_KEY" and broadcast
     * inside the process, so a screen can take it from the broadcast or read it later from
     * preferences.
     */
    private void broadcastDeepLink(String deeplinkUrl) {
        if(!StringUtils.isBlank(deeplinkUrl)) {
            AppPreferences.putString("DEEPLINK_URL_KEY", deeplinkUrl);

            // Hand the deferred deep link to whichever screen is listening for it
            Intent intent = new Intent("deferred-deeplink-local-broadcast");
            intent.putExtra("deeplink_url", deeplinkUrl);
            LocalBroadcastManager.getInstance(Splash.this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        try {
            // isActive is cleared first, so dialogs gated on it are skipped even if the activation
            // call below throws.
            isActive = false;
            AppEventsLogger.deactivateApp(this);
        }catch (Error e){
            CrashReporter.logException(e);
        }catch (Exception e){
            CrashReporter.logException(e);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The try below catches failures during teardown, for example when the logo view cannot be
        // found, so destruction does not crash.
        super.onDestroy();

        try{
            // remove this activity from the listeners
            zomatoApp.locationListener.removeListener(this);

            // Removal is tied to cityResolved, which is set on the path that registered the data
            // listener in onCreate.
            if (cityResolved) {
                zomatoApp.removeDataListener((AppLifecycleListener) Splash.this);
            }
            ImageView zomatoSplashName = (ImageView) findViewById(R.id.zomato_splash_name);
            // Clearing the bitmap drops the view's reference to the logo.
            zomatoSplashName.setImageBitmap(null);
        }catch (Error e){
            CrashReporter.logException(e);
            
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so that a later bindSsoService call, or a connection callback that
        // arrives, is acted on.
        isStarted = true;
        
        // The Branch session is initialised on each start using the current intent's data URI.
        handleBranchDeepLink();
    }
    
    @Override
    public void onNewIntent(Intent intent) {

      // sets the current activity's intent to the new one
        setIntent(intent);;
    }

    @Override
    public void onSnackbarActionButtonClicked() {
        // From here on, analytics events and SelectCity/ZomatoActivity extras report position "2".
        jumboPosition = "2";
        trackEventWithValue("snackbar_action", "location_permission", "2");
    }

    @Override
    public void onSnackbarShown() {
        jumboPosition = "2";
        trackEventWithValue("snackbar_shown", "location_permission", "2");
    }

    @Override
    public void onStop() {
        // Cleared before unbinding, so a connection that is delivered after the stop is ignored by
        // onServiceConnected.
        isStarted = false;

        // The binding is undone only if one is recorded and held; a failure to unbind is logged
        // and serviceBound stays true.
        if (serviceBound && ssoConnection != null) {
	        try {
		        getApplicationContext().unbindService(ssoConnection);
		        serviceBound = false;
	        }
	        catch (Exception e) {
	        	CrashReporter.logException(e);
	        }
        }
        super.onStop();
    }

    /**
     * Turns on the listener's location check and starts detection; the outcome comes back through
     * the AppLocationListener callbacks.
     */
    public void proceedWithLocation() {
        zomatoApp.locationListener.shouldCheckLocation = true;
        zomatoApp.startLocationCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 3 is handled. A grant restarts location detection. A denial
        // re-requests through PermissionHelper with callbacks. Empty arrays, as on a cancelled
        // request, do nothing.
        if (requestCode == 3) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                proceedWithLocation();
                trackEventWithValue("allow_location_permission", "location_permission", jumboPosition);

            } else if(permissions.length > 0) {
                trackEventWithValue("deny_location_permission", "location_permission", jumboPosition);

                // Only the first denied permission is used to build the follow-up request.
                ActivityUtils.PermissionRequest permissionRequest = new ActivityUtils.PermissionRequest(permissions[0], this);

                final PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRetryClicked() {
                        trackEventWithValue("tapped_retry", "location_permission", jumboPosition);
                    }

                    @Override
                    public void onIAmSureClicked() {

                        // Choosing not to grant location falls back to picking a city by hand.
                        openCitySelection(jumboPosition);
                        trackEventWithValue("tapped_sure", "location_permission", jumboPosition);
                        trackEventWithValue("opened_location_search", "location_permission_dialog", jumboPosition);
                    }

                    @Override
                    public void onSettingsClicked() {

                    }

                    @Override
                    public void onSettingsDialogDismissed() {

                    }

                    @Override
                    public void onPermissionAlwaysDenied() {

                        trackEventWithValue("permission_always_denied", "location_permission", jumboPosition);
                        // Once the permission is permanently denied, manual city selection is the
                        // only way forward.
                        openCitySelection(jumboPosition);
                    }
                };

                // The same request code is passed on, so the follow-up result comes back into this
                // method.
                PermissionHelper.requestPermission(permissionRequest, this, requestCode, false, permissionCallback);
            }
        }
    }

    @Override
    public void onLocationReceived(Location location) {
    }

    @Override
    public void onLocationAvailable() {
        // With no city saved, the detected current city is adopted only when its details are
        // cached; otherwise the location-fail dialog (code 4) is shown if this window has focus.
        if (zomatoApp.cityId == 0) {
            AppUtils.logDebug("xxCities", "city id 0");
            
            if (zomatoApp.currentCityId != 0 && zomatoApp.getCityDetails(zomatoApp.currentCityId) != null) {
                AppUtils.logDebug("xxCities", "current city ! 0");
            
                zomatoApp.cityId = zomatoApp.currentCityId;
                
                
                CityInfo cityInfo = zomatoApp.getCityDetails(zomatoApp.cityId);

                if(cityInfo != null){
                    EntityInfo enrityInfo  = new EntityInfo();
                    
                    // An entity the user already picked is kept; otherwise a city-level entity is
                    // built from the adopted city.
                    if(zomatoApp.getSelectedEntity() == null) {
                        enrityInfo.setEntity(cityInfo.getId());
                        enrityInfo.setEntity(cityInfo.getName());
                        enrityInfo.setEntityType("city");
                    }
                    else {
                        enrityInfo = zomatoApp.getSelectedEntity();
                    }
                    zomatoApp.setCityAndEntity(enrityInfo, cityInfo);
                }else{
                    zomatoApp.loadSelectedEntity();
                }
                // set cityId in preferences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("city_id", zomatoApp.cityId);
                editor.commit();

                triggerIdentifier = "allow_location_permission";
                checkPlayServicesAndProceed();
            }
            else if (!isFinishing() && hasWindowFocus()) {
                showAlertDialog(4);
            }
        }
        else {
            // With a city already saved, location only confirms it and navigation goes on unless
            // the activity is finishing.
            if (!isFinishing()) {
                checkPlayServicesAndProceed();
            }
        }
    }

    @Override
    public void onLocationNotFound() {
        showLocationError();
    }

    /**
     * No dialog is shown while finishing or without window focus. With network the location-fail
     * dialog offers city selection; without it the network error dialog closes the app.
     */
    private void showLocationError() {
        if (!isFinishing() && hasWindowFocus()) {
            if (ApiParams.isNetworkAvailable(this)) {
                showAlertDialog(locationFailRequest);
            } else {
                showAlertDialog(networkErrorRequest);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from system location settings simply restarts detection.
        if(requestCode == settingsRequest){
            proceedWithLocation();
        }else if(requestCode == 9000){

            // After the Play Store page for Play services returns, availability is checked again,
            // which either shows the dialog again or navigates.
            checkPlayServicesAndProceed();
        }else if (requestCode == locationFailRequest) {

            // zomatoApp can still be null here because onCreate may return before assigning it.
            if (zomatoApp == null) {
                zomatoApp = ZomatoApp.getInstance();
            }

            // Returning from SelectCity, a positive city id means a city was chosen and the flow
            // continues. Otherwise this screen closes.
            if(zomatoApp != null && zomatoApp.cityId > 0){
                triggerIdentifier = "network_error";
                checkPlayServicesAndProceed();
            }
            else{
                finish();
            }
        }
        else if (requestCode == locationDisabledRequest) {

            if (zomatoApp == null) {
                zomatoApp = ZomatoApp.getInstance();
            }

            if(zomatoApp != null && zomatoApp.cityId > 0){
                checkPlayServicesAndProceed();
            }
            else{
                finish();
            }
        }
        else if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    {
                        AppUtils.logDebug("zll", "User agreed to make required location settings changes.");
                        trackEventWithValue("allow_location_service", "location_service_dialog", jumboPosition);
                        proceedWithLocation();
                        break;
                    }
                case Activity.RESULT_CANCELED:
                    {
                        openCitySelection(jumboPosition);
                        trackEventWithValue("deny_location_service", "location_service_dialog", jumboPosition);
                        trackEvent("opened_location_search", "location_service_dialog");
                        AppUtils.logDebug("zll", "User chose not to make required location settings changes.");

                        break;
                    }
            }
        }
    }

    /**
     * Marks the launch as a manual selection; the SelectCity result comes back under
     * locationDisabledRequest, which proceeds only if a city id was set.
     */
    private void openCitySelection(String jumboPostion) {
        triggerIdentifier = "manually_select";
        Intent intent = new Intent(appContext, SelectCity.class);
        intent.putExtra("fromSplash", true);
        intent.putExtra("jumbo_position", jumboPostion);
        startActivityForResult(intent,locationDisabledRequest);
    }

    /**
     * Builds one dialog for the given key: 9000 for the Play services update, or the
     * network-error, location-fail or location-disabled codes. Any other key shows nothing. Only
     * the location-fail dialog can be cancelled by the user.
     */
    private void showAlertDialog(int position) {
        switch (position) {
            case 9000: {

                (new CustomDialog.Builder(this)).setMessage(R.string.update_google_play_services).setPositiveButtonText(R.string.small_ok).setNegativeButtonText(R.string.dialog_cancel).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        try{
                            // If no app can open the store link, an ActivityNotFoundException
                            // skips the update and navigates on. Otherwise the return is handled
                            // as request 9000.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                            startActivityForResult(intent, 9000);
                        }
                        catch(ActivityNotFoundException e){
                            navigateToNextScreen();
                        }catch (Exception e){
                            CrashReporter.logException(e);
                        }
                        trackEvent("update_play_service_ok_button_tapped", "");
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        navigateToNextScreen();
                        trackEvent("update_play_service_cancel_button_tapped", "");
                    }
                }).show().setCancelable(false);
                trackEvent("update_play_services_dialog_shown", "");
                break;
            }
            case networkErrorRequest: {
                (new CustomDialog.Builder(this)).setMessage(R.string.error_connecting_server).setPositiveButtonText(R.string.small_ok).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        // The network error dialog offers no retry: OK closes the splash screen.
                        finish();

                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {

                    }
                }).show().setCancelable(false);
                trackEvent("network_alert_dialog", "");
                break;
            }
            case locationFailRequest: {
                (new CustomDialog.Builder(this)).setTitle(R.string.alert).setMessage(R.string.location_fail).setPositiveButtonText(R.string.select_city_small).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        int googleAvailable =
                            GooglePlayServicesUtil.isGooglePlayServicesAvailable((Activity) Splash.this);

                        // Both branches open SelectCity for the same result code. When Play
                        // services is not available the intent also carries "forResult" and an
                        // analytics event is logged.
                        if (googleAvailable != ConnectionResult.SUCCESS) {

                            Intent i = new Intent(Splash.this, SelectCity.class);
                            i.putExtra("fromSplash", true);
                            i.putExtra("forResult", true);
                            startActivityForResult(i, locationFailRequest);
                            trackEvent("sc_location_notfounddialog_ok", "");
                        }
                        else {
                            Intent intent = new Intent(appContext, SelectCity.class);
                            intent.putExtra("fromSplash", true);
                            startActivityForResult(intent, locationFailRequest);
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Dismissing the location-fail dialog with back closes the app flow.
                        trackEvent("sc_location_notfound_dialog_cancel", "");
                        finish();
                    }
                }).show().setCancelable(true);
                trackEvent("sc_location_notfound_dialog", "");
                break;
            }

            case locationDisabledRequest: {
                (new CustomDialog.Builder(this)).setMessage(R.string.location_disabled).setPositiveButtonText(R.string.small_ok).setNegativeButtonText(R.string.select_city_small).setDialogClickListener(new CustomDialog.DialogClickListener() {
                    @Override
                    public void onPositiveButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();

                        // Sends the user to the system location settings; the return is handled as
                        // settingsRequest, which restarts detection.
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(callGPSSettingIntent, settingsRequest);
                        trackEvent("sc_no_location_dialog_ok", "");
                    }

                    @Override
                    public void onNegativeButtonClicked(CustomDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(appContext, SelectCity.class);
                        intent.putExtra("fromSplash", true);
                        startActivityForResult(intent, locationDisabledRequest);
                        trackEvent("sc_no_location_dialog_cancel", "");
                    }
                }).show().setCancelable(false);
                trackEvent("sc_no_location_dialog", "");
                break;
            }

            default: {
                break;
            }
        }
    }


    /**
     * Moves on once a city is picked, unless this screen is already closing.
     */
    public void onCityChosen() {
        if (!isFinishing()) {
            checkPlayServicesAndProceed();
        }
    }

    @Override
    public void onLocationDisabled() {
        AppUtils.logDebug("zll","locationNotEnabled - splash");
        // The dialog appears only with no saved city, an active screen and Play services not
        // available. With Play services present, this callback does nothing here.
        if (!isFinishing() && preferences.getInt("city_id", 0) == 0 && isActive) {
            int googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
            if (googleAvailable != ConnectionResult.SUCCESS) {
                showAlertDialog(locationDisabledRequest);
            }

        }
    }

    @Override
    public void onLocationRequestFailed() {
        showLocationError();
    }

    @Override
    public void onLocationServiceError() {
        showLocationError();
    }

    public void onLocationPopupShown() {
        trackEventWithValue("device_location_popup_shown", "location_permission", jumboPosition);
    }

    /**
     * Every outcome except one navigates at once: SUCCESS, unrecoverable errors and recoverable
     * errors other than an update. SERVICE_VERSION_UPDATE_REQUIRED shows the update dialog if
     * active and not finishing. If inactive and not finishing it navigates, and if finishing it
     * also falls through to navigation. An exception is logged and nothing navigates.
     */
    private void checkPlayServicesAndProceed() {
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            AppUtils.logDebug("xxcheckplayservices", "resultCode" + resultCode);
            if (resultCode != ConnectionResult.SUCCESS) {

                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    AppUtils.logDebugInt("google-play-resultcode", resultCode);


                    if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && !isFinishing()) {

                        if (isActive) {

                            showAlertDialog(9000);
                        }
                        else {

                            navigateToNextScreen();
                        }
                    }
                    else {

                        navigateToNextScreen();
                    }
                }
                else {

                    navigateToNextScreen();
                }
            }
            else {
                navigateToNextScreen();
            }

        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onCityChanged(CityInfo cityInfo) {
        // Only acts once a city id was found at launch, so city changes during location detection
        // do not trigger navigation here.
        if (cityResolved) {
            checkPlayServicesAndProceed();
        }
    }

    public void onCityDetected(CityInfo cityInfo) {
    }

    @Override
    public void onCityFetchFailed() {
        showLocationError();
    }

    /**
     * The next screen depends on the saved uid. With uid 0 the login service is tried first, and
     * on success its connection callback calls this method again. Without a bind, ZomatoActivity
     * is opened with the position and trigger extras. With a uid, Home is opened.
     */
    private void navigateToNextScreen() {
        // Fetch user details from remote login service
        if (preferences.getInt("uid", 0) == 0) {

            boolean ssoConnected = bindSsoService();
            // While a bind is pending nothing is launched; onServiceConnected or
            // onServiceDisconnected finishes the navigation.
            if (ssoConnected) {
                ssoLoginPending = true;
            }
            else {
                Intent intent = new Intent(this, ZomatoActivity.class);
                intent.putExtra("fromSplash", true);
                intent.putExtra("jumbo_position", jumboPosition);
                intent.putExtra("trigger_identifier", triggerIdentifier);

                launched = true;
                startActivity(intent);
                finish();
            }
        }
        else {
            zomatoApp.isOrderSdkReady();
            RegistrationSyncTask registrationSyncTask = new RegistrationSyncTask();
            if (ssoLoginPending) {
                ZomatoApp.getInstance().getUserLocationTracker().setTrackingEnabled(true);
            }
            Intent intent = new Intent(this, Home.class);

            launched = true;
            // NEW_TASK with CLEAR_TASK makes Home the root of a fresh task, so back does not
            // return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends a "splash_page" event with an empty value and "button_tap" as the type.
     */
    private void trackEvent(String action, String label) {
        AnalyticsTracker.trackEvent(action, "splash_page", label, "", "button_tap");
    }

    private void trackEventWithValue(String action, String label, String jumboPosition) {
        AnalyticsTracker.trackEvent(action, "splash_page", label, jumboPosition, "button_tap");
    }

    /**
     * Starts true and is cleared on the first connect or disconnect. After that, bindSsoService
     * returns false and navigateToNextScreen launches ZomatoActivity instead of binding again.
     */
    private boolean ssoEnabled = true;
	LoginInterface ssoService;
	/**
	 * Receives the bind result from bindSsoService; each path through the callbacks ends in
	 * navigateToNextScreen.
	 */
	private ServiceConnection ssoConnection = new ServiceConnection() {
	    
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        try {
		        // A connection that arrives after onStop is ignored, and navigation then waits for
		        // the next trigger.
		        if (isStarted) {
			        serviceBound = true;
			        ssoService = LoginInterface.LoginStub.asInterface(service);
			        
			        // Cleared before any remote call, so the navigateToNextScreen calls below can
			        // never start a second bind.
			        ssoEnabled = false;
			        
			        SsoUser loginResponse = ssoService.getLoginInfo();
			        
			        if (loginResponse != null) {
			            SharedPreferences.Editor editor = preferences.edit();
			            
			            if (loginResponse.getAccessToken() != null) {
			                editor.putString("access_token", loginResponse.getAccessToken());
			            }
			            
			            // The uid is written even when it is 0; navigateToNextScreen then still
			            // sees uid 0 and, with binding disabled, opens ZomatoActivity.
			            editor.putInt("uid", loginResponse.getUid());
			            
			            if (loginResponse.getEmail() != null) {
			                editor.putString("email", loginResponse.getEmail());
			            }
			            
			            if (loginResponse.getUsername() != null) {
			                editor.putString("username", loginResponse.getUsername());
			            }
			            
			            if (loginResponse.getThumbUrl() != null) {
			                editor.putString("thumbUrl", loginResponse.getThumbUrl());
			            }
			            
			            // Committed before navigating, because navigateToNextScreen reads "uid"
			            // from these preferences to choose Home.
			            editor.commit();
			            
			            navigateToNextScreen();
			        }
			        else {
			        	AppUtils.logDebug("ssologin", "sso login failed");
			            navigateToNextScreen();
			        }
		        }
	        } catch(RemoteException e) {
	        	CrashReporter.logException(e);
	        	AppUtils.logDebug("ssologin", "sso login failed");
	            navigateToNextScreen();
	        }
	        catch(Exception e){
	        	CrashReporter.logException(e);
	        	AppUtils.logDebug("ssologin", "sso login failed");
	            navigateToNextScreen();
	        }
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
	    	// A lost connection also ends the wait. It disables further binds and navigates with
	    	// whatever credentials are saved.
	    	serviceBound = false;
	        ssoEnabled = false;
	        AppUtils.logDebug("ssologin", "failed");
	        navigateToNextScreen();
	        ssoService = null;
	    }
	};
	
	/**
	 * Returns true only when a bind was started. That requires exactly one service matching the
	 * action, a package whose signature matches this app's, and a started activity. Zero or
	 * several matches, a mismatch, or a disabled flag return false. An exception returns the
	 * current serviceBound.
	 */
	public boolean bindSsoService() {
        try {
            if (!ssoEnabled)
                return false;
            
            Intent i = new Intent("com.application.zomato.ordering.OrderRemoteLoginService");
            List<ResolveInfo> intents = getApplicationContext().getPackageManager().queryIntentServices(i, 0);
            
            if (intents != null && intents.size() == 1) {
                ResolveInfo resolveInfo = intents.get(0);
                String packageName = resolveInfo.serviceInfo.packageName;
                if (getApplicationContext().getPackageManager().checkSignatures(getApplicationContext().getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
                    return false;
                }
                String className = resolveInfo.serviceInfo.name;
                ComponentName component = new ComponentName(packageName, className);
                
                Intent intent = new Intent(i);
                intent.setComponent(component);
                // Once stopped, no bind is attempted, so the caller launches the next screen
                // directly.
                if (!isStarted) {
                	serviceBound = false;
                    return false;
                }
                else {
                	// serviceBound takes bindService's result, so a refused bind is reported as
                	// false to navigateToNextScreen.
                	serviceBound = getApplicationContext().bindService(intent, ssoConnection, Context.BIND_AUTO_CREATE);
                }
                return serviceBound;
            }
            else {
                return false;
            }
            
        }
        catch (Exception e) {
        	CrashReporter.logException(e);
            return serviceBound;
        }
    }

    /**
     * On a successful session the referral parameters are read. "jumbo_key_name" is tracked, and
     * then exactly one of "promo_code", "deeplink_url" or "referral_source" is handled in that
     * priority. A promo code therefore hides any deep link in the same payload. JSON errors are
     * logged and session errors are ignored.
     */
    private void handleBranchDeepLink() {
        // Branch init
        Branch.getInstance(this.getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                try {
                    if (error == null) {
                        if (referringParams.has("jumbo_key_name")) {
                            AnalyticsTracker.trackJsonEvent(referringParams.getString("jumbo_key_name"), referringParams);
                        }

                        if (referringParams.has("promo_code")) {
                            // Verify and save the promo code if the user is logged in, otherwise store it in preferences
                            String promoCode = referringParams.getString("promo_code");

                            // With an access token the code is verified now; otherwise it is saved
                            // with flags asking for later verification and a dialog, and listeners
                            // are told it was saved.
                            if (!StringUtils.isBlank(promoCode)) {
                                if(AppUtils.hasAccessToken()) {
                                    PromoVerifier promoVerifier = new PromoVerifier();
                                    promoVerifier.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, promoCode);
                                }
                                else {
                                    if(preferences == null) {
                                        preferences = AppPreferences.getPreferences();
                                    }

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("callVerifyPromoSaveInviteAsync",true);
                                    editor.putString("referral_promo_code", promoCode);
                                    editor.putBoolean("showPromoUnlockedDialog", true);
                                    editor.commit();

                                    // notify listeners that the promo code was saved
                                    Intent intent = new Intent("deferred-deeplink-local-broadcast");
                                    intent.putExtra("isPromoCodeSavedinPrefs", true);
                                    LocalBroadcastManager.getInstance(Splash.this).sendBroadcast(intent);
                                }
                            }
                        } else if (referringParams.has("deeplink_url")) {
                            // this is the deeplink that needs to be called
                            String dl = referringParams.getString("deeplink_url");
                            broadcastDeepLink(dl);
                        } else if (referringParams.has("referral_source")) {
                            String referral_source = referringParams.getString("referral_source");
                            // Only one specific referral source value opens an external login page
                            // in a browser; failures to start it are logged.
                            if("i2e1".equalsIgnoreCase(referral_source)) {
                                try{
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://i2e1.in/app/zomato/login"));
                                    startActivity(intent);
                                }
                                catch(Throwable e){
                                    CrashReporter.logException(e);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Verifies a promo code over HTTP on a pool thread. promoSuccess, promoTitle and promoMessage
     * are written in the background and read in onPostExecute on the UI thread.
     */
    private class PromoVerifier extends AsyncTask<String, Void, Boolean> {
        private boolean promoSuccess;
        private String promoTitle;
        private String promoMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            return verifyPromo(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onPromoVerified(result);
        }

        protected Boolean verifyPromo(String... params) {
            try{
                // The code is URL-encoded as UTF-8 ("AB 1" becomes "AB+1") and sent with the
                // current city id and the shared API params.
                String url = ApiClient.getBaseUrl() + "order/referral/verify_promo_save_invite?promo_code=" + URLEncoder.encode(params[0], "UTF-8") + "&city_id=" + zomatoApp.cityId + ApiParams.getUrlParams();
                AppUtils.logDebug("branch", "url: " + url);
                String jsonString = ApiParams.readStream(RequestCache.openHttpStreamAlt(url));
                AppUtils.logDebug("branch", "jsonString: " + jsonString);

                // A blank body, a body without "response", a parse error or a network error all
                // give false.
                if(jsonString.trim().length() > 0) {
                    try{
                        JSONObject rootJObj = new JSONObject(jsonString);
                        if(rootJObj.has("response")) {
                            JSONObject response = rootJObj.getJSONObject("response");
                            if(response.has("status")) {
                                promoSuccess = "success".equalsIgnoreCase(response.getString("status"));
                                AppUtils.logDebug("test", "status: " + promoSuccess);
                            }

                            if(response.has("title")) {
                                promoTitle = response.getString("title");
                                AppUtils.logDebug("test", "title: " + promoTitle);
                            }

                            if(response.has("message")) {
                                promoMessage = response.getString("message");
                                AppUtils.logDebug("test", "message: " + promoMessage);
                            }

                            // A "response" without "status" leaves promoSuccess at its default of
                            // false.
                            return promoSuccess;
                        }
                    }
                    catch(JSONException e){
                        CrashReporter.logException(e);
                    }
                }
            }
            catch(Exception e) {
                CrashReporter.logException(e);
            }
            return false;
        }

        protected void onPromoVerified(Boolean result) {
            super.onPostExecute(result);
            // Only success is stored: the dialog flag, title and message go to preferences and
            // listeners get a "fromVerifyPromoSaveInvite" broadcast. A failure leaves no trace.
            if(result) {
                // Store the promo result in preferences so it can be shown later
                if(preferences == null) {
                    preferences = AppPreferences.getPreferences();
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("showPromoAppliedDialog",true);
                editor.putString("promo_status_title", promoTitle);
                editor.putString("promo_status_message", promoMessage);
                editor.commit();

                // notify listeners that the promo was verified
                Intent intent = new Intent("deferred-deeplink-local-broadcast");
                intent.putExtra("fromVerifyPromoSaveInvite", true);
                LocalBroadcastManager.getInstance(Splash.this).sendBroadcast(intent);
                AppUtils.logDebug("test", "broadcast sent");
            }
        }
    }

}
