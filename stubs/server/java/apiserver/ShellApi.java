/*
 * The shell's paths: sign-in and sign-out, the home screen's tabs and its showcase, feedback, the
 * leaderboard, suggesting a place and the places a user added, the city and network feeds (paged
 * by score) with suggested users, expert stories, the popular areas near a place, the referral
 * promo codes and the device's advertising id.
 * Users and cities come from data/app, restaurants from the restaurant part's state, stories,
 * tabs, showcases, added places and promo codes from data/shell. Sign-in checks the password of
 * data/app/users.json (or the one UserApi keeps after a change); the signed-in user of a request
 * is the one whose access token its X-Access-Token header (or access_token field) carries.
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ShellApi {

    /** Keys in ApiServer.state: feedback received, places suggested (with the suggesting user), promo codes saved. */
    public static final String FEEDBACK = "shell.feedback";
    public static final String SUGGESTED = "shell.suggested";
    public static final String PROMOS_SAVED = "shell.promos_saved";

    private static final int FEED_PAGE = 10;

    private final ApiServer api;
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> suggested = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Set<String> promosSaved = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The advertising id each user's device sent (0: nobody signed in). */
    private final Map<Integer, String> adIds = new ConcurrentHashMap<>();

    public ShellApi(ApiServer api) {
        this.api = api;
        api.state.put(FEEDBACK, feedback);
        api.state.put(SUGGESTED, suggested);
        api.state.put(PROMOS_SAVED, promosSaved);
        api.route("login.json", this::login);
        api.route("logout.json", this::logout);
        api.route("get_parent_categories.json", this::parentCategories);
        api.route("home_tab.html", this::homeTab);
        api.route("interstitial.json", this::interstitial);
        api.route("feedback.json", this::feedback);
        api.route("leaderboard_v2.json", this::leaderboard);
        api.route("suggest_restaurant_v2.json", this::suggestRestaurant);
        api.route("user_added_listings.json", this::addedListings);
        api.route("citynewsfeed.json", call -> feed(call, false));
        api.route("newsfeed.json", call -> feed(call, true));
        api.route("isnewsfeedavailable.json", this::feedAvailable);
        api.route("suggestedusers.json", this::suggestedUsers);
        api.route("expertise.json", this::expertise);
        api.route("fetch_popular_subzones_nearby.json", this::popularSubzones);
        api.route("order/referral/verify_promo_save_invite", this::verifyPromo);
        api.route("adduserdeviceinfo.json", this::addDeviceInfo);
    }

    // ----------------- Users --------------------------------------------------------------------

    private JsonArray users() {
        JsonArray users = api.data("app/users.json").getAsJsonObject().getAsJsonArray("users");
        for (JsonElement e : users) { // each as their profile reads now: the city, handle and name last saved (UserApi.EDITS)
            UserApi.edited(api, e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        return users;
    }

    private JsonObject user(int id) {
        for (JsonElement e : users()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose access token the request carries, or null. */
    private JsonObject signedIn(ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", call.param("access_token", ""));
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (!token.isEmpty() && token.equals(u.get("access_token").getAsString()) && !deleted(u)) {
                return u;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private boolean deleted(JsonObject user) {
        Object gone = api.state.get(UserApi.DELETED);
        return gone instanceof Map && ((Map<String, Object>) gone).containsKey(user.get("id").getAsString());
    }

    /** The user as other users see it: no e-mail, password or token; followers with the follows made (as userdetails.json counts them). */
    @SuppressWarnings("unchecked")
    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        UserApi.edited(api, copy.get("id").getAsString(), copy);
        copy.remove("password");
        copy.remove("access_token");
        copy.remove("email");
        copy.remove("phone");
        int followers = copy.get("followers_count").getAsInt();
        for (String pair : (Set<String>) api.state.get(AppApi.FOLLOWS)) {
            followers += pair.endsWith(":" + copy.get("id").getAsString()) && !UserApi.gone(api, pair) ? 1 : 0;
        }
        copy.addProperty("followers_count", followers);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private boolean follows(int uid, int followedId) {
        Object follows = api.state.get(AppApi.FOLLOWS);
        return follows instanceof Set && ((Set<String>) follows).contains(uid + ":" + followedId);
    }

    private static Map<String, Object> response(String status, String message) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("status", status);
        inner.put("message", message);
        return Collections.singletonMap("response", inner);
    }

    // ----------------- Sign-in and sign-out ---------------------------------------------------

    /** POST email, password: the user's session, or "failed" for an unknown e-mail or a wrong password. */
    @SuppressWarnings("unchecked")
    private Object login(ApiServer.Call call) {
        String email = call.param("email", "").trim();
        String password = call.param("password", "");
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("email").getAsString().equalsIgnoreCase(email) && !deleted(u)) {
                String current = u.get("password").getAsString();
                Object changed = api.state.get(UserApi.PASSWORDS);
                if (changed instanceof Map && ((Map<String, Object>) changed).containsKey(u.get("id").getAsString())) {
                    current = String.valueOf(((Map<String, Object>) changed).get(u.get("id").getAsString()));
                }
                if (!current.equals(password)) {
                    break;
                }
                UserApi.edited(api, u.get("id").getAsString(), u); // the name and picture as the user's profile reads now
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.addProperty("message", "Signed in");
                answer.addProperty("id", u.get("id").getAsInt());
                answer.addProperty("name", u.get("name").getAsString());
                answer.addProperty("thumb", u.get("thumb_image").getAsString());
                answer.addProperty("access_token", u.get("access_token").getAsString());
                answer.addProperty("no_of_reviews", u.get("reviews_count").getAsInt());
                answer.addProperty("no_of_followers", u.get("followers_count").getAsInt());
                JsonObject wrapped = new JsonObject();
                wrapped.add("response", answer);
                return wrapped;
            }
        }
        return response("failed", "The e-mail or password is not right.");
    }

    /** POST access_token, client_id: answers whether that token was signed in (each user's token is fixed in the data and stays valid). */
    private Object logout(ApiServer.Call call) {
        return signedIn(call) == null ? response("failed", "Not signed in") : response("success", "Signed out");
    }

    // ----------------- Home ---------------------------------------------------------------------

    /** GET ?city_id&entity_type&entity_id: the home tabs, each a page of this server for the city. */
    private Object parentCategories(ApiServer.Call call) {
        int cityId = call.intParam("city_id", 0);
        JsonArray tabs = new JsonArray();
        for (JsonElement e : api.data("shell/categories.json").getAsJsonObject().getAsJsonArray("categories")) {
            JsonObject tab = e.getAsJsonObject().deepCopy();
            tab.addProperty("url", api.baseUrl() + "home_tab.html?tab=" + tab.get("id").getAsInt() + "&city_id=" + cityId
                    + "&entity_type=" + call.param("entity_type", "") + "&entity_id=" + call.param("entity_id", ""));
            tabs.add(tab);
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", tabs);
        answer.add("sub_categories", new JsonArray());
        answer.add("red_membership", UserApi.membership(api, call, cityId));
        return answer;
    }

    /**
     * GET ?tab&city_id: the tab's page, listing the city's restaurants. Each links to the site's
     * page with the app's link in its deeplink parameter, the form Home opens (HomeWebViewFragment.handleDeepLink).
     */
    @SuppressWarnings("unchecked")
    private Object homeTab(ApiServer.Call call) {
        call.contentType = "text/html; charset=utf-8";
        int cityId = call.intParam("city_id", 0);
        StringBuilder html = new StringBuilder("<html><body><ul>");
        Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
        if (restaurants != null) {
            for (JsonObject r : restaurants.values()) {
                if (r.get("city_id").getAsInt() == cityId) {
                    String link = "zomato://r/" + r.get("id").getAsInt();
                    html.append("<li><a href=\"https://www.foodapp.example/r/").append(r.get("id").getAsInt())
                            .append("?deeplink=").append(java.net.URLEncoder.encode(link, java.nio.charset.StandardCharsets.UTF_8)).append("\">")
                            .append(r.get("name").getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) // a name as typed (a place a user added), not markup
                            .append("</a></li>");
                }
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    /** GET ?city_id&app_runs: the city's showcase once the app ran often enough, else status 0. */
    private Object interstitial(ApiServer.Call call) {
        int cityId = call.intParam("city_id", 0);
        int appRuns = call.intParam("app_runs", 0);
        for (JsonElement e : api.data("shell/interstitials.json").getAsJsonArray()) {
            JsonObject showcase = e.getAsJsonObject();
            if (showcase.get("city_id").getAsInt() == cityId && appRuns >= showcase.get("min_app_runs").getAsInt()) {
                JsonObject answer = showcase.deepCopy();
                answer.remove("city_id");
                answer.remove("min_app_runs");
                answer.addProperty("image_url", api.baseUrl() + showcase.get("image_url").getAsString());
                answer.addProperty("status", 1);
                return answer;
            }
        }
        return Collections.singletonMap("status", 0);
    }

    /** POST ad_id: kept for the signed-in user (0 when nobody is signed in). */
    private Object addDeviceInfo(ApiServer.Call call) {
        JsonObject user = signedIn(call);
        adIds.put(user == null ? 0 : user.get("id").getAsInt(), call.param("ad_id", ""));
        return response("success", "");
    }

    // ----------------- Feedback -----------------------------------------------------------------

    /** POST message, attachment, type: kept; an empty message is refused. */
    private Object feedback(ApiServer.Call call) {
        String message = call.param("message", "").trim();
        if (message.isEmpty()) {
            return response("failed", "Write your feedback first.");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("message", message);
        entry.addProperty("attachment", call.param("attachment", ""));
        entry.addProperty("type", call.param("type", ""));
        JsonObject user = signedIn(call);
        entry.addProperty("user_id", user == null ? 0 : user.get("id").getAsInt());
        feedback.add(entry);
        return response("success", "Thanks for your feedback");
    }

    // ----------------- Leaderboard --------------------------------------------------------------

    /** A user's points of the type: reviews 10, photos 2, blog posts 20 each. */
    private static int points(JsonObject user, String type) {
        switch (type) {
            case "photo":
                return user.get("photos_count").getAsInt() * 2;
            case "blog":
                return user.get("blogs_count").getAsInt() * 20;
            default:
                return user.get("reviews_count").getAsInt() * 10;
        }
    }

    /** The user with the reviews and photos counts of the profile: those posted or deleted while the server runs too, as UserApi.addUserDetails counts them. */
    static JsonObject counted(ApiServer api, JsonObject user) {
        UserApi.counted(api, user.get("id").getAsString(), user);
        return user;
    }

    /**
     * GET ?city_id&type&network&user_id: the city's users (network 1: the user and whom they
     * follow) ranked by points of the type, and the points user_id still needs to join the list.
     */
    private Object leaderboard(ApiServer.Call call) {
        final String type = call.param("type", "review");
        int cityId = call.intParam("city_id", 0);
        int userId = call.intParam("user_id", 0);
        boolean network = call.intParam("network", 0) == 1;
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement e : users()) {
            JsonObject u = counted(api, e.getAsJsonObject()); // ranked by the points of the counts the rows and the profile show
            int id = u.get("id").getAsInt();
            boolean in = network ? id == userId || follows(userId, id) : u.get("city_id").getAsInt() == cityId;
            if (in && !deleted(u) && points(u, type) > 0) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingInt((JsonObject u) -> points(u, type)).reversed());
        JsonArray board = new JsonArray();
        int rank = 0;
        boolean listed = false;
        for (JsonObject u : ranked) {
            JsonObject entry = publicUser(u);
            entry.addProperty("rank", ++rank);
            entry.addProperty("review_points", points(u, "review"));
            entry.addProperty("photo_points", points(u, "photo"));
            entry.addProperty("blog_points", points(u, "blog"));
            entry.addProperty("followed_by_browser", userId != 0 && follows(userId, u.get("id").getAsInt()));
            JsonObject wrapper = new JsonObject();
            wrapper.add("user", entry);
            board.add(wrapper);
            listed |= u.get("id").getAsInt() == userId;
        }
        int required = 0;
        JsonObject me = user(userId);
        if (me != null && !listed) {
            int lowest = ranked.isEmpty() ? 1 : points(ranked.get(ranked.size() - 1), type);
            required = Math.max(0, lowest - points(counted(api, me), type) + 1);
        }
        JsonObject answer = new JsonObject();
        answer.add("leaderboard", board);
        answer.addProperty("points_required", required);
        // a city's board only where the city has one (data/app/cities.json has_leaderboard, as the profile's ranks read it); whom the user follows anywhere
        boolean shown = network;
        for (JsonElement c : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
            shown |= c.getAsJsonObject().get("id").getAsInt() == cityId && c.getAsJsonObject().get("has_leaderboard").getAsBoolean();
        }
        answer.addProperty("show_leader_board", shown ? 1 : 0);
        return answer;
    }

    // ----------------- Places users add ----------------------------------------------------------

    /**
     * POST city_id, city_name, restaurant_name, coordinates, phone, address, ...: the place becomes
     * a restaurant (waiting for moderation) that the restaurant page shows at once.
     */
    @SuppressWarnings("unchecked")
    private Object suggestRestaurant(ApiServer.Call call) {
        JsonObject user = signedIn(call);
        String name = call.param("restaurant_name", "").trim();
        String coordinates = call.param("coordinates", "");
        if (user == null || name.isEmpty() || !coordinates.contains(",")) {
            return suggestAnswer("failed", "Give the place's name and location.", 0);
        }
        Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
        int id;
        synchronized (restaurants) {
            id = Collections.max(restaurants.keySet()) + 1;
            JsonObject place = restaurants.values().iterator().next().deepCopy();
            String[] latLon = coordinates.split(",");
            place.addProperty("id", id);
            place.addProperty("name", name);
            place.addProperty("city_id", call.intParam("city_id", 0));
            place.addProperty("city", call.param("city_name", ""));
            place.addProperty("address", call.param("address", ""));
            place.addProperty("locality", call.param("address", ""));
            place.addProperty("locality_verbose", call.param("address", ""));
            place.addProperty("latitude", Double.parseDouble(latLon[0].trim()));
            place.addProperty("longitude", Double.parseDouble(latLon[1].trim()));
            place.addProperty("phone_numbers", call.param("phone", ""));
            place.addProperty("bookmarks_count", 0);
            place.addProperty("been_there_count", 0);
            place.addProperty("photos_count", 0);
            place.addProperty("reviews_count", 0);
            // The copy gives the keys only: what the form does not give stays empty, not the template's.
            place.remove("chain_id");
            for (String key : new String[]{"cuisines", "establishment_type", "known_for", "status"}) {
                place.addProperty(key, "");
            }
            place.remove("timings"); // no hours given: none sent (an empty one would list every day with no hours)
            place.addProperty("average_cost_for_two", 0);
            place.addProperty("price_range", 0);
            place.addProperty("has_online_delivery", false);
            place.addProperty("is_delivering_now", false);
            restaurants.put(id, place);
        }
        JsonObject added = new JsonObject();
        added.addProperty("user_id", user.get("id").getAsInt());
        added.addProperty("restaurant_id", id);
        added.addProperty("added_on", new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US).format(new java.util.Date()));
        added.addProperty("status", "Under review");
        added.addProperty("color", "F2994A");
        suggested.add(added);
        return suggestAnswer("success", "Thanks! " + name + " is added and will be reviewed.", id);
    }

    private static Object suggestAnswer(String status, String message, int resId) {
        JsonObject inner = new JsonObject();
        inner.addProperty("status", status);
        inner.addProperty("message", message);
        inner.addProperty("res_id", resId);
        inner.addProperty("status_text", "Under review");
        inner.addProperty("banner_text", "This place is waiting for a check");
        inner.addProperty("color_code", "F2994A");
        JsonObject answer = new JsonObject();
        answer.add("response", inner);
        return answer;
    }

    /** Adds to AppApi's answer for userdetails.json/<uid>: has_added_places, whether the user added a place (data/shell or suggested here). */
    @SuppressWarnings("unchecked")
    public static void addAddedPlaces(ApiServer api, JsonObject answer) {
        int uid = answer.get("id").getAsInt();
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : api.data("shell/added_places.json").getAsJsonArray()) {
            entries.add(e.getAsJsonObject());
        }
        List<JsonObject> suggested = (List<JsonObject>) api.state.get(SUGGESTED);
        synchronized (suggested) {
            entries.addAll(suggested);
        }
        boolean added = false;
        for (JsonObject entry : entries) {
            added |= entry.get("user_id").getAsInt() == uid;
        }
        answer.addProperty("has_added_places", added);
    }

    /** GET: the places the signed-in user added, newest first, each with its restaurant. */
    @SuppressWarnings("unchecked")
    private Object addedListings(ApiServer.Call call) {
        JsonObject user = signedIn(call);
        JsonObject inner = new JsonObject();
        if (user == null) {
            inner.addProperty("status", "failed");
            call.status = 401;
        } else {
            int uid = user.get("id").getAsInt();
            Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : api.data("shell/added_places.json").getAsJsonArray()) {
                entries.add(e.getAsJsonObject());
            }
            synchronized (suggested) {
                entries.addAll(suggested);
            }
            JsonArray places = new JsonArray();
            for (int i = entries.size() - 1; i >= 0; i--) {
                JsonObject entry = entries.get(i);
                JsonObject restaurant = restaurants.get(entry.get("restaurant_id").getAsInt());
                if (entry.get("user_id").getAsInt() == uid && restaurant != null) {
                    JsonObject place = new JsonObject();
                    place.add("restaurant", restaurant);
                    place.addProperty("name", restaurant.get("name").getAsString());
                    place.addProperty("added_on", entry.get("added_on").getAsString());
                    place.addProperty("status", entry.get("status").getAsString());
                    place.addProperty("color", entry.get("color").getAsString());
                    places.add(place);
                }
            }
            inner.addProperty("status", "success");
            inner.add("response", places);
        }
        JsonObject answer = new JsonObject();
        answer.add("response", inner);
        return answer;
    }

    // ----------------- Feed ---------------------------------------------------------------------

    /**
     * GET citynewsfeed.json?city_id (the city's stories) or newsfeed.json?user_id (the stories of
     * the user and whom they follow), newest first, FEED_PAGE at a time: before=1&score=s gives
     * the page older than score s, after=s the stories newer than s.
     */
    @SuppressWarnings("unchecked")
    private Object feed(ApiServer.Call call, boolean network) {
        int cityId = call.intParam("city_id", 0);
        int userId = call.intParam("user_id", 0);
        List<JsonObject> stories = new ArrayList<>();
        for (JsonElement e : api.data("shell/feed.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            int author = s.get("user_id").getAsInt();
            // a deleted account's stories go with it, as its suggestion does (suggestionsFor)
            if ((network ? author == userId || follows(userId, author) : s.get("city_id").getAsInt() == cityId) && !deleted(user(author))) {
                stories.add(s);
            }
        }
        stories.sort(Comparator.comparingLong((JsonObject s) -> s.get("timestamp").getAsLong()).reversed());
        long before = "1".equals(call.param("before")) ? Long.parseLong(call.param("score", "0")) : Long.MAX_VALUE;
        long after = call.intParam("after", 0);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject s : stories) {
            long score = s.get("timestamp").getAsLong();
            if (score < before && score > after) {
                page.add(s);
            }
        }
        boolean more = page.size() > FEED_PAGE;
        if (more) {
            page = page.subList(0, FEED_PAGE);
        }
        Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
        JsonArray newsfeed = new JsonArray();
        JsonObject viewer = signedIn(call);
        for (JsonObject s : page) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("feed", group(s, restaurants, viewer == null ? "0" : viewer.get("id").getAsString()));
            newsfeed.add(wrapper);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("more", more ? 1 : 0);
        answer.addProperty("min_score", page.isEmpty() ? "0" : page.get(page.size() - 1).get("timestamp").getAsString());
        answer.addProperty("max_score", page.isEmpty() ? "0" : page.get(0).get("timestamp").getAsString());
        answer.addProperty("latest_timestamp", stories.isEmpty() ? "0" : stories.get(0).get("timestamp").getAsString());
        answer.add("newsfeed", newsfeed);
        answer.addProperty("social_section", network);
        JsonArray suggestions = suggestionsFor(userId, cityId);
        answer.add("suggested_friends", suggestions);
        answer.addProperty("suggested_friends_count", suggestions.size());
        return answer;
    }

    /** A story as a feed group: the author as actor, the restaurant as subject, the review or photo as object (a review with the comments said on it). */
    @SuppressWarnings("unchecked")
    private JsonObject group(JsonObject story, Map<Integer, JsonObject> restaurants, String viewerId) {
        JsonObject author = publicUser(counted(api, user(story.get("user_id").getAsInt()))); // the reviews and photos counts as the profile and the leaderboard's rows read them
        author.addProperty("followed_by_browser", follows(Integer.parseInt(viewerId), story.get("user_id").getAsInt()));
        JsonObject restaurant = restaurants.get(story.get("restaurant_id").getAsInt()).deepCopy();
        // whether the reader bookmarked it, as its page (RestaurantApi) says: the card's heart shows it
        restaurant.addProperty("is_wishlisted", ((Set<String>) api.state.get(AppApi.BOOKMARKS)).contains(viewerId + ":" + restaurant.get("id").getAsInt()));
        JsonObject group = new JsonObject();
        group.addProperty("group_id", story.get("group_id").getAsString());
        group.addProperty("score", story.get("timestamp").getAsLong());
        group.addProperty("timestamp", story.get("timestamp").getAsLong());
        group.addProperty("action", story.get("action").getAsString());
        group.addProperty("summary", story.get("text").getAsString());
        group.addProperty("subject_count", 1);
        group.addProperty("object_count", 1);
        group.addProperty("actor_count", 1);
        group.add("actors", record("actor", item("user", "user", author)));
        group.add("subjects", record("subject", item("restaurant", "restaurant", restaurant)));
        JsonObject object;
        if ("PHOTO_ADDED".equals(story.get("action").getAsString())) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", story.get("group_id").getAsString());
            // the picture: the author's own photo of the place, where the restaurant data holds one
            List<JsonObject> photos = (List<JsonObject>) api.state.get(RestaurantApi.PHOTOS);
            synchronized (photos) { // an upload may add a photo meanwhile
                for (JsonObject stored : photos) {
                    if (stored.get("user_id").equals(story.get("user_id")) && stored.get("res_id").equals(story.get("restaurant_id"))) {
                        for (String key : new String[]{"id", "url", "thumb_url", "width", "height"}) {
                            photo.add(key, stored.get(key));
                        }
                        break;
                    }
                }
            }
            photo.addProperty("caption", story.get("text").getAsString());
            photo.addProperty("comments_count", UserApi.comments(api, "photo", photo.get("id").getAsString())); // as its page counts them
            photo.add("user", author);
            object = item("photo", "photo", UserApi.liked(api, photo, AppApi.PHOTO_LIKES, "likes_count", viewerId));
        } else {
            JsonObject review = new JsonObject();
            review.addProperty("id", Integer.parseInt(story.get("group_id").getAsString().substring(1)));
            review.addProperty("review_text", story.get("text").getAsString());
            review.addProperty("rating", story.get("rating").getAsDouble());
            review.addProperty("timestamp", story.get("timestamp").getAsLong());
            review.add("user", author);
            int said = 0;
            for (JsonObject comment : ((Map<Integer, JsonObject>) api.state.get(RestaurantApi.COMMENTS)).values()) {
                said += comment.get("entity").getAsString().equals("review") && comment.get("entity_id").getAsString().equals(review.get("id").getAsString()) ? 1 : 0;
            }
            review.addProperty("comments_count", said);
            object = item("review", "review", UserApi.liked(api, review, AppApi.REVIEW_LIKES, "likes", viewerId));
        }
        group.add("objects", record("object", object));
        return group;
    }

    private static JsonObject item(String type, String key, JsonObject value) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.add(key, value);
        return item;
    }

    private static JsonArray record(String role, JsonObject item) {
        JsonObject record = new JsonObject();
        record.add(role, item);
        JsonArray records = new JsonArray();
        records.add(record);
        return records;
    }

    /** POST: whether the signed-in user has a network feed (they follow someone or wrote a story). */
    private Object feedAvailable(ApiServer.Call call) {
        JsonObject user = signedIn(call);
        if (user == null) {
            return response("failed", "Not signed in");
        }
        int uid = user.get("id").getAsInt();
        for (JsonElement e : api.data("shell/feed.json").getAsJsonArray()) {
            int author = e.getAsJsonObject().get("user_id").getAsInt();
            if (author == uid || follows(uid, author)) {
                return response("success", "");
            }
        }
        return response("failed", "No feed yet");
    }

    /** GET ?city_id: users of the city the signed-in user does not follow yet. */
    private Object suggestedUsers(ApiServer.Call call) {
        JsonObject user = signedIn(call);
        JsonObject answer = new JsonObject();
        answer.add("users", suggestionsFor(user == null ? 0 : user.get("id").getAsInt(), call.intParam("city_id", 0)));
        return answer;
    }

    private JsonArray suggestionsFor(int uid, int cityId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            int id = u.get("id").getAsInt();
            if (id != uid && !follows(uid, id) && !deleted(u) && (cityId == 0 || u.get("city_id").getAsInt() == cityId)) {
                JsonObject wrapper = new JsonObject();
                wrapper.add("user", publicUser(counted(api, u))); // counted as the leaderboard's rows count them
                list.add(wrapper);
            }
        }
        return list;
    }

    // ----------------- Expert stories -----------------------------------------------------------

    /**
     * GET ?hash=VANITYURL-LOCALITY (e.g. ada-old-town): the user's expertise in the
     * locality, from their reviews and photos of its restaurants; no expertise for an unknown user
     * or place, or one where the user wrote and shot nothing.
     */
    @SuppressWarnings("unchecked")
    private Object expertise(ApiServer.Call call) {
        String hash = call.param("hash", "").toLowerCase(java.util.Locale.ROOT);
        Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
        for (JsonElement e : users()) {
            JsonObject u = e.getAsJsonObject();
            String vanity = u.get("vanity_url").getAsString() + "-";
            if (!hash.startsWith(vanity) || deleted(u)) {
                continue;
            }
            String locality = null;
            Set<Integer> inPlace = new java.util.HashSet<>();
            for (JsonObject r : restaurants.values()) {
                if (slug(r.get("locality").getAsString()).equals(hash.substring(vanity.length()))) {
                    locality = r.get("locality").getAsString();
                    inPlace.add(r.get("id").getAsInt());
                }
            }
            int uid = u.get("id").getAsInt();
            int reviews = 0;
            List<JsonObject> allReviews = (List<JsonObject>) api.state.get(RestaurantApi.REVIEWS);
            synchronized (allReviews) { // an upload may add or remove one meanwhile
                for (JsonObject review : allReviews) {
                    reviews += review.get("user_id").getAsInt() == uid && inPlace.contains(review.get("res_id").getAsInt()) ? 1 : 0;
                }
            }
            JsonArray photos = new JsonArray();
            List<JsonObject> allPhotos = (List<JsonObject>) api.state.get(RestaurantApi.PHOTOS);
            synchronized (allPhotos) {
                for (JsonObject photo : allPhotos) {
                    if (photo.get("user_id").getAsInt() == uid && inPlace.contains(photo.get("res_id").getAsInt())) {
                        photos.add(photo);
                    }
                }
            }
            if (reviews + photos.size() == 0) {
                break;
            }
            JsonObject expertise = new JsonObject();
            expertise.addProperty("hash", hash);
            expertise.addProperty("name", publicUser(u).get("name").getAsString());
            expertise.addProperty("subzone_name", locality);
            expertise.addProperty("stats_string", reviews + (reviews == 1 ? " review and " : " reviews and ") + photos.size() + (photos.size() == 1 ? " photo in " : " photos in ") + locality);
            expertise.add("photos", photos);
            expertise.addProperty("photos_count", photos.size());
            expertise.addProperty("subzone_reviews", reviews);
            expertise.addProperty("followers_count", u.get("followers_count").getAsInt());
            JsonObject answer = new JsonObject();
            answer.add("expertise", expertise);
            return answer;
        }
        call.status = 404;
        return response("failed", "No such story");
    }

    private static String slug(String name) {
        return name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    // ----------------- Places -------------------------------------------------------------------

    /**
     * GET ?entity_id&entity_type&lat&lon: the localities of the place's city nearest to the
     * position first, each with how many restaurants it has.
     */
    @SuppressWarnings("unchecked")
    private Object popularSubzones(ApiServer.Call call) {
        int entityId = call.intParam("entity_id", 0);
        double lat = Double.parseDouble(call.param("lat", "0"));
        double lon = Double.parseDouble(call.param("lon", "0"));
        Map<Integer, JsonObject> restaurants = (Map<Integer, JsonObject>) api.state.get(RestaurantApi.RESTAURANTS);
        JsonArray suggestions = new JsonArray();
        for (JsonElement c : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject();
            boolean inCity = city.get("id").getAsInt() == entityId;
            for (JsonElement l : city.getAsJsonArray("localities")) {
                inCity |= l.getAsJsonObject().get("id").getAsInt() == entityId;
            }
            if (!inCity) {
                continue;
            }
            List<JsonObject> localities = new ArrayList<>();
            for (JsonElement l : city.getAsJsonArray("localities")) {
                localities.add(l.getAsJsonObject());
            }
            localities.sort(Comparator.comparingDouble((JsonObject l) -> Math.hypot(l.get("latitude").getAsDouble() - lat,
                    l.get("longitude").getAsDouble() - lon)));
            JsonObject cityOnly = city.deepCopy();
            cityOnly.remove("localities");
            for (JsonObject l : localities) {
                int count = 0;
                for (JsonObject r : restaurants.values()) {
                    if (r.get("city_id").getAsInt() == city.get("id").getAsInt() && r.get("locality").getAsString().equals(l.get("name").getAsString())) {
                        count++;
                    }
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("entity_id", l.get("id").getAsInt());
                entity.addProperty("entity_type", "subzone");
                entity.addProperty("title", l.get("name").getAsString());
                entity.addProperty("latitude", l.get("latitude").getAsDouble());
                entity.addProperty("longitude", l.get("longitude").getAsDouble());
                entity.addProperty("restaurant_count", count);
                entity.add("city", cityOnly);
                suggestions.add(entity);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("suggestions", suggestions);
        return answer;
    }

    // ----------------- Referral promo codes ----------------------------------------------------

    /** GET ?promo_code&city_id: a code valid in the city is saved for the signed-in user. */
    private Object verifyPromo(ApiServer.Call call) {
        String code = call.param("promo_code", "").trim();
        int cityId = call.intParam("city_id", 0);
        for (JsonElement e : api.data("shell/promos.json").getAsJsonArray()) {
            JsonObject promo = e.getAsJsonObject();
            boolean inCity = false;
            for (JsonElement c : promo.getAsJsonArray("city_ids")) {
                inCity |= c.getAsInt() == cityId;
            }
            if (promo.get("code").getAsString().equalsIgnoreCase(code) && inCity) {
                JsonObject user = signedIn(call);
                promosSaved.add((user == null ? 0 : user.get("id").getAsInt()) + ":" + code.toUpperCase());
                JsonObject inner = new JsonObject();
                inner.addProperty("status", "success");
                inner.addProperty("title", promo.get("title").getAsString());
                inner.addProperty("message", promo.get("message").getAsString());
                JsonObject answer = new JsonObject();
                answer.add("response", inner);
                return answer;
            }
        }
        return response("failed", "This code is not valid here.");
    }
}
