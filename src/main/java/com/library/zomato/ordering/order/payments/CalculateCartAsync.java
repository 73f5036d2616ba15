/*
 * Posts a cart form to the cart calculation endpoint off the main thread and hands the parsed
 * result to a subclass. A caller invokes one of the calculateCartAsync methods, which stores the
 * context and form builder and starts the task on the shared thread pool. onStart then runs before
 * the request and onFinish after it, both on the main thread, as AsyncTask does. Because an
 * AsyncTask can execute only once, each instance serves a single call.
 */
package com.library.zomato.ordering.order.payments;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;

import com.library.zomato.ordering.api.OrderGsonParser;
import com.library.zomato.ordering.api.PostWrapper;
import com.library.zomato.ordering.data.CalculateCart;
import com.library.zomato.ordering.data.Order;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.InputStream;

/**
 * CalculateCartAsync This class is responsible for async calculate cart API call to get details of the calculated cart.
 * This class's implementation execute async task.
 */
public abstract class CalculateCartAsync extends AsyncTask<Void, Void, Void> {

    protected final String SUCCESS = "success";

    /**
     * This class never writes these fields; only calculateCart is filled here.
     */
    protected Order updatedOrder;
    protected CalculateCart calculateCart = new CalculateCart();
    protected String status = "";
    protected String message = "";
    protected int code;

    /**
     * Attached to the parsed cart after parsing. It stays empty when the two-argument overload is
     * used.
     */
    private String orderJson = "";

    private Context mContext;

    private FormBody.Builder mFormBuilder;

    public void calculateCartAsync(Context context, FormBody.Builder builder) {
        mContext = context;
        mFormBuilder = builder;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void calculateCartAsync(Context context, FormBody.Builder builder, String orderJson) {
        mContext = context;
        this.orderJson = orderJson;
        mFormBuilder = builder;
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public CalculateCartAsync() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream reader = null;
        // The query string from ApiParams is appended to the base URL before the request is
        // posted.
        String urlCalCart = ApiClient.getBaseUrl() + "order/new_cart.json?" + ApiParams.getQueryString();
        try {
            reader = ApiParams.toStream(PostWrapper.getPostResponse(urlCalCart, mFormBuilder.build(), mContext));
            calculateCart = OrderGsonParser.parseCalculateCart(reader);
            if (calculateCart != null)
                calculateCart.setOrderJson(orderJson);
            if (reader == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure calculateCart keeps its previous value, the empty CalculateCart
            // created at construction, and onFinish still receives that object.
            return null;
        }
        try {
            reader.close();
        } catch (Exception e) {
            // closing failures are ignored
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onFinish(calculateCart);
    }

    protected abstract void onStart();

    protected abstract void onFinish(CalculateCart result);

}
