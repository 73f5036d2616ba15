/*
 * The search part's paths: suggestions for the typed text (autosuggest_restaurants.json), the
 * popular searches of a city (get_popular_searches.json), search results with their filters, sort
 * and paging (search.json), a chain's outlets (get_brand_page_restaurants.json), a listicle with its
 * quick filters and sorts (get_listicle_restaurants.json) and the restaurants the user viewed last
 * (lastviewedrestaurants.json). The restaurants are the ones the restaurant page serves: those of
 * data/restaurant plus the ones in data/search/restaurants.json, which this part adds to that
 * shared list (with their users' ratings) so that the restaurant page serves them too. A
 * restaurant's rating is computed as the restaurant page computes it: from its reviews and its
 * users' ratings.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchApi {

    private static final int PAGE = 20;

    private final ApiServer api;
    private final Map<Integer, JsonObject> restaurants;
    private final List<JsonObject> reviews;
    private final Map<String, Double> ratings;
    private final JsonArray cities;
    private final JsonArray cuisines;
    private final Map<Integer, JsonObject> chains = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> listicles = new LinkedHashMap<>();
    private final JsonObject popular;

    @SuppressWarnings("unchecked")
    public SearchApi(ApiServer api) {
        this.api = api;
        restaurants = (Map<Integer, JsonObject>) api.state.computeIfAbsent(RestaurantApi.RESTAURANTS, k -> new ConcurrentHashMap<Integer, JsonObject>());
        reviews = (List<JsonObject>) api.state.computeIfAbsent(RestaurantApi.REVIEWS, k -> Collections.synchronizedList(new ArrayList<JsonObject>()));
        ratings = (Map<String, Double>) api.state.computeIfAbsent(RestaurantApi.RATINGS, k -> new ConcurrentHashMap<String, Double>());
        JsonObject data = api.data("search/restaurants.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            restaurants.putIfAbsent(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        // each rating given by a user who is not one of the app's users (ids from 90000)
        int rater = 90000;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("ratings").entrySet()) {
            for (JsonElement rating : entry.getValue().getAsJsonArray()) {
                ratings.put((rater++) + ":" + entry.getKey(), rating.getAsDouble());
            }
        }
        cities = api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities");
        cuisines = api.data("search/cuisines.json").getAsJsonObject().getAsJsonArray("cuisines");
        for (JsonElement e : api.data("search/chains.json").getAsJsonObject().getAsJsonArray("chains")) {
            chains.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : api.data("search/listicles.json").getAsJsonObject().getAsJsonArray("listicles")) {
            listicles.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        popular = api.data("search/popular_searches.json").getAsJsonObject();

        api.route("autosuggest_restaurants.json", this::suggestions);
        api.route("get_popular_searches.json", this::popularSearches);
        api.route("search.json", this::search);
        api.route("get_brand_page_restaurants.json", this::brandPage);
        api.route("get_listicle_restaurants.json", this::listicle);
        api.route("lastviewedrestaurants.json", this::lastViewed);
    }

    // ---------------------------------------------------------------- suggestions

    /**
     * GET autosuggest_restaurants.json?q&entity_id&entity_type[&include_locations=true]: the
     * restaurants of the place's city whose name holds the text (a chain once, as a link to its
     * page), the cuisines and, when asked, the city's localities.
     */
    private Object suggestions(ApiServer.Call call) {
        String q = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        int cityId = cityOf(call);
        JsonArray suggestions = new JsonArray();
        if (!q.isEmpty()) {
            LinkedHashSet<Integer> chainsSeen = new LinkedHashSet<>();
            for (JsonObject r : sorted(inCity(cityId), "popularity", true, 0, 0)) {
                if (!r.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    continue;
                }
                int chainId = intOf(r, "chain_id");
                if (chainId != 0) {
                    if (chainsSeen.add(chainId)) {
                        JsonObject s = suggestion("CHAIN", chainId, r.get("name").getAsString(), countInCity(chainId, cityId) + " outlets");
                        s.addProperty("deeplink", "zomato://brand/" + chainId);
                        suggestions.add(s);
                    }
                    continue;
                }
                suggestions.add(suggestion("RESTAURANT", r.get("id").getAsInt(), r.get("name").getAsString(), r.get("locality").getAsString()));
            }
            for (JsonElement e : cuisines) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject s = suggestion("CUISINE", c.get("id").getAsInt(), c.get("name").getAsString(), "Cuisine");
                    s.addProperty("query_type", "cuisine_id");
                    s.addProperty("query_id", String.valueOf(c.get("id").getAsInt()));
                    suggestions.add(s);
                }
            }
            JsonObject city = city(cityId);
            if ("true".equals(call.param("include_locations")) && city != null) {
                for (JsonElement e : city.getAsJsonArray("localities")) {
                    JsonObject place = e.getAsJsonObject();
                    if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                        suggestions.add(location(place, city));
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("suggestions", suggestions);
        return answer;
    }

    private static JsonObject suggestion(String type, int id, String name, String subtext) {
        JsonObject s = new JsonObject();
        s.addProperty("type", type);
        s.addProperty("id", id);
        s.addProperty("name", name);
        s.addProperty("title", name);
        s.addProperty("subtext", subtext);
        return s;
    }

    private static JsonObject location(JsonObject place, JsonObject city) {
        JsonObject s = suggestion("SUBZONE", place.get("id").getAsInt(), place.get("name").getAsString(), city.get("name").getAsString());
        s.addProperty("place_name", place.get("name").getAsString());
        s.addProperty("place_type", "subzone");
        s.add("latitude", place.get("latitude"));
        s.add("longitude", place.get("longitude"));
        JsonObject entity = new JsonObject();
        entity.add("entity_id", place.get("id"));
        entity.addProperty("entity_type", "subzone");
        entity.add("title", place.get("name"));
        entity.add("latitude", place.get("latitude"));
        entity.add("longitude", place.get("longitude"));
        JsonObject cityOnly = city.deepCopy();
        cityOnly.remove("localities");
        entity.add("city", cityOnly);
        s.add("entity", entity);
        return s;
    }

    // ---------------------------------------------------------------- popular searches

    /**
     * GET get_popular_searches.json?city_id[&entity_id&entity_type]: the city's searches, most searched
     * first; a cuisine's places as the search its link makes counts them (in the place the app names,
     * as that search looks there), a chain's outlets as its page counts them.
     */
    private Object popularSearches(ApiServer.Call call) throws java.io.UnsupportedEncodingException {
        int cityId = call.intParam("city_id", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : popular.getAsJsonArray("searches")) {
            if (e.getAsJsonObject().get("city_id").getAsInt() == cityId) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparingInt((JsonObject s) -> s.get("count").getAsInt()).reversed());
        JsonArray results = new JsonArray();
        for (JsonObject s : found) {
            JsonObject r = s.deepCopy();
            r.remove("city_id");
            r.remove("count");
            if ("cuisine".equals(s.get("match_type").getAsString())) {
                ApiServer.Call link = new ApiServer.Call();
                link.params.put("city_id", String.valueOf(cityId));
                link.params.put("entity_id", call.param("entity_id", ""));
                link.params.put("entity_type", call.param("entity_type", ""));
                for (String pair : s.get("deeplink").getAsString().replaceFirst("^[^?]*\\??", "").split("&")) {
                    String[] param = pair.split("=", 2);
                    link.params.put(param[0], java.net.URLDecoder.decode(param.length == 2 ? param[1] : "", "UTF-8"));
                }
                int places = ((JsonObject) search(link)).get("results_found").getAsInt();
                r.addProperty("subtext", places == 1 ? "1 place" : places + " places");
            } else if ("chain".equals(s.get("match_type").getAsString())) {
                int outlets = countInCity(s.get("match_id").getAsInt(), cityId);
                r.addProperty("subtext", outlets == 1 ? "1 outlet" : outlets + " outlets");
            }
            results.add(r);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.add("meta", popular.get("meta"));
        return answer;
    }

    // ---------------------------------------------------------------- search results

    /**
     * GET search.json?city_id[&entity_id&entity_type][&q][&cuisine_id=1,2][&online_order=1]
     * [&exclude_chains=1][&table_booking=1][&minrating][&mincft][&maxcft][&sort=rating|cost|distance&order=asc|desc
     * &lat&lon]&start&count: one page of the matching restaurants, most popular first unless a
     * sort is given. The place named (entity) gives the city; city_id counts when it names none.
     */
    private Object search(ApiServer.Call call) {
        int cityId = cityOf(call);
        String q = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        List<String> cuisineNames = new ArrayList<>();
        for (String id : call.param("cuisine_id", "").split(",")) {
            for (JsonElement e : cuisines) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    cuisineNames.add(e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT));
                }
            }
        }
        String subzone = "subzone".equals(call.param("entity_type")) ? localityName(call.intParam("entity_id", 0)) : null;
        double minRating = doubleOf(call.param("minrating"), 0);
        double minCost = doubleOf(call.param("mincft"), 0);
        double maxCost = doubleOf(call.param("maxcft"), Double.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : inCity(cityId)) {
            String cuisinesText = r.get("cuisines").getAsString().toLowerCase(Locale.ROOT);
            // a keyword also finds what a place is known for (a dish, as the city's trending dish searches link it)
            String knownFor = r.has("known_for") ? r.get("known_for").getAsString().toLowerCase(Locale.ROOT) : "";
            if (!q.isEmpty() && !r.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q) && !cuisinesText.contains(q)
                    && !r.get("locality").getAsString().toLowerCase(Locale.ROOT).contains(q) && !knownFor.contains(q)) {
                continue;
            }
            if (!cuisineNames.isEmpty() && !hasCuisine(cuisinesText, cuisineNames)) {
                continue;
            }
            if (subzone != null && !subzone.equals(r.get("locality").getAsString())) {
                continue;
            }
            if ("1".equals(call.param("online_order")) && !boolOf(r, "has_online_delivery")) {
                continue;
            }
            if ("1".equals(call.param("exclude_chains")) && intOf(r, "chain_id") != 0) {
                continue;
            }
            if ("1".equals(call.param("table_booking")) && ((BookApi) api.state.get(BookApi.BOOK)).bookable(r.get("id").getAsInt()) == null) {
                continue;
            }
            double cost = r.get("average_cost_for_two").getAsDouble();
            if (rating(r.get("id").getAsInt()) < minRating || cost < minCost || cost > maxCost) {
                continue;
            }
            found.add(r);
        }
        String sort = call.param("sort", "popularity");
        boolean nearOrCheapFirst = "cost".equals(sort) || "distance".equals(sort);
        boolean descending = "desc".equals(call.param("order", nearOrCheapFirst ? "asc" : "desc"));
        found = sorted(found, sort, descending, doubleOf(call.param("lat"), 0), doubleOf(call.param("lon"), 0));

        int start = Math.max(0, call.intParam("start", 0));
        int count = call.intParam("count", PAGE);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            JsonObject item = new JsonObject();
            JsonObject restaurant = restaurantJson(found.get(i));
            restaurant.addProperty("group_id", 1);
            item.add("restaurant", restaurant);
            page.add(item);
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", 1);
        group.addProperty("title", found.size() == 1 ? "1 place" : found.size() + " places");
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject ads = new JsonObject();
        ads.add("served_ads", new JsonArray());

        JsonObject answer = new JsonObject();
        answer.addProperty("results_found", found.size());
        answer.addProperty("results_start", start);
        answer.addProperty("results_shown", page.size());
        answer.addProperty("search_id", searchId(call));
        answer.add("restaurants", page);
        answer.add("visual_groups", groups);
        answer.add("mobile_ads", ads);
        answer.add("spotlight_ads", new JsonArray());
        answer.add("ad_mobs", new JsonArray());
        return answer;
    }

    private static boolean hasCuisine(String cuisinesText, List<String> names) {
        for (String cuisine : cuisinesText.split(",")) {
            if (names.contains(cuisine.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The same search (its filters, not its page) keeps one id. */
    private static String searchId(ApiServer.Call call) {
        Map<String, String> key = new java.util.TreeMap<>(call.params);
        key.remove("start");
        key.remove("count");
        return Integer.toHexString(key.toString().hashCode());
    }

    // ---------------------------------------------------------------- brand page

    /**
     * GET get_brand_page_restaurants.json?chain_id&city_id[&lat&lon]&start&count=20: the chain's
     * outlets in the city, nearest first when a position is given, a page at a time.
     */
    private Object brandPage(ApiServer.Call call) {
        JsonObject chain = chains.get(call.intParam("chain_id", 0));
        if (chain == null) {
            call.status = 404;
            return failed("no chain " + call.param("chain_id"));
        }
        int cityId = call.intParam("city_id", cityOf(call));
        double lat = doubleOf(call.param("lat"), 0);
        double lon = doubleOf(call.param("lon"), 0);
        List<JsonObject> outlets = new ArrayList<>();
        for (JsonObject r : inCity(cityId)) {
            if (intOf(r, "chain_id") == chain.get("id").getAsInt()) {
                outlets.add(r);
            }
        }
        boolean byDistance = lat != 0 || lon != 0;
        outlets = sorted(outlets, byDistance ? "distance" : "popularity", !byDistance, lat, lon);
        int start = Math.max(0, call.intParam("start", 0));
        int count = call.intParam("count", PAGE);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(outlets.size(), start + count); i++) {
            page.add(restaurantJson(outlets.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("num_found", outlets.size());
        answer.add("restaurants", page);
        if (!outlets.isEmpty()) {
            JsonObject brand = restaurantJson(outlets.get(0));
            brand.add("obp_url", chain.get("obp_url"));
            answer.add("brand_page_restaurant", brand);
        }
        answer.add("brand_color", chain.get("brand_color"));
        answer.add("brand_dark_color", chain.get("brand_dark_color"));
        answer.add("text_color", chain.get("text_color"));
        answer.add("brand_logo", chain.get("brand_logo"));
        answer.add("ccp_image", chain.get("ccp_image"));
        answer.addProperty("outlet_display_text", outlets.size() == 1 ? "1 outlet" : outlets.size() + " outlets");
        answer.addProperty("outlet_sorted_text", byDistance ? "Sorted by distance" : "Sorted by popularity");
        answer.addProperty("should_show_distance", byDistance);
        answer.addProperty("should_show_obp", chain.get("obp_url").getAsString().isEmpty() ? 0 : 1);
        return answer;
    }

    // ---------------------------------------------------------------- listicles

    /**
     * GET get_listicle_restaurants.json?listicle_id&start&count[&min_rating][&delivering_now=1]
     * [&sort=popularity|rating|cost]: a page of the listicle's restaurants that pass its chosen
     * quick filters, in the chosen order, with the sponsored ones on the first page and the
     * filters to choose from (the chosen ones marked applied).
     */
    private Object listicle(ApiServer.Call call) {
        JsonObject listicle = listicles.get(call.intParam("listicle_id", 0));
        if (listicle == null) {
            call.status = 404;
            return failed("no listicle " + call.param("listicle_id"));
        }
        double minRating = doubleOf(call.param("min_rating"), 0);
        boolean deliveringNow = "1".equals(call.param("delivering_now"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : listicle.getAsJsonArray("restaurant_ids")) {
            JsonObject r = restaurants.get(id.getAsInt());
            if (r != null && rating(id.getAsInt()) >= minRating && (!deliveringNow || boolOf(r, "is_delivering_now"))) {
                found.add(r);
            }
        }
        String sort = call.param("sort", "popularity");
        found = sorted(found, sort, !"cost".equals(sort), 0, 0);
        int start = Math.max(0, call.intParam("start", 0));
        int count = call.intParam("count", PAGE);
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            page.add(restaurantJson(found.get(i)));
        }
        JsonArray paid = new JsonArray();
        if (start == 0) {
            for (JsonElement id : listicle.getAsJsonArray("paid_restaurant_ids")) {
                paid.add(restaurantJson(restaurants.get(id.getAsInt())));
            }
        }
        JsonArray filters = new JsonArray();
        for (JsonElement e : listicle.getAsJsonArray("quick_filters")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("type", "flag");
            f.addProperty("is_applied", f.get("value").getAsString().equals(call.param(f.get("key").getAsString())) ? 1 : 0);
            filters.add(f);
        }
        for (JsonElement e : listicle.getAsJsonArray("sorts")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("type", "sort");
            f.addProperty("is_applied", f.get("value").getAsString().equals(sort) ? 1 : 0);
            filters.add(f);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_count", found.size());
        answer.add("name", listicle.get("name"));
        answer.add("description", listicle.get("description"));
        answer.add("image", listicle.get("image"));
        answer.add("deeplink", listicle.get("deeplink"));
        answer.add("see_all_text", listicle.get("see_all_text"));
        answer.add("restaurants", page);
        answer.add("paid_restaurants", paid);
        answer.add("available_filters", filters);
        return answer;
    }

    // ---------------------------------------------------------------- recently viewed

    /** GET lastviewedrestaurants.json: the restaurants whose page the same user asked for, latest first. */
    private Object lastViewed(ApiServer.Call call) {
        LinkedHashSet<Integer> viewed = new LinkedHashSet<>();
        List<ApiServer.Call> pages = api.calls("restaurant.json/");
        String token = call.headers.getOrDefault("x-access-token", "");
        for (int i = pages.size() - 1; i >= 0 && viewed.size() < 10; i--) {
            try {
                if (!token.equals(pages.get(i).headers.getOrDefault("x-access-token", ""))) {
                    continue;
                }
                viewed.add(Integer.parseInt(pages.get(i).rest.split("/")[0]));
            } catch (RuntimeException notAnId) {
                // not a restaurant's page
            }
        }
        JsonArray list = new JsonArray();
        for (int id : viewed) {
            if (restaurants.containsKey(id)) {
                JsonObject item = new JsonObject();
                item.add("restaurant", restaurantJson(restaurants.get(id)));
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("restaurants", list);
        return answer;
    }

    // ---------------------------------------------------------------- shared

    private List<JsonObject> inCity(int cityId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : restaurants.values()) {
            if (cityId == 0 || intOf(r, "city_id") == cityId) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingInt(r -> r.get("id").getAsInt()));
        return found;
    }

    private List<JsonObject> sorted(List<JsonObject> list, String sort, boolean descending, double lat, double lon) {
        Comparator<JsonObject> order;
        if ("rating".equals(sort)) {
            order = Comparator.comparingDouble(r -> rating(r.get("id").getAsInt()));
        } else if ("cost".equals(sort)) {
            order = Comparator.comparingDouble(r -> r.get("average_cost_for_two").getAsDouble());
        } else if ("distance".equals(sort)) {
            order = Comparator.comparingDouble(r -> distance(lat, lon, r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble()));
        } else {
            // by the counts each card shows (restaurantJson): those stored and the marks set while the server runs
            order = Comparator.comparingInt(r -> intOf(r, "been_there_count") + intOf(r, "bookmarks_count") + marks(r.get("id").getAsInt()));
        }
        if (descending) {
            order = order.reversed();
        }
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(order.thenComparingInt(r -> r.get("id").getAsInt()));
        return copy;
    }

    /** The bookmarks and been-there marks set on the restaurant while the server runs. */
    private int marks(int resId) {
        int count = 0;
        for (String key : new String[]{AppApi.BOOKMARKS, AppApi.BEEN_THERE}) {
            Object marks = api.state.get(key);
            if (marks instanceof java.util.Set) {
                for (Object mark : (java.util.Set<?>) marks) {
                    if (String.valueOf(mark).endsWith(":" + resId)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** The restaurant's rating from its reviews and its users' ratings, as the restaurant page has it. */
    private double rating(int resId) {
        double sum = 0;
        int votes = 0;
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("res_id").getAsInt() == resId) {
                    sum += review.get("rating").getAsDouble();
                    votes++;
                }
            }
        }
        for (Map.Entry<String, Double> entry : ratings.entrySet()) {
            if (entry.getKey().endsWith(":" + resId) && !RestaurantApi.reviewed(reviews, entry.getKey())) {
                sum += entry.getValue();
                votes++;
            }
        }
        return votes == 0 ? 0 : Math.round(sum / votes * 10) / 10.0;
    }

    private JsonObject restaurantJson(JsonObject stored) {
        JsonObject restaurant = stored.deepCopy();
        double value = rating(stored.get("id").getAsInt());
        int votes = 0;
        for (String key : ratings.keySet()) {
            if (key.endsWith(":" + stored.get("id").getAsInt()) && !RestaurantApi.reviewed(reviews, key)) {
                votes++;
            }
        }
        int reviewCount = 0;
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("res_id").getAsInt() == stored.get("id").getAsInt()) {
                    votes++;
                    reviewCount++;
                }
            }
        }
        String color = value >= 4 ? "3F7E00" : value >= 3 ? "9ACD32" : value > 0 ? "FF7800" : "CBCBC8";
        JsonObject rate = new JsonObject();
        rate.addProperty("aggregate_rating", String.valueOf(value));
        rate.addProperty("rating_color", color);
        rate.addProperty("rating_text", value >= 4 ? "Very Good" : value >= 3 ? "Good" : value > 0 ? "Average" : "Not rated");
        rate.addProperty("text_rating_color", color); // the badge's colour while it shows the text
        rate.addProperty("votes", votes);
        restaurant.add("user_rating", rate);
        restaurant.addProperty("review_text", latestReviewText(stored.get("id").getAsInt()));
        restaurant.addProperty("rating_color", color);
        restaurant.addProperty("votes", votes);
        restaurant.addProperty("reviews_count", reviewCount);
        if (stored.has("establishment_type")) {
            // the cards read the place's types (establishments) before its cuisines; the data holds the one type
            JsonArray types = new JsonArray();
            types.add(stored.get("establishment_type"));
            restaurant.add("establishments", types);
        }
        if (stored.has("timings")) {
            // its hours every day, as the outlet rows and result cards read them (day_index 0 is
            // Monday; the card shows the day's label before the hours)
            String[] days = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
            int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
            JsonArray slots = new JsonArray();
            for (int i = 0; i < 7; i++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("day_index", i);
                slot.addProperty("day_label", i == today ? "Today" : days[i]);
                slot.add("timings", stored.get("timings"));
                slots.add(slot);
            }
            restaurant.add("timing_slots", slots);
            RestaurantApi.openNow(restaurant, stored.get("timings").getAsString());
        }
        // with the bookmarks and been-there marks set while the server runs, as the restaurant page counts them
        for (String[] mark : new String[][]{{AppApi.BOOKMARKS, "bookmarks_count"}, {AppApi.BEEN_THERE, "been_there_count"}}) {
            int count = intOf(stored, mark[1]);
            Object marks = api.state.get(mark[0]);
            if (marks instanceof java.util.Set) {
                for (Object key : (java.util.Set<?>) marks) {
                    if (String.valueOf(key).endsWith(":" + stored.get("id").getAsInt())) {
                        count++;
                    }
                }
            }
            restaurant.addProperty(mark[1], count);
        }
        // its photos, newest first, as the restaurant page sends them: the result card's strip, its "+N Photos" and its gallery read them
        List<JsonObject> shot = new ArrayList<>();
        Object stock = api.state.get(RestaurantApi.PHOTOS);
        if (stock instanceof List) {
            synchronized (stock) {
                for (Object photo : (List<?>) stock) {
                    if (((JsonObject) photo).get("res_id").getAsInt() == stored.get("id").getAsInt()) {
                        shot.add((JsonObject) photo);
                    }
                }
            }
        }
        shot.sort(Comparator.comparingLong((JsonObject p) -> p.get("timestamp").getAsLong()).reversed());
        JsonArray pictures = new JsonArray();
        JsonArray ids = new JsonArray();
        for (JsonObject photo : shot) {
            JsonObject picture = new JsonObject();
            for (String key : new String[]{"id", "url", "thumb_url"}) {
                picture.add(key, photo.get(key));
            }
            pictures.add(picture);
            ids.add(photo.get("id"));
        }
        restaurant.add("photos", pictures);
        restaurant.add("photo_ids", ids);
        restaurant.addProperty("photos_count", shot.size());
        return restaurant;
    }

    /** The text of the restaurant's latest review, "" when it has none. */
    private String latestReviewText(int resId) {
        JsonObject latest = null;
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (review.get("res_id").getAsInt() == resId
                        && (latest == null || review.get("timestamp").getAsLong() > latest.get("timestamp").getAsLong())) {
                    latest = review;
                }
            }
        }
        if (latest == null) {
            return "";
        }
        // the users it tags ("{{id}}") with their names written out, as the result card shows the text as it is
        java.util.regex.Matcher tag = java.util.regex.Pattern.compile("\\{\\{(\\d+)\\}\\}").matcher(latest.get("review_text").getAsString());
        StringBuffer text = new StringBuffer();
        while (tag.find()) {
            String name = tag.group();
            for (JsonElement user : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("id").getAsString().equals(tag.group(1))) {
                    JsonObject now = user.getAsJsonObject();
                    UserApi.edited(api, tag.group(1), now); // as the user's profile reads now
                    name = now.get("name").getAsString();
                }
            }
            tag.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(name));
        }
        return tag.appendTail(text).toString();
    }

    private int cityOf(ApiServer.Call call) {
        int entityId = call.intParam("entity_id", 0);
        if ("city".equals(call.param("entity_type"))) {
            return entityId;
        }
        for (JsonElement e : cities) {
            for (JsonElement place : e.getAsJsonObject().getAsJsonArray("localities")) {
                if (place.getAsJsonObject().get("id").getAsInt() == entityId) {
                    return e.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        return call.intParam("city_id", 0);
    }

    private JsonObject city(int cityId) {
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("id").getAsInt() == cityId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String localityName(int id) {
        for (JsonElement e : cities) {
            for (JsonElement place : e.getAsJsonObject().getAsJsonArray("localities")) {
                if (place.getAsJsonObject().get("id").getAsInt() == id) {
                    return place.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private int countInCity(int chainId, int cityId) {
        int count = 0;
        for (JsonObject r : inCity(cityId)) {
            if (intOf(r, "chain_id") == chainId) {
                count++;
            }
        }
        return count;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static boolean boolOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static double doubleOf(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> failed(String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
