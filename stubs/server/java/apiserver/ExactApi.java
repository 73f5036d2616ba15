/*
 * Location tracking's paths: its configuration, the fences to watch, the restaurant suggestions of
 * the Wi-Fi collection screen, and the matching and collection uploads (kept in ApiServer.state).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExactApi {

    /** Key in ApiServer.state: the matching data received (List of JsonObject). */
    public static final String MATCHING = "exact.matching";
    /** Key in ApiServer.state: the collection scans received (List of JsonObject). */
    public static final String COLLECTION = "exact.collection";
    /** Suggestions farther than this from the given point are left out. */
    static final double SUGGESTION_RADIUS_KM = 5;
    static final int SUGGESTION_LIMIT = 20;

    private final ApiServer api;

    public ExactApi(ApiServer api) {
        this.api = api;
        api.state.put(MATCHING, Collections.synchronizedList(new ArrayList<JsonObject>()));
        api.state.put(COLLECTION, Collections.synchronizedList(new ArrayList<JsonObject>()));
        api.route("exact/get_configuration.json", call -> success("response", api.data("exact/configuration.json")));
        api.route("exact/get_visited_fences.json", call -> success("response",
                Collections.singletonMap("fences", api.data("exact/fences.json"))));
        api.route("restaurant_suggestions_v2.json", this::suggestions);
        api.route("exact/submit_matching_data.json", call -> store(call, MATCHING, "transaction_id"));
        api.route("exact/submit_collection_data.json", call -> store(call, COLLECTION, "res_id"));
    }

    /** GET ?q=&lat=&lon=: restaurants whose name holds q, within the radius, nearest first. */
    private Object suggestions(ApiServer.Call call) {
        String query = call.param("q", "").trim().toLowerCase(Locale.ROOT);
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(call.param("lat"));
            lon = Double.parseDouble(call.param("lon"));
        } catch (RuntimeException e) {
            call.status = 400;
            return failed("lat and lon are required");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : api.data("exact/restaurants.json").getAsJsonArray()) {
            JsonObject restaurant = element.getAsJsonObject();
            JsonObject location = restaurant.getAsJsonObject("location");
            double distance = distanceKm(lat, lon, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
            if (restaurant.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query) && distance <= SUGGESTION_RADIUS_KM) {
                restaurant.addProperty("distance_km", distance);
                found.add(restaurant);
            }
        }
        found.sort(Comparator.comparingDouble(r -> r.get("distance_km").getAsDouble()));
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonObject restaurant : found.subList(0, Math.min(SUGGESTION_LIMIT, found.size()))) {
            restaurant.remove("distance_km");
            items.add(Collections.singletonMap("restaurant", restaurant));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("restaurants", items);
        return answer;
    }

    /** POST [entry, ...], each entry carrying the key field: stores the entries, answers how many. */
    @SuppressWarnings("unchecked")
    private Object store(ApiServer.Call call, String stateKey, String keyField) {
        JsonElement body;
        try {
            body = new JsonParser().parse(call.body);
        } catch (RuntimeException e) {
            body = null;
        }
        if (!"POST".equals(call.method) || body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            call.status = 400;
            return failed("expected a POST of a non-empty JSON array");
        }
        JsonArray entries = body.getAsJsonArray();
        for (JsonElement entry : entries) {
            if (!entry.isJsonObject() || !entry.getAsJsonObject().has(keyField)) {
                call.status = 400;
                return failed("every entry needs " + keyField);
            }
        }
        List<JsonObject> store = (List<JsonObject>) api.state.get(stateKey);
        for (JsonElement entry : entries) {
            store.add(entry.getAsJsonObject());
        }
        return success("accepted", entries.size());
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.pow(Math.sin(dLon / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> success(String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
