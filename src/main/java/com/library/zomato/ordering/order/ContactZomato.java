/*
 * Contact-us screen that posts a phone number and a free-text concern for a tab to the
 * tabcontact.json endpoint. onCreate needs a "tab_id" extra and finishes at once without it.
 * Otherwise it sizes the header and form views as fractions of the screen width and prefills the
 * phone field from the "phone" entry in the application_settings preferences. proceed validates
 * the form, sets mAPICallRunning and runs sendAPICall, whose background step posts the form and
 * keeps the returned status and message. onPostExecute shows the message, closes the screen on
 * "success" and clears the flag. validate copies the field text into mConcernData and
 * mPhoneNumber, which the background step then reads.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

public class ContactZomato extends com.zomato.ui.android.baseClasses.BaseAppCompactActivity {

	/**
	 * Screen width in pixels, the base for all padding and heights; at 1080 px, /20 gives 54, /40
	 * gives 27, /80 gives 13 (integer division of 13.5), /10 gives 108 and /2 gives 540.
	 */
	private int mWidth;
	/**
	 * Blocks a second submission while one is in flight; only onPostExecute clears it, and only
	 * when the activity is not finishing.
	 */
	private boolean mAPICallRunning = false;
	private String mConcernData = "";
	private String mPhoneNumber = "";
	private String mTabId = "";
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ordering_contact_us);

		// Setting the status bar colour is optional; any failure is logged and the screen still
		// loads.
		if (ZUtil.isAndroidL()) {
			try {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}
		prefs =  getApplicationContext().getSharedPreferences("application_settings", 0);

		if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("tab_id")) {

			// The "" default covers a missing or null value, so mTabId is never null.
			mTabId = getIntent().getExtras().getString("tab_id", "");

			// Read before setupHeader and fixSizes because both compute sizes from mWidth.
			mWidth = getWindowManager().getDefaultDisplay().getWidth();

			setupHeader();
			fixSizes();

		} else {	
			// Without a tab id the screen closes before the header or form is set up.
			finish();
		}
	}

	private void setupHeader() {
		String heading = getResources().getString(R.string.Contact_us);

		((TextView) findViewById(R.id.header_text)).setText(heading);

		findViewById(R.id.header_button_left).setPadding(mWidth / 20, 0, mWidth / 20, 0);
		findViewById(R.id.header_button_right).setVisibility(View.VISIBLE);
		findViewById(R.id.header_button_right).setPadding(mWidth / 20, 0, mWidth / 20, 0);
	}

	public void goBack(View v) {
		// The keyboard is hidden first so it does not stay on screen after the activity goes back.
		hideKeyBoard();
		onBackPressed();
	}
	
	private void fixSizes() {

		findViewById(R.id.contact_us_header).setBackgroundColor(getResources().getColor(R.color.color_primary));
		((TextView) findViewById(R.id.header_button_left)).setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
		findViewById(R.id.header_button_right).setBackgroundResource(R.drawable.feedback_ripple_white_overlay);
		

		findViewById(R.id.contact_us_root).setPadding(mWidth / 20, mWidth / 20, mWidth / 20, mWidth / 20);

		findViewById(R.id.contact_us_phone_label).setPadding(0, 0, 0, mWidth / 80);
		findViewById(R.id.contact_us_phone_value).setMinimumHeight(mWidth / 10);
		findViewById(R.id.contact_us_phone_value).setPadding(mWidth / 40, mWidth / 40, mWidth / 40, mWidth / 40);
		
		((EditText) findViewById(R.id.contact_us_phone_value)).setText(prefs.getString("phone", ""));
		
		findViewById(R.id.contact_us_concern_label).setPadding(0, mWidth / 20, 0, mWidth / 80);		
		findViewById(R.id.contact_us_concern_value).setMinimumHeight(mWidth / 2);
		findViewById(R.id.contact_us_concern_value).setPadding(mWidth / 40, mWidth / 40, mWidth / 40, mWidth / 40);
		
	}
	
	public void proceed(View v) {
		// The flag is set before execute, so a second tap before the task starts is also ignored.
		if (!mAPICallRunning && validate()) {
			mAPICallRunning = true;
			new sendAPICall().execute();
		}
	}

    /**
     * The concern text is required and the phone is optional; an empty phone field leaves
     * mPhoneNumber at its previous value, initially "". An empty concern shows a toast and returns
     * false.
     */
    private boolean validate(){
    	boolean isValidated = false;
    	
		if (((EditText) findViewById(R.id.contact_us_concern_value)).getText() != null &&
				((EditText) findViewById(R.id.contact_us_concern_value)).getText().toString() != null &&
				((EditText) findViewById(R.id.contact_us_concern_value)).getText().toString().length() > 0 ) {

        	isValidated = true;
        	
        	if (((EditText) findViewById(R.id.contact_us_phone_value)).getText() != null &&
        			((EditText) findViewById(R.id.contact_us_phone_value)).getText().toString() != null &&
    				((EditText) findViewById(R.id.contact_us_phone_value)).getText().toString().length() > 0) {
        		mPhoneNumber = ((EditText) findViewById(R.id.contact_us_phone_value)).getText().toString();
        	}
        	
        	mConcernData = ((EditText) findViewById(R.id.contact_us_concern_value)).getText().toString();

        } else {
        	String message = getResources().getString(R.string.Enter_the_details);
        	if (message.length() > 0) {
        		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        	}
        }
    	    	
    	return isValidated;
    }
	
	private class sendAPICall extends AsyncTask <String, Void, Void>{
		/**
		 * Both stay null if the request throws; onPostExecute then shows no toast and keeps the
		 * form open.
		 */
		String message, status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			findViewById(R.id.header_button_right_icon).setVisibility(View.GONE);
			findViewById(R.id.header_button_progress_bar).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				// Base URL, endpoint path and the shared request parameters, joined after "?".
				String URL = ApiClient.getBaseUrl() + "tabcontact.json" + "?" + ApiParams.getRequestParams();

				ZUtil.ZLog("url", URL);

                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("data", mConcernData);
                formBuilder.add("phone_number", mPhoneNumber);
                formBuilder.add("tab_id", mTabId);
                formBuilder.add("type", "online_ordering");

                Object[] responseArray = PostWrapper.postGsonRequest(URL, formBuilder.build(),
                        PostWrapper.ORDERING_CONTACT_US, ContactZomato.this);

				// Element 0 is taken as the status and element 1 as the message; a wrong type or a
				// short array throws and is caught below.
				status = (String) responseArray[0];
                message = (String) responseArray[1];
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When the activity is finishing, the UI is left as is and mAPICallRunning is not
			// reset.
			if (!isFinishing()) {
				findViewById(R.id.header_button_right_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.header_button_progress_bar).setVisibility(View.GONE);

				if (message != null && message.length() > 0) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}

				// Only a status equal to "success", ignoring case, closes the screen; any other
				// status keeps the form for another try once the flag resets.
				if (status != null && status.length() > 0 && status.equalsIgnoreCase("success")) {
					hideKeyBoard();
					finish();
				}
				mAPICallRunning = false;
			}
		}

	}
	
	private void hideKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        // The root view's window token identifies the window whose keyboard is hidden; any
	        // failure is logged rather than thrown.
	        imm.hideSoftInputFromWindow(findViewById(R.id.contact_us_root).getWindowToken(), 0);
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
        
	}

}
