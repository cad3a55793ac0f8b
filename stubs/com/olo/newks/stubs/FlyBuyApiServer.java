/*
 * Stand-in for the pickup SDK's API server: every path of
 * com.radiusnetworks.flybuy.api.service.FlybuyApi, answered from memory (apps, customers, orders,
 * sites and order events) and computed from each request. Every request must carry a registered
 * app token ("Authorization: Token <app token>"); the signed-in customer's paths also the
 * customer's token ("X-Customer-Token"). Answers are JSON wrapped as {"data": ...}; errors are
 * non-2xx with {"errors": {"key": ["message", ...]}}. Listens on 127.0.0.1, on a free port.
 */
package com.olo.newks.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FlyBuyApiServer {
    private static final int DEFAULT_PER = 20;

    /** A non-2xx answer; its key and message become the {"errors": ...} body. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String key;

        ApiError(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    private static class Customer {
        int id;
        String app;
        String token;
        String email;
        String password;
        String resetToken;
        JsonObject details = new JsonObject();
    }

    private final HttpServer server;
    private final Map<String, JsonObject> apps = new HashMap<>();
    private final Map<Integer, Customer> customers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> sites = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private int nextId = 1;
    private int failNextStatus;

    private FlyBuyApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FlyBuyApiServer start() {
        try {
            return new FlyBuyApiServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL to give FlyBuyApi.baseUrl: "http://127.0.0.1:<port>/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an app token, with no upgrade notice. */
    public synchronized void addApp(String appToken) {
        JsonObject app = new JsonObject();
        app.add("upgrade", JsonNull.INSTANCE);
        app.add("nearby_sites_feature_url", JsonNull.INSTANCE);
        apps.put(appToken, app);
    }

    /** Sets what GET /m/v1/app answers for this app. */
    public synchronized void setAppConfig(String appToken, boolean upgradeRequired, String upgradeUrl,
                                          String upgradeMessage, String nearbySitesFeatureUrl) {
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("required", upgradeRequired);
        upgrade.addProperty("url", upgradeUrl);
        upgrade.addProperty("message", upgradeMessage);
        JsonObject app = apps.get(appToken);
        app.add("upgrade", upgrade);
        app.addProperty("nearby_sites_feature_url", nearbySitesFeatureUrl);
    }

    public synchronized int addSite(String name, String partnerIdentifier, String fullAddress,
                                    double latitude, double longitude, float radiusMeters) {
        int id = nextId++;
        JsonObject site = new JsonObject();
        site.addProperty("id", id);
        site.addProperty("name", name);
        site.addProperty("phone", "");
        site.addProperty("street_address", fullAddress.split(",")[0].trim());
        site.addProperty("full_address", fullAddress);
        for (String key : new String[]{"locality", "region", "country", "postal_code", "cover_photo_url",
                "icon_url", "instructions", "description"}) {
            site.addProperty(key, "");
        }
        site.addProperty("latitude", String.valueOf(latitude));
        site.addProperty("longitude", String.valueOf(longitude));
        site.addProperty("partner_identifier", partnerIdentifier);
        JsonObject geofence = new JsonObject();
        geofence.addProperty("latitude", String.valueOf(latitude));
        geofence.addProperty("longitude", String.valueOf(longitude));
        geofence.addProperty("radius_meters", radiusMeters);
        site.add("geofence", geofence);
        sites.put(id, site);
        return id;
    }

    /** An order placed for the site outside the app (no customer yet); returns its redemption code. */
    public synchronized String addOrder(int siteId, String partnerIdentifier, String pickupType) {
        JsonObject data = new JsonObject();
        data.addProperty("partner_identifier", partnerIdentifier);
        data.addProperty("pickup_type", pickupType);
        return newOrder(siteId, data, null).get("redemption_code").getAsString();
    }

    /** The same, for a customer known only by name and phone (no account yet). */
    public synchronized String addOrder(int siteId, String partnerIdentifier, String pickupType,
                                        String customerName, String customerPhone) {
        String code = addOrder(siteId, partnerIdentifier, pickupType);
        JsonObject customer = new JsonObject();
        customer.addProperty("name", customerName);
        customer.addProperty("phone", customerPhone);
        orderByCode(code).add("customer", customer);
        return code;
    }

    /** The order as the server holds it, or null. */
    public synchronized JsonObject order(int id) {
        JsonObject order = orders.get(id);
        return order == null ? null : order.deepCopy();
    }

    /** Every event posted, in order. */
    public synchronized List<JsonObject> events() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : events) {
            copy.add(event.deepCopy());
        }
        return copy;
    }

    /** The reset token a password request sent to this email (what the customer finds in the mail). */
    public synchronized String passwordResetToken(String email) {
        for (Customer c : customers.values()) {
            if (email.equalsIgnoreCase(c.email)) {
                return c.resetToken;
            }
        }
        return null;
    }

    /** The next request answers with this status and a server error (as a failing server would). */
    public synchronized void failNextRequest(int status) {
        failNextStatus = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            JsonElement data;
            synchronized (this) {
                data = route(exchange);
            }
            if (data == null) {
                status = 204;
                body = null;
            } else {
                // Only the sites answer comes wrapped already (data beside pages).
                JsonObject wrapped = data.isJsonObject() && data.getAsJsonObject().has("pages")
                        ? data.getAsJsonObject() : wrap(data);
                status = 200;
                body = wrapped.toString();
            }
        } catch (ApiError e) {
            JsonArray messages = new JsonArray();
            messages.add(e.getMessage());
            JsonObject errors = new JsonObject();
            errors.add(e.key, messages);
            JsonObject wrapped = new JsonObject();
            wrapped.add("errors", errors);
            status = e.status;
            body = wrapped.toString();
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"errors\":{\"request\":[\"Malformed request.\"]}}";
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        return wrapped;
    }

    private JsonElement route(HttpExchange exchange) throws IOException {
        if (failNextStatus != 0) {
            int status = failNextStatus;
            failNextStatus = 0;
            throw new ApiError(status, "server", "The server failed (" + status + ").");
        }
        String app = appOf(exchange);
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/m/v1/", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String route = method + " " + path[0] + (path.length > 1 ? "/" + path[1] : "");
        switch (path[0]) {
            case "app":
                if (method.equals("GET")) return apps.get(app);
                break;
            case "sites":
                if (method.equals("GET")) return sites(query);
                break;
            case "events":
                if (method.equals("POST")) return postEvent(customerOf(exchange, app), data(exchange));
                break;
            case "customer":
                return customerRoute(route, exchange, app);
            case "orders":
                return ordersRoute(method, path, exchange, app);
        }
        throw new ApiError(404, "path", "No route for " + route + ".");
    }

    private JsonElement customerRoute(String route, HttpExchange exchange, String app) throws IOException {
        switch (route) {
            case "GET customer":
                return customerJson(customerOf(exchange, app));
            case "POST customer": {
                Customer c = new Customer();
                c.id = nextId++;
                c.app = app;
                c.token = UUID.randomUUID().toString().replace("-", "");
                setDetails(c, data(exchange));
                customers.put(c.id, c);
                return customerJson(c);
            }
            case "PATCH customer": {
                Customer c = customerOf(exchange, app);
                setDetails(c, data(exchange));
                return customerJson(c);
            }
            case "PATCH customer/sign_up": {
                Customer c = customerOf(exchange, app);
                JsonObject data = data(exchange);
                String email = text(data, "email");
                if (email == null || email.trim().isEmpty()) {
                    throw new ApiError(422, "email", "Email can't be blank.");
                }
                for (Customer other : customers.values()) {
                    if (other != c && other.app.equals(app) && email.equalsIgnoreCase(other.email)) {
                        throw new ApiError(422, "email", "Email has already been taken.");
                    }
                }
                c.password = checkedPassword(data);
                c.email = email;
                return customerJson(c);
            }
            case "POST customer/sign_in": {
                JsonObject data = data(exchange);
                Customer c = byEmail(app, text(data, "email"));
                if (c == null || c.password == null || !c.password.equals(text(data, "password"))) {
                    throw new ApiError(401, "login", "Invalid email or password.");
                }
                return customerJson(c);
            }
            case "POST customer/password": {
                Customer c = byEmail(app, text(data(exchange), "email"));
                if (c == null) {
                    throw new ApiError(404, "email", "No customer has this email.");
                }
                c.resetToken = UUID.randomUUID().toString();
                return null;
            }
            case "PATCH customer/password": {
                JsonObject data = data(exchange);
                String resetToken = text(data, "reset_password_token");
                for (Customer c : customers.values()) {
                    if (c.app.equals(app) && c.resetToken != null && c.resetToken.equals(resetToken)) {
                        c.password = checkedPassword(data);
                        c.resetToken = null;
                        return customerJson(c);
                    }
                }
                throw new ApiError(422, "reset_password_token", "Reset password token is invalid.");
            }
        }
        throw new ApiError(404, "path", "No route for " + route + ".");
    }

    private JsonElement ordersRoute(String method, String[] path, HttpExchange exchange, String app)
            throws IOException {
        if (path.length == 1) {
            Customer c = customerOf(exchange, app);
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders.values()) {
                    if (isOwner(order, c)) list.add(order);
                }
                return list;
            }
            if (method.equals("POST")) {
                JsonObject data = data(exchange);
                return newOrder(data.get("site_id").getAsInt(), data, c);
            }
        } else if (path.length == 3 && path[2].equals("edit") && method.equals("GET")) {
            return orderByCode(path[1]);
        } else if (path.length == 2 && method.equals("PATCH")) {
            Customer c = customerOf(exchange, app);
            JsonObject order = orderByCode(path[1]);
            if (!order.get("customer_id").isJsonNull() && !isOwner(order, c)) {
                throw new ApiError(422, "order", "The order has already been claimed.");
            }
            JsonObject data = data(exchange);
            order.addProperty("customer_id", c.id);
            order.add("customer", orderCustomer(data));
            order.add("pickup_type", data.get("pickup_type"));
            touch(order);
            return order;
        } else if (path.length == 2 && method.equals("PUT")) {
            JsonObject order = ownOrder(orderByCode(path[1]), customerOf(exchange, app));
            order.add("push_token", data(exchange).get("push_token"));
            touch(order);
            return order;
        }
        throw new ApiError(404, "path", "No route for " + method + " orders.");
    }

    private JsonObject newOrder(int siteId, JsonObject data, Customer c) {
        JsonObject site = sites.get(siteId);
        if (site == null) {
            throw new ApiError(422, "site", "The site does not exist.");
        }
        int id = nextId++;
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("type", "pickup");
        String now = Instant.now().toString();
        order.addProperty("created_at", now);
        order.add("arrived_at", JsonNull.INSTANCE);
        order.addProperty("updated_at", now);
        order.add("redeemed_at", JsonNull.INSTANCE);
        order.add("eta_at", JsonNull.INSTANCE);
        order.addProperty("customer_state", "created");
        String state = text(data, "state");
        order.addProperty("state", state == null ? "created" : state);
        order.addProperty("display_name", site.get("name").getAsString());
        order.addProperty("display_detail", "Order " + id);
        order.add("partner_identifier", data.get("partner_identifier"));
        order.addProperty("redemption_code", Integer.toString(id * 7919 + 100000, 36).toUpperCase(Locale.ROOT));
        if (c == null) {
            order.add("customer_id", JsonNull.INSTANCE);
            order.add("customer", JsonNull.INSTANCE);
        } else {
            order.addProperty("customer_id", c.id);
            order.add("customer", orderCustomer(data));
        }
        order.add("pickup_window", data.get("pickup_window"));
        order.add("pickup_type", data.get("pickup_type"));
        order.add("site", site.deepCopy());
        order.add("push_token", JsonNull.INSTANCE);
        orders.put(id, order);
        return order;
    }

    private JsonElement postEvent(Customer c, JsonObject data) {
        JsonElement orderId = data.get("order_id");
        JsonObject order = ownOrder(orderId == null ? null : orders.get(orderId.getAsInt()), c);
        String customerState = text(data, "customer_state");
        if (customerState != null) {
            order.addProperty("customer_state", customerState);
            if (customerState.equals("arrived")) order.addProperty("arrived_at", Instant.now().toString());
        }
        String state = text(data, "state");
        if (state != null) {
            order.addProperty("state", state);
            if (state.equals("completed")) order.addProperty("redeemed_at", Instant.now().toString());
        }
        touch(order);
        events.add(data.deepCopy());
        return null;
    }

    private JsonObject sites(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        String q = query.get("q");
        for (JsonObject site : sites.values()) {
            if (query.containsKey("latitude")) {
                double meters = DistanceMatrixServer.haversine(Double.parseDouble(query.get("latitude")),
                        Double.parseDouble(query.get("longitude")),
                        Double.parseDouble(site.get("latitude").getAsString()),
                        Double.parseDouble(site.get("longitude").getAsString()));
                if (meters <= Double.parseDouble(query.get("radius"))) found.add(site);
            } else if (q == null || q.isEmpty() || contains(site, "name", q)
                    || contains(site, "partner_identifier", q) || contains(site, "full_address", q)) {
                found.add(site);
            }
        }
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int per = query.containsKey("per") ? Integer.parseInt(query.get("per")) : DEFAULT_PER;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * per; i >= 0 && i < Math.min(found.size(), page * per); i++) {
            data.add(found.get(i));
        }
        JsonObject pages = new JsonObject();
        pages.addProperty("current", page);
        pages.addProperty("total", Math.max(1, (found.size() + per - 1) / per));
        pages.addProperty("per", per);
        pages.addProperty("total_entries", found.size());
        JsonObject answer = wrap(data);
        answer.add("pages", pages);
        return answer;
    }

    private static boolean contains(JsonObject site, String key, String q) {
        JsonElement value = site.get(key);
        return value != null && !value.isJsonNull()
                && value.getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private String appOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Token ") ? header.substring(6) : null;
        if (token == null || !apps.containsKey(token)) {
            throw new ApiError(401, "app", "Unknown app token.");
        }
        return token;
    }

    private Customer customerOf(HttpExchange exchange, String app) {
        String token = exchange.getRequestHeaders().getFirst("X-Customer-Token");
        for (Customer c : customers.values()) {
            if (c.app.equals(app) && c.token.equals(token)) return c;
        }
        throw new ApiError(401, "customer", "Unknown customer token.");
    }

    private Customer byEmail(String app, String email) {
        for (Customer c : customers.values()) {
            if (c.app.equals(app) && email != null && email.equalsIgnoreCase(c.email)) return c;
        }
        return null;
    }

    private static String checkedPassword(JsonObject data) {
        String password = text(data, "password");
        if (password == null || password.isEmpty()) {
            throw new ApiError(422, "password", "Password can't be blank.");
        }
        if (!password.equals(text(data, "password_confirmation"))) {
            throw new ApiError(422, "password_confirmation", "Password confirmation doesn't match Password.");
        }
        return password;
    }

    private static void setDetails(Customer c, JsonObject data) {
        for (String key : new String[]{"name", "phone", "car_type", "car_color", "license_plate",
                "terms_of_service", "age_verification"}) {
            if (data.has(key)) c.details.add(key, data.get(key));
        }
    }

    private static JsonObject customerJson(Customer c) {
        JsonObject json = c.details.deepCopy();
        json.addProperty("id", c.id);
        json.addProperty("token", c.token);
        json.addProperty("email", c.email);
        return json;
    }

    private static JsonObject orderCustomer(JsonObject data) {
        JsonObject customer = new JsonObject();
        for (String key : new String[]{"name", "phone", "car_type", "car_color", "license_plate"}) {
            customer.add(key, data.get("customer_" + key));
        }
        return customer;
    }

    private JsonObject orderByCode(String code) {
        for (JsonObject order : orders.values()) {
            if (order.get("redemption_code").getAsString().equalsIgnoreCase(code)) return order;
        }
        throw new ApiError(404, "order", "No order has this code.");
    }

    private static boolean isOwner(JsonObject order, Customer c) {
        JsonElement owner = order.get("customer_id");
        return owner != null && !owner.isJsonNull() && owner.getAsInt() == c.id;
    }

    private static JsonObject ownOrder(JsonObject order, Customer c) {
        if (order == null || !isOwner(order, c)) {
            throw new ApiError(404, "order", "The customer has no such order.");
        }
        return order;
    }

    private static void touch(JsonObject order) {
        order.addProperty("updated_at", Instant.now().toString());
    }

    private static JsonObject data(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement data = JsonParser.parseString(text).getAsJsonObject().get("data");
        if (data == null || !data.isJsonObject()) {
            throw new ApiError(400, "data", "The request has no data.");
        }
        return data.getAsJsonObject();
    }

    private static String text(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
