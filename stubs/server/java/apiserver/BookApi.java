/*
 * The table-booking paths (com/zomato/android/book): booking details and history, cancelling and
 * changing a booking, the post-dining rating, and the phone verification whose answers are XML.
 * The bookings come from data/book/bookings.json and change as the app cancels, changes and rates
 * them, and new bookings take the free slots; a verification code is made per request and only
 * that code verifies the phone. A restaurant takes bookings when it is one of the booking data's
 * own or a restaurant page (RestaurantApi.RESTAURANTS) whose data says it does (is_medio_supported
 * or is_mezzo_supported), under the one id it has there. Each booking belongs to the user whose
 * access token made it (X-Access-Token, as the app sends it), who is its diner, and the history
 * lists the signed-in user's bookings only. A booking time in the data written "+N HH:mm:ss" is N
 * days from the day the server starts, and a booking whose time is two hours gone (the "are you
 * seated?" window of unrated.json over) is answered as past, no longer to be changed or cancelled.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BookApi {

    /** Key in ApiServer.state: the ratings received (List of Map with the posted fields). */
    public static final String RATINGS = "book.ratings";
    /** Key in ApiServer.state: the cancellations made (List of Map with the posted fields). */
    public static final String CANCELLATIONS = "book.cancellations";
    /** Key in ApiServer.state: the booking changes received (List of Map with the posted fields). */
    public static final String CHANGES = "book.changes";
    /** Key in ApiServer.state: the text messages "sent" to phones (List of Map: phone, code). */
    public static final String MESSAGES = "book.messages";
    /** Key in ApiServer.state: this part, for the user details' has_mezzo (addBookingDetails). */
    static final String BOOK = "book.api";

    private final ApiServer api;
    private final JsonObject data;
    /** The booking data's own bookable restaurants by id (restaurant pages that take bookings are looked up). */
    private final Map<Integer, JsonObject> restaurants = new LinkedHashMap<>();
    /** The bookings as they now stand, by order id, each with its restaurant id and user id. */
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final AtomicInteger orderIds = new AtomicInteger(6000);
    /** Pending verifications by request id: [phone key, code]. */
    private final Map<Integer, String[]> verifications = new ConcurrentHashMap<>();
    private final Set<String> verifiedPhones = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requestIds = new AtomicInteger(700);
    private final SecureRandom random = new SecureRandom();

    public BookApi(ApiServer api) {
        this.api = api;
        this.data = api.data("book/bookings.json").getAsJsonObject();
        for (JsonElement restaurant : data.getAsJsonArray("restaurants")) {
            restaurants.put(restaurant.getAsJsonObject().get("id").getAsInt(), restaurant.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject().deepCopy();
            String time = booking.get("booking_time").getAsString();
            if (time.startsWith("+")) {
                int space = time.indexOf(' ');
                booking.addProperty("booking_time", now().toLocalDate().plusDays(Integer.parseInt(time.substring(1, space))) + time.substring(space));
            }
            bookings.put(booking.get("order_id").getAsString(), booking);
        }
        api.state.put(RATINGS, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        api.state.put(CANCELLATIONS, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        api.state.put(CHANGES, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        api.state.put(MESSAGES, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        api.state.put(BOOK, this);
        api.route("bookings/details.json", this::details);
        api.route("bookings/history.json", this::history);
        api.route("bookings/cancel.json", this::cancel);
        api.route("bookings/modify.json", this::modify);
        api.route("bookings/rate.json", this::rate);
        api.route("bookings/availability.json", this::availability);
        api.route("bookings/add.json", this::add);
        api.route("bookings/unrated.json", this::unrated);
        api.route("bookings/verifyphone.xml", this::sendCode);
        api.route("red/number_verification/verify_phone.xml", this::sendCode);
        api.route("bookings/checkphoneverification.xml", this::checkCode);
        api.route("red/number_verification/check_phone_verification.xml", this::checkCode);
        api.route("ride/time_estimates.json", this::rideEstimates);
    }

    /**
     * The user details' has_mezzo (AppApi.userDetails): the user has a table booking, so Home looks
     * for one to rate even where the city takes none (Home: isMezzoEnabled() || isBookingEnabled()).
     */
    public static void addBookingDetails(ApiServer api, JsonObject answer) {
        BookApi book = (BookApi) api.state.get(BOOK);
        boolean booked = false;
        synchronized (book) {
            for (JsonObject booking : book.bookings.values()) {
                booked |= booking.has("user_id") && booking.get("user_id").getAsInt() == answer.get("id").getAsInt();
            }
        }
        answer.addProperty("has_mezzo", booked);
    }

    /** GET ?order_id=: {"response": booking}, or 404 for an unknown booking. */
    private synchronized Object details(ApiServer.Call call) {
        settle();
        JsonObject booking = bookings.get(call.param("order_id", ""));
        if (booking == null) {
            call.status = 404;
            return failed("No such booking");
        }
        return Collections.singletonMap("response", withReasons(booking));
    }

    /** GET [?order_id=][&res_id=]: {"bookings": [...]}, the signed-in user's, latest booking time first. */
    private synchronized Object history(ApiServer.Call call) {
        settle();
        String orderId = call.param("order_id", "");
        int resId = call.intParam("res_id", 0);
        JsonObject user = signedIn(call);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject booking : bookings.values()) {
            if (user != null && booking.has("user_id") && booking.get("user_id").getAsInt() == user.get("id").getAsInt()
                    && (orderId.isEmpty() || orderId.equals(booking.get("order_id").getAsString()))
                    && (resId <= 0 || resId == booking.get("res_id").getAsInt())) {
                found.add(withReasons(booking));
            }
        }
        found.sort((a, b) -> b.get("booking_time").getAsString().compareTo(a.get("booking_time").getAsString()));
        return Collections.singletonMap("bookings", found);
    }

    /**
     * POST order_id, reason_ids, comment, is_medio. Only a cancellable booking is cancelled, and a
     * reason is needed when the reasons popup makes one mandatory.
     */
    @SuppressWarnings("unchecked")
    private synchronized Object cancel(ApiServer.Call call) {
        settle();
        JsonObject booking = bookings.get(call.param("order_id", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!"POST".equals(call.method) || booking == null) {
            answer.put("status", "failed");
            answer.put("message", "No such booking");
        } else if (booking.get("cancellable").getAsInt() != 1) {
            answer.put("status", "failed");
            answer.put("message", "This booking can no longer be cancelled");
        } else if (call.param("reason_ids", "").isEmpty()
                && data.getAsJsonObject("cancellation_reasons").get("options_mandatory").getAsInt() == 1) {
            answer.put("status", "failed");
            answer.put("message", "Please tell us why you are cancelling");
        } else {
            for (Map.Entry<String, JsonElement> field : data.getAsJsonObject("cancelled_status").entrySet()) {
                booking.add(field.getKey(), field.getValue());
            }
            booking.addProperty("cancellable", 0);
            booking.addProperty("modifiable", 0);
            booking.addProperty("continue_polling", 0);
            booking.addProperty("cancelled", 1);
            ((List<Map<String, String>>) api.state.get(CANCELLATIONS)).add(new LinkedHashMap<>(call.params));
            answer.put("status", "success");
            answer.put("message", "Your booking has been cancelled");
            answer.put("booking_details", withReasons(booking));
        }
        return Collections.singletonMap("response", answer);
    }

    /** POST order_id, request, is_amount, is_medio: a change to an upcoming booking (such as "seated"). */
    @SuppressWarnings("unchecked")
    private synchronized Object modify(ApiServer.Call call) {
        settle();
        JsonObject booking = bookings.get(call.param("order_id", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!"POST".equals(call.method) || booking == null || booking.get("past_booking_flag").getAsInt() == 1
                || booking.get("cancellable").getAsInt() == 0 && booking.get("modifiable").getAsInt() == 0) {
            answer.put("status", "failed");
            answer.put("message", "This booking can no longer be changed");
        } else {
            booking.addProperty("seated_reply", call.param("request", ""));
            ((List<Map<String, String>>) api.state.get(CHANGES)).add(new LinkedHashMap<>(call.params));
            answer.put("status", "success");
            answer.put("message", "Thanks, the restaurant has been told");
        }
        return Collections.singletonMap("response", answer);
    }

    /**
     * POST order_id, not_visited, rating, reason_ids, is_medio, comment. A past booking is rated
     * once; a visit needs a rating of 1 to 5.
     */
    @SuppressWarnings("unchecked")
    private synchronized Object rate(ApiServer.Call call) {
        settle();
        JsonObject booking = bookings.get(call.param("order_id", ""));
        boolean notVisited = "1".equals(call.param("not_visited"));
        int rating = call.intParam("rating", -1);
        if (!"POST".equals(call.method) || booking == null || booking.get("past_booking_flag").getAsInt() != 1) {
            call.status = 404;
            return failed("No such booking to rate");
        }
        if (booking.has("rated")) {
            call.status = 409;
            return failed("This booking has already been rated");
        }
        if (!notVisited && (rating < 1 || rating > 5)) {
            call.status = 400;
            return failed("A rating from 1 to 5 is needed");
        }
        booking.addProperty("rated", 1);
        ((List<Map<String, String>>) api.state.get(RATINGS)).add(new LinkedHashMap<>(call.params));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("message", "Thanks for your rating");
        return answer;
    }

    /**
     * GET res_id, party_size, date (yyyy-MM-dd)[, order_id]: the slot times of that day that still
     * have a table (not counting the booking being changed, as add.json does), with the
     * restaurant's limits on party size and date checked, and a message that says what was found.
     */
    private synchronized Object availability(ApiServer.Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String problem = bookingProblem(call.intParam("res_id", 0), call.intParam("party_size", 0), call.param("date", ""));
        List<Map<String, String>> slots = new ArrayList<>();
        if (problem == null) {
            for (JsonElement time : data.getAsJsonArray("slot_times")) {
                if (isFree(call.intParam("res_id", 0), call.param("date") + " " + time.getAsString(), bookings.get(call.param("order_id", "")))) {
                    Map<String, String> slot = new LinkedHashMap<>();
                    slot.put("time", time.getAsString());
                    slot.put("display_time", LocalTime.parse(time.getAsString()).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
                    slots.add(slot);
                }
            }
        }
        answer.put("status", problem == null ? "success" : "failed");
        int guests = call.intParam("party_size", 0);
        answer.put("message", problem != null ? problem : slots.isEmpty() ? "No tables left on this day"
                : slots.size() + (slots.size() == 1 ? " time" : " times") + " with a table for " + guests + (guests == 1 ? " guest" : " guests"));
        answer.put("slots", slots);
        return answer;
    }

    /**
     * POST res_id, party_size, date, time[, order_id]: books a free slot, or with order_id moves
     * that upcoming booking to it. Answers {"response": {"status", "message", "booking_details"}}.
     * A new booking is the signed-in user's, with the name and phone of their profile (as last
     * edited) and their e-mail as its diner; one made without a user (the booking site) has a blank
     * diner and is in no user's history.
     */
    private synchronized Object add(ApiServer.Call call) {
        settle();
        Map<String, Object> answer = new LinkedHashMap<>();
        int resId = call.intParam("res_id", 0);
        String bookingTime = call.param("date", "") + " " + call.param("time", "");
        JsonObject existing = call.param("order_id") == null ? null : bookings.get(call.param("order_id"));
        String problem = bookingProblem(resId, call.intParam("party_size", 0), call.param("date", ""));
        if (problem == null && !"POST".equals(call.method)) {
            problem = "Please book with a POST";
        } else if (problem == null && call.param("order_id") != null && (existing == null || existing.get("modifiable").getAsInt() != 1)) {
            problem = "This booking can no longer be changed";
        } else if (problem == null && !isFree(resId, bookingTime, existing)) {
            problem = "This time is no longer available";
        }
        if (problem != null) {
            answer.put("status", "failed");
            answer.put("message", problem);
            return Collections.singletonMap("response", answer);
        }
        JsonObject booking = existing;
        if (booking == null) {
            booking = data.getAsJsonArray("bookings").get(0).getAsJsonObject().deepCopy();
            booking.addProperty("order_id", String.valueOf(orderIds.incrementAndGet()));
            JsonObject user = signedIn(call);
            booking.remove("user_id");
            if (user != null) {
                booking.add("user_id", user.get("id"));
            }
            for (Map.Entry<String, String> field : diner(user).entrySet()) {
                booking.addProperty(field.getKey(), field.getValue());
            }
            for (String blank : new String[]{"notes", "message_from_restaurant"}) {
                booking.addProperty(blank, "");
            }
            // the new booking's own confirmation, not the template's
            booking.addProperty("booking_provider_confirmation_id", booking.get("order_id").getAsString());
            booking.addProperty("is_birthday", 0);
            booking.addProperty("is_firsttime", 0);
            booking.addProperty("res_id", resId);
            bookings.put(booking.get("order_id").getAsString(), booking);
        } else {
            booking.addProperty("modified_flag", "1");
        }
        booking.addProperty("booking_time", bookingTime);
        booking.addProperty("party_size", call.intParam("party_size", 0));
        answer.put("status", "success");
        answer.put("message", existing == null ? "Your table is booked" : "Your booking has been changed");
        answer.put("booking_details", withReasons(booking));
        return Collections.singletonMap("response", answer);
    }

    /**
     * The diner of a new booking: the user's name (first word, the rest) and phone as their
     * profile last saved them (UserApi.EDITS) and e-mail; all blank without a user.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> diner(JsonObject user) {
        Map<String, String> diner = new LinkedHashMap<>();
        for (String field : new String[]{"diner_first_name", "diner_last_name", "diner_phone", "diner_email"}) {
            diner.put(field, "");
        }
        if (user == null) {
            return diner;
        }
        Object allEdits = api.state.get(UserApi.EDITS);
        Object edits = allEdits instanceof Map ? ((Map<String, Object>) allEdits).get(user.get("id").getAsString()) : null;
        Map<String, String> profile = edits instanceof Map ? (Map<String, String>) edits : Collections.<String, String>emptyMap();
        String[] name = profile.getOrDefault("name", user.get("name").getAsString()).trim().split("\\s+", 2);
        diner.put("diner_first_name", name[0]);
        diner.put("diner_last_name", name.length > 1 ? name[1] : "");
        diner.put("diner_phone", profile.getOrDefault("phone", ""));
        diner.put("diner_email", user.get("email").getAsString());
        return diner;
    }

    /** The user whose access token the request carries (X-Access-Token or access_token), or null. */
    private JsonObject signedIn(ApiServer.Call call) {
        String token = call.headers.getOrDefault("x-access-token", call.param("access_token", ""));
        for (JsonElement user : api.data("app/users.json").getAsJsonObject().getAsJsonArray("users")) {
            if (!token.isEmpty() && token.equals(user.getAsJsonObject().get("access_token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The restaurant as booking answers carry it, or null when it takes no bookings: the booking
     * data's own, or the restaurant page of that id whose data says it takes bookings, with its
     * position also as the "location" that the booking screens read.
     */
    @SuppressWarnings("unchecked")
    JsonObject bookable(int resId) {
        if (restaurants.containsKey(resId)) {
            return restaurants.get(resId);
        }
        Object pages = api.state.get(RestaurantApi.RESTAURANTS);
        JsonObject page = pages instanceof Map ? ((Map<Integer, JsonObject>) pages).get(resId) : null;
        if (page == null || !(isTrue(page, "is_medio_supported") || isTrue(page, "is_mezzo_supported"))) {
            return null;
        }
        JsonObject restaurant = page.deepCopy();
        JsonObject location = new JsonObject();
        location.addProperty("latitude", page.get("latitude").getAsString());
        location.addProperty("longitude", page.get("longitude").getAsString());
        restaurant.add("location", location);
        return restaurant;
    }

    private static boolean isTrue(JsonObject object, String field) {
        return object.has(field) && object.get(field).getAsBoolean();
    }

    /** Why a booking can't be made (unknown restaurant, party size, past or bad date), or null. */
    private String bookingProblem(int resId, int partySize, String date) {
        if (bookable(resId) == null) {
            return "This restaurant does not take bookings";
        }
        if (partySize < 1 || partySize > data.get("max_party_size").getAsInt()) {
            return "Bookings are for 1 to " + data.get("max_party_size").getAsInt() + " guests";
        }
        try {
            if (LocalDate.parse(date).isBefore(now().toLocalDate())) {
                return "Please pick a day from today on";
            }
        } catch (RuntimeException e) {
            return "Please pick a day as yyyy-mm-dd";
        }
        return null;
    }

    /**
     * Answers as past each booking whose time is two hours gone, as the app reads past_booking_flag
     * (BookingManager.fetchBookings keeps the others as upcoming, BookingSummary offers "book
     * again"): it can then no longer be changed or cancelled, and it may be rated; it reads as completed
     * (a cancelled one stays cancelled).
     */
    private void settle() {
        String over = now().minusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JsonObject booking : bookings.values()) {
            if (booking.get("past_booking_flag").getAsInt() == 0 && booking.get("booking_time").getAsString().compareTo(over) <= 0) {
                booking.addProperty("past_booking_flag", 1);
                booking.addProperty("cancellable", 0);
                booking.addProperty("modifiable", 0);
                booking.addProperty("continue_polling", 0);
                for (Map.Entry<String, JsonElement> field : data.getAsJsonObject(booking.has("cancelled") ? "cancelled_status" : "completed_status").entrySet()) {
                    booking.add(field.getKey(), field.getValue());
                }
            }
        }
    }

    /** The server's wall clock in the JVM's zone, read through its offset (a zone given only by an offset has no region for java.time). */
    private static LocalDateTime now() {
        return LocalDateTime.now(java.time.ZoneOffset.ofTotalSeconds(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
    }

    /** Whether a slot still has a table, not counting the booking being moved (a slot already begun has none). */
    private boolean isFree(int resId, String bookingTime, JsonObject moving) {
        if (bookingTime.compareTo(now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) <= 0) {
            return false;
        }
        int taken = 0;
        for (JsonObject booking : bookings.values()) {
            if (booking != moving && booking.get("res_id").getAsInt() == resId && bookingTime.equals(booking.get("booking_time").getAsString())
                    && booking.get("cancellable").getAsInt() + booking.get("modifiable").getAsInt() > 0) {
                taken++;
            }
        }
        return taken < data.get("tables_per_slot").getAsInt();
    }

    /**
     * GET: the signed-in user's latest past booking that is neither cancelled nor rated, with the
     * rating prompt, and their booking under way (from two hours before now to half an hour after)
     * whose diner has not said yet whether they are seated, with the "are you seated?" prompt.
     */
    private synchronized Object unrated(ApiServer.Call call) {
        settle();
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject prompts = api.data("book/rating_prompt.json").getAsJsonObject();
        JsonObject user = signedIn(call);
        JsonObject unrated = null;
        JsonObject underWay = null;
        LocalDateTime now = now();
        for (JsonObject booking : bookings.values()) {
            if (booking.has("cancelled") || user == null || !booking.has("user_id")
                    || booking.get("user_id").getAsInt() != user.get("id").getAsInt()) {
                continue;
            }
            String time = booking.get("booking_time").getAsString();
            if (booking.get("past_booking_flag").getAsInt() == 1 && !booking.has("rated")
                    && (unrated == null || time.compareTo(unrated.get("booking_time").getAsString()) > 0)) {
                unrated = booking;
            }
            LocalDateTime start = LocalDateTime.parse(time.replace(' ', 'T'));
            if (booking.get("past_booking_flag").getAsInt() == 0 && !booking.has("seated_reply")
                    && start.isAfter(now.minusHours(2)) && start.isBefore(now.plusMinutes(30))) {
                underWay = booking;
            }
        }
        answer.put("show_blocker", unrated == null && underWay == null ? 0 : 1);
        if (underWay != null) {
            JsonObject seated = prompts.getAsJsonObject("user_seated");
            seated.addProperty("order_id", underWay.get("order_id").getAsInt());
            seated.add("provider", bookable(underWay.get("res_id").getAsInt()).get("mezzo_provider"));
            seated.add("res_object", bookable(underWay.get("res_id").getAsInt()));
            answer.put("user_seated", seated);
        }
        if (unrated != null) {
            JsonObject prompt = new JsonObject();
            for (String key : new String[]{"pre_rating", "rating_visited", "rating_not_visited"}) {
                prompt.add(key, prompts.get(key));
            }
            prompt.add("order_id", unrated.get("order_id"));
            prompt.add("booking_time", unrated.get("booking_time"));
            prompt.add("res_id", unrated.get("res_id"));
            prompt.add("restaurant", bookable(unrated.get("res_id").getAsInt()));
            prompt.addProperty("is_booking_confirmed", 1);
            prompt.addProperty("is_blocker", 0);
            answer.put("show_feedback_first_popup", true);
            answer.put("unrated_booking", prompt);
        }
        return Collections.singletonMap("response", answer);
    }

    /**
     * POST phone, country_id[, res_id]: texts a new 4-digit code to the phone (kept in MESSAGES)
     * and answers the request id. A phone the signed-in user verified before is answered with code 1 at once.
     */
    @SuppressWarnings("unchecked")
    private Object sendCode(ApiServer.Call call) {
        call.contentType = "text/xml; charset=utf-8";
        String phone = call.param("phone", "").replaceAll("[\\s-]", "");
        String country = call.param("country_id", "");
        if (!"POST".equals(call.method) || !phone.matches("\\+?\\d{6,15}") || country.isEmpty()) {
            return xml("failed", "Please enter a valid phone number", null);
        }
        // verified for the signed-in user only: another user's number still needs its code
        JsonObject user = signedIn(call);
        String phoneKey = (user == null ? "0" : user.get("id").getAsString()) + ":" + country + ":" + phone;
        if (verifiedPhones.contains(phoneKey)) {
            return xml("success", "This number is already verified", "<code>1</code>");
        }
        int requestId = requestIds.incrementAndGet();
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        verifications.put(requestId, new String[]{phoneKey, code});
        Map<String, String> message = new LinkedHashMap<>();
        message.put("phone", phone);
        message.put("country_id", country);
        message.put("code", code);
        ((List<Map<String, String>>) api.state.get(MESSAGES)).add(message);
        return xml("success", "A verification code has been sent", "<request_id>" + requestId + "</request_id><code>0</code>");
    }

    /** POST verification_code, request_id: success only for the code sent with that request. */
    private Object checkCode(ApiServer.Call call) {
        call.contentType = "text/xml; charset=utf-8";
        String[] pending = verifications.get(call.intParam("request_id", -1));
        if (!"POST".equals(call.method) || pending == null) {
            return xml("failed", "This verification has expired, please ask for a new code", null);
        }
        if (!pending[1].equals(call.param("verification_code", ""))) {
            return xml("failed", "Incorrect verification code", null);
        }
        verifications.remove(call.intParam("request_id", -1));
        verifiedPhones.add(pending[0]);
        return xml("success", "Your phone number is verified", null);
    }

    /**
     * GET start_/end_ latitude and longitude: the ride products near the user. The ride service
     * can't be had here, so no products are near.
     */
    private Object rideEstimates(ApiServer.Call call) {
        return Collections.singletonMap("times", new JsonArray());
    }

    /** The booking with its restaurant and the cancellation reasons it offers while it can be cancelled. */
    private JsonObject withReasons(JsonObject booking) {
        JsonObject copy = booking.deepCopy();
        copy.add("restaurant", bookable(booking.get("res_id").getAsInt()));
        if (copy.get("cancellable").getAsInt() == 1) {
            copy.add("cancellation_reasons", data.get("cancellation_reasons"));
        }
        return copy;
    }

    private static String xml(String status, String message, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status><message>" + message
                + "</message>" + (extra == null ? "" : extra) + "</response>";
    }

    private static Map<String, String> failed(String message) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
