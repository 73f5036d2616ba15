/*
 * Gathers details about a failed review upload and posts them as a form to the log_exception.json
 * endpoint on a background AsyncTask. The constructor copies the review, rating, photo count and
 * restaurant id. reportHttpError, reportException and reportError each fill their own fields and
 * then call send(). Fields not yet set stay "NA", and values set by one report persist into later
 * ones, so an exception report sent after an HTTP error still carries that error's code and URL.
 * setStartTime should be called first so that time_taken measures seconds since the start.
 */
package com.application.zomato.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import okhttp3.FormBody;

import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.ActivityResultData;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.net.URLEncoder;

public class ExceptionReporter
{
    private Context context;
    private ZomatoApp app;
    private long startTime;

    /**
     * Placeholders sent for any detail that no report has filled in; the constructor and the
     * report methods overwrite them in place.
     */
    private String review=        "NA";
    private String rating=        "NA";
    private String photoCount=    "NA";
    private String restaurantId=  "NA";
    private String exception=     "NA";
    private String stackTrace=    "NA";
    private String responseCode=  "NA";
    private String responseBody=  "NA";
    private String requestUrl=    "NA";

    ExceptionReporter(ActivityResultData uploadObject, Context context, ZomatoApp app)
    {
        this.context = context;
        this.app = app;
        
        // If uploadObject is null, the NullPointerException is swallowed here and every field not
        // yet copied keeps "NA".
        try
        {
            this.review= uploadObject.review;
            this.rating= String.valueOf(uploadObject.rating);
            this.photoCount= "" +uploadObject.photoCount;
            this.restaurantId="" +uploadObject.restaurantId;
        }
        catch(Exception ex)
        {
            
        }
    }

    /**
     * Stores the HTTP status, the response summary and the URL, then sends at once; any failure is
     * swallowed so reporting never disturbs the caller.
     */
    void reportHttpError(String responseCode, String responseBody, String requestUrl)
    {
        try
        {
            this.responseCode = responseCode;
            this.responseBody = responseBody;
            this.requestUrl = requestUrl;
            send();
        }
        catch (Exception ex)
        {

        }
    }

    void reportException(Exception ex)
    {
        try
        {
            // getClass().toString() yields "class " plus the qualified name, e.g. "class
            // java.io.IOException".
            this.exception = ex.getClass().toString();
            // Log.getStackTraceString renders the full trace, including causes, as one string.
            this.stackTrace = Log.getStackTraceString(ex);
            send();
        }
        catch (Exception ex2)
        {

        }
    }

    /**
     * Same as reportException, but accepts an Error such as OutOfMemoryError, which does not
     * extend Exception.
     */
    void reportError(Error error)
    {
        try
        {
            this.exception = error.getClass().toString();
            this.stackTrace = Log.getStackTraceString(error);
            send();
        }catch (Exception ex2)
        {

        }
    }

    /**
     * Each call starts a new task, and the fields are read only when doInBackground runs, so the
     * report carries whatever values the fields hold at that moment.
     */
    void send()
    {
        new ReportTask().execute();
    }

    private class ReportTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Integer... voids)
        {
            // The Integer result is unused, so null is returned.
            uploadLog();
            return null;
        }

        protected Void uploadLog(Integer... voids) {
            try
            {
                // The query part is empty; every value goes in the form body.
                String url=  ApiClient.getBaseUrl() + "log_exception.json?";
                FormBody.Builder formBuilder= new FormBody.Builder();
                
                // Each value gets its own try, so a failure reading one setting drops only that
                // field, not the whole report.
                try { formBuilder.add("access_token",               AppPreferences.getPreferences().getString("access_token", ""));     } catch(Exception ex){}
                try { formBuilder.add("client_id",                  ApiClient.getClientId());                                       } catch(Exception ex){}
                try { formBuilder.add("user_id",                    Integer.toString(AppPreferences.getPreferences().getInt("uid", 0)));       } catch(Exception ex){}
                // Both timestamps are in Unix seconds to match the start time set by
                // ReviewUploader.
                try { formBuilder.add("timestamp",                  Long.toString(System.currentTimeMillis() / 1000));              } catch(Exception ex){}
                // Elapsed seconds since setStartTime, e.g. a start of 1700 and a current value of
                // 1745 give 45; if setStartTime was never called, the result equals the current
                // timestamp.
                try { formBuilder.add("time_taken",                 Long.toString(System.currentTimeMillis() / 1000 - getStartTime()));} catch(Exception ex){}
                try { formBuilder.add("user_agent",                 ApiParams.getUserAgent());                                      } catch(Exception ex){}
                try { formBuilder.add("exception",                  exception);                                                     } catch(Exception ex){}
                try { formBuilder.add("response_body",              responseBody);                                                  } catch(Exception ex){}
                try { formBuilder.add("request_url",                requestUrl);                                                    } catch(Exception ex){}
                try { formBuilder.add("stack_trace",                stackTrace);                                                    } catch(Exception ex){}
                try { formBuilder.add("response_code",              responseCode);                                                  } catch(Exception ex){}
                // These four share one try, so a failure on any of them skips the ones after it.
                try
                {
                    formBuilder.add("review",                     review);
                    formBuilder.add("rating",                     rating);
                    formBuilder.add("photo_count",                photoCount);
                    formBuilder.add("restaurant_id",              restaurantId);
                } catch(Exception ex){}
                // URL-encoded copy of the review in UTF-8, e.g. "Great food!" becomes
                // "Great+food%21".
                try { formBuilder.add("encoded_review",             URLEncoder.encode(review, "UTF-8"));                            } catch(Exception ex){}

                try
                {   
                    SharedPreferences preferences =AppPreferences.getPreferences();
                    // Human-readable summary of app, location, user and device. Any exception
                    // while assembling it, such as NameNotFoundException from the package lookup,
                    // drops the whole add_info field but not the report.
                    String additionalInfo =
                                    new String("App Version      : " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n" +
                                               "Selected City    : " + app.cityId                                   + "\n" +
                                               "Selected Entity  : " + app.getSelectedEntity().getEntityType()          + " : " +
                                                                      app.getSelectedEntity().getEntityId()         + "\n" +
                                               "Geo City         : " + app.currentCityId                         + "\n" +
                                               "Geo Entity       : " + app.getCurrentEntity().getEntityType()           + " : " +
                                                                      app.getCurrentEntity().getEntityId()          + "\n" +
                                               "Location         : " + app.latitude                        + " , "+
                                                                      app.longitude                       + "\n" +
                                               "User Id          : " + preferences.getInt("uid" , 0)                  + "\n" +
                                               "User Agent       : " + ApiParams.getUserAgent()                  +
                                                                      ApiParams.getAppInfo()                 + "\n" +
                                               "Device Info      : " + Build.MANUFACTURER                        + ", " +
                                                                      Build.BRAND                            + ", " +
                                                                      Build.MODEL                            + "\n" +
                                               "Identifier(uuid) : " + preferences.getString("app_id", "")    + "\n" +
                                               "Connection       : " + ApiParams.getConnectionType(context)          + "\n"
                                    );

                    String add_info= additionalInfo;
                    formBuilder.add("add_info", add_info);
                }
                catch(Exception ex)
                {
                }

                // Hands the URL, the built form and the "log_exception" tag to
                // ApiResponseHandler.dispatchAction.
                ApiResponseHandler.dispatchAction(url, formBuilder.build(), "log_exception", context);
            }
            catch (Exception ex)
            {
                // Failures outside the per-field guards are only logged; the task still completes.
                CrashReporter.logException(ex);
            }
            return null;
        }
    }

    /**
     * Upload start in Unix seconds; 0 until setStartTime is called.
     */
    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }
}
