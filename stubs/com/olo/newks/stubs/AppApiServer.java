/*
 * Stand-in for the app's own API server (the part the pickup tracking code calls): the orders
 * endpoint GET/PUT /api/mobile/orders/{id} and the Pusher channel authorization POST
 * /api/mobile/pusher/auth. Orders live in memory. Every request must be signed as the app signs
 * it (time and signature in the query, x-pch-digest, x-pch-hash; key and secret as registered
 * here) and carry the bearer token of a known user.
 */
package com.olo.newks.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppApiServer {
    /** The Pusher app whose private channels this server authorizes. */
    public static final String PUSHER_KEY = "pusher-app-key";
    private static final String PUSHER_SECRET = "pusher-app-secret";

    private final HttpServer server;
    private final String apiKey;
    private final String secret;
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Set<String> userTokens = ConcurrentHashMap.newKeySet();

    private AppApiServer(String apiKey, String secret) throws IOException {
        this.apiKey = apiKey;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** With the keys MainApplication registers (its placeholders). */
    public static AppApiServer start() {
        try {
            return new AppApiServer("API_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL without a trailing slash (the app appends "/api/..."). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putOrder(String id, String json) {
        orders.put(id, JsonParser.parseString(json).getAsJsonObject());
    }

    public JsonObject order(String id) {
        JsonObject order = orders.get(id);
        if (order == null) {
            return null;
        }
        synchronized (order) {
            return order.deepCopy();
        }
    }

    /** A signed-in user: requests with "Authorization: Bearer <token>" are accepted. */
    public void addUser(String token) {
        userTokens.add(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rawUri = exchange.getRequestURI().toString();
            String path = rawUri.split("\\?", 2)[0];
            String method = exchange.getRequestMethod();
            if (!isSigned(exchange, rawUri, body)) {
                respond(exchange, 401, error("invalid signature"));
            } else if (!userTokens.contains(bearer(exchange))) {
                respond(exchange, 401, error("not signed in"));
            } else if (path.startsWith("/api/mobile/orders/") && path.length() > "/api/mobile/orders/".length()) {
                JsonObject order = orders.get(path.substring("/api/mobile/orders/".length()));
                if (order == null) {
                    respond(exchange, 404, error("order not found"));
                } else if (method.equals("GET")) {
                    String answer;
                    synchronized (order) {
                        answer = order.toString();
                    }
                    respond(exchange, 200, answer);
                } else if (method.equals("PUT")) {
                    updateCustomerStatus(exchange, order, body);
                } else {
                    respond(exchange, 405, error("method not allowed"));
                }
            } else if (path.equals("/api/mobile/pusher/auth") && method.equals("POST")) {
                authorizeChannel(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else {
                respond(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** Applies user_location (status, location_service, lat/long) to the order's customer status. */
    private void updateCustomerStatus(HttpExchange exchange, JsonObject order, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (!request.has("user_location")) {
            respond(exchange, 422, error("user_location is required"));
            return;
        }
        String answer;
        synchronized (order) {
            if (!order.has("customer_status")) {
                order.add("customer_status", new JsonObject());
            }
            JsonObject customerStatus = order.getAsJsonObject("customer_status");
            for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("user_location").entrySet()) {
                customerStatus.add(entry.getKey(), entry.getValue());
            }
            answer = order.toString();
        }
        respond(exchange, 200, answer);
    }

    /** Pusher's private-channel auth: "key:HMAC-SHA256(secret, socket_id:channel_name)". */
    private void authorizeChannel(HttpExchange exchange, JsonObject request) throws IOException {
        String socketId = request.get("socket_id").getAsString();
        String channelName = request.get("channel_name").getAsString();
        boolean ordersChannel = orders.values().stream().anyMatch(o -> o.has("channel_name") && o.get("channel_name").getAsString().equals(channelName));
        if (!channelName.startsWith("private-") || !ordersChannel) {
            respond(exchange, 403, error("channel not allowed"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("auth", PUSHER_KEY + ":" + hmac(PUSHER_SECRET, socketId + ":" + channelName));
        respond(exchange, 200, answer.toString());
    }

    /** The URL (as requested on this host) signed with the secret, and both headers over it. */
    private boolean isSigned(HttpExchange exchange, String rawUri, String body) {
        int mark = Math.max(rawUri.indexOf("?client_time="), rawUri.indexOf("&client_time="));
        if (mark < 0) {
            return false;
        }
        String[] params = rawUri.substring(mark + 1).split("&");
        if (params.length != 2 || !params[1].startsWith("signature=")) {
            return false;
        }
        String time = params[0].substring("client_time=".length());
        String unsigned = "http://" + exchange.getRequestHeaders().getFirst("Host") + rawUri.substring(0, mark);
        String pathOnly = rawUri.split("\\?", 2)[0];
        return params[1].equals("signature=" + hmac(secret, unsigned + time))
                && hmac(apiKey, sign(pathOnly, time) + body).equals(exchange.getRequestHeaders().getFirst("x-pch-digest"))
                && sha256(apiKey + time).equals(exchange.getRequestHeaders().getFirst("x-pch-hash"));
    }

    private String sign(String url, String time) {
        return url + (url.contains("?") ? "&" : "?") + "client_time=" + time + "&signature=" + hmac(secret, url + time);
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    private static void respond(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
