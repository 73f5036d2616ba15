/*
 * Stand-in for the app's own web API server, which can't be had here: a small working replacement
 * on the JDK's HTTP server. Each part of the app answers its own paths in its own handler class
 * (CoreApi, AppApi, BookApi, OrderApi, ExactApi, RestaurantApi, SearchApi, UserApi, ShellApi), from
 * data files in stubs/server/data and from what the requests send. Tests start it in-process on a
 * free port; the start command starts it too. The app reaches it through the base-URL setting, the
 * system property "api.base.url".
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The parts' handler classes; each registers its paths in a constructor taking the server. */
    private static final String[] PARTS = {"CoreApi", "AppApi", "BookApi", "OrderApi", "OrderApi2", "ExactApi",
            "RestaurantApi", "SearchApi", "UserApi", "ShellApi"};

    /** Answers one request: a String or byte[] is sent as it is, anything else as JSON. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request as a handler sees it. */
    public static class Call {
        public String method;
        /** The path without the leading slash, e.g. "order/menu.json/12". */
        public String path;
        /** What follows the registered prefix, e.g. "12" for "order/menu.json/". */
        public String rest;
        /** Query and form parameters together. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";
        /** The body as sent (a multipart upload's files are bytes). */
        public byte[] bytes = new byte[0];
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    /** State that the parts share while the server runs (signed-in users, stored writes, ...). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Every request received, in order, for tests to look at. */
    public final List<Call> received = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        for (String part : PARTS) {
            try {
                Class.forName("apiserver." + part).getConstructor(ApiServer.class).newInstance(this);
            } catch (ClassNotFoundException notWrittenYet) {
                // that part answers nothing yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(part, e);
            }
        }
    }

    /** Starts the server on a free port of this machine and points the app's base-URL setting at it. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer(0);
        api.server.start();
        System.setProperty("api.base.url", api.baseUrl());
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers a handler for a path, or for every path under a prefix that ends with '/'. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The calls received on a path, oldest first. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (received) {
            for (Call call : received) {
                if (call.path.equals(path) || call.path.startsWith(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Reads a data file from stubs/server/data. */
    public JsonElement data(String name) {
        InputStream in = ApiServer.class.getResourceAsStream("/apiserver/data/" + name);
        if (in == null) {
            throw new IllegalArgumentException("no data file " + name);
        }
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        call.bytes = readAll(exchange.getRequestBody());
        call.body = new String(call.bytes, StandardCharsets.UTF_8);
        String type = call.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded") || (!call.body.isEmpty() && !type.contains("json") && !type.startsWith("multipart/") && call.body.contains("="))) {
            parse(call.body, call.params);
        }
        received.add(call);

        Handler handler = null;
        String bestPrefix = "";
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String key = route.getKey();
            boolean match = key.endsWith("/") ? call.path.startsWith(key) : call.path.equals(key);
            if (match && key.length() >= bestPrefix.length()) {
                handler = route.getValue();
                bestPrefix = key;
            }
        }
        byte[] out;
        if (handler == null) {
            call.status = 404;
            out = ("{\"status\":\"failed\",\"message\":\"no such path: " + call.path + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            call.rest = bestPrefix.endsWith("/") ? call.path.substring(bestPrefix.length()) : "";
            Object answer;
            try {
                answer = handler.handle(call);
            } catch (Exception e) {
                call.status = 500;
                answer = Collections.singletonMap("message", String.valueOf(e));
            }
            out = answer instanceof byte[] ? (byte[]) answer
                    : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        exchange.sendResponseHeaders(call.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
