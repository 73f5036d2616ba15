/*
 * Sends HTTP requests through ApiClient and turns each JSON reply into an Object[] that callers
 * read by position, in most cases {status, message, payload}. dispatchAction runs executeRequest,
 * compares the action string to pick one parse method, and returns that method's array.
 * sendAndParseByAction does the same for requests that carry extra headers. Each parser starts
 * from a fallback array, reads the body through ApiParams.getBody, and replaces the fallback only
 * when Gson decoding and the model conversion both succeed. Every parser shares one static Gson
 * instance, and the two dispatch methods close the Response body after parsing.
 */
package com.application.zomato.app;

import android.content.Context;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.application.zomato.R;
import com.application.zomato.model.CollectionItem;
import com.application.zomato.model.CommonResponse;
import com.application.zomato.model.EntityInfo;
import com.application.zomato.model.FriendsResponse;
import com.application.zomato.model.Likes;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.SuggestResponse;
import com.application.zomato.model.UserData;
import com.application.zomato.model.UserProfile;
import com.application.zomato.red.screens.cart.CartData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zomato.logging.CrashReporter;
import com.zomato.model.DeliveryOffer;
import com.zomato.model.Photo;
import com.zomato.model.Rating;
import com.zomato.model.Review2;
import com.zomato.model.ReviewComment;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ApiResponseHandler {

    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Action strings are matched exactly, case and spaces included, so "Follow user" would fall
     * through to parseGenericResponse. A null action throws NullPointerException inside the try
     * block, so the caller gets the fallback array, as it does for an IOException from
     * executeRequest.
     */
    public static Object[] dispatchAction(String apiUrl, RequestBody body, String action, Context context) {

        Response r = null;
        // Slot 2 is null in this fallback, so a caller reading index 2 must handle null whenever
        // the request itself throws.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
        try {

            r = executeRequest(apiUrl, body, context);
            // All three collection actions share parseCollection, which decodes the JSON root as a
            // CommonResponse rather than as a wrapper.
            if (action.equals("create_collection") || action.equals("bookmark_collections") || action.equals("add_restaurant_to_user_collection")) {
                result = parseCollection(r, context);
            } else if (action.equals("edit_collection")) {
                result = parseEditCollection(r);
            } else if (action.equals("follow user")) {
                result = parseFollowUser(r, context);
            } else if (action.equals("Fav Restaurant")) {
                // "Fav Restaurant", "Been There" and "Wishlist Restaurant" all go through
                // parseFavRestaurant. Their results differ only in what the server sends.
                result = parseFavRestaurant(r, context);
            } else if (action.equals("Been There")) {
                result = parseFavRestaurant(r, context);
            } else if (action.equals("Wishlist Restaurant")) {
                result = parseFavRestaurant(r, context);
            } else if (action.equals("like review")) {
                result = parseLikeReview(r, context);
            } else if (action.equals("like photo")) {
                result = parseLikePhoto(r, context);
            } else if (action.equals("add comment")) {
                result = parseAddComment(r, context);
            } else if (action.equals("add reply")) {
                result = parseAddReply(r, context);
            } else if (action.equals("edit comment")) {
                result = parseEditComment(r, context);
            } else if (action.equals("edit photo")) {
                result = parseEditPhoto(r, context);
            } else if (action.equals("delete review")) {
                result = parseDeleteReview(r, context);
            } else if (action.equals("like a comment")) {
                result = parseLikeComment(r, context);
            } else if (action.equals("notifications_read")) {
                result = parseNotificationsRead(r, context);
            } else if (action.equals("add expert story comment")) {
                result = parseExpertStoryComment(r, context);
            } else if (action.equals("like expert story")) {
                result = parseLikeExpertStory(r, context);
            } else if (action.equals("more comment")) {
                result = parseMoreComments(r, context);
            } else if (action.equals("get expert likes") || action.equals("get likes on a comment")) {
                // Both likes actions expect a bare Likes object at the JSON root and share
                // parseLikes's success test.
                result = parseLikes(r, context);
            } else if (action.equals("save an offer")) {
                result = parseSaveOffer(r, context);
            } else if (action.equals("rate")) {
                result = parseRate(r, context);
            } else if (action.equals("geocode")) {
                result = parseGeocode(r, context);
            } else if (action.equals("facebook_connect")) {
                result = parseFacebookConnect(r, context);
            } else if (action.equals("log_exception")) {
                result = parseLogException(r, context);
            } else if (action.equals("login") || action.equals("signup") || action.equals("verify")) {
                // For these three actions the result shape is {HTTP status code, UserProfile}, not
                // {status, message, payload}. Callers of login, signup and verify must read it
                // that way.
                result = parseCheckIn(r, context);
            } else if (action.equals("logout")) {
                result = parseLogout(r);
            } else if (action.equals("flag content")) {
                result = parseResult(r, context);
            } else if (action.equals("RED_PLAN_AND_USER")) {
                // The current fallback is passed in so that parseRedPlan can hand it back
                // unchanged when decoding fails.
                result = parseRedPlan(result, r);
            } else if(action.equals("suggest restaurant")){
                // On failure parseSuggestRestaurant returns its own {null} array, not the
                // dispatcher's three-slot fallback.
                result = parseSuggestRestaurant(result, r);
            } else {
                // Any action not matched above is decoded as a CommonResponseWrapper, so a new
                // endpoint with that shape needs no new branch.
                result = parseGenericResponse(r, context);
            }

        } catch (Exception e) {
            // An IOException thrown by parseRedPlan while closing its stream also lands here. In
            // that case the caller gets the fallback array.
            CrashReporter.logException(e);
        } finally {
            // Runs after both success and failure, so whatever r.body() returns is closed once
            // parsing is done. A failure while closing is only logged and does not replace the
            // parsed result.
            try {
                if (r != null && r.body() != null) {
                    r.body().close();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        return result;
    }

    /**
     * On success the array comes straight from SuggestResponseWrapper.getResponse. On any decoding
     * failure the caller gets a one-element array whose only slot is null.
     */
    private static Object[] parseSuggestRestaurant(Object[] result, Response r) {
        Object[] resultSuggest = new Object[]{null};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            SuggestResponse.SuggestResponseWrapper suggestResponse = gson.fromJson(new InputStreamReader(responseBody), SuggestResponse.SuggestResponseWrapper.class);
            resultSuggest = suggestResponse.getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return resultSuggest;
    }

    /**
     * Package-private and declares IOException, which can only come from the close call in its
     * catch block. On success the caller gets a one-element array {CartData}. On failure the
     * passed-in array comes back and nothing is logged.
     */
    static Object[] parseRedPlan(Object[] result, Response r) throws IOException {
        InputStream responseBody = null;

        try {
            responseBody = ApiParams.getBody(r);
            Object[] cartResult = new Object[]{null};
            CartData.CartDataResponse cartDataResponse = gson.fromJson(new InputStreamReader(responseBody), CartData.CartDataResponse.class);
            CartData carData = cartDataResponse.getCartData();
            cartResult[0] = carData;
            result = cartResult;
        } catch (Exception e) {
            // The stream is closed here only when parsing fails
            if (responseBody != null) {
                responseBody.close();
            }
        }
        return result;
    }

    /**
     * Used for "flag content". The fallback is built with ResourceUtils.getString3, so this parser
     * makes no Resources lookup through the context.
     */
    private static Object[] parseResult(Response r, Context context) {
        Object[] result = new Object[]{"failed", ResourceUtils.getString3(R.string.could_not_connect)};
        InputStream responseBody;
        try {

            responseBody = ApiParams.getBody(r);
            // The JSON root is decoded directly as CommonResponse, while most parsers decode a
            // CommonResponseWrapper and take its getResponse. The parser chosen for an action must
            // match the shape its endpoint sends.
            CommonResponse commonResponse = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.class);
            result = commonResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseLogout(Response r) {
        // The two-slot fallback carries the generic error text, not the could-not-connect text
        // used by most other parsers.
        Object[] result = new Object[]{"failed", ResourceUtils.getString3(R.string.error_generic)};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            CommonResponse.CommonResponseWrapper wrapper = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class);
            result = wrapper.getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseEditCollection(Response r) {
        // Same decoding as parseCollection. On success the array's length depends on
        // CommonResponse.toResultArray, so the empty CollectionItem in slot 2 is seen only on
        // failure.
        Object[] result = new Object[]{"failed", ResourceUtils.getString3(R.string.error_generic), new CollectionItem()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            CommonResponse commonResponse = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.class);
            result = commonResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * The result is {HTTP status code, UserProfile}, not the usual status-and-message pair. If the
     * body can't be parsed, the array holds the response's status code and an empty UserProfile.
     */
    private static Object[] parseCheckIn(Response r, Context context) {
        Object[] result = new Object[]{200, new UserProfile()};
        InputStream responseBody;
        try {
            int code = r.code();
            // The status is kept before parsing, so a body that can't be parsed keeps it.
            result[0] = code;
            responseBody = ApiParams.getBody(r);
            // The body is decoded whatever the status code. A 401 reply with a JSON error body
            // still yields {401, whatever profile the wrapper decodes}, so callers must check slot
            // 0 before trusting slot 1.
            UserProfile.UserProfileResponse wrapper = gson.fromJson(new InputStreamReader(responseBody), UserProfile.UserProfileResponse.class);
            UserProfile userProfile = wrapper.getResponse();
            result[1] = userProfile;
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseFacebookConnect(Response r, Context context) {
        // Status and message are copied out of the FriendsResponse, and the whole FriendsResponse
        // object goes in slot 2.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new FriendsResponse()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            FriendsResponse.FriendsResponseWrapper wrapper = gson.fromJson(new InputStreamReader(responseBody), FriendsResponse.FriendsResponseWrapper.class);
            FriendsResponse friendsResponse = wrapper.getResponse();
            // If the wrapper holds no response, the NullPointerException from getStatus happens
            // before any slot is written. All three fallback values then survive.
            result[0] = friendsResponse.getStatus();
            result[1] = friendsResponse.getMessage();
            result[2] = friendsResponse;
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseGeocode(Response r, Context context) {
        // Success here depends on the HTTP code alone, not on a status field in the JSON.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new EntityInfo()};

        InputStream responseBody;
        try {
            int code = r.code();
            // With 404 the body is never read and the fallback is returned. With 200 or 304, slots
            // 0 and 1 are set to success before decoding. If Gson then fails, the array says
            // success while slot 2 still holds the empty EntityInfo.
            if (code == 200 || code == 304) {
                result[0] = "success";
                result[1] = context.getResources().getString(R.string.SUCCESS);
                responseBody = ApiParams.getBody(r);
                result[2] = gson.fromJson(new InputStreamReader(responseBody), EntityInfo.class);
            }
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }

        return result;
    }

    private static Object[] parseLikeReview(Response r, Context context) {
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Review2()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            // The wrapper's array replaces the whole fallback, so its length and slot types come
            // from the decoded wrapper. The empty Review2 is returned only when decoding fails.
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }

        return result;
    }

    private static Object[] parseLogException(Response r, Context context) {
        // This fallback needs no Resources lookup. Otherwise the reply is decoded exactly as in
        // parseResult.
        Object[] res = new Object[]{"failed", ""};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            CommonResponse commonResponse = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.class);
            res = commonResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return res;
    }

    private static Object[] parseCollection(Response r, Context context) {
        // Shared by create_collection, bookmark_collections and add_restaurant_to_user_collection.
        // Every reply goes through CommonResponse.toResultArray.
        Object[] result = new Object[]{"failed", ResourceUtils.getString3(R.string.error_generic), new CollectionItem()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            CommonResponse commonResponse = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.class);
            result = commonResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseSaveOffer(Response r, Context context) {
        // The empty DeliveryOffer fallback is replaced entirely by the wrapper's array once
        // decoding succeeds.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new DeliveryOffer()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseLikes(Response r, Context context) {
        // Likes is decoded from the JSON root, not from a wrapper.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Likes()};

        InputStream responseBody;
        try {

            responseBody = ApiParams.getBody(r);
            Likes likes = gson.fromJson(new InputStreamReader(responseBody), Likes.class);
            if (likes != null) {
                // Success needs both a non-null likes list and a count above zero. A reply with
                // count 0 parses fine but is still returned as "failed", so callers treat no likes
                // the same as a failed request.
                if (likes.getLikes() != null && likes.getCount() > 0) {
                    result[0] = "success";
                    // A literal string is used here, unlike parseGeocode, which reads its success
                    // text from resources.
                    result[1] = "SUCCESS";
                    result[2] = likes;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    private static Object[] parseMoreComments(Response r, Context context) {
        // The fallback has one slot holding an empty list, so a caller casting index 0 to a list
        // gets an empty list, not null, when decoding fails.
        Object[] result = new Object[]{new ArrayList<ReviewComment>()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
        }
        return result;
    }

    private static Object[] parseLikeExpertStory(Response r, Context context) {
        // The fallback has four slots, with false at index 2 and the integer 0 at index 3. Callers
        // cast these by position.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), false, 0};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseExpertStoryComment(Response r, Context context) {
        // On success the three-slot fallback with an empty ReviewComment is replaced by the
        // wrapper's array.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new ReviewComment()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseNotificationsRead(Response r, Context context) {
        // Only two slots, so callers of "notifications_read" must not read index 2 from the
        // fallback.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseLikeComment(Response r, Context context) {
        // The integer 0 sits at index 2 and false at index 3, the reverse of
        // parseLikeExpertStory's fallback. This reply is also decoded as a root CommonResponse,
        // not as a wrapper.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), 0, false};

        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            CommonResponse commonResponse = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.class);
            result = commonResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseDeleteReview(Response r, Context context) {
        // Slot 2 is null in this fallback, unlike most parsers here, which put an empty model
        // object there.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseEditPhoto(Response r, Context context) {
        // The fallback payload is a Restaurant2 even though the action edits a photo. Callers must
        // cast slot 2 to match what the server's wrapper returns.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Restaurant2()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseEditComment(Response r, Context context) {
        // Decoded the same way as "add comment". The two actions differ only in the request the
        // caller sends.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new ReviewComment()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseAddReply(Response r, Context context) {
        // Two-slot fallback, so a failed reply carries no comment payload.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }


    private static Object[] parseAddComment(Response r, Context context) {
        // On success the wrapper's array replaces this fallback, including the empty ReviewComment
        // in slot 2.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new ReviewComment()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }


    private static Object[] parseLikePhoto(Response r, Context context) {
        // The fallback payload is an empty Photo. On success the wrapper's array replaces the
        // whole fallback.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Photo()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseFavRestaurant(Response r, Context context) {
        // One parser for three restaurant actions. Each one's payload comes entirely from the
        // decoded wrapper.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Restaurant2()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseRate(Response r, Context context) {
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Rating()};
        InputStream responseBody;
        try {
            responseBody = ApiParams.getBody(r);
            // Rating has its own response type whose toResultArray builds the array, instead of
            // going through CommonResponse.
            Rating.RatingResponse ratingResponse = gson.fromJson(new InputStreamReader(responseBody), Rating.RatingResponse.class);
            result = ratingResponse.toResultArray();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    private static Object[] parseFollowUser(Response r, Context context) {
        // The empty UserData in slot 2 is seen only when decoding fails.
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new UserData()};
        InputStream responseBody;

        try {

            responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * IncompatibleClassChangeError is caught separately because it is an Error, not an Exception.
     * Other Errors, such as OutOfMemoryError, leave this method and also dispatchAction, whose
     * catch only handles Exception.
     */
    private static Object[] parseGenericResponse(Response r, Context context) {
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect)};
        try {
            final InputStream responseBody = ApiParams.getBody(r);
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        } catch (IncompatibleClassChangeError e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Works on a raw stream rather than a Response, so it neither reads a status code nor closes
     * the stream. Closing stays with whoever opened it.
     */
    private static Object[] parseStreamDefault(final InputStream responseBody, Context context) {
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Review2()};
        try {
            result = gson.fromJson(new InputStreamReader(responseBody), CommonResponse.CommonResponseWrapper.class).getResponse();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        return result;
    }

    /**
     * Public entry point for callers that already hold a response stream. It returns
     * parseStreamDefault's array, and the stream stays open for the caller to close.
     */
    public static Object[] parseStream(final InputStream responseBody, Context context) {
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), new Review2()};

        result = parseStreamDefault(responseBody, context);

        return result;
    }

    /**
     * Adds ApiClient's default headers, and when body is null the post(body) step is skipped. The
     * caller must close the returned Response; dispatchAction does this in its finally block.
     */
    public static Response executeRequest(String apiUrl, RequestBody body, Context context) throws IOException {

        // Without a body, OkHttp's Request.Builder keeps its default method, so the request goes
        // out as a GET.
        Request.Builder builder = ApiClient.addDefaultHeaders(new Request.Builder().url(apiUrl));

        if (body != null) {
            builder.post(body);
        }
        Response response = ApiClient.execute(builder.build());
        // Only the status code is logged. The body is left unread for the parser that follows.
        AppUtils.logDebug("code", " " + response.code());
        return response;
    }

    public static Response executeRequestWithHeaders(String apiUrl, RequestBody body, Headers.Builder headers, Context context) throws IOException {

        // headers(...) is called first because Request.Builder.headers replaces every header
        // already on the builder. Called after addDefaultHeaders, it would drop the defaults. A
        // null headers builder throws here, and sendAndParseByAction then returns its fallback.
        Request.Builder builder = ApiClient.addDefaultHeaders(new Request.Builder().url(apiUrl).headers(headers.build()));
        if (body != null) {
            builder.post(body);
        }
        return ApiClient.execute(builder.build());
    }

    /**
     * Only "upload_profile_pic" is parsed. For any other action the fallback {"failed",
     * could_not_connect text, null} comes back even when the request succeeded.
     */
    public static Object[] sendAndParseByAction(String apiUrl, RequestBody body, Headers.Builder headers, String action, Context context) {
        Response r = null;
        Object[] result = new Object[]{"failed", context.getResources().getString(R.string.could_not_connect), null};
        try {
            r = executeRequestWithHeaders(apiUrl, body, headers, context);
            if (action.equals("upload_profile_pic")) {
                result = parseGenericResponse(r, context);
            }
        } catch (Exception e) {
            // Unlike dispatchAction, this exception is not logged. The fallback is returned, and
            // the finally block below still runs first.
            return result;
        } finally {
            // Closes whatever r.body() returns on every path, including the early return in the catch
            // block.
            try {
                if (r != null && r.body() != null) {
                    r.body().close();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return result;
    }
}
