/*
 * The restaurant part's paths: the restaurant page's data (with the bookmark and been-there marks
 * that AppApi records), the rating, the review listing (paged, filtered, sorted), posting, editing and deleting reviews, the
 * photo list, a photo's details, photo uploads and edits, the photo files themselves, events,
 * previously uploaded photos, comments on reviews, photos, check-ins and expert stories, the
 * restaurant's replies to reviews, and the collections that CollectionFetcher and CollectionFetchTask
 * read (found by id or by their shared hash), created, edited, deleted and bookmarked. Everything is
 * computed from the data files in data/restaurant and from what the requests write while the server runs.
 * Writes need a signed-in user: the X-Access-Token header (or an access_token form field) of one
 * of the users in data/app/users.json, or one that another part put in the shared "sessions" map.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RestaurantApi {

    /** Keys in ApiServer.state. */
    public static final String RESTAURANTS = "restaurant.restaurants";
    public static final String REVIEWS = "restaurant.reviews";
    public static final String PHOTOS = "restaurant.photos";
    public static final String COLLECTIONS = "restaurant.collections";
    /** "uid:resId" -> the user's rating (1..5). */
    public static final String RATINGS = "restaurant.ratings";
    /** state key: the error reports sent for restaurant pages (reporterror.json). */
    public static final String ERROR_REPORTS = "restaurant.error_reports";
    /** Comment id -> {id, entity (review|photo|checkin|expert), entity_id, user_id, comment, timestamp}. */
    public static final String COMMENTS = "restaurant.comments";
    /** The social links and share choices (see social below), read by the user's details. */
    public static final String SOCIAL = "restaurant.social";
    /** Shared by the parts that sign users in: access token -> uid. */
    public static final String SESSIONS = "sessions";

    private final ApiServer api;
    private final Map<Integer, JsonObject> restaurants = new ConcurrentHashMap<>();
    private final List<JsonObject> reviews = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> photos = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<Integer, JsonObject> collections = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Double> ratings = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> comments = new ConcurrentHashMap<>();
    /** Photo id -> the picture uploaded for it. */
    private final Map<String, byte[]> photoBytes = new ConcurrentHashMap<>();
    /** "uid:collectionId" of the collections users bookmarked. */
    private final Set<String> collectionBookmarks = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** "uid:request_unique_id" -> the review posted under it. */
    private final Map<String, JsonObject> postedReviews = new LinkedHashMap<>();
    private int nextId = 100000;

    public RestaurantApi(ApiServer api) {
        this.api = api;
        for (JsonElement e : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : api.data("restaurant/restaurants.json").getAsJsonArray()) {
            restaurants.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        // the table-booking data's own restaurants, whose pages restaurant.json serves: rated, reviewed, photographed there too
        for (JsonElement e : api.data("book/bookings.json").getAsJsonObject().getAsJsonArray("restaurants")) {
            restaurants.putIfAbsent(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : api.data("restaurant/reviews.json").getAsJsonArray()) {
            reviews.add(e.getAsJsonObject());
        }
        for (JsonElement e : api.data("restaurant/photos.json").getAsJsonArray()) {
            for (String key : new String[]{"url", "thumb_url"}) {
                e.getAsJsonObject().addProperty(key, api.baseUrl() + e.getAsJsonObject().get(key).getAsString());
            }
            photos.add(e.getAsJsonObject());
        }
        for (JsonElement e : api.data("restaurant/collections.json").getAsJsonArray()) {
            collections.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        api.state.put(RESTAURANTS, restaurants);
        api.state.put(REVIEWS, reviews);
        api.state.put(PHOTOS, photos);
        api.state.put(COLLECTIONS, collections);
        api.state.put(RATINGS, ratings);
        api.state.put(COMMENTS, comments);
        api.state.put(SOCIAL, social);

        api.route("restaurant.json/", this::restaurant);
        api.route("raterestaurant.json", this::rate);
        api.route("reviews.json/", this::reviews);
        api.route("editreview.json/", this::editReview);
        api.route("delete_review.json/", this::deleteReview);
        api.route("review.json/", this::review);
        api.route("reviewmanagementcomments.json", this::managementComments);
        api.route("photos.json/", this::photoList);
        api.route("photo.json/", this::photoDetail);
        api.route("uploadphotos.json", this::uploadPhotos);
        api.route("getevents.json", this::events);
        api.route("event-campaign.json", this::campaign);
        api.route("previouslyuploadedphotos.json", this::previouslyUploaded);
        api.route("usercollection.json/", this::collection);
        api.route("usercollections.json", this::userCollections);
        api.route("reporterror.json", this::reportError);
        api.route("tagsuggestions.json", this::tagSuggestions);
        api.route("sharestatus.json", this::shareStatus);
        api.route("facebook_connect.json", this::facebookConnect);
        api.route("twitter_connect.html", this::twitterConnectPage);
        api.route("directions.json", this::directions);
        api.route("instagram_connect.html", this::instagramConnectPage);
        api.route("instagram/media.json", this::instagramMedia);
        api.route("instagram/", this::instagramPicture);
        api.route("manage_user_collection_restaurants.json", this::manageCollectionRestaurants);
        api.route("photo/", this::photoFile);
        api.route("menu/", this::pictureFile);
        api.route("campaign/", this::pictureFile);
        api.route("editphoto.json", this::editPhoto);
        api.route("deletephoto.json", this::deletePhoto);
        api.route("replytomanagementcomment.json", this::replyToReview);
        // what is commented on, the form field naming it, and its add, edit and delete paths
        String[][] kinds = {
                {"review", "review_id", "addreviewcomment.json", "edit_review_comment.json", "delete_review_comment.json"},
                {"photo", "photo_id", "addphotocomment.json", "edit_photo_comment.json", "delete_photo_comment.json"},
                {"checkin", "checkin_id", null, "edit_checkin_comment.json", "delete_checkin_comment.json"},
                {"expert", "entity_id", "addcomment.json", "editcomment.json", "deletecomment.json"}};
        for (String[] kind : kinds) {
            if (kind[2] != null) {
                api.route(kind[2], call -> addComment(call, kind[0], kind[1]));
            }
            api.route(kind[3], call -> changeComment(call, kind[0], false));
            api.route(kind[4], call -> changeComment(call, kind[0], true));
        }
        api.route("add_user_collection.json", this::addCollection);
        api.route("edit_user_collection.json", this::editCollection);
        api.route("delete_user_collection.json", this::deleteCollection);
        api.route("bookmark_user_collection.json", this::bookmarkCollection);
    }

    // ---------------------------------------------------------------- users

    /** The signed-in user of a request, 0 when none. */
    @SuppressWarnings("unchecked")
    private int uid(ApiServer.Call call) {
        String token = call.headers.get("x-access-token");
        if (token == null || token.isEmpty()) {
            token = call.param("access_token", "");
        }
        if (token.isEmpty()) {
            return 0;
        }
        Object sessions = api.state.get(SESSIONS);
        if (sessions instanceof Map && ((Map<String, Object>) sessions).get(token) instanceof Number) {
            return ((Number) ((Map<String, Object>) sessions).get(token)).intValue();
        }
        for (JsonObject user : users.values()) {
            if (token.equals(user.get("access_token").getAsString())) {
                return user.get("id").getAsInt();
            }
        }
        return 0;
    }

    private JsonObject user(int uid) {
        JsonObject found = users.get(uid) == null ? null : users.get(uid).deepCopy();
        if (found != null) {
            UserApi.edited(api, String.valueOf(uid), found); // as the user's profile reads now
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", uid);
        user.addProperty("name", found == null ? "User " + uid : found.get("name").getAsString());
        user.addProperty("thumb_image", found == null ? "" : found.get("thumb_image").getAsString());
        user.addProperty("level", found == null || !found.has("level") ? "" : found.get("level").getAsString());
        user.addProperty("level_color", found == null || !found.has("level_color") ? "" : found.get("level_color").getAsString());
        return user;
    }

    /** "uid:network" -> whether the user shares ratings there; "uid:facebook_publish" -> post permission. */
    private final Map<String, Boolean> social = new ConcurrentHashMap<>();

    /** POST sharestatus.json (network, share 1/0): {"status", "share"}; needs a signed-in user. */
    private Object shareStatus(ApiServer.Call call) {
        int uid = uid(call);
        String network = call.param("network", "");
        if (uid == 0 || !(network.equals("facebook") || network.equals("twitter"))) {
            return failed(uid == 0 ? "Please sign in" : "unknown network " + network);
        }
        boolean share = "1".equals(call.param("share", "0"));
        social.put(uid + ":" + network, share);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("share", share ? 1 : 0);
        return answer;
    }

    /** POST facebook_connect.json (permission basic|publish): links the account; publish also turns sharing on. */
    private Object facebookConnect(ApiServer.Call call) {
        int uid = uid(call);
        if (uid == 0) {
            return failed("Please sign in");
        }
        boolean publish = "publish".equals(call.param("permission", "basic"));
        social.put(uid + ":facebook_connected", true);
        if (publish) {
            social.put(uid + ":facebook", true);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("facebook_connect_flag", "1");
        answer.put("post_to_facebook_flag", publish ? "1" : "0");
        return answer;
    }

    /**
     * GET directions.json?origin=lat,lng&destination=lat,lng&units=metric|imperial: a driving,
     * walking and transit leg, each from the straight-line distance (roads taken as 1.3 times
     * longer) at 30, 5 and 20 km/h: {"legs": [{"mode", "distance", "duration"}]}.
     */
    private Object directions(ApiServer.Call call) {
        double[] from = latLng(call.param("origin", ""));
        double[] to = latLng(call.param("destination", ""));
        if (from == null || to == null) {
            call.status = 400;
            return failed("origin and destination are lat,lng");
        }
        double km = haversineKm(from[0], from[1], to[0], to[1]) * 1.3;
        boolean imperial = "imperial".equals(call.param("units", "metric"));
        JsonArray legs = new JsonArray();
        String[] modes = {"DRIVING", "WALKING", "TRANSIT"};
        double[] speeds = {30, 5, 20};
        for (int i = 0; i < modes.length; i++) {
            JsonObject leg = new JsonObject();
            leg.addProperty("mode", modes[i]);
            leg.addProperty("distance", imperial
                    ? String.format(java.util.Locale.ENGLISH, "%.1f mi", km / 1.609)
                    : String.format(java.util.Locale.ENGLISH, "%.1f km", km));
            leg.addProperty("duration", Math.max(1, Math.round(km / speeds[i] * 60)) + " mins");
            legs.add(leg);
        }
        JsonObject answer = new JsonObject();
        answer.add("legs", legs);
        return answer;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * GET instagram_connect.html: the connect page; its Allow link (allow=1, with the user's token) keeps the link for that
     * user, whose details then say so, and hands the app an access token for the signed-in user.
     */
    private Object instagramConnectPage(ApiServer.Call call) {
        call.contentType = "text/html; charset=utf-8";
        if ("1".equals(call.param("allow"))) {
            if (uid(call) > 0) {
                social.put(uid(call) + ":instagram_connected", true);
            }
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=zomato://instagram/connected?access_token=ig-" + uid(call) + "\"></head></html>";
        }
        return "<html><body><p>Connect your Instagram account</p>"
                + "<a id=\"allow\" href=\"instagram_connect.html?allow=1&amp;access_token=" + call.headers.getOrDefault("x-access-token", call.param("access_token", "")) + "\">Allow</a></body></html>";
    }

    /**
     * GET instagram/media.json?access_token=ig-<uid>: that user's pictures there (three per user):
     * {"data": [{"id", "url", "thumb_url"}]}; an unknown token gets an empty list.
     */
    private Object instagramMedia(ApiServer.Call call) {
        String token = call.param("access_token", "");
        JsonArray media = new JsonArray();
        if (token.startsWith("ig-") && !token.equals("ig-0")) {
            String owner = token.substring(3);
            for (int i = 1; i <= 3; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", "ig-" + owner + "-" + i);
                item.addProperty("url", api.baseUrl() + "instagram/" + owner + "/" + i + ".jpg");
                item.addProperty("thumb_url", api.baseUrl() + "instagram/" + owner + "/" + i + "_thumb.jpg");
                media.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", media);
        return answer;
    }

    /**
     * GET instagram/<uid>/<n>.jpg and instagram/<uid>/<n>_thumb.jpg: a connected user's picture there
     * (n 1 to 3, as instagram/media.json lists them), drawn in one colour (from the path), 640x640, a
     * thumb at a quarter of it.
     */
    private Object instagramPicture(ApiServer.Call call) throws java.io.IOException {
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("(\\d+)/([123])(_thumb)?\\.jpg").matcher(call.rest);
        if (!named.matches() || !users.containsKey(Integer.parseInt(named.group(1)))) {
            call.status = 404;
            return failed("no picture " + call.path);
        }
        call.contentType = "image/jpeg";
        int side = named.group(3) == null ? 640 : 160;
        return solidJpeg(side, side, call.path.replace("_thumb.jpg", ".jpg"));
    }

    /**
     * GET twitter_connect.html: the connect page for the signed-in user; its Allow link (allow=1, with the
     * user's token) links the account for that user, whose details then say so, and goes on to the app's
     * "connected" address.
     */
    private Object twitterConnectPage(ApiServer.Call call) {
        call.contentType = "text/html; charset=utf-8";
        if ("1".equals(call.param("allow"))) {
            if (uid(call) > 0) {
                social.put(uid(call) + ":twitter_connected", true);
            }
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=zomato://twitter/connected\"></head></html>";
        }
        return "<html><body><p>Connect your Twitter account</p>"
                + "<a id=\"allow\" href=\"twitter_connect.html?allow=1&amp;access_token=" + call.headers.getOrDefault("x-access-token", call.param("access_token", "")) + "\">Allow</a></body></html>";
    }

    /**
     * GET tagsuggestions.json?q=: the users (not the asking one, nor a deleted one) whose name has a word starting
     * with q, at most 5: {"users": [{"user": {...}}]}.
     */
    private Object tagSuggestions(ApiServer.Call call) {
        String q = call.param("q", "").trim().toLowerCase(java.util.Locale.ROOT);
        int asking = uid(call);
        JsonArray found = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonObject candidate : users.values()) {
                int id = candidate.get("id").getAsInt();
                if (id == asking || found.size() >= 5) {
                    continue;
                }
                // a deleted account is offered no more (its profile is gone), as ShellApi's lists of users leave it out
                if (api.state.get(UserApi.DELETED) instanceof Map && ((Map<?, ?>) api.state.get(UserApi.DELETED)).containsKey(String.valueOf(id))) {
                    continue;
                }
                // the name as the user's profile reads now (a renamed user is found by her new name, as the row shows it)
                for (String word : user(id).get("name").getAsString().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
                    if (word.startsWith(q)) {
                        JsonObject entry = new JsonObject();
                        entry.add("user", user(id));
                        found.add(entry);
                        break;
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", found);
        return answer;
    }

    // ---------------------------------------------------------------- restaurant page

    /** GET restaurant.json/<id>: the restaurant with its counts, reviews, photos, events and the user's state. */
    private Object restaurant(ApiServer.Call call) {
        JsonObject restaurant = restaurants.get(intOf(call.rest));
        if (restaurant == null) {
            // the table-booking data's own restaurants have a page too
            for (JsonElement e : api.data("book/bookings.json").getAsJsonObject().getAsJsonArray("restaurants")) {
                if (e.getAsJsonObject().get("id").getAsInt() == intOf(call.rest)) {
                    restaurant = e.getAsJsonObject();
                }
            }
        }
        if (restaurant == null) {
            call.status = 404;
            return failed("no restaurant " + call.rest);
        }
        return restaurantJson(restaurant, uid(call));
    }

    private JsonObject restaurantJson(JsonObject stored, int uid) {
        JsonObject restaurant = stored.deepCopy();
        int resId = restaurant.get("id").getAsInt();
        List<JsonObject> resReviews = reviewsOf(resId, null);
        restaurant.addProperty("reviews_count", resReviews.size());
        restaurant.add("user_rating", aggregate(api, resId));
        JsonObject rate = restaurant.getAsJsonObject("user_rating");
        restaurant.addProperty("rating_color", rate.get("rating_color").getAsString());
        restaurant.addProperty("rating_text", rate.get("rating_text").getAsString());
        restaurant.addProperty("votes", rate.get("votes").getAsInt());
        JsonArray latest = new JsonArray();
        for (JsonObject review : sorted(resReviews, "new")) {
            if (latest.size() == 5) {
                break;
            }
            latest.add(reviewJson(review, uid));
        }
        restaurant.add("reviews", latest);
        // the reviewers the page names above its reviews ("X and N others"): its reviews' authors,
        // newest first, as many as it has pictures for (three)
        JsonArray reviewers = new JsonArray();
        List<Integer> named = new ArrayList<>();
        for (JsonObject review : sorted(resReviews, "new")) {
            int author = review.get("user_id").getAsInt();
            if (named.size() < 3 && !named.contains(author)) {
                named.add(author);
                JsonObject user = user(author);
                JsonObject picture = new JsonObject();
                for (String key : new String[]{"thumb_url", "small_url", "large_url"}) {
                    picture.add(key, user.get("thumb_image"));
                }
                JsonObject entry = new JsonObject();
                entry.add("name", user.get("name"));
                entry.add("profile_image", picture);
                reviewers.add(entry);
            }
        }
        JsonObject reviewerList = new JsonObject();
        reviewerList.add("users", reviewers);
        restaurant.add("reviewers", reviewerList);
        JsonArray resPhotos = new JsonArray();
        for (JsonObject photo : photosOf(resId)) {
            resPhotos.add(photoJson(photo, uid));
        }
        restaurant.add("photos", resPhotos);
        restaurant.addProperty("photos_count", resPhotos.size());
        JsonArray resEvents = new JsonArray();
        for (JsonObject event : eventsOf(resId)) {
            resEvents.add(event);
        }
        restaurant.add("events", resEvents);
        if (!stored.has("recommended_dishes")) {
            // none in the data: answered empty, as the page's "handle backend empty results" reads it (it hides the section)
            restaurant.addProperty("recommended_dishes", "");
        }
        if (stored.has("establishment_type")) {
            // the page lists its types (establishments); the data holds the one type
            JsonArray types = new JsonArray();
            types.add(stored.get("establishment_type"));
            restaurant.add("establishments", types);
        }
        if (stored.has("timings")) {
            // its hours every day, as the page reads them: today's slot (day_index 0 is Monday)
            // beside the open status, the week in the hours popup; the status text says open now
            String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
            int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
            JsonArray slots = new JsonArray();
            JsonArray week = new JsonArray();
            for (int i = 0; i < days.length; i++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("day_index", i);
                slot.addProperty("day_label", i == today ? "Today" : days[i]);
                slot.add("timings", stored.get("timings"));
                slots.add(slot);
                JsonObject entry = new JsonObject();
                entry.addProperty("title", days[i]);
                entry.add("timing", stored.get("timings"));
                week.add(entry);
            }
            restaurant.add("timing_slots", slots);
            JsonObject hours = new JsonObject();
            hours.add("opening_timings", week);
            restaurant.add("opening_hours", hours);
            openNow(restaurant, stored.get("timings").getAsString());
            restaurant.add("status_text", restaurant.get("status"));
        }
        if (restaurant.has("menu_classified")) {
            for (JsonElement category : restaurant.getAsJsonArray("menu_classified")) {
                for (JsonElement page : category.getAsJsonObject().getAsJsonArray("items")) {
                    for (String key : new String[]{"url", "thumb_url"}) {
                        page.getAsJsonObject().addProperty(key, api.baseUrl() + page.getAsJsonObject().get(key).getAsString());
                    }
                }
            }
        }
        Set<String> bookmarks = marks(AppApi.BOOKMARKS);
        Set<String> beenThere = marks(AppApi.BEEN_THERE);
        restaurant.addProperty("is_wishlisted", bookmarks.contains(uid + ":" + resId));
        restaurant.addProperty("is_been_there", beenThere.contains(uid + ":" + resId));
        restaurant.addProperty("bookmarks_count", stored.get("bookmarks_count").getAsInt() + count(bookmarks, resId));
        restaurant.addProperty("been_there_count", stored.get("been_there_count").getAsInt() + count(beenThere, resId));
        Double myRating = ratings.get(uid + ":" + resId);
        restaurant.addProperty("my_rating", myRating == null ? 0 : myRating);
        restaurant.addProperty("my_rating_color", myRating == null ? "" : colorOf(myRating));
        JsonObject myReview = null;
        for (JsonObject review : resReviews) {
            if (uid != 0 && review.get("user_id").getAsInt() == uid) {
                myReview = reviewJson(review, uid);
            }
        }
        restaurant.addProperty("has_my_review", myReview != null);
        if (myReview != null) {
            restaurant.add("my_review", myReview);
        }
        return restaurant;
    }

    /**
     * Sets whether the restaurant is open at this moment (open_status, is_open, status) from its
     * hours, such as "11 AM to 10 PM" or "7 PM to 1 AM" (past midnight); hours in another form keep
     * the stored status.
     */
    static void openNow(JsonObject restaurant, String timings) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "(\\d+)(?::(\\d+))? (AM|PM|Noon|Midnight) to (\\d+)(?::(\\d+))? (AM|PM|Noon|Midnight)").matcher(timings.trim());
        if (!m.matches()) {
            return;
        }
        int from = minutes(m.group(1), m.group(2), m.group(3));
        int to = minutes(m.group(4), m.group(5), m.group(6));
        java.util.Calendar at = java.util.Calendar.getInstance();
        int now = at.get(java.util.Calendar.HOUR_OF_DAY) * 60 + at.get(java.util.Calendar.MINUTE);
        boolean open = from <= to ? now >= from && now < to : now >= from || now < to;
        restaurant.addProperty("open_status", open ? 1 : 0);
        restaurant.addProperty("is_open", open);
        restaurant.addProperty("status", open ? "Open now" : "Closed now");
    }

    private static int minutes(String hour, String minute, String half) {
        int h = Integer.parseInt(hour) % 12 + ("PM".equals(half) || "Noon".equals(half) ? 12 : 0);
        return h * 60 + (minute == null ? 0 : Integer.parseInt(minute));
    }

    private static int count(Set<String> marks, int resId) {
        int n = 0;
        for (String mark : marks) {
            if (mark.endsWith(":" + resId)) {
                n++;
            }
        }
        return n;
    }

    /** The marks ("uid:resId") AppApi keeps for bookmarks and been there. */
    @SuppressWarnings("unchecked")
    private Set<String> marks(String key) {
        Object marks = api.state.get(key);
        return marks instanceof Set ? (Set<String>) marks : Collections.<String>emptySet();
    }

    /** POST res_id, type=rate|clear, rating (doubled, 2 to 10): the restaurant's new aggregate and the user's rating. */
    private Object rate(ApiServer.Call call) {
        int uid = uid(call);
        int resId = call.intParam("res_id", 0);
        Map<String, Object> rating = new LinkedHashMap<>();
        if (uid == 0 || !restaurants.containsKey(resId)) {
            rating.put("status", 0);
            rating.put("message", uid == 0 ? "Please sign in first" : "no restaurant " + resId);
            return Collections.singletonMap("response", rating);
        }
        String key = uid + ":" + resId;
        if ("clear".equals(call.param("type"))) {
            ratings.remove(key);
        } else {
            // The app posts the rating on a doubled scale (3.5 stars as 7.0).
            double value;
            try {
                value = Double.parseDouble(call.param("rating", "")) / 2;
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (value < 1 || value > 5) {
                rating.put("status", 0);
                rating.put("message", "rating must be between 2 and 10");
                return Collections.singletonMap("response", rating);
            }
            ratings.put(key, value);
        }
        JsonObject aggregate = aggregate(api, resId);
        rating.put("status", 1);
        rating.put("message", "Rating saved");
        rating.put("aggregate", aggregate.get("aggregate_rating").getAsString());
        rating.put("votes", aggregate.get("votes").getAsInt());
        rating.put("rating_color", aggregate.get("rating_color").getAsString());
        rating.put("rating_text", aggregate.get("rating_text").getAsString());
        Double mine = ratings.get(key);
        rating.put("user_rating_color", mine == null ? "" : colorOf(mine));
        return Collections.singletonMap("response", rating);
    }

    /** Whether the rating ("uid:resId") is that of a user who reviewed the place: the review carries it, one vote. */
    static boolean reviewed(List<JsonObject> reviews, String ratingKey) {
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (ratingKey.equals(review.get("user_id").getAsInt() + ":" + review.get("res_id").getAsInt())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The restaurant's rating from its reviews' and its users' ratings (the partner rows of UserApi read it too). */
    @SuppressWarnings("unchecked")
    static JsonObject aggregate(ApiServer api, int resId) {
        double sum = 0;
        int votes = 0;
        List<JsonObject> reviews = (List<JsonObject>) api.state.get(REVIEWS);
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("res_id").getAsInt() == resId) {
                    sum += review.get("rating").getAsDouble();
                    votes++;
                }
            }
        }
        Map<String, Double> ratings = (Map<String, Double>) api.state.get(RATINGS);
        for (Map.Entry<String, Double> entry : ratings.entrySet()) {
            if (entry.getKey().endsWith(":" + resId) && !reviewed(reviews, entry.getKey())) {
                sum += entry.getValue();
                votes++;
            }
        }
        double value = votes == 0 ? 0 : Math.round(sum / votes * 10) / 10.0;
        JsonObject rate = new JsonObject();
        rate.addProperty("aggregate_rating", votes == 0 ? "0" : String.valueOf(value)); // "0": not rated, as the app reads it
        rate.addProperty("rating_color", colorOf(value));
        rate.addProperty("rating_text", value >= 4 ? "Very Good" : value >= 3 ? "Good" : value > 0 ? "Average" : "Not rated");
        rate.addProperty("text_rating_color", colorOf(value)); // the badge's colour while it shows the text
        rate.addProperty("votes", votes);
        return rate;
    }

    private static String colorOf(double rating) {
        return rating >= 4 ? "3F7E00" : rating >= 3 ? "9ACD32" : rating > 0 ? "FF7800" : "CBCBC8";
    }

    // ---------------------------------------------------------------- reviews

    /**
     * GET reviews.json/<resId>/sort_flag_filter?start&count[&sort=new|popular|rating_desc|rating_asc][&filter=all|photos]:
     * one page of the restaurant's reviews with the total, histogram and the filters to choose from.
     * POST reviews.json/<resId> (multipart): a new review by the signed-in user.
     */
    private Object reviews(ApiServer.Call call) {
        String[] parts = call.rest.split("/");
        int resId = intOf(parts[0]);
        if (!restaurants.containsKey(resId)) {
            call.status = 404;
            return failed("no restaurant " + parts[0]);
        }
        if ("POST".equals(call.method)) {
            return postReview(call, resId);
        }
        int uid = uid(call);
        String filter = call.param("filter", "all");
        String sort = call.param("sort", "popular");
        List<JsonObject> found = sorted(reviewsOf(resId, filter), sort);
        int start = Math.max(0, call.intParam("start", 0));
        int count = Math.max(0, call.intParam("count", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            JsonObject entry = new JsonObject();
            entry.add("review", reviewJson(found.get(i), uid));
            page.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_count", found.size());
        answer.add("user_rating", aggregate(api, resId));
        answer.add("rating_histogram", histogram(resId));
        answer.add("reviews", page);
        answer.add("hidden_reviewers", new JsonObject());
        answer.add("available_filters", filters(filter, sort));
        return answer;
    }

    private JsonElement filters(String filter, String sort) {
        JsonArray filters = new JsonArray();
        String[][] options = {
                {"filter", "photos", "With photos", "flag"},
                {"sort", "popular", "Popular", "sort"}, {"sort", "new", "Newest first", "sort"},
                {"sort", "rating_desc", "Highest rated", "sort"}, {"sort", "rating_asc", "Lowest rated", "sort"}};
        for (String[] option : options) {
            JsonObject item = new JsonObject();
            item.addProperty("key", option[0]);
            item.addProperty("value", option[1]);
            item.addProperty("display_title", option[2]);
            item.addProperty("short_title", option[2]);
            item.addProperty("type", option[3]);
            item.addProperty("is_applied", option[1].equals("filter".equals(option[0]) ? filter : sort) ? 1 : 0);
            filters.add(item);
        }
        return filters;
    }

    private JsonObject histogram(int resId) {
        int[] counts = new int[5];
        for (JsonObject review : reviewsOf(resId, null)) {
            int star = (int) Math.ceil(review.get("rating").getAsDouble());
            counts[Math.max(1, Math.min(5, star)) - 1]++;
        }
        // and its users' ratings, which the rating above it counts as votes too (aggregate)
        for (Map.Entry<String, Double> entry : ratings.entrySet()) {
            if (entry.getKey().endsWith(":" + resId) && !reviewed(reviews, entry.getKey())) {
                counts[Math.max(1, Math.min(5, (int) Math.ceil(entry.getValue()))) - 1]++;
            }
        }
        int total = counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
        JsonArray sections = new JsonArray();
        for (int star = 5; star >= 1; star--) {
            JsonObject section = new JsonObject();
            section.addProperty("title", String.valueOf(star));
            // the row's bar on the app's 0-5 scale (RatingHistogramRowHolder fills it at 5): the star's share of the ratings
            section.addProperty("value", total == 0 ? 0 : counts[star - 1] * 5f / total);
            section.addProperty("color", colorOf(star));
            sections.add(section);
        }
        JsonObject histogram = new JsonObject();
        histogram.add("sections", sections);
        return histogram;
    }

    private List<JsonObject> reviewsOf(int resId, String filter) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("res_id").getAsInt() != resId) {
                    continue;
                }
                if ("photos".equals(filter) && (!review.has("photos") || review.getAsJsonArray("photos").size() == 0)) {
                    continue;
                }
                found.add(review);
            }
        }
        return found;
    }

    private List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> copy = new ArrayList<>(list);
        Comparator<JsonObject> byTime = Comparator.comparingLong(r -> r.get("timestamp").getAsLong());
        Comparator<JsonObject> byRating = Comparator.comparingDouble(r -> r.get("rating").getAsDouble());
        // by the likes each row shows (reviewJson): those stored with it and those set while the server runs
        Set<String> likes = marks(AppApi.REVIEW_LIKES);
        Comparator<JsonObject> byLikes = Comparator.comparingInt(r -> r.get("likes").getAsInt() + count(likes, r.get("id").getAsInt()));
        switch (sort) {
            case "new":
                copy.sort(byTime.reversed());
                break;
            case "rating_desc":
                copy.sort(byRating.reversed().thenComparing(byTime.reversed()));
                break;
            case "rating_asc":
                copy.sort(byRating.thenComparing(byTime.reversed()));
                break;
            default:
                copy.sort(byLikes.reversed().thenComparing(byTime.reversed()));
                break;
        }
        return copy;
    }

    private JsonObject reviewJson(JsonObject stored, int uid) {
        JsonObject review = new JsonObject();
        double rating = stored.get("rating").getAsDouble();
        review.addProperty("id", stored.get("id").getAsInt());
        // the users that the text tags ("{{id}}"), id to name, as ReviewRestaurant and the review rows read user_map;
        // the text has their names written out, as the page's "You reviewed this place" shows it as it is
        JsonObject userMap = new JsonObject();
        String text = stored.get("review_text").getAsString();
        java.util.regex.Matcher tag = java.util.regex.Pattern.compile("\\{\\{(\\d+)\\}\\}").matcher(stored.get("review_text").getAsString());
        while (tag.find()) {
            userMap.add(tag.group(1), user(intOf(tag.group(1))).get("name"));
            text = text.replace(tag.group(), userMap.get(tag.group(1)).getAsString());
        }
        review.addProperty("review_text", text);
        review.add("user_map", userMap);
        review.addProperty("rating", rating);
        review.addProperty("rating_color", colorOf(rating));
        int id = stored.get("id").getAsInt();
        Set<String> likes = marks(AppApi.REVIEW_LIKES);
        JsonArray said = commentsOn("review", String.valueOf(id));
        review.addProperty("likes", stored.get("likes").getAsInt() + count(likes, id));
        review.addProperty("comments_count", stored.get("comments_count").getAsInt() + said.size());
        review.add("comments", said);
        review.addProperty("is_liked", likes.contains(uid + ":" + id));
        review.addProperty("timestamp", stored.get("timestamp").getAsLong());
        review.addProperty("review_time_friendly", "on " + new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US)
                .format(new java.util.Date(stored.get("timestamp").getAsLong() * 1000)));
        JsonObject author = user(stored.get("user_id").getAsInt());
        author.addProperty("followed_by_browser", marks(AppApi.FOLLOWS).contains(uid + ":" + stored.get("user_id").getAsInt()));
        review.add("user", author);
        JsonArray reviewPhotos = new JsonArray();
        if (stored.has("photos")) {
            for (JsonElement photo : stored.getAsJsonArray("photos")) {
                reviewPhotos.add(photoJson(photo.getAsJsonObject(), uid));
            }
        }
        review.add("photos", reviewPhotos);
        review.addProperty("photos_count", reviewPhotos.size());
        JsonObject restaurant = new JsonObject();
        JsonObject res = restaurants.get(stored.get("res_id").getAsInt());
        restaurant.addProperty("id", res.get("id").getAsInt());
        restaurant.addProperty("name", res.get("name").getAsString());
        review.add("restaurant", restaurant);
        return review;
    }

    /** The parts of a multipart/form-data body, by field name (files by name too, their file name in "<name>@filename"). */
    static Map<String, List<String>> multipart(ApiServer.Call call) {
        Map<String, List<String>> parts = new LinkedHashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            for (Map.Entry<String, String> param : call.params.entrySet()) {
                parts.computeIfAbsent(param.getKey(), k -> new ArrayList<>()).add(param.getValue());
            }
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // read as ISO-8859-1, one char a byte, so that a file part keeps its bytes; text parts are UTF-8
        for (String part : new String(call.bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            boolean isFile = file.find();
            parts.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                    .add(isFile ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (isFile) {
                parts.computeIfAbsent(name.group(1) + "@filename", k -> new ArrayList<>()).add(file.group(1));
            }
        }
        return parts;
    }

    private static String first(Map<String, List<String>> parts, String name) {
        List<String> values = parts.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    /** Refuses a review without text or without a rating from 1 to 5. */
    private Object postReview(ApiServer.Call call, int resId) {
        Map<String, List<String>> parts = multipart(call);
        int uid = uid(call);
        if (uid == 0) {
            String token = first(parts, "access_token");
            call.params.put("access_token", token);
            uid = uid(call);
        }
        if (uid == 0) {
            return wrapped(failed("Please sign in to write a review"));
        }
        String text = decode(first(parts, "review")).trim();
        double rating;
        try {
            rating = Double.parseDouble(first(parts, "rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (text.isEmpty()) {
            return wrapped(failed("Your review is empty"));
        }
        if (rating < 1 || rating > 5) {
            return wrapped(failed("Please rate the restaurant"));
        }
        // ReviewUploader sends the draft's uuid as request_unique_id with every try of a post (a
        // retry, or a second Post of the same draft): a post made under it already is answered
        // with that review, not stored again
        String request = first(parts, "request_unique_id");
        JsonObject review;
        synchronized (postedReviews) {
            review = request.isEmpty() ? null : postedReviews.get(uid + ":" + request);
            if (review == null || !reviews.contains(review)) {
                review = new JsonObject();
                synchronized (this) {
                    review.addProperty("id", nextId++);
                }
                review.addProperty("res_id", resId);
                review.addProperty("user_id", uid);
                review.addProperty("rating", rating);
                review.addProperty("review_text", text);
                review.addProperty("likes", 0);
                review.addProperty("comments_count", 0);
                review.addProperty("timestamp", System.currentTimeMillis() / 1000);
                review.add("photos", uploadedPhotos(parts, "photo[]", resId, uid));
                review.getAsJsonArray("photos").addAll(instagramPhotos(parts, resId, uid));
                reviews.add(review);
                if (!request.isEmpty()) {
                    postedReviews.put(uid + ":" + request, review);
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Review posted");
        answer.put("review", reviewJson(review, uid));
        return wrapped(answer);
    }

    /** POST editreview.json/<reviewId>: new text and rating for the user's own review, and the photos added (photo[], instagram_json). */
    private Object editReview(ApiServer.Call call) {
        Map<String, List<String>> parts = multipart(call);
        if (uid(call) == 0) {
            call.params.put("access_token", first(parts, "access_token"));
        }
        int uid = uid(call);
        JsonObject review = reviewById(intOf(call.rest));
        if (review == null || uid == 0 || review.get("user_id").getAsInt() != uid) {
            return wrapped(failed(review == null ? "no review " + call.rest : "Only the author can edit a review"));
        }
        String text = decode(first(parts, "review")).trim();
        double rating;
        try {
            rating = Double.parseDouble(first(parts, "rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (text.isEmpty() || rating < 1 || rating > 5) {
            return wrapped(failed(text.isEmpty() ? "Your review is empty" : "Please rate the restaurant"));
        }
        review.addProperty("review_text", text);
        review.addProperty("rating", rating);
        ratings.put(uid + ":" + review.get("res_id").getAsInt(), rating); // her rating of the place is her review's, as the edit screen posts no rating of its own (restaurant.json's my_rating)
        // the photos added while editing (photo[] and instagram_json, as ReviewUploader sends them for a new review too) join the review's own,
        // in a new list: the restaurant's page and reviews may be going through the one it has now
        JsonArray kept = new JsonArray();
        kept.addAll(review.has("photos") ? review.getAsJsonArray("photos") : new JsonArray());
        kept.addAll(uploadedPhotos(parts, "photo[]", review.get("res_id").getAsInt(), uid));
        kept.addAll(instagramPhotos(parts, review.get("res_id").getAsInt(), uid));
        synchronized (reviews) { // a new key: readers of the list (AppApi.likes, UserApi.stored) read this review's keys under its lock
            review.add("photos", kept);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Review updated");
        answer.put("review", reviewJson(review, uid));
        return wrapped(answer);
    }

    /** POST delete_review.json/<reviewId>: removes the user's own review. */
    private Object deleteReview(ApiServer.Call call) {
        Map<String, List<String>> parts = multipart(call);
        if (uid(call) == 0) {
            call.params.put("access_token", first(parts, "access_token"));
        }
        int uid = uid(call);
        JsonObject review = reviewById(intOf(call.rest));
        if (review == null || uid == 0 || review.get("user_id").getAsInt() != uid) {
            return wrapped(failed(review == null ? "no review " + call.rest : "Only the author can delete a review"));
        }
        JsonObject gone = reviewJson(review, uid);
        reviews.remove(review);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Review deleted");
        answer.put("review", gone);
        return wrapped(answer);
    }

    /** GET review.json/<reviewId>: the review (Review2). */
    private Object review(ApiServer.Call call) {
        JsonObject review = reviewById(intOf(call.rest));
        if (review == null) {
            review = feedReview(intOf(call.rest));
        }
        if (review == null) {
            call.status = 404;
            return failed("no review " + call.rest);
        }
        return reviewJson(review, uid(call));
    }

    /** A review story of the food feed (shell/feed.json, group "s<id>") as a stored review, or null. */
    private JsonObject feedReview(int id) {
        for (JsonElement e : api.data("shell/feed.json").getAsJsonArray()) {
            JsonObject story = e.getAsJsonObject();
            if (!"PHOTO_ADDED".equals(story.get("action").getAsString()) && ("s" + id).equals(story.get("group_id").getAsString())) {
                JsonObject review = new JsonObject();
                review.addProperty("id", id);
                review.add("res_id", story.get("restaurant_id"));
                review.add("user_id", story.get("user_id"));
                review.add("rating", story.get("rating"));
                review.add("review_text", story.get("text"));
                review.addProperty("likes", 0);
                review.addProperty("comments_count", 0);
                review.add("timestamp", story.get("timestamp"));
                return review;
            }
        }
        return null;
    }

    /** GET reviewmanagementcomments.json?review_id&limit&offset: the restaurant's replies to a review. */
    private Object managementComments(ApiServer.Call call) {
        JsonObject review = reviewById(call.intParam("review_id", 0));
        JsonArray page = new JsonArray();
        if (review != null && review.has("management_comments")) {
            JsonArray all = review.getAsJsonArray("management_comments");
            int offset = Math.max(0, call.intParam("offset", 0));
            int limit = Math.max(0, call.intParam("limit", 10));
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                JsonObject holder = new JsonObject();
                holder.add("management_comment", all.get(i));
                page.add(holder);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("management_comments", page);
        return answer;
    }

    private JsonObject reviewById(int id) {
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("id").getAsInt() == id) {
                    return review;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- photos

    private List<JsonObject> photosOf(int resId) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (photos) {
            for (JsonObject photo : photos) {
                if (photo.get("res_id").getAsInt() == resId) {
                    found.add(photo);
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject p) -> p.get("timestamp").getAsLong()).reversed());
        return found;
    }

    private List<JsonObject> photosBy(int userId) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (photos) {
            for (JsonObject photo : photos) {
                if (photo.get("user_id").getAsInt() == userId) {
                    found.add(photo);
                }
            }
        }
        found.sort(Comparator.comparingLong((JsonObject p) -> p.get("timestamp").getAsLong()).reversed());
        return found;
    }

    /** POST reporterror.json (res_id, message): keeps the report; an empty one is refused. */
    @SuppressWarnings("unchecked")
    private Object reportError(ApiServer.Call call) {
        int resId = call.intParam("res_id", 0);
        String message = call.param("message", "").trim();
        if (!restaurants.containsKey(resId) || message.isEmpty()) {
            return wrapped(failed(message.isEmpty() ? "Please say what is wrong" : "no restaurant " + resId));
        }
        List<Map<String, Object>> reports = (List<Map<String, Object>>) api.state.computeIfAbsent(ERROR_REPORTS,
                k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("res_id", resId);
        report.put("user_id", uid(call));
        report.put("message", message);
        reports.add(report);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Thanks for reporting");
        return wrapped(answer);
    }

    /** The photo as the viewer (uid) sees it: its likes and whether the viewer likes it, as the profile and feed count them. */
    private JsonObject photoJson(JsonObject stored, int uid) {
        JsonObject photo = new JsonObject();
        for (String key : new String[]{"id", "url", "thumb_url", "caption", "timestamp", "width", "height"}) {
            photo.add(key, stored.get(key));
        }
        UserApi.liked(api, photo, AppApi.PHOTO_LIKES, "likes_count", String.valueOf(uid));
        JsonArray said = commentsOn("photo", stored.get("id").getAsString());
        photo.addProperty("comments_count", said.size());
        photo.add("recent_comments", said);
        photo.add("user", user(stored.get("user_id").getAsInt()));
        JsonObject restaurant = new JsonObject();
        restaurant.addProperty("id", stored.get("res_id").getAsInt());
        restaurant.addProperty("name", restaurants.get(stored.get("res_id").getAsInt()).get("name").getAsString());
        photo.add("restaurant", restaurant);
        return photo;
    }

    /**
     * GET photos.json/<resId>?start&count: {"photos": [{"photo": ...}], "total": n}; with resId 0
     * and by_user=<uid>, the photos that user uploaded.
     */
    private Object photoList(ApiServer.Call call) {
        int resId = intOf(call.rest);
        int byUser = call.intParam("by_user", 0);
        if (!restaurants.containsKey(resId) && !(resId == 0 && byUser > 0)) {
            call.status = 404;
            return failed("no restaurant " + call.rest);
        }
        List<JsonObject> found = resId == 0 ? photosBy(byUser) : photosOf(resId);
        int start = Math.max(0, call.intParam("start", 0));
        int count = Math.max(0, call.intParam("count", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            JsonObject entry = new JsonObject();
            entry.add("photo", photoJson(found.get(i), uid(call)));
            page.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("photos", page);
        answer.addProperty("total", found.size());
        return answer;
    }

    /** GET photo.json/<photoId>: the photo, as ResponseParser.parsePhoto reads it. */
    private Object photoDetail(ApiServer.Call call) {
        JsonObject photo = photoById(call.rest);
        if (photo == null) {
            call.status = 404;
            return failed("no photo " + call.rest);
        }
        return photoJson(photo, uid(call));
    }

    private JsonObject photoById(String id) {
        synchronized (photos) {
            for (JsonObject photo : photos) {
                if (photo.get("id").getAsString().equals(id)) {
                    return photo;
                }
            }
        }
        return null;
    }

    /**
     * GET photo/<id>.jpg and photo/<id>_thumb.jpg: the picture uploaded for the photo; a photo of the
     * data is drawn in one colour (from its id) at its size, its thumb at a quarter of it.
     */
    private Object photoFile(ApiServer.Call call) throws java.io.IOException {
        boolean thumb = call.rest.endsWith("_thumb.jpg");
        String id = call.rest.replaceFirst("(_thumb)?\\.jpg$", "");
        JsonObject photo = photoById(id);
        if (photo == null) {
            call.status = 404;
            return failed("no photo " + id);
        }
        call.contentType = "image/jpeg";
        if (photoBytes.containsKey(id)) {
            return photoBytes.get(id);
        }
        return solidJpeg(Math.max(1, photo.get("width").getAsInt() / (thumb ? 4 : 1)),
                Math.max(1, photo.get("height").getAsInt() / (thumb ? 4 : 1)), id);
    }

    /**
     * GET menu/<res>/<page>.jpg and campaign/<res>/<name>.jpg, the menu pages, festival and showcase
     * pictures that the data names (their thumbs too): drawn in one colour (from the path), 600x800, a thumb at
     * a quarter of it.
     */
    private Object pictureFile(ApiServer.Call call) throws java.io.IOException {
        String named = "\"" + call.path.replace("_thumb.jpg", ".jpg") + "\"";
        if (!api.data("restaurant/restaurants.json").toString().contains(named)
                && !api.data("restaurant/campaigns.json").toString().contains(named)
                && !api.data("shell/interstitials.json").toString().contains(named)) {
            call.status = 404;
            return failed("no picture " + call.path);
        }
        call.contentType = "image/jpeg";
        boolean thumb = call.path.endsWith("_thumb.jpg");
        return solidJpeg(thumb ? 150 : 600, thumb ? 200 : 800, call.path.replace("_thumb.jpg", ".jpg"));
    }

    private static byte[] solidJpeg(int width, int height, String id) throws java.io.IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, id.hashCode() & 0x7F7F7F | 0x404040);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "jpg", out);
        return out.toByteArray();
    }

    /**
     * POST uploadphotos.json (multipart res_id, photo[] files, caption[] as typed): stores the photos; a file
     * whose content was uploaded before for the same restaurant is answered as existing, not stored again.
     */
    private Object uploadPhotos(ApiServer.Call call) {
        Map<String, List<String>> parts = multipart(call);
        if (uid(call) == 0) {
            call.params.put("access_token", first(parts, "access_token"));
        }
        int uid = uid(call);
        int resId = intOf(first(parts, "res_id"));
        if (uid == 0) {
            return wrapped(failed("Please sign in to add photos"));
        }
        if (!restaurants.containsKey(resId) || !parts.containsKey("photo[]")) {
            return wrapped(failed("expected res_id and photo[]"));
        }
        List<String> files = parts.get("photo[]");
        List<String> captions = parts.getOrDefault("caption[]", Collections.<String>emptyList());
        JsonArray added = new JsonArray();
        JsonArray existing = new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            String hash = Integer.toHexString(files.get(i).hashCode());
            JsonObject same = null;
            for (JsonObject photo : photosOf(resId)) {
                if (photo.has("hash") && photo.get("hash").getAsString().equals(hash)) {
                    same = photo;
                }
            }
            if (same != null) {
                existing.add(photoJson(same, uid));
                continue;
            }
            JsonObject photo = storePhoto(resId, uid, files.get(i), i < captions.size() ? captions.get(i) : "");
            photos.add(photo);
            added.add(photoJson(photo, uid));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", added.size() + " photos added");
        answer.put("photos", added);
        answer.put("existing_photos", existing);
        return wrapped(answer);
    }

    private JsonArray uploadedPhotos(Map<String, List<String>> parts, String field, int resId, int uid) {
        JsonArray stored = new JsonArray();
        for (String file : parts.getOrDefault(field, Collections.<String>emptyList())) {
            stored.add(storePhoto(resId, uid, file, ""));
            photos.add(stored.get(stored.size() - 1).getAsJsonObject());
        }
        return stored;
    }

    /**
     * The Instagram pictures picked for a review (instagram_json: {"data": [instagram/media.json's items]}, as
     * ReviewRestaurant.buildInstagramPhotosJson sends them): stored as the restaurant's photos at their own addresses.
     */
    private JsonArray instagramPhotos(Map<String, List<String>> parts, int resId, int uid) {
        JsonArray stored = new JsonArray();
        String json = first(parts, "instagram_json");
        if (json.trim().isEmpty()) {
            return stored;
        }
        for (JsonElement item : new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject photo = storePhoto(resId, uid, "", "");
            photoBytes.remove(photo.get("id").getAsString());
            photo.remove("hash");
            photo.add("url", item.getAsJsonObject().get("url"));
            photo.add("thumb_url", item.getAsJsonObject().get("thumb_url"));
            photos.add(photo);
            stored.add(photo);
        }
        return stored;
    }

    /** A photo of the file sent (its chars the bytes, as multipart reads them), its picture kept; the caller lists it once it is whole. */
    private JsonObject storePhoto(int resId, int uid, String file, String caption) {
        JsonObject photo = new JsonObject();
        int id;
        synchronized (this) {
            id = nextId++;
        }
        String hash = Integer.toHexString(file.hashCode());
        photoBytes.put(String.valueOf(id), file.getBytes(StandardCharsets.ISO_8859_1));
        photo.addProperty("id", String.valueOf(id));
        photo.addProperty("res_id", resId);
        photo.addProperty("user_id", uid);
        photo.addProperty("hash", hash);
        photo.addProperty("url", api.baseUrl() + "photo/" + id + ".jpg");
        photo.addProperty("thumb_url", api.baseUrl() + "photo/" + id + "_thumb.jpg");
        photo.addProperty("caption", caption);
        photo.addProperty("timestamp", System.currentTimeMillis() / 1000);
        photo.addProperty("width", 0);
        photo.addProperty("height", 0);
        return photo;
    }

    /** GET previouslyuploadedphotos.json?res_id&start&count: the signed-in user's photos of the restaurant. */
    private Object previouslyUploaded(ApiServer.Call call) {
        int uid = uid(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject photo : photosOf(call.intParam("res_id", 0))) {
            if (uid != 0 && photo.get("user_id").getAsInt() == uid) {
                mine.add(photo);
            }
        }
        int start = Math.max(0, call.intParam("start", 0));
        int count = Math.max(0, call.intParam("count", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(mine.size(), start + count); i++) {
            page.add(photoJson(mine.get(i), uid));
        }
        JsonObject answer = new JsonObject();
        answer.add("photos", page);
        answer.addProperty("total", mine.size());
        return answer;
    }

    // ---------------------------------------------------------------- events

    /**
     * The restaurant's events that are not over yet (running or to come), each dated from the
     * server's today by the days that the data gives (starts_in_days, ends_in_days).
     */
    private List<JsonObject> eventsOf(int resId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : api.data("restaurant/events.json").getAsJsonArray()) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("res_id").getAsInt() == resId && event.get("ends_in_days").getAsInt() >= 0) {
                String start = dayFromToday(event.get("starts_in_days").getAsInt());
                String end = dayFromToday(event.get("ends_in_days").getAsInt());
                JsonObject shown = new JsonObject();
                shown.add("id", event.get("id"));
                shown.add("title", event.get("title"));
                shown.add("description", event.get("description"));
                shown.addProperty("display_date", start.equals(end) ? start : start + " to " + end);
                shown.add("display_time", event.get("timings"));
                found.add(shown);
            }
        }
        return found;
    }

    /** The day so many days from the server's today (before it when negative), as shown (d MMM yyyy, as review_time_friendly). */
    private static String dayFromToday(int days) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        return new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US).format(day.getTime());
    }

    /** GET getevents.json?res_id&type=DEFAULT&return_type=active: {"events": [{"event": ...}]}. */
    private Object events(ApiServer.Call call) {
        int resId = call.intParam("res_id", 0);
        if (!restaurants.containsKey(resId)) {
            call.status = 404;
            return failed("no restaurant " + resId);
        }
        JsonArray list = new JsonArray();
        for (JsonObject event : eventsOf(resId)) {
            JsonObject holder = new JsonObject();
            holder.add("event", event);
            list.add(holder);
        }
        JsonObject answer = new JsonObject();
        answer.add("events", list);
        return answer;
    }

    /**
     * GET event-campaign.json?res_id: the restaurant's festival page (RestaurantSections: status,
     * header with the restaurant's name, banner, one text section of offers, one image section of
     * menu pages, the button); "failed" when the restaurant runs no campaign.
     */
    private Object campaign(ApiServer.Call call) {
        int resId = call.intParam("res_id", 0);
        for (JsonElement e : api.data("restaurant/campaigns.json").getAsJsonArray()) {
            JsonObject stored = e.getAsJsonObject();
            if (stored.get("res_id").getAsInt() != resId || !restaurants.containsKey(resId)) {
                continue;
            }
            JsonObject header = new JsonObject();
            header.add("title", stored.get("title"));
            header.add("restaurant_name", restaurants.get(resId).get("name"));
            JsonObject banner = stored.getAsJsonObject("banner").deepCopy();
            for (String key : new String[]{"campaign_image", "campaign_background"}) {
                banner.addProperty(key, api.baseUrl() + banner.get(key).getAsString());
            }
            JsonObject offers = stored.getAsJsonObject("offers");
            JsonObject details = offers.deepCopy();
            details.remove("title");
            JsonObject text = new JsonObject();
            text.add("title", offers.get("title"));
            text.add("details", details);
            JsonArray textSections = new JsonArray();
            textSections.add(text);
            JsonArray pages = new JsonArray();
            for (JsonElement path : stored.getAsJsonObject("menus").getAsJsonArray("pages")) {
                JsonObject link = new JsonObject();
                link.addProperty("url", api.baseUrl() + path.getAsString());
                link.addProperty("thumb_url", api.baseUrl() + path.getAsString().replace(".jpg", "_thumb.jpg"));
                JsonObject item = new JsonObject();
                item.add("page", link);
                pages.add(item);
            }
            JsonObject pageDetails = new JsonObject();
            pageDetails.add("pages", pages);
            JsonObject image = new JsonObject();
            image.add("title", stored.getAsJsonObject("menus").get("title"));
            image.add("details", pageDetails);
            JsonArray imageSections = new JsonArray();
            imageSections.add(image);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            answer.add("header", header);
            answer.add("banner", banner);
            answer.add("text_sections", textSections);
            answer.add("image_sections", imageSections);
            answer.add("button_section", stored.get("button"));
            return answer;
        }
        return failed("no campaign at restaurant " + resId);
    }

    // ---------------------------------------------------------------- collections

    private JsonObject collectionItem(JsonObject stored, int uid) {
        JsonObject item = new JsonObject();
        item.add("id", stored.get("id"));
        item.add("title", stored.get("title"));
        item.add("description", stored.get("description"));
        item.addProperty("image_url", "");
        item.addProperty("res_count", stored.getAsJsonArray("restaurant_ids").size());
        item.add("uc_hash", stored.get("uc_hash"));
        item.addProperty("bookmark_count", stored.get("bookmark_count").getAsInt() + count(collectionBookmarks, stored.get("id").getAsInt()));
        item.addProperty("is_bookmarked", collectionBookmarks.contains(uid + ":" + stored.get("id").getAsInt()));
        item.addProperty("user_id", stored.get("user_id").getAsInt());
        return item;
    }

    /**
     * GET usercollection.json/<id>?offset&count[&uc_hash]: the collection (by id, or by the uc_hash
     * of a shared link, which may also be its id) with one page of its restaurants
     * (ResponseUpdate: id, title, description, total_results, results_shown, offset, restaurants (each
     * an AdItem holding the restaurant), user).
     */
    private Object collection(ApiServer.Call call) {
        JsonObject stored = collections.get(intOf(call.rest));
        String hash = call.param("uc_hash", "");
        for (JsonObject candidate : collections.values()) {
            if (stored == null && (hash.equals(candidate.get("uc_hash").getAsString()) || hash.equals(candidate.get("id").getAsString()))) {
                stored = candidate;
            }
        }
        if (stored == null) {
            call.status = 404;
            return failed("no collection " + call.rest + " " + hash);
        }
        int uid = uid(call);
        List<Integer> ids = new ArrayList<>();
        synchronized (stored) { // its owner may be changing the list meanwhile (manageCollectionRestaurants)
            for (JsonElement id : stored.getAsJsonArray("restaurant_ids")) {
                ids.add(id.getAsInt());
            }
        }
        int offset = Math.max(0, call.intParam("offset", 0));
        int count = Math.max(1, call.intParam("count", 10));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(ids.size(), offset + count); i++) {
            JsonObject restaurant = restaurants.get(ids.get(i));
            if (restaurant != null) {
                JsonObject item = new JsonObject();
                item.add("restaurant", restaurantJson(restaurant, uid));
                item.add("title", restaurant.get("name"));
                page.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("id", stored.get("id"));
        answer.addProperty("type", "user_collection");
        answer.add("title", stored.get("title"));
        answer.add("description", stored.get("description"));
        answer.addProperty("share_url", "zomato://collection/" + stored.get("uc_hash").getAsString());
        answer.addProperty("count", ids.size());
        answer.addProperty("total_results", ids.size());
        answer.addProperty("results_shown", page.size());
        answer.addProperty("offset", offset);
        answer.add("restaurants", page);
        answer.add("user", user(stored.get("user_id").getAsInt()));
        return answer;
    }

    /**
     * GET usercollections.json?type=me|user|featured&user_id&offset&count: the user's collections (all
     * of them for "featured"), as CollectionResponse: {"response": {"collections": {type: [...]},
     * "total_count": {type: n}, "offset"}}.
     */
    private Object userCollections(ApiServer.Call call) {
        String type = call.param("type", "me");
        int uid = call.intParam("user_id", 0);
        if (uid == 0) {
            uid = uid(call);
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject stored : collections.values()) {
            if ("featured".equals(type) || stored.get("user_id").getAsInt() == uid) {
                mine.add(stored);
            }
        }
        mine.sort(Comparator.comparingInt(c -> c.get("id").getAsInt()));
        int offset = Math.max(0, call.intParam("offset", 0));
        int count = Math.max(1, call.intParam("count", 10));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + count); i++) {
            page.add(collectionItem(mine.get(i), uid));
        }
        JsonObject lists = new JsonObject();
        lists.add(type, page);
        JsonObject totals = new JsonObject();
        totals.addProperty(type, mine.size());
        JsonObject response = new JsonObject();
        response.add("collections", lists);
        response.add("total_count", totals);
        response.addProperty("offset", offset + page.size());
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    /**
     * POST manage_user_collection_restaurants.json (user_collection_id, added_res_id_list,
     * removed_res_id_list; comma separated): changes the restaurants of one of the signed-in
     * user's collections: {"status", "message", "user_collection"}. Another user's collection, or an
     * unknown restaurant, is refused.
     */
    private Object manageCollectionRestaurants(ApiServer.Call call) {
        int uid = uid(call);
        JsonObject collection = collections.get(call.intParam("user_collection_id", 0));
        if (uid == 0 || collection == null || collection.get("user_id").getAsInt() != uid) {
            return failed(uid == 0 ? "Please sign in" : "Not your collection");
        }
        List<Integer> added = idList(call.param("added_res_id_list", call.param("res_id_list", "")));
        List<Integer> removed = idList(call.param("removed_res_id_list", ""));
        for (int resId : added) {
            if (!restaurants.containsKey(resId)) {
                return failed("no restaurant " + resId);
            }
        }
        synchronized (collection) {
            JsonArray ids = collection.getAsJsonArray("restaurant_ids");
            for (int resId : added) {
                if (!ids.contains(new JsonPrimitive(resId))) {
                    ids.add(resId);
                }
            }
            for (int resId : removed) {
                ids.remove(new JsonPrimitive(resId));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Collection updated");
        answer.put("user_collection", collectionItem(collection, uid));
        return answer;
    }

    private static List<Integer> idList(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(intOf(part.trim()));
            }
        }
        return ids;
    }

    /** For AppApi's collection writes: adds a restaurant to a collection's list (false when unknown or already in it). */
    public static boolean addToCollection(ApiServer api, int collectionId, int resId) {
        @SuppressWarnings("unchecked")
        Map<Integer, JsonObject> stored = (Map<Integer, JsonObject>) api.state.get(COLLECTIONS);
        JsonObject collection = stored == null ? null : stored.get(collectionId);
        if (collection == null || collection.getAsJsonArray("restaurant_ids").contains(new JsonPrimitive(resId))) {
            return false;
        }
        collection.getAsJsonArray("restaurant_ids").add(resId);
        return true;
    }

    /**
     * POST add_user_collection.json (name, description, tags, res_id_list): a new collection of the
     * signed-in user, with its own hash: {"status", "message", "user_collection"}. A blank name or an
     * unknown restaurant is refused.
     */
    private Object addCollection(ApiServer.Call call) {
        int uid = uid(call);
        String name = call.param("name", "").trim();
        List<Integer> resIds = idList(call.param("res_id_list", ""));
        if (uid == 0 || name.isEmpty()) {
            return failed(uid == 0 ? "Please sign in" : "Give your collection a name");
        }
        for (int resId : resIds) {
            if (!restaurants.containsKey(resId)) {
                return failed("no restaurant " + resId);
            }
        }
        JsonObject collection = new JsonObject();
        int id;
        synchronized (this) {
            id = nextId++;
        }
        collection.addProperty("id", id);
        collection.addProperty("uc_hash", name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + "-" + id);
        collection.addProperty("user_id", uid);
        collection.addProperty("title", name);
        collection.addProperty("description", call.param("description", "").trim());
        JsonArray ids = new JsonArray();
        resIds.forEach(ids::add);
        collection.add("restaurant_ids", ids);
        collection.addProperty("bookmark_count", 0);
        collections.put(id, collection);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Collection created");
        answer.put("user_collection", collectionItem(collection, uid));
        return answer;
    }

    /** The signed-in user's own collection that user_collection_id names, or null. */
    private JsonObject ownCollection(ApiServer.Call call) {
        JsonObject collection = collections.get(call.intParam("user_collection_id", 0));
        int uid = uid(call);
        return uid == 0 || collection == null || collection.get("user_id").getAsInt() != uid ? null : collection;
    }

    /** POST edit_user_collection.json (user_collection_id, name, description, tags): renames the user's own collection. */
    private Object editCollection(ApiServer.Call call) {
        JsonObject collection = ownCollection(call);
        String name = call.param("name", "").trim();
        if (collection == null || name.isEmpty()) {
            return failed(collection == null ? "Not your collection" : "Give your collection a name");
        }
        collection.addProperty("title", name);
        collection.addProperty("description", call.param("description", "").trim());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Collection updated");
        answer.put("user_collection", collectionItem(collection, uid(call)));
        return answer;
    }

    /** POST delete_user_collection.json (user_collection_id): removes the user's own collection. */
    private Object deleteCollection(ApiServer.Call call) {
        JsonObject collection = ownCollection(call);
        if (collection == null) {
            return wrapped(failed("Not your collection"));
        }
        collections.remove(collection.get("id").getAsInt());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Collection deleted");
        return wrapped(answer);
    }

    /** POST bookmark_user_collection.json (user_collection_id, action add|remove): the user's bookmark on a collection. */
    private Object bookmarkCollection(ApiServer.Call call) {
        int uid = uid(call);
        JsonObject collection = collections.get(call.intParam("user_collection_id", 0));
        if (uid == 0 || collection == null) {
            return failed(uid == 0 ? "Please sign in" : "no collection " + call.param("user_collection_id"));
        }
        String key = uid + ":" + collection.get("id").getAsInt();
        if ("add".equals(call.param("action"))) {
            collectionBookmarks.add(key);
        } else {
            collectionBookmarks.remove(key);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", collectionBookmarks.contains(key) ? "Collection bookmarked" : "Bookmark removed");
        answer.put("user_collection", collectionItem(collection, uid));
        return answer;
    }

    // ---------------------------------------------------------------- comments and photo edits

    /** The comments on one review, photo, check-in or expert story, oldest first, as ReviewComment reads them. */
    private JsonArray commentsOn(String entity, String entityId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : comments.values()) {
            if (comment.get("entity").getAsString().equals(entity) && comment.get("entity_id").getAsString().equals(entityId)) {
                found.add(comment);
            }
        }
        found.sort(Comparator.comparingInt(c -> c.get("id").getAsInt()));
        JsonArray shown = new JsonArray();
        for (JsonObject comment : found) {
            shown.add(commentJson(comment));
        }
        return shown;
    }

    private JsonObject commentJson(JsonObject stored) {
        JsonObject comment = new JsonObject();
        comment.add("id", stored.get("id"));
        comment.add("comment", stored.get("comment"));
        comment.add("user", user(stored.get("user_id").getAsInt()));
        comment.add("timestamp", stored.get("timestamp"));
        return comment;
    }

    /**
     * POST add...comment.json (the entity's id field, comment): the signed-in user's comment on a
     * review, photo or expert story: {"response": {status, message, comment}}. The photo form
     * answers without the comment (AddPhotoCommentTask reads slot 2 as the new id and keeps what it
     * sent). An empty comment, or a review or photo that does not exist, is refused.
     */
    private Object addComment(ApiServer.Call call, String entity, String idField) {
        int uid = uid(call);
        String text = call.param("comment", "").trim();
        String entityId = call.param(idField, "");
        boolean known = entity.equals("review") ? reviewById(intOf(entityId)) != null || feedReview(intOf(entityId)) != null
                : entity.equals("photo") ? photoById(entityId) != null : !entityId.isEmpty();
        if (uid == 0 || text.isEmpty() || !known) {
            return wrapped(failed(uid == 0 ? "Please sign in to comment" : text.isEmpty() ? "Your comment is empty" : "no " + entity + " " + entityId));
        }
        JsonObject comment = new JsonObject();
        synchronized (this) {
            comment.addProperty("id", nextId++);
        }
        comment.addProperty("entity", entity);
        comment.addProperty("entity_id", entityId);
        comment.addProperty("user_id", uid);
        comment.addProperty("comment", text);
        comment.addProperty("timestamp", System.currentTimeMillis() / 1000);
        comments.put(comment.get("id").getAsInt(), comment);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Comment added");
        if (!entity.equals("photo")) {
            answer.put("comment", commentJson(comment));
        }
        return wrapped(answer);
    }

    /** POST edit_/delete_...comment.json (comment_id[, comment]): its author edits or deletes a comment. */
    private Object changeComment(ApiServer.Call call, String entity, boolean delete) {
        JsonObject comment = comments.get(call.intParam("comment_id", 0));
        String text = call.param("comment", "").trim();
        if (comment == null || !comment.get("entity").getAsString().equals(entity) || comment.get("user_id").getAsInt() != uid(call)) {
            return wrapped(failed(comment == null ? "no comment " + call.param("comment_id") : "Only its author can change a comment"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (delete) {
            comments.remove(comment.get("id").getAsInt());
            answer.put("status", "success");
            answer.put("message", "Comment deleted");
            return wrapped(answer);
        }
        if (text.isEmpty()) {
            return wrapped(failed("Your comment is empty"));
        }
        comment.addProperty("comment", text);
        answer.put("status", "success");
        answer.put("message", "Comment updated");
        answer.put("comment", commentJson(comment));
        return wrapped(answer);
    }

    /** POST replytomanagementcomment.json (review_id, comment): a reply in the review's thread with the restaurant. */
    private Object replyToReview(ApiServer.Call call) {
        int uid = uid(call);
        JsonObject review = reviewById(call.intParam("review_id", 0));
        String text = call.param("comment", "").trim();
        if (uid == 0 || review == null || text.isEmpty()) {
            return wrapped(failed(uid == 0 ? "Please sign in" : review == null ? "no review " + call.param("review_id") : "Your reply is empty"));
        }
        JsonObject reply = new JsonObject();
        reply.add("user", user(uid));
        reply.addProperty("text", text);
        synchronized (reviews) { // as editReview's photos: a new key, read by others under the list's lock
            if (!review.has("management_comments")) {
                review.add("management_comments", new JsonArray());
            }
            review.getAsJsonArray("management_comments").add(reply);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Reply added");
        return wrapped(answer);
    }

    /** POST editphoto.json (photo_id, caption, res_id, with_tags): its uploader changes a photo's caption and restaurant. */
    private Object editPhoto(ApiServer.Call call) {
        JsonObject photo = photoById(call.param("photo_id", ""));
        int resId = call.intParam("res_id", 0);
        if (photo == null || uid(call) == 0 || photo.get("user_id").getAsInt() != uid(call)) {
            return wrapped(failed(photo == null ? "no photo " + call.param("photo_id") : "Only its uploader can edit a photo"));
        }
        photo.addProperty("caption", call.param("caption", ""));
        if (restaurants.containsKey(resId)) {
            photo.addProperty("res_id", resId);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Photo updated");
        answer.put("photo", photoJson(photo, uid(call)));
        return wrapped(answer);
    }

    /** POST deletephoto.json (photo_id): its uploader removes a photo. */
    private Object deletePhoto(ApiServer.Call call) {
        JsonObject photo = photoById(call.param("photo_id", ""));
        if (photo == null || uid(call) == 0 || photo.get("user_id").getAsInt() != uid(call)) {
            return wrapped(failed(photo == null ? "no photo " + call.param("photo_id") : "Only its uploader can delete a photo"));
        }
        photos.remove(photo);
        photoBytes.remove(photo.get("id").getAsString());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Photo deleted");
        return wrapped(answer);
    }

    // ---------------------------------------------------------------- helpers

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text.split("[/?]")[0].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return text;
        }
    }

    private static Map<String, Object> wrapped(Map<String, Object> response) {
        return Collections.singletonMap("response", (Object) response);
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
