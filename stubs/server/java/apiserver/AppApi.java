/*
 * The app's shared layer's paths: the city list and the place at a position (ZomatoApp), the start
 * config, a user's details, and the write actions of UploadManager2 (follow, bookmark, been there,
 * photo and review likes, like.json's likes of other entities such as expert stories), which it
 * records while it runs. Users and cities come from data/app/users.json and data/app/cities.json;
 * the signed-in user is the one whose access token the request's X-Access-Token header carries.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppApi {

    /** Keys in ApiServer.state: who follows whom ("uid:followedId"), bookmarks and been-there marks
     *  ("uid:resId"), photo likes ("uid:photoId"), review likes ("uid:reviewId") and like.json's
     *  likes ("uid:entityType:entityId"). */
    public static final String FOLLOWS = "app.follows";
    public static final String BOOKMARKS = "app.bookmarks";
    public static final String BEEN_THERE = "app.been_there";
    public static final String PHOTO_LIKES = "app.photo_likes";
    public static final String REVIEW_LIKES = "app.review_likes";
    public static final String LIKES = "app.likes";

    private final ApiServer api;

    public AppApi(ApiServer api) {
        this.api = api;
        for (String key : new String[]{FOLLOWS, BOOKMARKS, BEEN_THERE, PHOTO_LIKES, REVIEW_LIKES, LIKES}) {
            api.state.put(key, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
        }
        api.route("cities.json", call -> api.data("app/cities.json"));
        api.route("geocode.json", this::geocode);
        api.route("start.json", call -> Collections.singletonMap("status", "success"));
        api.route("userdetails.json/", this::userDetails);
        api.route("follow.json", call -> toggle(call, FOLLOWS, "followed_id", "follow", "user"));
        api.route("wishlist.json", call -> toggle(call, BOOKMARKS, "res_id", "set", "restaurant"));
        api.route("beenthere.json", call -> toggle(call, BEEN_THERE, "res_id", "set", "restaurant"));
        api.route("likephoto.json", call -> toggle(call, PHOTO_LIKES, "photo_id", "set", "photo"));
        api.route("likereview.json", call -> toggle(call, REVIEW_LIKES, "review_id", "set", "review"));
        api.route("like.json", call -> {
            String id = call.param("entity_id", "");
            call.params.put("entity", id.isEmpty() ? "" : call.param("entity_type", "") + ":" + id);
            return toggle(call, LIKES, "entity", "LIKE", "like");
        });
    }

    /** The user whose access token the request carries, or null. */
    JsonObject signedInUser(ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", "");
        for (JsonElement user : users()) {
            if (!token.isEmpty() && token.equals(user.getAsJsonObject().get("access_token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray users() {
        return api.data("app/users.json").getAsJsonObject().getAsJsonArray("users");
    }

    /** GET ?lat&lon: the locality (or city without localities) nearest to the position, with its city. */
    private Object geocode(ApiServer.Call call) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(call.param("lat"));
            lon = Double.parseDouble(call.param("lon"));
        } catch (RuntimeException e) {
            call.status = 400;
            return failed("lat and lon are required");
        }
        JsonObject best = null;
        JsonObject bestCity = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            JsonArray places = city.getAsJsonArray("localities");
            if (places.size() == 0) {
                places = new JsonArray();
                places.add(city);
            }
            for (JsonElement place : places) {
                JsonObject p = place.getAsJsonObject();
                double distance = distance(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = p;
                    bestCity = city;
                }
            }
        }
        JsonObject cityOnly = bestCity.deepCopy();
        cityOnly.remove("localities");
        JsonObject entity = new JsonObject();
        boolean isCity = best == bestCity;
        entity.addProperty("entity_id", best.get("id").getAsInt());
        entity.addProperty("entity_type", isCity ? "city" : "subzone");
        entity.addProperty("title", best.get("name").getAsString());
        entity.addProperty("latitude", best.get("latitude").getAsDouble());
        entity.addProperty("longitude", best.get("longitude").getAsDouble());
        entity.add("city", cityOnly);
        return entity;
    }

    /** GET userdetails.json/<uid>?browser_id=: the user, with whether the browsing user follows them. */
    @SuppressWarnings("unchecked")
    private Object userDetails(ApiServer.Call call) {
        String uid = call.rest;
        for (JsonElement element : users()) {
            JsonObject user = element.getAsJsonObject();
            // a deleted account is gone: its profile is answered as an unknown user's, as its sign-in and the leaderboards take it
            if (user.get("id").getAsString().equals(uid) && !((Map<String, Object>) api.state.get(UserApi.DELETED)).containsKey(uid)) {
                JsonObject answer = user.deepCopy();
                answer.remove("access_token");
                answer.remove("password");
                Set<String> follows = (Set<String>) api.state.get(FOLLOWS);
                int followers = user.get("followers_count").getAsInt();
                int following = user.get("follows_count").getAsInt();
                for (String pair : follows) {
                    if (pair.endsWith(":" + uid) && !UserApi.gone(api, pair)) {
                        followers++;
                    }
                    following += pair.startsWith(uid + ":") && !UserApi.gone(api, pair) ? 1 : 0;
                }
                answer.addProperty("followers_count", followers);
                answer.addProperty("follows_count", following);
                answer.addProperty("followed_by_browser", follows.contains(call.param("browser_id", "0") + ":" + uid));
                UserApi.addUserDetails(api, call, answer);
                ShellApi.addAddedPlaces(api, answer);
                OrderApi.addOrderingDetails(api, answer);
                BookApi.addBookingDetails(api, answer);
                return answer;
            }
        }
        call.status = 404;
        return failed("no such user: " + uid);
    }

    /**
     * POST a write action: sets or unsets the signed-in user's mark on the id that the form names
     * (the action parameter equal to setValue sets it) and answers {"response": {status, message,
     * <entity>: {id and its new state}}}.
     */
    @SuppressWarnings("unchecked")
    private Object toggle(ApiServer.Call call, String stateKey, String idParam, String setValue, String entity) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            call.status = 401;
            return Collections.singletonMap("response", failed("Please sign in to continue"));
        }
        String id = call.param(idParam);
        if (id == null || id.isEmpty()) {
            call.status = 400;
            return Collections.singletonMap("response", failed(idParam + " is required"));
        }
        Set<String> marks = (Set<String>) api.state.get(stateKey);
        String key = user.get("id").getAsString() + ":" + id;
        boolean set = setValue.equals(call.param("action"));
        if (set) {
            marks.add(key);
        } else {
            marks.remove(key);
        }
        int count = 0;
        for (String mark : marks) {
            if (mark.endsWith(":" + id) && !(stateKey.equals(FOLLOWS) && UserApi.gone(api, mark))) {
                count++;
            }
        }
        if (entity.equals("review") || entity.equals("photo")) {
            count = likes(api, stateKey, id);
        }
        Map<String, Object> changed = new LinkedHashMap<>();
        switch (entity) {
            case "user":
                changed.put("id", Integer.parseInt(id));
                changed.put("followed_by_browser", set);
                changed.put("followers_count", count);
                for (JsonElement e : users()) { // the user whole, as the lists show them: the feed's listeners put this answer in place of the row's user
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        JsonObject shown = e.getAsJsonObject().deepCopy();
                        UserApi.edited(api, id, shown);
                        ShellApi.counted(api, shown); // the reviews count as the profile and the feed's rows read it
                        for (String field : new String[]{"name", "thumb_image", "reviews_count", "blogs_count", "is_verified_user"}) changed.put(field, shown.get(field));
                    }
                }
                break;
            case "restaurant":
                changed.put("id", Integer.parseInt(id));
                changed.put(stateKey.equals(BOOKMARKS) ? "is_wishlisted" : "is_been_there", set);
                changed.put(stateKey.equals(BOOKMARKS) ? "bookmarks_count" : "been_there_count", count);
                break;
            case "photo":
            case "like":
                changed.put("id", id);
                changed.put("is_liked", set);
                changed.put("likes_count", count);
                break;
            default:
                changed.put("id", Integer.parseInt(id));
                changed.put("is_liked", set);
                changed.put("likes", count);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", "success");
        response.put("message", set ? "Done" : "Removed");
        response.put(entity, changed);
        return Collections.singletonMap("response", response);
    }

    /** A review's likes (those stored with it in RestaurantApi.REVIEWS) or a photo's (its likes_count in
     *  data/user/profiles.json, the one place photos hold likes), with the marks set while the server runs. */
    @SuppressWarnings("unchecked")
    static int likes(ApiServer api, String stateKey, String id) {
        int likes = 0;
        if (stateKey.equals(REVIEW_LIKES)) {
            List<JsonObject> reviews = (List<JsonObject>) api.state.get(RestaurantApi.REVIEWS);
            synchronized (reviews) {
                for (JsonObject review : reviews) {
                    likes = review.get("id").getAsString().equals(id) ? review.get("likes").getAsInt() : likes;
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> user : api.data("user/profiles.json").getAsJsonObject().getAsJsonObject("activities").entrySet()) {
                for (JsonElement activity : user.getValue().getAsJsonArray()) {
                    JsonObject photo = activity.getAsJsonObject().getAsJsonObject("photo");
                    likes = photo != null && photo.get("id").getAsString().equals(id) ? photo.get("likes_count").getAsInt() : likes;
                }
            }
        }
        for (String mark : (Set<String>) api.state.get(stateKey)) {
            likes += mark.endsWith(":" + id) ? 1 : 0;
        }
        return likes;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
