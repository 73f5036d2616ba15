/*
 * Runs CountProvider.getCount on a background thread and passes the count to onResult on the UI
 * thread. loadCount and deliverResult are protected steps that subclasses can override between
 * doInBackground and onPostExecute.
 */
package com.application.zomato.task;

import android.os.AsyncTask;

import com.application.zomato.db.CountProvider;

public abstract class IntResultTask extends AsyncTask<Void, Void, Integer> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadCount(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * The value is cast to int before boxing, so the Integer result is never null here.
     */
    protected Integer loadCount(Void... params) {
        return (int) CountProvider.getCount();
    }

    /**
     * onResult takes a primitive int, so a null result from an overridden loadCount would throw
     * during unboxing.
     */
    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        onResult(result);
    }

    public abstract void onResult(int count);

}
