/*
 * Ordering, second half: the delivery area at a position, the menu of a restaurant for the user's
 * address or area, carts priced from it, placing orders (cash orders
 * are placed at once, online payments wait for the payment gateway and stay unpaid here), the
 * placed order ("tab") and what the user does with it afterwards (rate, dismiss the rating, mark
 * delivered, refund, reorder, contact support), the user's active orders, the treats plan and its purchase,
 * phone verification and push tracking. Restaurants and menus are ordering-a's data files
 * (ordering/restaurants.json, ordering/menus.json); payment methods, promo codes and treats plans
 * are this part's (ordering/payment_methods.json, promos.json, treats_plans.json).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderApi2 {

    /** Key in ApiServer.state: the placed orders by tab id (Map of String to JsonObject). */
    public static final String TABS = "ordering.tabs";
    /** Key in ApiServer.state: payments handed to the gateway, by track id (Map of String to JsonObject). */
    public static final String PAYMENTS = "ordering.payments";
    /** Key in ApiServer.state: verification codes sent, by phone number (Map of String to String). */
    public static final String PHONE_CODES = "ordering.phone_codes";

    /** Tab status: placed, waiting for the restaurant. */
    public static final int TAB_PLACED = 1;

    private final ApiServer api;
    private final AtomicInteger nextTab = new AtomicInteger(1001);
    private final AtomicInteger nextTrack = new AtomicInteger(5001);
    /** The phone number each user (by id) verified with a code. */
    private final Map<Integer, String> verifiedPhones = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());

    public OrderApi2(ApiServer api) {
        this.api = api;
        api.state.put(TABS, Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
        api.state.put(PAYMENTS, Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
        api.state.put(PHONE_CODES, Collections.synchronizedMap(new LinkedHashMap<String, String>()));
        api.route("order/menu.json/", this::menu);
        api.route("order/get_delivery_subzone.json", this::deliveryAreaAt);
        api.route("order/new_cart.json", this::newCart);
        api.route("order/makeonlineorder.json", locked(this::placeOrder));
        api.route("order/tab.json/", locked(this::tab));
        api.route("order/minttabs.json", locked(this::activeTabs));
        api.route("order/rating/rate_order.json", locked(this::rateOrder));
        api.route("order/dismiss_rating.json/", locked(this::dismissRating));
        api.route("order/user_delivery_feedback.json", locked(this::deliveryFeedback));
        api.route("order/mark_order_delivered.json", locked(this::markDelivered));
        api.route("order/reorder.json", locked(this::reorder));
        api.route("order/favorite.json", locked(this::favorite));
        api.route("payments/refund.json", locked(this::refund));
        api.route("payments/get_wallet.json", this::wallet);
        api.route("treats/plan_info.json", this::planInfo);
        api.route("treats/purchase.json", this::purchasePlan);
        api.route("treats/membership", this::membershipPage);
        api.route("tabcontact.json", locked(this::contact));
        api.route("push_received.json", this::received);
        api.route("track_notification.json", this::received);
        api.route("order/verify_phone.json", this::sendPhoneCode);
        api.route("order/verify_phone_code.json", this::checkPhoneCode);
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> tabs() {
        return (Map<String, JsonObject>) api.state.get(TABS);
    }

    /**
     * A handler that reads or changes the placed orders: it runs, and its answer is written out,
     * while it holds the orders' lock, so requests at once never change an order another request is
     * reading or writing out (OrderApi reads them under the same lock).
     */
    private ApiServer.Handler locked(ApiServer.Handler handler) {
        return call -> {
            synchronized (tabs()) {
                return api.gson.toJson(handler.handle(call));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> payments() {
        return (Map<String, JsonObject>) api.state.get(PAYMENTS);
    }

    // ---------------------------------------------------------------------------------------- menu

    /**
     * order/menu.json/<res id>?address_id|delivery_subzone_id: the restaurant's menu, as ordering-a's
     * data has it, with the signed-in user's address (or the area) it is for: whether the restaurant
     * delivers there (one of its delivery areas) and its minimum order; and the signed-in user's
     * details (user: the phone verified through verify_phone_code).
     */
    private Object menu(ApiServer.Call call) {
        JsonObject menu = menuOf(parseInt(call.rest));
        if (menu == null) {
            call.status = 404;
            return failed("no menu for restaurant " + call.rest);
        }
        menu = menu.deepCopy();
        menu.add("restaurant", restaurantAt(menu));
        // the cart lists the dishes by cart category: one category, which each of the menus names
        JsonObject cartCategory = new JsonObject();
        cartCategory.addProperty("category_id", 1);
        JsonArray cartCategories = new JsonArray();
        cartCategories.add(cartCategory);
        menu.add("cart_categories", cartCategories);
        for (JsonElement each : menu.getAsJsonArray("menus")) {
            each.getAsJsonObject().getAsJsonObject("menu").addProperty("cart_category_id", 1);
        }
        String mode = call.param("mode", ""); // the mode the user picked (delivery|pickup), where the restaurant offers it
        if (!mode.isEmpty() && intOf(menu, "has_" + mode + "_mode") == 1) {
            menu.addProperty("preferred_mode", mode);
            menu.getAsJsonObject("restaurant").getAsJsonObject("delivery_info").addProperty("preferred_mode", mode);
        }
        JsonObject address = userAddress(call, call.intParam("address_id", 0));
        JsonObject area = address != null ? null : areaOf(call.intParam("delivery_subzone_id", 0));
        JsonObject place = address != null ? address : area;
        if (place != null) {
            boolean delivers = false;
            for (JsonElement restaurant : api.data("ordering/restaurants.json").getAsJsonArray()) {
                if (intOf(restaurant.getAsJsonObject(), "id") == parseInt(call.rest)) {
                    for (JsonElement id : restaurant.getAsJsonObject().getAsJsonArray("delivery_subzone_ids")) {
                        delivers |= id.getAsInt() == intOf(place, "delivery_subzone_id");
                    }
                }
            }
            place.addProperty(address != null ? "is_delivery_location_for_restaurant" : "restaurant_delivers", delivers ? 1 : 0);
            place.add("min_order", menu.get("min_order"));
            place.addProperty("accept_below_min_order", menu.has("accept_below_min_order") && menu.get("accept_below_min_order").getAsBoolean() ? 1 : 0);
            menu.add(address != null ? "user_selected_address" : "user_delivery_subzone", place);
        }
        int user = intOf(signedInUser(call), "id");
        if (user > 0) { // the user's details, which the menu keeps for the cart (DeliveryMenuActivity): the phone the user verified, if any
            JsonObject details = new JsonObject();
            details.addProperty("id", user);
            details.addProperty("phone", verifiedPhones.get(user));
            details.addProperty("phone_country_id", 1);
            details.addProperty("is_phone_verified", verifiedPhones.containsKey(user));
            synchronized (tabs()) { // and the name the user's latest order went out under (makeonlineorder's name), which the cart asks for as delivery_alias
                tabs().values().stream().filter(tab -> intOf(tab, "user_id") == user).reduce((a, b) -> b).ifPresent(tab -> details.add("delivery_alias", tab.get("user_name")));
            }
            menu.add("user", details);
        }
        return wrap(menu);
    }

    /** The delivery area with this id, or null. */
    private JsonObject areaOf(int subzoneId) {
        for (JsonElement area : api.data("ordering/subzones.json").getAsJsonArray()) {
            if (subzoneId > 0 && intOf(area.getAsJsonObject(), "delivery_subzone_id") == subzoneId) {
                return area.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * ?lat&lon: the delivery area whose centre is nearest to the position, within 3 km, with its
     * city; delivery_subzone_id 0 when no area is that near.
     */
    private Object deliveryAreaAt(ApiServer.Call call) {
        JsonObject geo = areaAt(api, Double.parseDouble(call.param("lat", "0")), Double.parseDouble(call.param("lon", "0")));
        for (JsonElement city : api.data("app/cities.json").getAsJsonObject().getAsJsonArray("cities")) {
            if (intOf(city.getAsJsonObject(), "id") == intOf(geo, "city_id")) {
                geo.add("city_name", city.getAsJsonObject().get("name"));
            }
        }
        return wrap(geo);
    }

    /** The delivery area whose centre is nearest to the position, within 3 km; delivery_subzone_id 0 when none is. */
    static JsonObject areaAt(ApiServer api, double lat, double lon) {
        JsonObject geo = new JsonObject();
        geo.addProperty("delivery_subzone_id", 0);
        double nearest = 3.0;
        for (JsonElement element : api.data("ordering/subzones.json").getAsJsonArray()) {
            JsonObject area = element.getAsJsonObject();
            double dLat = Math.toRadians(area.get("lat").getAsDouble() - lat);
            double dLon = Math.toRadians(area.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
            if (km < nearest) {
                nearest = km;
                geo = area.deepCopy();
            }
        }
        return geo;
    }

    /** The menu data of a restaurant: menus.json keyed by its id, or an entry naming it. */
    private JsonObject menuOf(int resId) {
        JsonElement menus = api.data("ordering/menus.json");
        if (menus.isJsonObject()) {
            JsonElement menu = menus.getAsJsonObject().get(String.valueOf(resId));
            return menu != null && menu.isJsonObject() ? menu.getAsJsonObject() : null;
        }
        for (JsonElement entry : menus.getAsJsonArray()) {
            JsonObject object = entry.getAsJsonObject();
            if (resId == intOf(object, "res_id") || (object.has("restaurant") && resId == intOf(object.getAsJsonObject("restaurant"), "id"))) {
                return object;
            }
        }
        return null;
    }

    /** Every priced thing of a menu (dishes and their options) by id: objects with an "id" and a "price". */
    private static void collectPriced(JsonElement element, Map<Integer, JsonObject> into) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectPriced(child, into);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.has("price") && object.get("price").isJsonPrimitive()) {
                into.put(object.get("id").getAsInt(), object);
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectPriced(entry.getValue(), into);
            }
        }
    }

    private static JsonObject restaurantOf(JsonObject menu) {
        JsonObject holder = menu.has("menu_info") ? menu.getAsJsonObject("menu_info") : menu;
        return holder.has("restaurant") ? holder.getAsJsonObject("restaurant") : new JsonObject();
    }

    /**
     * The restaurant as the menu and the order give it, with its address: the locality the data
     * gives it (the cart hands it to the pickup step, which shows where to pick the order up).
     */
    private static JsonObject restaurantAt(JsonObject menu) {
        JsonObject restaurant = restaurantOf(menu).deepCopy();
        if (!restaurant.has("address") && restaurant.has("locality_verbose")) {
            restaurant.add("address", restaurant.get("locality_verbose"));
        }
        return restaurant;
    }

    private static String currencyOf(JsonObject menu) {
        JsonObject holder = menu.has("menu_info") ? menu.getAsJsonObject("menu_info") : menu;
        if (holder.has("currency")) {
            return holder.get("currency").getAsString();
        }
        JsonObject restaurant = restaurantOf(menu);
        return restaurant.has("currency") ? restaurant.get("currency").getAsString() : "Rs.";
    }

    // ---------------------------------------------------------------------------------------- cart

    /** The priced cart: dishes at the menu's prices (options added), taxes and charges, promo, total. */
    private static class Bill {
        final List<JsonObject> dishes = new ArrayList<>();
        final List<JsonObject> lines = new ArrayList<>();
        double subtotal;
        double total;
        JsonObject voucher;
        String message = "";
        int code = 0;
    }

    private Bill price(int resId, JsonObject order, String voucherCode, String mode) {
        JsonObject menu = menuOf(resId);
        Bill bill = new Bill();
        if (menu == null) {
            bill.code = 3;
            bill.message = "This restaurant is not taking orders.";
            return bill;
        }
        String currency = currencyOf(menu);
        Map<Integer, JsonObject> priced = new LinkedHashMap<>();
        collectPriced(menu, priced);

        for (JsonObject dish : dishesOf(order)) {
            int id = intOf(dish, "id");
            int quantity = intOf(dish, "quantity");
            JsonObject menuItem = priced.get(id);
            if (menuItem == null || quantity <= 0) {
                continue;
            }
            double unit = menuItem.get("price").getAsDouble();
            for (int optionId : optionIds(dish)) {
                JsonObject option = priced.get(optionId);
                if (option != null) {
                    unit += option.get("price").getAsDouble();
                }
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", id);
            line.addProperty("item_name", menuItem.has("name") ? menuItem.get("name").getAsString() : "");
            line.addProperty("type", "dish");
            line.addProperty("quantity", quantity);
            line.addProperty("unit_cost", unit);
            line.addProperty("total_cost", unit * quantity);
            line.addProperty("display_cost", money(currency, unit * quantity));
            if (dish.has("groups")) {
                line.add("groups", dish.get("groups"));
            }
            bill.dishes.add(line);
            bill.subtotal += unit * quantity;
        }
        bill.lines.add(amountLine("subtotal2", "Subtotal", bill.subtotal, currency));

        double discount = 0;
        if (voucherCode != null && !voucherCode.isEmpty()) {
            JsonObject promo = promo(voucherCode);
            if (promo == null || bill.subtotal < promo.get("min_subtotal").getAsDouble()) {
                bill.code = 4;
                bill.message = "The promo code " + voucherCode + " is not valid for this order.";
            } else {
                discount = "percent".equals(promo.get("type").getAsString())
                        ? Math.round(bill.subtotal * promo.get("value").getAsDouble()) / 100.0
                        : Math.min(bill.subtotal, promo.get("value").getAsDouble());
                bill.lines.add(amountLine("voucher_discount", "Promo (" + voucherCode + ")", -discount, currency));
                bill.voucher = new JsonObject();
                bill.voucher.addProperty("voucher_code", voucherCode);
                bill.voucher.addProperty("message", promo.get("message").getAsString());
            }
        }

        double taxes = 0;
        JsonObject holder = menu.has("menu_info") ? menu.getAsJsonObject("menu_info") : menu;
        if (holder.has("taxes") && holder.get("taxes").isJsonArray()) {
            for (JsonElement element : holder.getAsJsonArray("taxes")) {
                JsonObject tax = element.getAsJsonObject();
                double value = tax.has("value") ? tax.get("value").getAsDouble() : 0;
                double amount = Math.round((bill.subtotal - discount) * value) / 100.0;
                if (amount > 0) {
                    bill.lines.add(amountLine("tax", tax.has("name") ? tax.get("name").getAsString() : "Tax", amount, currency));
                    taxes += amount;
                }
            }
        }
        double charges = 0;
        if (holder.has("charges") && holder.get("charges").isJsonArray()) {
            for (JsonElement element : holder.getAsJsonArray("charges")) {
                JsonObject charge = element.getAsJsonObject();
                double amount = charge.has("value") ? charge.get("value").getAsDouble() : 0;
                // an order picked up at the restaurant (delivery_mode pickup) is not charged for delivery
                if (amount > 0 && !("pickup".equals(mode) && charge.has("type") && "delivery_charge".equals(charge.get("type").getAsString()))) {
                    bill.lines.add(amountLine("charge", charge.has("name") ? charge.get("name").getAsString() : "Charge", amount, currency));
                    charges += amount;
                }
            }
        }
        bill.total = bill.subtotal - discount + taxes + charges;
        bill.lines.add(amountLine("total_user", "Total", bill.total, currency));
        return bill;
    }

    /** The dishes of a posted order: its "dishes", or its "items" of type dish. */
    private static List<JsonObject> dishesOf(JsonObject order) {
        List<JsonObject> dishes = new ArrayList<>();
        if (order == null) {
            return dishes;
        }
        if (order.has("dishes") && order.get("dishes").isJsonArray()) {
            for (JsonElement dish : order.getAsJsonArray("dishes")) {
                dishes.add(dish.getAsJsonObject());
            }
        } else if (order.has("items") && order.get("items").isJsonArray()) {
            for (JsonElement element : order.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject().has("item") ? element.getAsJsonObject().getAsJsonObject("item") : element.getAsJsonObject();
                if (item.has("type") && item.get("type").getAsString().contains("dish")) {
                    dishes.add(item);
                }
            }
        }
        return dishes;
    }

    /** The ids of the options chosen for a dish (its groups' items, at any depth). */
    private static List<Integer> optionIds(JsonObject dish) {
        List<Integer> ids = new ArrayList<>();
        if (dish.has("groups") && dish.get("groups").isJsonArray()) {
            for (JsonElement groupElement : dish.getAsJsonArray("groups")) {
                JsonObject group = groupElement.getAsJsonObject();
                if (group.has("group")) {
                    group = group.getAsJsonObject("group");
                }
                if (group.has("items") && group.get("items").isJsonArray()) {
                    for (JsonElement itemElement : group.getAsJsonArray("items")) {
                        JsonObject item = itemElement.getAsJsonObject();
                        if (item.has("item")) {
                            item = item.getAsJsonObject("item");
                        }
                        ids.add(intOf(item, "id"));
                        ids.addAll(optionIds(item));
                    }
                }
            }
        }
        return ids;
    }

    private JsonObject promo(String code) {
        for (JsonElement element : api.data("ordering/promos.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("voucher_code").getAsString().equalsIgnoreCase(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** POST order (JSON), res_id, address_id, delivery_mode, [voucher_code]: the cart priced from the menu. */
    private Object newCart(ApiServer.Call call) {
        int resId = call.intParam("res_id", 0);
        JsonObject order = parseObject(call.param("order"));
        if (!"POST".equals(call.method) || resId <= 0 || order == null) {
            call.status = 400;
            return failed("expected a POST of res_id and order");
        }
        Bill bill = price(resId, order, call.param("voucher_code"), call.param("delivery_mode", ""));
        JsonObject cart = new JsonObject();
        cart.addProperty("status", bill.code == 3 ? "failed" : "success");
        cart.addProperty("code", bill.code);
        cart.addProperty("message", bill.message);
        cart.add("order", orderJson(bill));
        if (bill.voucher != null) {
            cart.add("promo", bill.voucher);
        }
        cart.add("payment_methods_details", api.data("ordering/payment_methods.json"));
        return wrap(cart);
    }

    private JsonObject orderJson(Bill bill) {
        JsonArray items = new JsonArray();
        for (JsonObject dish : bill.dishes) {
            items.add(container(dish));
        }
        JsonArray paymentPageItems = new JsonArray();
        for (JsonObject line : bill.lines) {
            items.add(container(line));
        }
        // the app shows the payment page's lines in the reverse of this order (Order.populateItemLists)
        for (int i = bill.lines.size() - 1; i >= 0; i--) {
            paymentPageItems.add(container(bill.lines.get(i)));
        }
        JsonObject order = new JsonObject();
        order.add("items", items);
        order.add("payment_page_items", paymentPageItems);
        return order;
    }

    // ------------------------------------------------------------------------------- placing orders

    /**
     * POST res_id, address_id, order (JSON, or order_string), payment_method_type, name, phone,
     * delivery_mode (or preffered_mode), ...:
     * a cash order is placed at once; an online payment is handed to the payment gateway and the
     * order waits, unpaid, for it.
     */
    private Object placeOrder(ApiServer.Call call) {
        int resId = call.intParam("res_id", 0);
        JsonObject order = parseObject(call.param("order", call.param("order_string")));
        String method = call.param("payment_method_type", call.param("payment_method", "cash"));
        if (!"POST".equals(call.method) || resId <= 0 || order == null) {
            call.status = 400;
            return failed("expected a POST of res_id and order");
        }
        // the payment screen posts the mode the user picked (delivery|pickup) as preffered_mode (PaymentsFragment.makePayment)
        String mode = call.param("delivery_mode", call.param("preffered_mode", ""));
        Bill bill = price(resId, order, call.param("voucher_code"), mode);
        if (bill.dishes.isEmpty()) {
            return wrap(orderAnswer("failed", 1, "Your cart is empty.", null, null));
        }
        JsonObject menu = menuOf(resId);
        String tabId = String.valueOf(nextTab.getAndIncrement());
        JsonObject tab = new JsonObject();
        tab.addProperty("id", tabId);
        tab.addProperty("status", TAB_PLACED);
        tab.addProperty("payment_status", "cash".equalsIgnoreCase(method) ? 1 : 0);
        tab.addProperty("payment_method", method);
        tab.addProperty("delivery_text", paymentName(method)); // the payment line of the order's page (TabDetailsFragment: payment_mode_text)
        tab.addProperty("currency", currencyOf(menu));
        tab.addProperty("delivery_mode", mode);
        // an online payment not yet made keeps the order from the restaurant (the app's unpaid tab: status 1, payment_status 0)
        boolean paid = "cash".equalsIgnoreCase(method);
        tab.addProperty("delivery_message", paid ? "Your order has been sent to the restaurant." : "Your order goes to the restaurant once its payment is complete.");
        tab.addProperty("delivery_label", paid ? "Order placed" : "Payment pending");
        tab.addProperty("created_timestamp", System.currentTimeMillis() / 1000);
        tab.addProperty("created_timestamp_str", new java.text.SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(new java.util.Date()));
        // expected after the restaurant's own time for the mode, as its row and its page showed it (avg_pickup_time for pickup)
        int minutes = intOf(restaurantOf(menu).getAsJsonObject("delivery_info"), "pickup".equals(mode) ? "avg_pickup_time" : "avg_delivery_time");
        tab.addProperty("delivery_timestamp", tab.get("created_timestamp").getAsLong() + minutes * 60);
        tab.addProperty("delivery_time_text", "Expected by " + new java.text.SimpleDateFormat("h:mm a", Locale.US).format(new java.util.Date(tab.get("delivery_timestamp").getAsLong() * 1000)));
        tab.addProperty("user_name", call.param("name", ""));
        tab.addProperty("user_phone", call.param("phone", ""));
        tab.addProperty("is_user_phone_verified", call.param("phone", "").trim().equals(verifiedPhones.get(intOf(signedInUser(call), "id"))));
        tab.add("user_address", addressOf(call.intParam("address_id", 0)));
        JsonObject to = tab.getAsJsonObject("user_address");
        tab.addProperty("delivery_address", to.has("address") ? to.get("address").getAsString() + ", " + to.get("subzone_name").getAsString() : "");
        tab.addProperty("your_delivery_rating", 0);
        tab.addProperty("user_id", intOf(signedInUser(call), "id"));
        tab.add("restaurant", restaurantAt(menu));
        tab.add("order", orderJson(bill));
        tabs().put(tabId, tab);

        if ("cash".equalsIgnoreCase(method)) {
            return wrap(orderAnswer("success", 0, "", tab, null));
        }
        JsonObject payment = handToGateway("order", tabId, bill.total);
        return wrap(orderAnswer("pending", 0, "", tab, payment));
    }

    /** A payment waiting for the gateway: its track id and the gateway's checkout and response pages. */
    private JsonObject handToGateway(String kind, String reference, double amount) {
        String trackId = String.valueOf(nextTrack.getAndIncrement());
        JsonObject payment = new JsonObject();
        payment.addProperty("track_id", trackId);
        payment.addProperty("kind", kind);
        payment.addProperty("reference", reference);
        payment.addProperty("amount", amount);
        payment.addProperty("paid", false);
        payment.addProperty("checkout_url", api.baseUrl() + "payments/checkout?track_id=" + trackId);
        payment.addProperty("response_url", api.baseUrl() + "payments/response?track_id=" + trackId);
        payments().put(trackId, payment);
        return payment;
    }

    private static JsonObject orderAnswer(String status, int code, String message, JsonObject tab, JsonObject payment) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (payment != null) {
            answer.addProperty("track_id", payment.get("track_id").getAsString());
            answer.addProperty("checkout_url", payment.get("checkout_url").getAsString());
            answer.addProperty("response_url", payment.get("response_url").getAsString());
        }
        if (tab != null) {
            answer.add("tab", tab);
        }
        return answer;
    }

    // ----------------------------------------------------------------------------- after the order

    /** order/tab.json/<tab id>: the placed order as it is now; a delivered one can be ordered again. */
    private Object tab(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.rest);
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.rest);
        }
        tab.addProperty("show_reorder_button", tab.get("status").getAsInt() == 6);
        return wrap(tab);
    }

    /**
     * The signed-in user's orders still open (placed and not yet delivered, rejected or timed out),
     * and those delivered that the user has neither rated nor declined to rate.
     */
    private Object activeTabs(ApiServer.Call call) {
        JsonArray open = new JsonArray();
        JsonArray unrated = new JsonArray();
        int user = intOf(signedInUser(call), "id");
        synchronized (tabs()) {
            for (JsonObject tab : tabs().values()) {
                int status = tab.get("status").getAsInt();
                if (user > 0 && intOf(tab, "user_id") == user && status != 6 && status != 7 && status != 8) {
                    open.add(tab);
                } else if (user > 0 && intOf(tab, "user_id") == user && status == 6
                        && intOf(tab, "your_delivery_rating") == 0 && intOf(tab, "rating_dismissed") == 0) {
                    unrated.add(tab);
                }
            }
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("status", "success");
        collection.add("tabs", open);
        collection.add("unrated_tabs", unrated);
        return wrap(collection);
    }

    /** POST rating (1-5), tab_id, [feedback_text]: a rating of 1 to 3 needs a reason. */
    private Object rateOrder(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        int rating = call.intParam("rating", 0);
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.param("tab_id"));
        }
        if (rating < 1 || rating > 5) {
            return failed("Please rate the order from 1 to 5.");
        }
        if (rating <= 3 && call.param("feedback_text", "").trim().isEmpty()) {
            return failed("Please tell us what went wrong.");
        }
        tab.addProperty("your_delivery_rating", rating);
        tab.addProperty("rating_feedback", call.param("feedback_text", ""));
        return success("Thanks for rating your order.");
    }

    private Object dismissRating(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.rest);
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.rest);
        }
        tab.addProperty("rating_dismissed", 1);
        return success("");
    }

    private Object deliveryFeedback(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.param("tab_id"));
        }
        tab.addProperty("was_user_order_delivered_late_response_given", true);
        tab.addProperty("was_user_order_delivered_late_response", call.intParam("order_late", 0) == 1);
        return success("");
    }

    /** status=1: the user says the order came; it is marked delivered (status 6). */
    private Object markDelivered(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.param("tab_id"));
        }
        int answer = call.intParam("status", 0);
        tab.addProperty("was_user_order_delivered_response_given", true);
        tab.addProperty("was_user_order_delivered_response", answer);
        if (answer == 1) {
            tab.addProperty("status", 6);
            tab.addProperty("delivery_message", "Your order has been delivered."); // what the order's pages say of it now
            tab.addProperty("delivery_label", "Delivered");
        }
        return success("");
    }

    /** POST tab_id, favorite (1 or 0): marks the signed-in user's order a favorite or removes the mark. */
    private Object favorite(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.param("tab_id"));
        }
        if (intOf(tab, "user_id") != intOf(signedInUser(call), "id")) {
            return failed("Not your order."); // favourites are each user's own (favorite_orders.json lists the user's orders)
        }
        tab.addProperty("is_favorite", call.intParam("favorite", 0) == 1);
        return success("");
    }

    /** ?tab_id: the order's dishes priced again from the menu as it is now. */
    private Object reorder(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        if (tab == null) {
            call.status = 404;
            return failed("no order " + call.param("tab_id"));
        }
        int resId = intOf(tab.getAsJsonObject("restaurant"), "id");
        Bill bill = price(resId, tab.getAsJsonObject("order"), null, "");
        JsonObject copy = tab.deepCopy();
        copy.add("order", orderJson(bill));
        // the mode the user picked for the repeat (mode: delivery|pickup), where the restaurant offers it, as the menu answers it (the app opens the menu in the answer's preferred_mode)
        JsonObject info = copy.getAsJsonObject("restaurant").getAsJsonObject("delivery_info");
        if (info != null && intOf(info, "has_" + call.param("mode", "") + "_mode") == 1) {
            info.addProperty("preferred_mode", call.param("mode", ""));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", bill.dishes.isEmpty() ? "failed" : "success");
        answer.addProperty("code", bill.dishes.isEmpty() ? 2 : 1);
        answer.addProperty("message", "");
        answer.add("tab", copy);
        return wrap(answer);
    }

    /** ?tab_id&selected_mode: refunds a paid order that the restaurant rejected. */
    private Object refund(ApiServer.Call call) {
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        JsonObject answer = new JsonObject();
        if (tab == null || tab.get("status").getAsInt() != 8 || tab.get("payment_status").getAsInt() != 1
                || "cash".equalsIgnoreCase(tab.get("payment_method").getAsString())) {
            answer.addProperty("status", "failed");
            answer.addProperty("message", "This order has nothing to refund.");
            return wrap(answer);
        }
        tab.addProperty("is_payment_refunded", 1);
        answer.addProperty("status", "success");
        answer.addProperty("message", "");
        answer.addProperty("title", "Refund initiated");
        answer.addProperty("subtitle", "To " + call.param("selected_mode", "the original payment method"));
        return wrap(answer);
    }

    /** The user's credits wallet and saved payment methods. */
    private Object wallet(ApiServer.Call call) {
        JsonObject methods = api.data("ordering/payment_methods.json").getAsJsonObject();
        JsonObject wallet = new JsonObject();
        wallet.add("wallet", methods.get("wallet"));
        wallet.add("payment_methods_details", methods);
        return wrap(wallet);
    }

    private Object contact(ApiServer.Call call) {
        if (call.param("data", "").trim().isEmpty()) {
            return failed("Please tell us about your concern.");
        }
        JsonObject tab = tabs().get(call.param("tab_id", ""));
        if (tab != null) {
            tab.addProperty("support_request", call.param("data"));
        }
        return success("We will get back to you shortly.");
    }

    private Object received(ApiServer.Call call) {
        return success("");
    }

    // ---------------------------------------------------------------------------------- treats plan

    private JsonObject planDuration(int planId, int durationId) {
        for (JsonElement planElement : api.data("ordering/treats_plans.json").getAsJsonArray()) {
            JsonObject plan = planElement.getAsJsonObject();
            if (plan.get("plan_id").getAsInt() != planId) {
                continue;
            }
            for (JsonElement durationElement : plan.getAsJsonArray("durations")) {
                JsonObject duration = durationElement.getAsJsonObject();
                if (duration.get("duration_id").getAsInt() == durationId) {
                    JsonObject found = duration.deepCopy();
                    found.addProperty("plan_name", plan.get("name").getAsString());
                    return found;
                }
            }
        }
        return null;
    }

    /** A payment method's name as the checkout lists it (ordering/payment_methods.json), or its type. */
    private String paymentName(String type) {
        for (JsonElement method : api.data("ordering/payment_methods.json").getAsJsonObject().getAsJsonArray("payment_methods")) {
            if (type.equalsIgnoreCase(method.getAsJsonObject().get("type").getAsString())) {
                return method.getAsJsonObject().get("name").getAsString();
            }
        }
        return type;
    }

    /** The online payment methods only: a plan is paid online. */
    private JsonObject onlinePaymentMethods() {
        JsonObject methods = api.data("ordering/payment_methods.json").getAsJsonObject().deepCopy();
        JsonArray online = new JsonArray();
        for (JsonElement method : methods.getAsJsonArray("payment_methods")) {
            if (!"cash".equals(method.getAsJsonObject().get("type").getAsString())) {
                online.add(method);
            }
        }
        methods.add("payment_methods", online);
        return methods;
    }

    /**
     * GET treats/membership: the membership page (the app config's membership_url, a purchase's landing page),
     * listing each plan's durations with a "buy" link in the form the page's web view routes to the plan's
     * payment screen (TreatsBaseWebView.overRideUrlAction: action=buy_treats_plan, plan_id, duration_id).
     */
    private Object membershipPage(ApiServer.Call call) {
        call.contentType = "text/html; charset=utf-8";
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (JsonElement planElement : api.data("ordering/treats_plans.json").getAsJsonArray()) {
            JsonObject plan = planElement.getAsJsonObject();
            for (JsonElement durationElement : plan.getAsJsonArray("durations")) {
                JsonObject duration = durationElement.getAsJsonObject();
                html.append("<li><a href=\"https://www.zomato.com/treats?action=buy_treats_plan&amp;plan_id=").append(plan.get("plan_id").getAsInt())
                        .append("&amp;duration_id=").append(duration.get("duration_id").getAsInt()).append("\">")
                        .append(plan.get("name").getAsString()).append(" (").append(duration.get("name").getAsString())
                        .append("): Rs. ").append(duration.get("price").getAsInt()).append("</a></li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }

    /** POST plan_id, duration_id: the plan's bill and how it can be paid. */
    private Object planInfo(ApiServer.Call call) {
        JsonObject duration = planDuration(call.intParam("plan_id", 0), call.intParam("duration_id", 0));
        JsonObject info = new JsonObject();
        if (duration == null) {
            info.addProperty("code", 1);
            info.addProperty("message", "This plan is not available.");
            return wrap(info);
        }
        double price = duration.get("price").getAsDouble();
        JsonArray bill = new JsonArray();
        bill.add(container(amountLine("plan", duration.get("plan_name").getAsString() + " (" + duration.get("name").getAsString() + ")", price, "Rs.")));
        bill.add(container(amountLine("total_user", "Total", price, "Rs.")));
        info.addProperty("code", 0);
        info.addProperty("message", "");
        info.add("plan_bill_summary", bill);
        info.addProperty("should_hide_promo_field", 1);
        info.add("payment_methods_details", onlinePaymentMethods());
        return wrap(info);
    }

    /** POST plan_id, duration_id, payment_method_type: handed to the payment gateway, or refused for cash. */
    private Object purchasePlan(ApiServer.Call call) {
        JsonObject duration = planDuration(call.intParam("plan_id", 0), call.intParam("duration_id", 0));
        JsonObject answer = new JsonObject();
        String method = call.param("payment_method_type", "");
        if (duration == null || method.isEmpty() || "cash".equalsIgnoreCase(method)) {
            answer.addProperty("status", "failed");
            answer.addProperty("code", 1);
            answer.addProperty("message", duration == null ? "This plan is not available." : "The treats plan needs an online payment.");
            return wrap(answer);
        }
        JsonObject payment = handToGateway("treats", call.param("plan_id") + ":" + call.param("duration_id"), duration.get("price").getAsDouble());
        answer.addProperty("status", "pending");
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        answer.addProperty("track_id", payment.get("track_id").getAsString());
        answer.addProperty("checkout_url", payment.get("checkout_url").getAsString());
        answer.addProperty("response_url", payment.get("response_url").getAsString());
        answer.addProperty("landing_page", api.baseUrl() + "treats/membership");
        return wrap(answer);
    }

    // ---------------------------------------------------------------------------- phone verification

    private Object sendPhoneCode(ApiServer.Call call) {
        String phone = call.param("phone", "").trim();
        // as the booking verification takes it: a number written with spaces or dashes is still a number (kept as typed)
        if (!phone.replaceAll("[\\s-]", "").matches("\\+?[0-9]{6,15}")) {
            return failed("Please enter a valid phone number.");
        }
        String code = String.format(Locale.US, "%04d", Math.abs(phone.hashCode()) % 10000);
        @SuppressWarnings("unchecked")
        Map<String, String> codes = (Map<String, String>) api.state.get(PHONE_CODES);
        codes.put(phone, code);
        return success("A verification code has been sent to " + phone + ".");
    }

    private Object checkPhoneCode(ApiServer.Call call) {
        @SuppressWarnings("unchecked")
        Map<String, String> codes = (Map<String, String>) api.state.get(PHONE_CODES);
        String sent = codes.get(call.param("phone", "").trim());
        if (sent == null || !sent.equals(call.param("verification_code", "").trim())) {
            return failed("The verification code is not correct.");
        }
        verifiedPhones.put(intOf(signedInUser(call), "id"), call.param("phone", "").trim());
        return success("Your phone number is verified.");
    }

    /** The user whose access token the request carries (the app's users), or null. */
    private JsonObject signedInUser(ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", "");
        for (JsonElement user : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            if (!token.isEmpty() && token.equals(user.getAsJsonObject().get("access_token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user's saved address with this id, or null. */
    private JsonObject userAddress(ApiServer.Call call, int addressId) {
        JsonElement saved = api.data("ordering/addresses.json").getAsJsonObject().get(String.valueOf(intOf(signedInUser(call), "id")));
        for (JsonElement address : saved == null ? new JsonArray() : saved.getAsJsonArray()) {
            if (addressId > 0 && intOf(address.getAsJsonObject(), "id") == addressId) {
                return address.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The user's address with this id from ordering-a's addresses, or one carrying just the id. */
    private JsonObject addressOf(int addressId) {
        for (Map.Entry<String, JsonElement> user : api.data("ordering/addresses.json").getAsJsonObject().entrySet()) {
            for (JsonElement element : user.getValue().getAsJsonArray()) {
                if (intOf(element.getAsJsonObject(), "id") == addressId) {
                    return element.getAsJsonObject().deepCopy();
                }
            }
        }
        JsonObject address = new JsonObject();
        address.addProperty("id", addressId);
        return address;
    }

    // -------------------------------------------------------------------------------------- helpers

    private static JsonObject amountLine(String type, String name, double amount, String currency) {
        JsonObject line = new JsonObject();
        line.addProperty("type", type);
        line.addProperty("item_name", name);
        line.addProperty("total_cost", amount);
        line.addProperty("display_cost", money(currency, amount));
        line.addProperty("is_hidden", 0);
        return line;
    }

    /** An amount as the app's ZUtil.getPriceString writes its own (thousands grouped, whole amounts without decimals), so the bill lines and the dish rows agree. */
    private static String money(String currency, double amount) {
        String number = amount == Math.rint(amount) ? String.format(Locale.US, "%,d", (long) amount) : String.format(Locale.US, "%,.2f", amount);
        return (amount < 0 ? "-" : "") + currency + number.replace("-", "");
    }

    private static JsonObject container(JsonObject item) {
        JsonObject container = new JsonObject();
        container.add("item", item);
        return container;
    }

    private static JsonObject wrap(JsonObject response) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("response", response);
        return wrapper;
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

    private static JsonObject parseObject(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intOf(JsonObject object, String key) {
        try {
            return object != null && object.has(key) ? object.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.replaceAll("[^0-9].*$", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
