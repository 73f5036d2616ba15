/*
 * Computes the Red cart in the background. It sends the caller's form parameters to the
 * red/calculate_cart endpoint on the thread pool, parses the reply into a RedCartResponse and
 * hands it to the subclass on the main thread. start must supply the context and parameters, since
 * doInBackground reads both. onCartStart runs first, then onCartCalculated gets the parsed result,
 * which is null when the request or parsing throws.
 */
package com.application.zomato.red.payments;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ResponseParser;
import com.application.zomato.red.model.RedCartResponse;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.library.payments.common.ServiceTypeManager;

import java.io.InputStream;

public abstract class CalculateCartTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private FormBody.Builder params;
    protected RedCartResponse cartResponse;

    public void start(Context context, FormBody.Builder params) {
        this.context = context;
        this.params = params;

        // Execution errors, such as starting the same task twice, are only printed, so neither
        // callback runs in that case.
        try{
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onCartStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String url = ApiClient.getBaseUrl() + "red/calculate_cart?" + ApiParams.buildQueryString();
        String completeApiEndPoint = url + "&app_type=" + ServiceTypeManager.getInstance().getAppType();
        InputStream stream = null;
        try {
            stream = ApiParams.fetchStream(ApiResponseHandler.executeRequest(completeApiEndPoint, this.params.build(), this.context));
            this.cartResponse = ResponseParser.parseRedBrief(stream);
            if (stream == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e1) {
                }
            }
            // cartResponse is assigned only after a successful parse, so onCartCalculated receives
            // null whenever the request or parse threw.
            return null;
        }
        try {
            stream.close();
        } catch (Exception e1) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        onCartCalculated(cartResponse);
    }

    abstract void onCartStart();

    abstract void onCartCalculated(RedCartResponse redCartResponse);

}
