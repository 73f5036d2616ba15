/*
 * Registers the device's push identifier with the server on a background thread and, on a
 * "success" reply, records in preferences that registration happened and when. Building the object
 * starts the task, so callers only construct it. doInBackground posts the form, and onPostExecute
 * passes the result array to onRegisterResult, which reads its first element as the status string.
 */
package com.application.zomato.push;

import android.os.AsyncTask;

import okhttp3.FormBody;

import com.application.zomato.app.ZomatoApp;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.init.AppPreferences;
import com.zomato.network.ApiConfig;

import java.util.concurrent.RejectedExecutionException;

public class HardwareRegistrationTask extends AsyncTask<Void, Void, Object[]>{
	
	String uuid;
	
	public HardwareRegistrationTask(String uuid){
		this.uuid = uuid;
		try {
            // The task starts as soon as it is built; if the pool refuses it, the exception is
            // only printed and nothing is sent or stored.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected Object[] doInBackground(Void... params) {
		// The "" default keeps onRegisterResult on the non-success path when the request throws,
		// since that exception is caught.
		Object[] Result = new Object[1];
        Result[0] = "";
        FormBody.Builder form = new FormBody.Builder();
        form.add("access_token", AppPreferences.getString("access_token", ""));
        form.add("user_id", AppPreferences.getInt("uid", 0)+"");
        form.add("client_id", ApiConfig.getClientId());
        // The same uuid value is sent under both uuid and channel_url.
        form.add("uuid",uuid);
        form.add("channel_url",uuid);
        form.add("locale","en");
        try {
        	Result = ApiResponseHandler.dispatchAction(ApiConfig.getBaseUrl()
        			+ "addhardware.json?"
                    + ApiConfig.getUrlParams(), form.build(), "register", ZomatoApp.getInstance()
                    .getApplicationContext());
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return Result;
	}
	
	@Override
    protected void onPostExecute(Object[] rawResult) {
        onRegisterResult(rawResult);
    }
	
	protected void onRegisterResult(Object[] rawResult) {
        super.onPostExecute(rawResult);
        // A null or empty array writes nothing, and any other array must hold a String at index 0
        // for the cast to succeed.
        if ((rawResult != null) && (rawResult.length > 0)) {
            String status = (String) rawResult[0];
            if (status.equalsIgnoreCase("success")) {
            	AppPreferences.putInt("HARDWARE_REGISTERED",1);
                AppPreferences.putLong("GCM_TOKEN_REFRESH_TIMESTAMP", System.currentTimeMillis());
            }
        }
    }

}
