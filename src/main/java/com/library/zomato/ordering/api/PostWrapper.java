/*
 * Sends POST requests to API endpoints and reduces each reply to a small array that callers can
 * read without handling exceptions. getPostResponse builds and executes the request.
 * postGsonRequest passes that response to checkPostGsonResponse, which reads a status and message
 * from it. checkDhResponse reads the key-exchange fields from a response into a table. Every
 * failure is logged to CrashReporter and turned into a "failed" result instead of being thrown,
 * and each response stream is closed in a finally block.
 */
package com.library.zomato.ordering.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.DhGsonResponseObject;
import com.library.zomato.ordering.data.GsonGenericResponseObject;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostWrapper {
    public static String RATE = "Rate Restaurant", REVIEW = "Review Restaurant", REPORT = "Report Error", FAV = "Fav Restaurant", WISHLIST = "Wishlist Restaurant", LIKE = "Like Review", BEENTHERE = "Been There", EDIT = "edit profile", LOGOUT = "logout", LIKECHECKIN = "like checkin", LIKEEXPERT_STORY = "like expert story", ADD_COMMENT = "add comment", ADD_EXPERT_STORY_COMMENT = "add expert story comment", ADD_MREPLY = "add reply", LIKEREVIEW = "like review", SENDUSERINFO = "send user info", REGISTER = "register", DELETE_COMMENT = "delete comment", MORE_COMMENT = "more comment", CANCEL_TABLE_BOOKING = "CANCEL_TABLE_BOOKING", EDIT_PHOTO = "edit photo", ADD_CHECKIN_COMMENT = "add checkin comment", DELETE_CHECKIN = "delete checkin", DELETE_REVIEW = "delete review", SUGGEST_RESTAURANT = "suggest restaurant", NOTIFICATIONS_GLANCED = "notifications_read", LIKES = "get likes", SAVE_OFFER = "save an offer", DELETE_CARD = "delete card", EDIT_CARD = "edit card", FAVORITE_CARD = "favorite card", ORDERING_CONTACT_US = "cashless_contact_us", DISMISSED_RATING_DIALOG = "dismissed_rating_dialog", MARK_ORDERED_DELIVERED = "mark_ordered_delivered", USER_DELIVERY_FEEDBACK = "user_delivery_feedback", DELETE_VENDOR_ADDRESS = "delete_vendor_address", DELETE_USER_ADDRESS = "delete_user_address", ADD_USER_ADDRESS = "add_user_address", MARK_USER_PREFERRED_ITEM_TAGS = "mark_user_preferred_item_tags", LOG_EXCEPTION = "log_exception";

    private static SharedPreferences prefs;

    /**
     * Loads the shared preferences into the static field, so every caller after this call sees the
     * same instance.
     */
    public static void Initialize(Context context) {
        prefs = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
    }

    public static Response getPostResponse(String url, RequestBody requestBody, Context context) throws IOException {
        if (url.indexOf("?") == -1)
            url += "?";
        Request.Builder httpRequest;

        httpRequest = new Request.Builder().url(url + ApiParams.getQueryParams());

        ApiClient.addDefaultHeaders(httpRequest);
        // With no body the builder keeps OkHttp's default GET method, so passing null sends a GET
        // request to the same URL.
        if (requestBody != null)
            httpRequest.post(requestBody);
        return ApiClient.execute(httpRequest.build());
    }

    public static Object[] postGsonRequest(String url, FormBody formRequest, String action, Context context) {
        // Returned only when building, sending or executing the request throws; the message is the
        // localized could-not-connect text.
        Object[] retval = {"failed", context.getResources().getString(R.string.could_not_connect)};
        try {
            ZUtil.ZLog("url", url);
            return checkPostGsonResponse(getPostResponse(url, formRequest, context), context);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return retval;
    }

    private static String[] checkPostGsonResponse(Response response, Context context) {
        // Starts as the failure pair and is overwritten only after both getStatus and getMessage
        // return, so the array never mixes a new status with the default message.
        String[] resp = {"failed", context.getResources().getString(R.string.could_not_connect)};
        context.getResources().getString(R.string.could_not_connect);
        InputStream stream = null;
        try {
            stream = ApiParams.getResponseStream(response);

            GsonGenericResponseObject responseObject = OrderGsonParser.parsePostGsonResponse(stream);

            String responseType = responseObject.getStatus();
            String msg = responseObject.getMessage();
            resp[0] = responseType;
            resp[1] = msg;
        } catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            // The stream stays null when getResponseStream throws, so the close is skipped in that
            // case.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
        return resp;
    }

    // Returns {table of DH handshake values, "", ""} on success, {"failed", "", null} otherwise.
    public static Object[] checkDhResponse(Response response) {
        Object[] dhResp = new Object[]{"failed", "", null};
        Hashtable<String, Object> dhResponse = new Hashtable<>();
        InputStream stream = null;

        try {
            stream = ApiParams.getResponseStream(response);
            DhGsonResponseObject dhGsonResponseObject = OrderGsonParser.parseDhGsonResponseObject(stream);

            // Hashtable rejects null values, so any getter that returns null throws
            // NullPointerException here; the catch logs it and the result keeps its failure
            // values.
            dhResponse.put("composite", dhGsonResponseObject.getComposite());
            dhResponse.put("server_checksum", dhGsonResponseObject.getServerChecksum());
            dhResponse.put("secret", dhGsonResponseObject.getSecret());
            dhResponse.put("envelop", dhGsonResponseObject.getEnvelope());

            // On success slot 0 holds the table rather than a status string, and slot 2 changes
            // from null to "", which callers can use to tell success from failure.
            dhResp[0] = dhResponse;
            dhResp[1] = "";
            dhResp[2] = "";
        }  catch (Exception e) {
            CrashReporter.logException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }

        return dhResp;
    }
}
