/*
 * Registers this device with the backend, and starts itself from its constructor. In the
 * background it requests a fresh GCM token and posts it to add_user_device together with the
 * stored session, uid, city and location values. Then, on the main thread, it saves the token, the
 * refresh time and the Hotline token, but only when the token is non-blank and the first result
 * element is "success".
 */
package com.application.zomato.push;

import android.os.AsyncTask;

import okhttp3.FormBody;

import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.zomato.network.ApiClient;
import com.zomato.util.StringUtils;

import java.util.concurrent.RejectedExecutionException;

public class RegisterDeviceTask extends AsyncTask<Void, Void, Object[]> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
     * first, so the value is visible there.
     */
    String deviceToken = "";

    public RegisterDeviceTask() {
        try {
            // A rejected submission is only printed; the task then never runs and nothing is
            // saved.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {

            e.printStackTrace();

        }
    }

    @Override
    protected Object[] doInBackground(Void... params) {

        // This is the result when the request throws; its "" first element fails the success check
        // in onPostExecute.
        Object[] result = {""};
        try {
            deviceToken = GcmRegistrationHelper.registerWithGcm();

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("access_token", AppPreferences.getString("access_token", ""));
            formBuilder.add("client_id", ApiClient.getClientId());
            formBuilder.add("uuid", AppPreferences.getString("app_id", ""));
            formBuilder.add("device_token", deviceToken);
            // Numeric preferences are turned into strings by concatenation, so a missing uid or
            // city is sent as "0", and missing lat/lon default to "0".
            formBuilder.add("user_id", "" + AppPreferences.getInt("uid", 0));
            formBuilder.add("push_enabled", "1");
            formBuilder.add("city_id", "" + AppPreferences.getInt("city_id", 0));
            formBuilder.add("lat", AppPreferences.getString("lat1", "0"));
            formBuilder.add("lon", AppPreferences.getString("lon1", "0"));

            result = ApiResponseHandler.dispatchAction(
                    ApiClient.getBaseUrl() + "add_user_device.json?" + ApiClient.getAppSecret(),
                    formBuilder.build(), "register",
                    ZomatoApp.getInstance().getApplicationContext());
        } catch (Exception e) {
            // registration failed, the empty result is returned
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object[] data) {
        super.onPostExecute(data);
        // data[0] is cast to String, so the dispatcher must put a String there; equalsIgnoreCase
        // also accepts "SUCCESS".
        if (!StringUtils.isBlank(deviceToken) && data != null && data.length > 0 && ((String) data[0])
                .equalsIgnoreCase("success")) {
            AppPreferences.putLong("GCM_TOKEN_REFRESH_TIMESTAMP",
                    System.currentTimeMillis());
            GcmRegistrationHelper.saveRegistrationId(ZomatoApp
                    .getInstance().getApplicationContext(), deviceToken);
            GcmRegistrationHelper.updateHotlineToken(deviceToken);
        }
    }
}
