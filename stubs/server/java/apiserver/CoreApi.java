/*
 * The shared library's paths (com/zomato outside com/zomato/android): the support-chat config that
 * ChatConfigLoader reads, and the event collector that EventUploadTask posts analytics events to.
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
import java.util.Map;

public class CoreApi {

    /** Key in ApiServer.state: the events the collector received (List of JsonObject). */
    public static final String EVENTS = "core.events";

    private final ApiServer api;

    public CoreApi(ApiServer api) {
        this.api = api;
        api.state.put(EVENTS, Collections.synchronizedList(new ArrayList<JsonElement>()));
        api.route("order/ordering_config/chat_config.json", this::chatConfig);
        api.route("event", this::collectEvents);
    }

    /** GET ?chat_type=red|order|table_reservation: {"response": {"chat_header": ...}}. */
    private Object chatConfig(ApiServer.Call call) {
        JsonObject headers = api.data("core/chat_config.json").getAsJsonObject();
        String chatType = call.param("chat_type", "");
        if (!headers.has(chatType)) {
            call.status = 400;
            return failed("unknown chat_type: " + chatType);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("chat_header", headers.get(chatType).getAsString());
        return Collections.singletonMap("response", config);
    }

    /** POST {"app_payload": [event, ...]}: stores the events and answers how many it took. */
    @SuppressWarnings("unchecked")
    private Object collectEvents(ApiServer.Call call) {
        JsonElement body;
        try {
            body = new JsonParser().parse(call.body);
        } catch (RuntimeException e) {
            body = null;
        }
        if (!"POST".equals(call.method) || body == null || !body.isJsonObject()
                || !body.getAsJsonObject().has("app_payload") || !body.getAsJsonObject().get("app_payload").isJsonArray()) {
            call.status = 400;
            return failed("expected a POST of {\"app_payload\": [...]}");
        }
        JsonArray events = body.getAsJsonObject().getAsJsonArray("app_payload");
        List<JsonElement> store = (List<JsonElement>) api.state.get(EVENTS);
        for (JsonElement event : events) {
            store.add(event);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("received", events.size());
        return answer;
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "failed");
        answer.put("message", message);
        return answer;
    }
}
