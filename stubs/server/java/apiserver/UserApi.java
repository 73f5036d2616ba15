/*
 * The user part's paths: what a profile shows besides the user's details (AppApi answers
 * userdetails.json and hands each answer to addUserDetails: the journey, reviews and photos, the
 * bookmarked and been-there places, followers and followed users as AppApi's marks stand, and
 * the profile edits and privacy choice stored here), profile edits, privacy settings, password
 * change (the old password is checked), account deletion, device registration, and the membership
 * ("red/...") pages: plan and user info, the priced cart, the purchase (always pending: the payment
 * goes on to the payment gateway), partner search and suggestions, filters, config and unrated
 * visits, the user's membership (Home's tabs answer carries it, see membership), and the profile
 * picture (kept per user while the server runs). Data: data/user/profiles.json, data/user/red.json
 * (its members are the users who hold a membership); users and their passwords come from
 * data/app/users.json; the signed-in user is the one whose access token the X-Access-Token header
 * carries.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {

    /** Keys in ApiServer.state: profile edits by user id (Map of field to value), privacy choices
     *  (user id to hidden), changed passwords (user id to password), deleted accounts (user id to
     *  the reason given), registered devices (user id to device token), purchases (track id to the
     *  purchase form), profile pictures (user id to the picture's thumb_url, large_url, thumb_exists). */
    public static final String EDITS = "user.edits";
    public static final String HIDDEN = "user.hidden";
    public static final String PASSWORDS = "user.passwords";
    public static final String DELETED = "user.deleted";
    public static final String DEVICES = "user.devices";
    public static final String PURCHASES = "user.purchases";
    public static final String PICTURES = "user.pictures";
    /** The uploaded profile pictures' bytes by name. */
    private final Map<String, byte[]> pictureBytes = new ConcurrentHashMap<>();

    private static final int JOURNEY_PAGE = 10;

    private final ApiServer api;

    public UserApi(ApiServer api) {
        this.api = api;
        for (String key : new String[]{EDITS, HIDDEN, PASSWORDS, DELETED, DEVICES, PURCHASES, PICTURES}) {
            api.state.put(key, new ConcurrentHashMap<String, Object>());
        }
        api.route("edituser.json", this::editUser);
        api.route("uploadprofilepicture.json", this::uploadPicture);
        api.route("profile_picture/", this::pictureFile);
        api.route("removeprofilepicture.json", this::removePicture);
        api.route("v2/privacy_settings", this::privacySettings);
        api.route("v2/change_password", this::changePassword);
        api.route("v2/delete_account", this::deleteAccount);
        api.route("add_user_device.json", this::addDevice);
        api.route("addhardware.json", this::addDevice);
        api.route("red/user_and_plan_info.json", this::planInfo);
        api.route("red/calculate_cart", this::calculateCart);
        api.route("red/purchase.json", this::purchase);
        api.route("red/search.json", call -> search(call, null));
        api.route("red/suggestions.json", call -> search(call, call.param("q", "")));
        api.route("red/get_search_filters.json", this::filters);
        api.route("red/red_config.json", this::config);
        api.route("red/get_unrated_visit.json", this::unratedVisit);
    }

    /**
     * Adds to AppApi's answer for userdetails.json/<uid>: the stored edits and privacy choice, whether
     * Facebook is linked (RestaurantApi.SOCIAL), the
     * been-there and collections counts, and by
     * type the activities ("journey", paged by score with before=1&score=, and "info", which carries
     * the first page), the reviews ("reviews"), the photos ("photos"), the bookmarked restaurants
     * ("wishlist") or those marked been there ("beenthere"), or the users who follow the user
     * ("followers") or whom the user follows ("following"). A profile picture set here stands for the one in data/app/users.json.
     */
    @SuppressWarnings("unchecked")
    public static void addUserDetails(ApiServer api, ApiServer.Call call, JsonObject answer) {
        String uid = answer.get("id").getAsString();
        edited(api, uid, answer);
        counted(api, uid, answer);
        Object hidden = ((Map<String, Object>) api.state.get(HIDDEN)).get(uid);
        answer.addProperty("is_hidden", Boolean.TRUE.equals(hidden));
        // whether the user linked Facebook (RestaurantApi's facebook_connect.json): the app keeps it from this answer
        answer.addProperty("facebook_connect_flag", Boolean.TRUE.equals(((Map<String, Object>) api.state.get(RestaurantApi.SOCIAL)).get(uid + ":facebook_connected")) ? "1" : "0");
        // a Twitter account linked on its connect page (RestaurantApi's twitter_connect.html): its handle, and its sharing on unless turned off
        if (Boolean.TRUE.equals(((Map<String, Object>) api.state.get(RestaurantApi.SOCIAL)).get(uid + ":twitter_connected"))) {
            answer.addProperty("twitter_handle", "@user" + uid);
            answer.addProperty("twitter_status", Boolean.FALSE.equals(((Map<String, Object>) api.state.get(RestaurantApi.SOCIAL)).get(uid + ":twitter")) ? 0 : 1);
        }
        // an Instagram account linked on its connect page (RestaurantApi's instagram_connect.html): the app keeps its token from this answer
        if (Boolean.TRUE.equals(((Map<String, Object>) api.state.get(RestaurantApi.SOCIAL)).get(uid + ":instagram_connected"))) {
            answer.addProperty("instagram_connected", true);
            answer.addProperty("instagram_access_token", "ig-" + uid);
        }
        // the rank in the user's network (the user and whom they follow) by review points, as ShellApi's leaderboard ranks it
        int networkRank = 1;
        for (JsonElement element : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (((Set<String>) api.state.get(AppApi.FOLLOWS)).contains(uid + ":" + other.get("id").getAsString())
                    && !((Map<String, Object>) api.state.get(DELETED)).containsKey(other.get("id").getAsString())
                    && other.get("reviews_count").getAsInt() > answer.get("reviews_count").getAsInt()) {
                networkRank++;
            }
        }
        answer.addProperty("network_rank", networkRank);
        // the user's ranks in the city leaderboards of the user's city, as ShellApi's leaderboard_v2.json ranks
        // that city's users (not deleted, with points of the type; points go with the count) in the data's order
        // among equals: the profile's reviews, photos and blogs tabs head their lists with them
        leaderboardRanks(api, uid, answer);
        // whether the user follows the browsing user: the header's "follows you"
        answer.addProperty("is_following_back", ((Set<String>) api.state.get(AppApi.FOLLOWS)).contains(uid + ":" + call.param("browser_id", "0")));
        // the profile's stats: the places the user marked been there, and the user's collections (RestaurantApi's usercollections.json lists them)
        int beenThere = 0;
        for (String mark : (Set<String>) api.state.get(AppApi.BEEN_THERE)) {
            beenThere += mark.startsWith(uid + ":") ? 1 : 0;
        }
        answer.addProperty("been_there_count", beenThere);
        int collections = 0;
        for (JsonObject collection : ((Map<Integer, JsonObject>) api.state.get(RestaurantApi.COLLECTIONS)).values()) {
            collections += collection.get("user_id").getAsString().equals(uid) ? 1 : 0;
        }
        answer.addProperty("collections_count", collections);

        JsonObject data = api.data("user/profiles.json").getAsJsonObject();
        List<JsonObject> groups = new ArrayList<>();
        JsonArray activities = data.getAsJsonObject("activities").getAsJsonArray(uid);
        JsonObject viewer = signedInUser(api, call);
        String viewerId = viewer == null ? "0" : viewer.get("id").getAsString();
        if (activities != null) {
            for (JsonElement activity : activities) {
                if (!activity.getAsJsonObject().has("review") || stored(api, activity.getAsJsonObject().getAsJsonObject("review"))) { // a deleted review is gone
                    groups.add(feedGroup(api, activity.getAsJsonObject(), data.getAsJsonObject("restaurants"), answer, viewerId));
                }
            }
        }
        // ahead of them the reviews the user posted while the server runs (which the count above adds), newest first,
        // each as a REVIEW activity of the data: its time as score, text, rating and comments as the store holds them
        List<JsonObject> posted = new ArrayList<>();
        for (JsonObject review : posted(api, RestaurantApi.REVIEWS, "restaurant/reviews.json", uid)) {
            JsonObject activity = new JsonObject();
            activity.addProperty("group_id", uid + "-r-" + review.get("id").getAsString());
            activity.add("score", review.get("timestamp"));
            activity.addProperty("action", "REVIEW");
            activity.add("timestamp", review.get("timestamp"));
            activity.addProperty("restaurant", review.get("res_id").getAsString());
            activity.add("review", new JsonObject());
            activity.getAsJsonObject("review").add("id", review.get("id"));
            activity.getAsJsonObject("review").addProperty("review_type", "REVIEW");
            if (stored(api, activity.getAsJsonObject("review"))) { // unless deleted meanwhile
                posted.add(feedGroup(api, activity, data.getAsJsonObject("restaurants"), answer, viewerId));
            }
        }
        groups.addAll(0, posted);
        String type = call.param("type", "info");
        switch (type) {
            case "info":
            case "journey": {
                long before = "1".equals(call.param("before")) ? Long.parseLong(call.param("score", "0")) : Long.MAX_VALUE;
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject group : groups) {
                    if (group.getAsJsonObject("feed").get("score").getAsLong() < before) {
                        page.add(group);
                    }
                }
                boolean more = page.size() > JOURNEY_PAGE;
                answer.add("social_feed", socialFeed(page.subList(0, Math.min(page.size(), JOURNEY_PAGE)), more));
                break;
            }
            case "reviews": {
                List<JsonObject> reviews = new ArrayList<>();
                for (JsonObject group : groups) {
                    if ("REVIEW".equals(group.getAsJsonObject("feed").get("action").getAsString())) {
                        reviews.add(group);
                    }
                }
                answer.add("social_feed", socialFeed(reviews, false));
                break;
            }
            case "photos": {
                JsonArray photos = new JsonArray();
                // first the photos the user uploaded while the server runs (those of the store that restaurant/photos.json lacks, which
                // the count above adds), newest first, as UserPageFragment puts an upload at the front; then the profile data's
                JsonArray rows = new JsonArray();
                for (JsonObject uploaded : posted(api, RestaurantApi.PHOTOS, "restaurant/photos.json", uid)) {
                    JsonObject row = new JsonObject();
                    row.add("restaurant", uploaded.get("res_id"));
                    row.add("photo", new JsonObject());
                    row.getAsJsonObject("photo").add("id", uploaded.get("id"));
                    rows.add(row);
                }
                rows.addAll(activities == null ? new JsonArray() : activities);
                for (JsonElement activity : rows) {
                    JsonObject photo = activity.getAsJsonObject().getAsJsonObject("photo");
                    if (photo != null) {
                        liked(api, picture(api, photo), AppApi.PHOTO_LIKES, "likes_count", viewerId).add("user", author(answer));
                        JsonObject place = place(api, data.getAsJsonObject("restaurants"), activity.getAsJsonObject().get("restaurant").getAsString());
                        // whether the viewer bookmarked it, as its page (RestaurantApi) says: the row's heart shows it
                        place.addProperty("is_wishlisted", ((Set<String>) api.state.get(AppApi.BOOKMARKS)).contains(viewerId + ":" + place.get("id").getAsInt()));
                        photo.add("restaurant", place);
                        photos.add(photo);
                    }
                }
                answer.add("photos", photos);
                break;
            }
            case "wishlist":
            case "beenthere": {
                // the restaurants the user bookmarked or marked been there (AppApi's wishlist.json,
                // beenthere.json), as the restaurant page has them: RestaurantApi.restaurant finds a
                // page among its restaurants, or else among the table-booking data's own
                Map<Integer, JsonObject> restaurants = new LinkedHashMap<>();
                for (JsonElement booked : api.data("book/bookings.json").getAsJsonObject().getAsJsonArray("restaurants")) {
                    restaurants.put(booked.getAsJsonObject().get("id").getAsInt(), booked.getAsJsonObject());
                }
                restaurants.putAll((Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS));
                List<Integer> ids = new ArrayList<>();
                for (String mark : (Set<String>) api.state.get(type.equals("wishlist") ? AppApi.BOOKMARKS : AppApi.BEEN_THERE)) {
                    if (mark.startsWith(uid + ":") && restaurants.containsKey(Integer.parseInt(mark.substring(uid.length() + 1)))) {
                        ids.add(Integer.parseInt(mark.substring(uid.length() + 1)));
                    }
                }
                Collections.sort(ids);
                JsonArray bookmarked = new JsonArray();
                for (int id : ids) {
                    bookmarked.add(item("restaurant", restaurants.get(id)));
                }
                answer.add("restaurants", bookmarked);
                break;
            }
            case "followers":
            case "following": {
                // who follows the user, or whom the user follows (AppApi's follow.json marks "uid:followedId")
                JsonArray users = new JsonArray();
                for (JsonElement element : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
                    String other = element.getAsJsonObject().get("id").getAsString();
                    if (((Set<String>) api.state.get(AppApi.FOLLOWS)).contains(type.equals("followers") ? other + ":" + uid : uid + ":" + other) && !gone(api, other + ":" + uid)) {
                        JsonObject user = element.getAsJsonObject().deepCopy();
                        user.remove("access_token");
                        user.remove("password");
                        // as the user's profile shows them: the stored edits and picture, followers with the follows made
                        edited(api, other, user);
                        counted(api, other, user); // and her reviews count as her profile counts it
                        int followers = user.get("followers_count").getAsInt();
                        for (String pair : (Set<String>) api.state.get(AppApi.FOLLOWS)) {
                            followers += pair.endsWith(":" + other) && !gone(api, pair) ? 1 : 0;
                        }
                        user.addProperty("followers_count", followers);
                        users.add(user);
                    }
                }
                answer.add(type, users);
                break;
            }
            default:
                answer.add("social_feed", socialFeed(new ArrayList<JsonObject>(), false));
        }
    }

    /** Sets the user's reviews and photos counts with those the user posted or deleted while the server runs (the data's
     *  counts held the data's own), as the app counts them when its upload ends and reads them again after. */
    @SuppressWarnings("unchecked")
    static void counted(ApiServer api, String uid, JsonObject answer) {
        for (String[] kind : new String[][]{{RestaurantApi.REVIEWS, "restaurant/reviews.json", "reviews_count"}, {RestaurantApi.PHOTOS, "restaurant/photos.json", "photos_count"}}) {
            int count = answer.get(kind[2]).getAsInt();
            List<JsonObject> stored = (List<JsonObject>) api.state.get(kind[0]);
            synchronized (stored) {
                for (JsonObject item : stored) {
                    count += item.get("user_id").getAsString().equals(uid) ? 1 : 0;
                }
            }
            for (JsonElement item : api.data(kind[1]).getAsJsonArray()) {
                count -= item.getAsJsonObject().get("user_id").getAsString().equals(uid) ? 1 : 0;
            }
            answer.addProperty(kind[2], Math.max(count, 0));
        }
    }

    /** Whether a follow mark "uid:followedId" has a deleted account at either end: the follow lists and counts leave it out, as a deleted account is gone. */
    @SuppressWarnings("unchecked")
    static boolean gone(ApiServer api, String pair) {
        Map<String, Object> deleted = (Map<String, Object>) api.state.get(DELETED);
        return deleted.containsKey(pair.substring(0, pair.indexOf(':'))) || deleted.containsKey(pair.substring(pair.indexOf(':') + 1));
    }

    /** Sets show_leaderboard (the user's city has leaderboards) and leaderboard_ranks: by type (reviews, photos,
     *  blogs) the user's rank with the city's id and name, for each type in which the city's leaderboard lists the user. */
    @SuppressWarnings("unchecked")
    private static void leaderboardRanks(ApiServer api, String uid, JsonObject answer) {
        Map<String, Object> deleted = (Map<String, Object>) api.state.get(DELETED);
        JsonArray users = api.data("app/users.json").getAsJsonObject().getAsJsonArray("users");
        for (JsonElement element : users) { // in the city their profile names now, as ShellApi's leaderboard_v2.json ranks them
            edited(api, element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        JsonObject self = null;
        for (JsonElement element : users) {
            self = element.getAsJsonObject().get("id").getAsString().equals(uid) ? element.getAsJsonObject() : self;
        }
        JsonObject city = null;
        for (JsonElement element : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
            city = element.getAsJsonObject().get("id").getAsInt() == self.get("city_id").getAsInt() ? element.getAsJsonObject() : city;
        }
        boolean board = city != null && city.has("has_leaderboard") && city.get("has_leaderboard").getAsBoolean();
        answer.addProperty("show_leaderboard", board);
        JsonObject ranks = new JsonObject();
        for (String type : new String[]{"reviews", "photos", "blogs"}) {
            int count = self.get(type + "_count").getAsInt();
            if (!board || count <= 0 || deleted.containsKey(uid)) {
                continue;
            }
            int rank = 1;
            boolean before = true;
            for (JsonElement element : users) {
                JsonObject other = element.getAsJsonObject();
                before &= other != self;
                int theirs = other.get(type + "_count").getAsInt();
                if (other != self && other.get("city_id").getAsInt() == self.get("city_id").getAsInt()
                        && !deleted.containsKey(other.get("id").getAsString()) && (theirs > count || theirs == count && before)) {
                    rank++;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("rank", String.valueOf(rank));
            entry.add("city_id", city.get("id"));
            entry.add("city_name", city.get("name"));
            ranks.add(type, entry);
        }
        answer.add("leaderboard_ranks", ranks);
    }

    /** The user's stored profile edits and picture (a picture set here stands for the one in data/app/users.json). */
    @SuppressWarnings("unchecked")
    static void edited(ApiServer api, String uid, JsonObject user) {
        Map<String, String> edits = (Map<String, String>) ((Map<String, Object>) api.state.get(EDITS)).get(uid);
        if (edits != null) {
            for (Map.Entry<String, String> edit : edits.entrySet()) {
                user.addProperty(edit.getKey(), edit.getValue());
            }
        }
        JsonObject picture = (JsonObject) ((Map<String, Object>) api.state.get(PICTURES)).get(uid);
        if (picture != null) {
            user.add("thumb_image", picture.get("thumb_url"));
            user.add("large_image", picture.get("large_url"));
            user.add("thumb_exists", picture.get("thumb_exists"));
        }
    }

    /** One activity of data/user/profiles.json as a feed group: the restaurant as subject, the
     *  review or photo (with its likes as they stand) as object, the user as actor. */
    private static JsonObject feedGroup(ApiServer api, JsonObject activity, JsonObject restaurants, JsonObject user, String viewerId) {
        JsonObject feed = new JsonObject();
        for (String key : new String[]{"group_id", "score", "action", "timestamp"}) {
            feed.add(key, activity.get(key));
        }
        feed.add("subjects", records("subject", item("restaurant", place(api, restaurants, activity.get("restaurant").getAsString()))));
        JsonArray objects = new JsonArray();
        JsonObject actor = author(user);
        if (activity.has("review")) {
            objects = records("object", item("review", liked(api, activity.getAsJsonObject("review"), AppApi.REVIEW_LIKES, "likes", viewerId)));
            activity.getAsJsonObject("review").add("user", actor);
        } else if (activity.has("photo")) {
            objects = records("object", item("photo", liked(api, picture(api, activity.getAsJsonObject("photo")), AppApi.PHOTO_LIKES, "likes_count", viewerId)));
            activity.getAsJsonObject("photo").add("user", actor);
        }
        feed.add("objects", objects);
        feed.add("actors", records("actor", item("user", actor)));
        feed.addProperty("subject_count", 1);
        feed.addProperty("object_count", objects.size());
        feed.addProperty("actor_count", 1);
        JsonObject group = new JsonObject();
        group.add("feed", feed);
        return group;
    }

    /** A profile row's restaurant: from the profile data, else the restaurant's page data (RestaurantApi's, the booking data's included). */
    @SuppressWarnings("unchecked")
    private static JsonObject place(ApiServer api, JsonObject restaurants, String resId) {
        return restaurants.has(resId) ? restaurants.getAsJsonObject(resId)
                : ((Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS)).get(Integer.parseInt(resId)).deepCopy();
    }

    /** The user's reviews or photos of a store (RestaurantApi.REVIEWS, PHOTOS) that its data file lacks, newest first: those posted while the server runs. */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> posted(ApiServer api, String key, String file, String uid) {
        List<JsonElement> given = new ArrayList<>();
        for (JsonElement item : api.data(file).getAsJsonArray()) {
            given.add(item.getAsJsonObject().get("id"));
        }
        List<JsonObject> mine = new ArrayList<>();
        List<JsonObject> stored = (List<JsonObject>) api.state.get(key);
        synchronized (stored) { // an upload may add to it meanwhile
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).get("user_id").getAsString().equals(uid) && !given.contains(stored.get(i).get("id"))) {
                    mine.add(stored.get(i));
                }
            }
        }
        return mine;
    }

    /** The profile's user as the author of its reviews and photos (and as the journey's actor): id and name. */
    private static JsonObject author(JsonObject user) {
        JsonObject author = new JsonObject();
        author.add("id", user.get("id"));
        author.add("name", user.get("name"));
        return author;
    }

    /** Sets on the photo its picture and caption as the restaurant data has them (url, thumb_url, size, caption), and its comments. */
    @SuppressWarnings("unchecked")
    private static JsonObject picture(ApiServer api, JsonObject photo) {
        List<JsonObject> photos = (List<JsonObject>) api.state.get(RestaurantApi.PHOTOS);
        synchronized (photos) { // an upload may add to it meanwhile
            for (JsonObject stored : photos) {
                if (stored.get("id").equals(photo.get("id"))) {
                    for (String key : new String[]{"url", "thumb_url", "width", "height", "caption"}) {
                        photo.add(key, stored.get(key));
                    }
                    photo.addProperty("comments_count", comments(api, "photo", photo.get("id").getAsString()));
                }
            }
        }
        return photo;
    }

    /** Sets on the review its text and rating as RestaurantApi.REVIEWS has them (edits included) and its comments; false when it was deleted. */
    @SuppressWarnings("unchecked")
    private static boolean stored(ApiServer api, JsonObject review) {
        List<JsonObject> reviews = (List<JsonObject>) api.state.get(RestaurantApi.REVIEWS);
        synchronized (reviews) { // a posted review may be added meanwhile
            for (JsonObject stored : reviews) {
                if (stored.get("id").getAsInt() == review.get("id").getAsInt()) {
                    // the users its text tags ("{{id}}") written out by their names as their profiles read now, and as user_map, as RestaurantApi.reviewJson answers it
                    String text = stored.get("review_text").getAsString();
                    JsonObject userMap = new JsonObject();
                    java.util.regex.Matcher tag = java.util.regex.Pattern.compile("\\{\\{(\\d+)\\}\\}").matcher(text);
                    while (tag.find()) {
                        userMap.addProperty(tag.group(1), "User " + tag.group(1));
                        for (JsonElement user : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
                            if (user.getAsJsonObject().get("id").getAsString().equals(tag.group(1))) {
                                edited(api, tag.group(1), user.getAsJsonObject());
                                userMap.add(tag.group(1), user.getAsJsonObject().get("name"));
                            }
                        }
                        text = text.replace(tag.group(), userMap.get(tag.group(1)).getAsString());
                    }
                    review.addProperty("review_text", text);
                    review.add("user_map", userMap);
                    review.add("rating", stored.get("rating"));
                    review.addProperty("comments_count", stored.get("comments_count").getAsInt() + comments(api, "review", review.get("id").getAsString()));
                    return true;
                }
            }
        }
        return false;
    }

    /** The comments posted on a review or photo while the server runs (RestaurantApi.COMMENTS), as its own page counts them. */
    @SuppressWarnings("unchecked")
    static int comments(ApiServer api, String entity, String id) {
        int said = 0;
        for (JsonObject comment : ((Map<Integer, JsonObject>) api.state.get(RestaurantApi.COMMENTS)).values()) {
            said += comment.get("entity").getAsString().equals(entity) && comment.get("entity_id").getAsString().equals(id) ? 1 : 0;
        }
        return said;
    }

    /** Sets on the review or photo (read afresh from the data file) its likes as they stand and whether the viewer likes it. */
    @SuppressWarnings("unchecked")
    static JsonObject liked(ApiServer api, JsonObject entity, String stateKey, String countKey, String viewerId) {
        String id = entity.get("id").getAsString();
        entity.addProperty(countKey, AppApi.likes(api, stateKey, id));
        entity.addProperty("is_liked", ((Set<String>) api.state.get(stateKey)).contains(viewerId + ":" + id));
        return entity;
    }

    private static JsonObject item(String type, JsonElement value) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.add(type, value);
        return item;
    }

    private static JsonArray records(String role, JsonObject item) {
        JsonObject record = new JsonObject();
        record.add(role, item);
        JsonArray records = new JsonArray();
        records.add(record);
        return records;
    }

    private static JsonObject socialFeed(List<JsonObject> groups, boolean more) {
        JsonObject feed = new JsonObject();
        JsonArray newsfeed = new JsonArray();
        long min = 0;
        long max = 0;
        for (JsonObject group : groups) {
            newsfeed.add(group);
            long score = group.getAsJsonObject("feed").get("score").getAsLong();
            min = min == 0 ? score : Math.min(min, score);
            max = Math.max(max, score);
        }
        feed.add("newsfeed", newsfeed);
        feed.addProperty("more", more ? 1 : 0);
        feed.addProperty("min_score", String.valueOf(min));
        feed.addProperty("max_score", String.valueOf(max));
        return feed;
    }

    /** POST name, mobile, bio, city_id, vanity_url: the signed-in user's profile; an empty name is refused. */
    @SuppressWarnings("unchecked")
    private Object editUser(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return response(unauthorized(call));
        }
        String name = call.param("name", "").trim();
        if (name.isEmpty()) {
            call.status = 400;
            return response(failed("Name can't be empty"));
        }
        Map<String, Object> allEdits = (Map<String, Object>) api.state.get(EDITS);
        // the edits are made on a copy that then stands for the old one whole: a profile or booking read meanwhile gets one or the other
        Map<String, String> edits = new ConcurrentHashMap<>((Map<String, String>) allEdits.getOrDefault(user.get("id").getAsString(), Collections.emptyMap()));
        edits.put("name", name);
        edits.put("phone", call.param("mobile", ""));
        edits.put("bio", call.param("bio", ""));
        edits.put("vanity_url", call.param("vanity_url", ""));
        if (!call.param("city_id", "").isEmpty()) {
            edits.put("city_id", call.param("city_id"));
            // the profile shows the city by name: the one of the id sent (the app sends no name)
            for (JsonElement city : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("id").getAsString().equals(call.param("city_id"))) {
                    edits.put("city", city.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        allEdits.put(user.get("id").getAsString(), edits);
        return response(success("Your profile has been updated"));
    }

    /**
     * POST multipart "photo" (a file): the signed-in user's new profile picture, named by its content
     * at the stand-in's address (which serves its bytes); the user's details show it from then on.
     */
    private Object uploadPicture(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return response(unauthorized(call));
        }
        List<String> photo = RestaurantApi.multipart(call).get("photo");
        if (photo == null || photo.get(0).isEmpty()) {
            call.status = 400;
            return response(failed("photo is required"));
        }
        String name = "profile_picture/" + user.get("id").getAsString() + "-" + Integer.toHexString(photo.get(0).hashCode());
        pictureBytes.put(name.substring("profile_picture/".length()), photo.get(0).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        return response(picture(user, api.baseUrl() + name + "_thumb.jpg", api.baseUrl() + name + ".jpg", true, "Your profile picture has been updated"));
    }

    /** GET profile_picture/<name>.jpg and <name>_thumb.jpg: the bytes of an uploaded profile picture. */
    private Object pictureFile(ApiServer.Call call) {
        byte[] bytes = pictureBytes.get(call.rest.replaceFirst("(_thumb)?\\.jpg$", ""));
        if (bytes == null) {
            call.status = 404;
            return failed("no picture " + call.rest);
        }
        call.contentType = "image/jpeg";
        return bytes;
    }

    /** POST: removes the signed-in user's profile picture. */
    private Object removePicture(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return response(unauthorized(call));
        }
        return response(picture(user, "", "", false, "Your profile picture has been removed"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> picture(JsonObject user, String thumb, String large, boolean exists, String message) {
        JsonObject picture = new JsonObject();
        picture.addProperty("thumb_url", thumb);
        picture.addProperty("large_url", large);
        picture.addProperty("thumb_exists", exists);
        ((Map<String, Object>) api.state.get(PICTURES)).put(user.get("id").getAsString(), picture);
        Map<String, Object> answer = success(message);
        answer.put("profile_picture", picture);
        return answer;
    }

    /** POST se_hidden=1|0: whether the signed-in user's profile is hidden from search engines. */
    @SuppressWarnings("unchecked")
    private Object privacySettings(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return unauthorized(call);
        }
        String hidden = call.param("se_hidden");
        if (!"1".equals(hidden) && !"0".equals(hidden)) {
            call.status = 400;
            return failed("se_hidden must be 1 or 0");
        }
        ((Map<String, Object>) api.state.get(HIDDEN)).put(user.get("id").getAsString(), "1".equals(hidden));
        return success("Your privacy settings have been saved");
    }

    /** POST old_password, new_password, confirm_password: the old password must be the user's current one.
     *  A refusal is an answer like any other (status "failed" and the reason), which the screen shows. */
    @SuppressWarnings("unchecked")
    private Object changePassword(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return unauthorized(call);
        }
        Map<String, Object> passwords = (Map<String, Object>) api.state.get(PASSWORDS);
        String uid = user.get("id").getAsString();
        Object current = passwords.containsKey(uid) ? passwords.get(uid) : (user.has("password") ? user.get("password").getAsString() : null);
        if (current == null || !current.equals(call.param("old_password"))) {
            return failed("The old password is not correct");
        }
        String password = call.param("new_password", "");
        if (password.isEmpty()) {
            return failed("A new password is required");
        }
        if (call.params.containsKey("confirm_password") && !password.equals(call.param("confirm_password"))) {
            return failed("The passwords don't match");
        }
        passwords.put(uid, password);
        return success("Your password has been changed");
    }

    /** POST reason, comment: deletes the signed-in user's account. */
    @SuppressWarnings("unchecked")
    private Object deleteAccount(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return unauthorized(call);
        }
        if (call.param("reason", "").isEmpty()) {
            call.status = 400;
            return failed("A reason is required");
        }
        ((Map<String, Object>) api.state.get(DELETED)).put(user.get("id").getAsString(), call.param("reason"));
        return success("Your account has been deleted");
    }

    /** POST device_token or uuid (add_user_device.json, addhardware.json): records the device for the user. */
    @SuppressWarnings("unchecked")
    private Object addDevice(ApiServer.Call call) {
        String device = call.param("device_token", call.param("uuid", ""));
        if (device.isEmpty()) {
            call.status = 400;
            return response(failed("device_token is required"));
        }
        ((Map<String, Object>) api.state.get(DEVICES)).put(call.param("user_id", "0"), device);
        return response(success("Registered"));
    }

    /** POST plan_id: the plan and the signed-in user's name and e-mail for the cart. A refusal
     *  carries no "response" object: the cart takes any "response" as its data (parseRedPlan). */
    private Object planInfo(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return unauthorized(call);
        }
        JsonObject plan = plan(call.param("plan_id", ""));
        if (plan == null) {
            call.status = 404;
            return failed("no such plan");
        }
        edited(api, user.get("id").getAsString(), user); // the name as the user's profile reads now
        JsonObject buyer = new JsonObject();
        buyer.add("id", user.get("id"));
        buyer.add("name", user.get("name"));
        buyer.add("email", user.get("email"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user", buyer);
        answer.put("plan", planView(plan));
        answer.put("show_vat_number", 0);
        answer.put("red_tag_image", "");
        return Collections.singletonMap("response", answer);
    }

    /** POST plan_id, amount, [voucher_code]: the cart priced from the plan (membership, tax, total) and the payment methods. */
    private Object calculateCart(ApiServer.Call call) {
        JsonObject plan = plan(call.param("plan_id", ""));
        if (plan == null) {
            call.status = 404;
            return response(failed("no such plan"));
        }
        JsonObject red = api.data("user/red.json").getAsJsonObject();
        String currency = red.get("currency").getAsString();
        double price = plan.get("amount").getAsDouble();
        double tax = Math.round(price * plan.get("tax_percent").getAsDouble()) / 100.0;
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(cartItem(plan.get("title").getAsString(), "", currency, price));
        items.add(cartItem("Tax", plan.get("tax_percent").getAsInt() + "%", currency, tax));
        items.add(cartItem("Total", "", currency, price + tax));
        JsonObject methods = new JsonObject();
        methods.add("payment_methods", red.get("payment_methods"));
        Map<String, Object> answer = new LinkedHashMap<>();
        // the membership's data holds no promo codes, so a code the user applies is refused with a message
        String voucherCode = call.param("voucher_code", "");
        answer.put("code", voucherCode.isEmpty() ? 0 : 1);
        answer.put("message", voucherCode.isEmpty() ? "" : "The promo code " + voucherCode + " is not valid for this plan.");
        answer.put("cart_items", items);
        answer.put("payment_methods", methods);
        return Collections.singletonMap("response", answer);
    }

    private static Map<String, Object> cartItem(String title, String subtitle, String currency, double value) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", title);
        item.put("subtitle", subtitle);
        item.put("amount", Math.round(value * 100) / 100.0);
        item.put("value", currency + String.format(Locale.US, "%.2f", value));
        return item;
    }

    /**
     * POST plan_id, amount (+ name, email, vat_number, city_id): a purchase of the plan for the
     * signed-in user. The amount must be the plan's price; the payment is pending until the payment
     * gateway settles it, so the answer hands on to the gateway's checkout.
     */
    @SuppressWarnings("unchecked")
    private Object purchase(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            return response(unauthorized(call));
        }
        JsonObject plan = plan(call.param("plan_id", ""));
        if (plan == null) {
            call.status = 404;
            return response(failed("no such plan"));
        }
        double amount;
        try {
            amount = Double.parseDouble(call.param("amount", ""));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        if (amount != plan.get("amount").getAsDouble()) {
            Map<String, Object> refused = failed("The amount does not match the plan");
            refused.put("error_message", "The amount does not match the plan");
            return response(refused);
        }
        Map<String, Object> purchases = (Map<String, Object>) api.state.get(PURCHASES);
        String trackId = "red-" + user.get("id").getAsString() + "-" + (purchases.size() + 1);
        purchases.put(trackId, new LinkedHashMap<>(call.params));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "pending");
        answer.put("message", "");
        answer.put("track_id", trackId);
        answer.put("checkout_url", api.baseUrl() + "red/checkout/" + trackId);
        answer.put("response_url", api.baseUrl() + "red/payment_response/" + trackId);
        answer.put("redirect_url", api.baseUrl() + "red/purchase_success/" + trackId);
        return response(answer);
    }

    /**
     * GET red/search.json (start, count) or red/suggestions.json (q): the partner places of the
     * city, those whose name or cuisines contain the query, filtered by the cuisine ids in
     * "cuisine" (comma separated) when given; "sort=rating" orders them by their rating, best first, and
     * otherwise (distance) they are ordered nearest first to lat and lon.
     */
    @SuppressWarnings("unchecked")
    private Object search(ApiServer.Call call, String query) {
        JsonObject red = api.data("user/red.json").getAsJsonObject();
        String city = call.param("city_id", "");
        String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
        List<String> cuisines = new ArrayList<>();
        for (String id : call.param("cuisine", "").split(",")) {
            if (!id.trim().isEmpty()) {
                cuisines.add(id.trim());
            }
        }
        JsonArray matches = new JsonArray();
        for (JsonElement element : red.getAsJsonArray("partners")) {
            JsonObject partner = element.getAsJsonObject();
            if (!city.isEmpty() && !"0".equals(city) && !partner.get("city_id").getAsString().equals(city)) {
                continue;
            }
            if (!q.isEmpty() && !partner.get("name").getAsString().toLowerCase(Locale.US).contains(q)
                    && !partner.get("cuisines").getAsString().toLowerCase(Locale.US).contains(q)) {
                continue;
            }
            if (!cuisines.isEmpty()) {
                boolean served = false;
                for (JsonElement id : partner.getAsJsonArray("cuisine_ids")) {
                    served |= cuisines.contains(id.getAsString());
                }
                if (!served) {
                    continue;
                }
            }
            JsonObject restaurant = partner.deepCopy();
            restaurant.remove("cuisine_ids");
            // the cost for two as the place's page has it (RestaurantApi), which the row shows when the page holds one
            JsonObject page = ((Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS)).get(partner.get("id").getAsInt());
            if (page != null && page.has("average_cost_for_two")) {
                restaurant.add("average_cost_for_two", page.get("average_cost_for_two"));
                restaurant.add("currency", page.get("currency"));
            }
            if (page != null && page.has("establishment_type")) {
                // the row reads the place's types (establishments) before its cuisines, as the search cards do
                JsonArray types = new JsonArray();
                types.add(page.get("establishment_type"));
                restaurant.add("establishments", types);
            }
            JsonObject membership = new JsonObject();
            membership.addProperty("is_red", 1);
            restaurant.add("red_membership", membership);
            restaurant.add("user_rating", RestaurantApi.aggregate(api, partner.get("id").getAsInt()));
            matches.add(restaurant);
        }
        if ("rating".equals(call.param("sort", ""))) {
            List<JsonElement> sorted = new ArrayList<>();
            matches.forEach(sorted::add);
            sorted.sort((a, b) -> Double.compare(rating(b), rating(a)));
            matches = new JsonArray();
            sorted.forEach(matches::add);
        } else if (call.param("lat") != null && call.param("lon") != null) {
            // else by distance, the default sort (RedSearchActivity sends none for it): nearest to the given
            // point first, by the place's position on its page (RestaurantApi), one without a position last
            Map<Integer, JsonObject> pages = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
            double lat = Double.parseDouble(call.param("lat"));
            double lon = Double.parseDouble(call.param("lon"));
            List<JsonElement> sorted = new ArrayList<>();
            matches.forEach(sorted::add);
            sorted.sort(Comparator.comparingDouble(r -> {
                JsonObject page = pages.get(r.getAsJsonObject().get("id").getAsInt());
                return page == null || !page.has("latitude") ? Double.MAX_VALUE
                        : ExactApi.distanceKm(lat, lon, page.get("latitude").getAsDouble(), page.get("longitude").getAsDouble());
            }));
            matches = new JsonArray();
            sorted.forEach(matches::add);
        }
        int start = query == null ? Math.max(0, call.intParam("start", 0)) : 0;
        int count = query == null ? Math.max(1, call.intParam("count", 20)) : matches.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(matches.size(), start + count); i++) {
            page.add(matches.get(i));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("has_total", matches.size());
        answer.put("cuisine_ids", "");
        answer.put("restaurants", page);
        answer.put("banners", new JsonArray());
        return answer;
    }

    private static double rating(JsonElement restaurant) {
        return restaurant.getAsJsonObject().getAsJsonObject("user_rating").get("aggregate_rating").getAsDouble();
    }

    /** GET red/get_search_filters.json?city_id=: the sort choices and the cuisines of the city's partner places. */
    private Object filters(ApiServer.Call call) {
        JsonObject red = api.data("user/red.json").getAsJsonObject();
        String city = call.param("city_id", "");
        JsonArray served = new JsonArray();
        for (JsonElement partner : red.getAsJsonArray("partners")) {
            if (city.isEmpty() || "0".equals(city) || partner.getAsJsonObject().get("city_id").getAsString().equals(city)) {
                served.addAll(partner.getAsJsonObject().getAsJsonArray("cuisine_ids"));
            }
        }
        JsonArray cuisineParams = new JsonArray();
        for (JsonElement element : red.getAsJsonArray("cuisines")) {
            if (!served.contains(element.getAsJsonObject().get("id"))) {
                continue;
            }
            JsonObject param = new JsonObject();
            param.addProperty("key", "cuisine");
            param.add("value", element.getAsJsonObject().get("id"));
            param.add("text", element.getAsJsonObject().get("name"));
            param.addProperty("is_selected", false);
            cuisineParams.add(param);
        }
        JsonArray sortParams = new JsonArray();
        for (String[] sort : new String[][]{{"distance", "Distance"}, {"rating", "Rating"}}) {
            JsonObject param = new JsonObject();
            param.addProperty("key", "sort");
            param.addProperty("value", sort[0]);
            param.addProperty("text", sort[1]);
            // none marked (as the cuisines): the page marks the sort the app holds, distance unless another was
            // chosen (SearchFilterFragment.refillValues), and a mark from here would stay beside it
            param.addProperty("is_selected", false);
            sortParams.add(param);
        }
        JsonArray categories = new JsonArray();
        categories.add(category("sort", "Sort by", sortParams));
        categories.add(category("cuisines", "Cuisines", cuisineParams));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("categories", categories);
        return answer;
    }

    private static JsonObject category(String type, String name, JsonArray params) {
        JsonObject category = new JsonObject();
        category.addProperty("type", type);
        category.addProperty("name", name);
        category.add("params", params);
        JsonObject container = new JsonObject();
        container.add("category", category);
        return container;
    }

    /** GET red/red_config.json: whether the signed-in user is a member (a purchase is never settled here). */
    private Object config(ApiServer.Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("is_user_red", isMember(api, signedInUser(call)) ? 1 : 0);
        return Collections.singletonMap("response", answer);
    }

    /**
     * The membership that Home's tabs answer (get_parent_categories.json) carries for the signed-in
     * user: is_red when the city has partner places, is_user_red for a member; the landing and plan
     * pages for the city, and a member's savings and referral pages.
     */
    public static JsonObject membership(ApiServer api, ApiServer.Call call, int cityId) {
        boolean partners = false;
        for (JsonElement partner : api.data("user/red.json").getAsJsonObject().getAsJsonArray("partners")) {
            partners |= partner.getAsJsonObject().get("city_id").getAsInt() == cityId;
        }
        boolean member = isMember(api, signedInUser(api, call));
        String pages = api.baseUrl() + "webview/red/";
        JsonObject membership = new JsonObject();
        membership.addProperty("is_red", partners ? 1 : 0);
        membership.addProperty("is_user_red", member ? 1 : 0);
        membership.addProperty("landing_page", partners ? pages + "subscription?city_id=" + cityId : "");
        membership.addProperty("red_plan_link", partners || member ? pages + "subscription?city_id=" + cityId : "");
        membership.addProperty("red_saving_link", member ? pages + "savings" : "");
        membership.addProperty("red_referral_link", member ? pages + "referral" : "");
        return membership;
    }

    private static boolean isMember(ApiServer api, JsonObject user) {
        return user != null && api.data("user/red.json").getAsJsonObject().getAsJsonArray("members").contains(user.get("id"));
    }

    /** GET red/get_unrated_visit.json: the signed-in user's visit to a partner place that awaits a rating. */
    private Object unratedVisit(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        JsonObject visits = api.data("user/red.json").getAsJsonObject().getAsJsonObject("unrated_visit");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (user != null && visits.has(user.get("id").getAsString())) {
            JsonObject visit = visits.getAsJsonObject(user.get("id").getAsString());
            answer.put("rating_url", api.baseUrl() + visit.get("rating_url").getAsString());
        }
        return Collections.singletonMap("response", answer);
    }

    private JsonObject plan(String planId) {
        for (JsonElement element : api.data("user/red.json").getAsJsonObject().getAsJsonArray("plans")) {
            if (element.getAsJsonObject().get("plan_id").getAsString().equals(planId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject planView(JsonObject plan) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"plan_id", "title", "subtitle", "amount"}) {
            view.add(key, plan.get(key));
        }
        view.addProperty("display_price", api.data("user/red.json").getAsJsonObject().get("currency").getAsString() + plan.get("amount").getAsString());
        return view;
    }

    private JsonObject signedInUser(ApiServer.Call call) {
        return signedInUser(api, call);
    }

    /** The user whose access token the request carries, unless that account was deleted. */
    @SuppressWarnings("unchecked")
    private static JsonObject signedInUser(ApiServer api, ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", "");
        for (JsonElement element : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!token.isEmpty() && token.equals(user.get("access_token").getAsString())
                    && !((Map<String, Object>) api.state.get(DELETED)).containsKey(user.get("id").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> unauthorized(ApiServer.Call call) {
        call.status = 401;
        return failed("Please sign in to continue");
    }

    private static Object response(Map<String, Object> answer) {
        return Collections.singletonMap("response", answer);
    }

    private static Map<String, Object> success(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
