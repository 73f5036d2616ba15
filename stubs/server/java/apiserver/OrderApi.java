/*
 * Ordering, first half: the ordering home's restaurant list (order/search.json, filtered by the
 * delivery area, the chosen filters and the page asked for), the typed restaurant search
 * (order/suggestions.json), the search filters, the city's delivery areas, the guest sign-in, the ordering app config, the
 * unread notification count and the user's saved addresses (marked for a restaurant that delivers
 * there); for the checkout and the drawer, the user's past and favourite orders (placed through
 * OrderApi2), stamp cards and referral invitation. The restaurants, their menus (read by
 * OrderApi2), the delivery areas, the filters and the addresses are in stubs/server/data/ordering;
 * the stamp and referral offers in stubs/server/data/checkout.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OrderApi {

    /** Key in ApiServer.state: the guest tokens handed out (Set of String). */
    public static final String GUEST_TOKENS = "ordering.guest_tokens";

    private static final int PAGE_SIZE = 10;

    private final ApiServer api;

    public OrderApi(ApiServer api) {
        this.api = api;
        api.state.put(GUEST_TOKENS, java.util.Collections.synchronizedSet(new HashSet<String>()));
        api.route("order/search.json", call -> search(call, call.param("q", "")));
        api.route("order/suggestions.json", call -> search(call, call.param("q", "")));
        api.route("order/delivery_search_filters.json", this::filters);
        api.route("guest_login.json", this::guestLogin);
        api.route("geto2appconfig.json", this::appConfig);
        api.route("getunreadordernotifications.json", this::unreadNotifications);
        api.route("order/address/get_user_addresses.json", this::userAddresses);
        api.route("order/delivery_subzones.json", this::deliveryAreas);
        api.route("order/order_history.json", call -> userTabs(call, false));
        api.route("order/favorite_orders.json", call -> userTabs(call, true));
        api.route("order/loyalty_restaurants.json", this::stampCards);
        api.route("order/referral.json", this::referral);
    }

    // ------------------------------------------------------------------------------- restaurants

    /**
     * The restaurants that deliver to the area (delivery_subzone_id, the area of address_id, or
     * the area at lat/lon: none when no area is near) and pass the filters (cuisine, delivery_time, min-order, delivery_cft, online_payment, mode, res_ids,
     * excluded_res_id and, for a typed search, the query q in the name or the cuisines), sorted
     * (sort=popular|rating|delivery_time|min_order) and paged (start, count).
     */
    private Object search(ApiServer.Call call, String query) {
        int subzone = call.intParam("delivery_subzone_id", 0);
        JsonObject address = addressOf(call, call.intParam("address_id", 0));
        if (subzone <= 0 && address != null) {
            subzone = address.get("delivery_subzone_id").getAsInt();
        }
        // the device's position alone (lat, lon): the area there; none near, no restaurant delivers
        double lat = Double.parseDouble(call.param("lat", "0"));
        double lon = Double.parseDouble(call.param("lon", "0"));
        boolean nowhere = false;
        if (subzone <= 0 && address == null && (lat != 0 || lon != 0)) {
            subzone = OrderApi2.areaAt(api, lat, lon).get("delivery_subzone_id").getAsInt();
            nowhere = subzone <= 0;
        }
        Set<String> resIds = csv(call.param("res_ids"));
        Set<String> cuisines = csv(call.param("cuisine"));
        int excluded = call.intParam("excluded_res_id", 0);
        int vendor = call.intParam("vendor_id", 0);
        boolean pickup = "pickup".equalsIgnoreCase(call.param("mode", ""));
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : api.data("ordering/restaurants.json").getAsJsonArray()) {
            JsonObject restaurant = element.getAsJsonObject();
            int id = restaurant.get("id").getAsInt();
            if (id == excluded || (!resIds.isEmpty() && !resIds.contains(String.valueOf(id)))
                    || (vendor > 0 && restaurant.get("vendor_id").getAsInt() != vendor)) {
                continue;
            }
            if (nowhere || (subzone > 0 && !contains(restaurant.getAsJsonArray("delivery_subzone_ids"), subzone))) {
                continue;
            }
            if (!q.isEmpty() && !restaurant.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    && !restaurant.get("cuisines").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            if (!cuisines.isEmpty() && !anyOf(restaurant.getAsJsonArray("cuisine_ids"), cuisines)) {
                continue;
            }
            if (pickup && restaurant.getAsJsonObject("delivery_info").get("has_pickup_mode").getAsInt() != 1) {
                continue;
            }
            if (!atMost(call, "delivery_time", restaurant, "avg_delivery_time") || !atMost(call, "min-order", restaurant, "min_order")
                    || !atMost(call, "delivery_cft", restaurant, "cost_for_one")) {
                continue;
            }
            if ("1".equals(call.param("online_payment")) && !restaurant.get("has_online_payment").getAsBoolean()) {
                continue;
            }
            found.add(restaurant);
        }
        found.sort(order(call.param("sort", "popular")));

        int start = Math.max(0, call.intParam("start", 0));
        int count = call.intParam("count", PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < start + count; i++) {
            JsonObject restaurant = found.get(i).deepCopy();
            restaurant.remove("delivery_subzone_ids");
            restaurant.remove("cuisine_ids");
            restaurant.remove("popularity");
            if (restaurant.has("opens_at_hour")) { // a place closed now opens at that hour today, or tomorrow once the hour is past (the server's clock)
                int hour = restaurant.remove("opens_at_hour").getAsInt();
                boolean today = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < hour;
                restaurant.addProperty("open_timing", "Opens " + (today ? "" : "tomorrow ") + "at " + (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM"));
            }
            restaurant.add("avg_pickup_time", restaurant.getAsJsonObject("delivery_info").get("avg_pickup_time")); // the row's time in pickup mode
            JsonObject container = new JsonObject();
            container.add("restaurant", restaurant);
            page.add(container);
        }

        JsonObject response = new JsonObject();
        response.add("restaurants", page);
        response.addProperty("has_more", start + count < found.size() ? 1 : 0);
        response.addProperty("total_salt_res_count", found.size());
        response.addProperty("restaurants_header_text", found.size() + (found.size() == 1 ? " restaurant" : " restaurants"));
        response.addProperty("empty_message", found.isEmpty() ? "No restaurants deliver here for what you picked." : "");
        response.add("geo", geo(subzone));
        JsonObject modes = new JsonObject();
        modes.addProperty("default_mode", "delivery");
        modes.addProperty("show_multiple_modes", 1);
        response.add("mode_settings", modes);
        return wrap(response);
    }

    private static boolean atMost(ApiServer.Call call, String param, JsonObject restaurant, String field) {
        String limit = call.param(param);
        if (limit == null || limit.isEmpty()) {
            return true;
        }
        try {
            return restaurant.get(field).getAsDouble() <= Double.parseDouble(limit);
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static Comparator<JsonObject> order(String sort) {
        switch (sort) {
            case "rating":
                return Comparator.comparingDouble((JsonObject r) -> -r.getAsJsonObject("user_rating").get("aggregate_rating").getAsDouble());
            case "delivery_time":
                return Comparator.comparingDouble((JsonObject r) -> r.get("avg_delivery_time").getAsDouble());
            case "min_order":
                return Comparator.comparingDouble((JsonObject r) -> r.get("min_order").getAsDouble());
            default:
                return Comparator.comparingInt((JsonObject r) -> -r.get("popularity").getAsInt());
        }
    }

    /** The delivery area the list is for (city 1 when none was asked for). */
    private JsonObject geo(int subzone) {
        JsonObject geo = new JsonObject();
        geo.addProperty("city_id", 1);
        geo.addProperty("city_name", "Springfield");
        for (JsonElement element : api.data("ordering/subzones.json").getAsJsonArray()) {
            JsonObject area = element.getAsJsonObject();
            if (area.get("delivery_subzone_id").getAsInt() == subzone) {
                geo.addProperty("delivery_subzone_id", subzone);
                geo.addProperty("delivery_subzone_name", area.get("delivery_subzone_name").getAsString());
                geo.addProperty("city_id", area.get("city_id").getAsInt());
            }
        }
        return geo;
    }

    /** ?city_id[&res_id]: the delivery areas of the city, marked with whether the restaurant of res_id delivers there. */
    private Object deliveryAreas(ApiServer.Call call) {
        int city = call.intParam("city_id", 1);
        JsonArray areas = new JsonArray();
        for (JsonElement element : api.data("ordering/subzones.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("city_id").getAsInt() == city) {
                JsonObject container = new JsonObject();
                JsonObject area = element.getAsJsonObject().deepCopy();
                if (call.intParam("res_id", 0) > 0) {
                    area.add("restaurant_delivers", servedAt(call, area).remove("is_delivery_location_for_restaurant"));
                }
                container.add("delivery_subzone", area);
                areas.add(container);
            }
        }
        JsonObject response = new JsonObject();
        response.add("delivery_subzones", areas);
        return wrap(response);
    }

    /** ?city_id: the filter categories, each with its choices. */
    private Object filters(ApiServer.Call call) {
        JsonArray categories = new JsonArray();
        for (JsonElement category : api.data("ordering/filters.json").getAsJsonArray()) {
            JsonObject container = new JsonObject();
            container.add("category", category);
            categories.add(container);
        }
        JsonObject response = new JsonObject();
        response.add("categories", categories);
        return wrap(response);
    }

    // --------------------------------------------------------------------------------- the user

    /** A guest token for a signed-out user, remembered while the server runs. */
    private Object guestLogin(ApiServer.Call call) {
        String uuid = "guest-" + UUID.randomUUID();
        @SuppressWarnings("unchecked")
        Set<String> tokens = (Set<String>) api.state.get(GUEST_TOKENS);
        tokens.add(uuid);
        JsonObject response = new JsonObject();
        response.addProperty("status", "success");
        response.addProperty("uuid", uuid);
        return wrap(response);
    }

    /** The ordering settings, with the signed-in user's unread count and order totals. */
    private Object appConfig(ApiServer.Call call) {
        JsonObject config = api.data("ordering/app_config.json").getAsJsonObject().deepCopy();
        config.addProperty("status", "success");
        config.addProperty("membership_url", api.baseUrl() + config.get("membership_url").getAsString());
        JsonObject user = signedInUser(call);
        config.addProperty("user_blocked", 0);
        config.addProperty("unread_notifications", user == null ? 0 : openOrders(user));
        config.addProperty("total_orders_count", user == null ? 0 : openOrders(user));
        return wrap(config);
    }

    /** The number of the signed-in user's orders still open (placed through OrderApi2). */
    private Object unreadNotifications(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        JsonObject response = new JsonObject();
        response.addProperty("status", "success");
        response.addProperty("unread_count", user == null ? 0 : openOrders(user));
        return wrap(response);
    }

    private int openOrders(JsonObject user) {
        int open = 0;
        for (JsonObject tab : tabsOf(user.get("id").getAsInt())) {
            int status = tab.get("status").getAsInt();
            if (status != 6 && status != 7 && status != 8) {
                open++;
            }
        }
        return open;
    }

    /**
     * The signed-in user with the addresses saved for delivery; a signed-out user has none. With
     * res_id (or vendor_id: any of the vendor's restaurants) each address says whether the
     * restaurant delivers there, and its minimum order.
     */
    private Object userAddresses(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        JsonObject response = new JsonObject();
        JsonArray addresses = new JsonArray();
        if (user != null) {
            response.addProperty("id", user.get("id").getAsInt());
            response.addProperty("name", user.get("name").getAsString());
            JsonElement saved = api.data("ordering/addresses.json").getAsJsonObject().get(user.get("id").getAsString());
            if (saved != null) {
                for (JsonElement address : saved.getAsJsonArray()) {
                    JsonObject container = new JsonObject();
                    container.add("address", servedAt(call, address.getAsJsonObject().deepCopy()));
                    addresses.add(container);
                }
            }
        }
        response.add("addresses", addresses);
        return wrap(response);
    }

    private JsonObject addressOf(ApiServer.Call call, int addressId) {
        JsonObject user = signedInUser(call);
        if (user == null || addressId <= 0) {
            return null;
        }
        JsonElement saved = api.data("ordering/addresses.json").getAsJsonObject().get(user.get("id").getAsString());
        if (saved != null) {
            for (JsonElement address : saved.getAsJsonArray()) {
                if (address.getAsJsonObject().get("id").getAsInt() == addressId) {
                    return address.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The user whose access token the request carries (the app's users), or null. */
    private JsonObject signedInUser(ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", "");
        if (token.isEmpty()) {
            return null;
        }
        for (JsonElement user : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            if (token.equals(user.getAsJsonObject().get("access_token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------- helpers

    private static Set<String> csv(String value) {
        Set<String> set = new HashSet<>();
        if (value != null && !value.trim().isEmpty()) {
            set.addAll(Arrays.asList(value.trim().split("\\s*,\\s*")));
        }
        return set;
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyOf(JsonArray array, Set<String> values) {
        for (JsonElement element : array) {
            if (values.contains(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> wrap(JsonObject response) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("response", response);
        return answer;
    }

    // ------------------------------------------------------------------- checkout and the drawer

    /** The address, marked with whether the restaurant of res_id (or a restaurant of vendor_id) delivers there. */
    private JsonObject servedAt(ApiServer.Call call, JsonObject address) {
        int resId = call.intParam("res_id", 0);
        int vendor = call.intParam("vendor_id", 0);
        if (resId <= 0 && vendor <= 0) {
            return address;
        }
        int area = address.get("delivery_subzone_id").getAsInt();
        address.addProperty("is_delivery_location_for_restaurant", 0);
        for (JsonElement element : api.data("ordering/restaurants.json").getAsJsonArray()) {
            JsonObject restaurant = element.getAsJsonObject();
            boolean asked = resId > 0 ? restaurant.get("id").getAsInt() == resId : restaurant.get("vendor_id").getAsInt() == vendor;
            if (asked && contains(restaurant.getAsJsonArray("delivery_subzone_ids"), area)) {
                address.addProperty("is_delivery_location_for_restaurant", 1);
                address.addProperty("min_order", restaurant.get("min_order").getAsDouble());
                break;
            }
        }
        return address;
    }

    /** The signed-in user's orders (placed through OrderApi2), latest first; or only those marked favourite. */
    private Object userTabs(ApiServer.Call call, boolean favoritesOnly) {
        JsonArray found = new JsonArray();
        JsonObject user = signedInUser(call);
        if (user != null) {
            for (JsonObject tab : tabsOf(user.get("id").getAsInt())) {
                if (!favoritesOnly || (tab.has("is_favorite") && tab.get("is_favorite").getAsBoolean())) {
                    found.add(tab);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", "success");
        response.add("tabs", found);
        return wrap(response);
    }

    /**
     * For userdetails.json (AppApi): whether ordering serves the user's city (one of its delivery
     * areas lies there) and whether the user has placed an order, as Home stores them for the
     * drawer's online-orders section and the search cards' order button.
     */
    @SuppressWarnings("unchecked")
    public static void addOrderingDetails(ApiServer api, JsonObject answer) {
        boolean served = false;
        for (JsonElement area : api.data("ordering/subzones.json").getAsJsonArray()) {
            served |= area.getAsJsonObject().get("city_id").getAsInt() == answer.get("city_id").getAsInt();
        }
        answer.addProperty("online_ordering_enabled", served);
        boolean ordered = false;
        Map<String, JsonObject> tabs = (Map<String, JsonObject>) api.state.get(OrderApi2.TABS);
        synchronized (tabs) {
            for (JsonObject tab : tabs.values()) {
                ordered |= tab.has("user_id") && tab.get("user_id").getAsInt() == answer.get("id").getAsInt();
            }
        }
        answer.addProperty("has_ordered_before", ordered);
    }

    /** The user's orders, latest first: those placed by the user, or to the user's address. */
    @SuppressWarnings("unchecked")
    private List<JsonObject> tabsOf(int userId) {
        List<JsonObject> found = new ArrayList<>();
        Object tabs = api.state.get("ordering.tabs");
        if (tabs instanceof Map) {
            synchronized (tabs) {
                for (Object value : ((Map<String, Object>) tabs).values()) {
                    JsonObject tab = (JsonObject) value;
                    JsonElement address = tab.get("user_address");
                    int owner = tab.has("user_id") ? tab.get("user_id").getAsInt() : 0;
                    if (owner <= 0 && address != null && address.isJsonObject() && address.getAsJsonObject().has("user_id")) {
                        owner = address.getAsJsonObject().get("user_id").getAsInt();
                    }
                    if (owner == userId) {
                        found.add(0, tab.deepCopy());
                    }
                }
            }
        }
        return found;
    }

    /**
     * The restaurants that give stamps (checkout/rewards.json), each with the signed-in user's card:
     * a stamp for each delivered order there, a full card of "stamps" earning its "reward".
     */
    private Object stampCards(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        List<JsonObject> tabs = user == null ? new ArrayList<JsonObject>() : tabsOf(user.get("id").getAsInt());
        JsonArray cards = new JsonArray();
        for (JsonElement element : api.data("checkout/rewards.json").getAsJsonObject().getAsJsonArray("loyalty")) {
            JsonObject programme = element.getAsJsonObject();
            int resId = programme.get("res_id").getAsInt();
            JsonObject restaurant = null;
            for (JsonElement r : api.data("ordering/restaurants.json").getAsJsonArray()) {
                if (r.getAsJsonObject().get("id").getAsInt() == resId) {
                    restaurant = r.getAsJsonObject().deepCopy();
                }
            }
            int delivered = 0;
            for (JsonObject tab : tabs) {
                if (tab.get("status").getAsInt() == 6 && tab.getAsJsonObject("restaurant").get("id").getAsInt() == resId) {
                    delivered++;
                }
            }
            int stamps = programme.get("stamps").getAsInt();
            String reward = programme.get("reward").getAsString();
            String name = restaurant.get("name").getAsString();
            int count = delivered % stamps;
            JsonObject loyalty = new JsonObject();
            loyalty.addProperty("loyalty_count", count);
            loyalty.addProperty("max_loyalty_count", stamps);
            loyalty.addProperty("loyalty_header", count + " of " + stamps + " stamps");
            loyalty.addProperty("loyalty_subtext", (stamps - count) + " more " + (stamps - count == 1 ? "order" : "orders") + " from " + name + " for " + reward);
            loyalty.addProperty("loyalty_discount_text", reward);
            loyalty.addProperty("loyalty_text", count == stamps - 1 ? "Your next order from " + name + " gets " + reward : "");
            restaurant.remove("delivery_subzone_ids");
            restaurant.remove("cuisine_ids");
            restaurant.remove("popularity");
            JsonObject card = new JsonObject();
            card.add("restaurant", restaurant);
            card.add("loyalty", loyalty);
            cards.add(card);
        }
        JsonObject response = new JsonObject();
        response.add("restaurants", cards);
        return wrap(response);
    }

    /** The signed-in user's invitation: the offer (checkout/rewards.json) and the user's own code. */
    private Object referral(ApiServer.Call call) {
        JsonObject user = signedInUser(call);
        if (user == null) {
            call.status = 403;
            JsonObject refused = new JsonObject();
            refused.addProperty("status", "failed");
            refused.addProperty("message", "Please log in.");
            return wrap(refused);
        }
        JsonObject offer = api.data("checkout/rewards.json").getAsJsonObject().getAsJsonObject("referral");
        String code = user.get("vanity_url").getAsString().toUpperCase(Locale.ROOT) + user.get("id").getAsInt();
        String friendReward = offer.get("friend_reward").getAsString();
        JsonObject response = new JsonObject();
        response.addProperty("title", offer.get("title").getAsString());
        response.addProperty("description", "Your friends get " + friendReward + " on their first online order with your code, and you get "
                + offer.get("reward").getAsString() + " when they order.");
        response.addProperty("promo_code", code);
        response.addProperty("share_text", "Use my code " + code + " for " + friendReward + " on your first online order.");
        return wrap(response);
    }
}
