/*
 * Stand-in for the Google Distance Matrix web service (GET /maps/api/distancematrix/json), as
 * google-maps-services calls it when GeoApiContext's base URL is pointed here. Each element is
 * computed from the request's points: the great-circle (haversine) distance, and the duration at
 * an assumed average driving speed. Answers in the service's JSON form.
 */
package com.olo.newks.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DistanceMatrixServer {
    /** Average driving speed for durations: 40 km/h. */
    public static final double DRIVING_SPEED_METERS_PER_SECOND = 40000.0 / 3600.0;
    private static final double EARTH_RADIUS_METERS = 6371009;

    private final HttpServer server;

    private DistanceMatrixServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/distancematrix/json", this::handle);
        server.start();
    }

    public static DistanceMatrixServer start() {
        try {
            return new DistanceMatrixServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base URL without a trailing slash (the library appends the path). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject answer = new JsonObject();
        if (query.getOrDefault("key", "").isEmpty()) {
            answer.addProperty("status", "REQUEST_DENIED");
            answer.addProperty("error_message", "You must use an API key to authenticate each request.");
        } else if (!query.containsKey("origins") || !query.containsKey("destinations")) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.addProperty("error_message", "origins and destinations are required.");
        } else {
            String[] origins = query.get("origins").split("\\|");
            String[] destinations = query.get("destinations").split("\\|");
            // The addresses are echoed exactly as the request gave them in this stub; the Google
            // service instead returns the formatted addresses it resolved each point to.
            answer.add("origin_addresses", addresses(origins));
            answer.add("destination_addresses", addresses(destinations));
            JsonArray rows = new JsonArray();
            for (String origin : origins) {
                JsonArray elements = new JsonArray();
                for (String destination : destinations) {
                    elements.add(element(origin, destination));
                }
                JsonObject row = new JsonObject();
                row.add("elements", elements);
                rows.add(row);
            }
            answer.add("rows", rows);
            answer.addProperty("status", "OK");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonArray addresses(String[] points) {
        JsonArray array = new JsonArray();
        for (String point : points) {
            array.add(point);
        }
        return array;
    }

    private static JsonObject element(String origin, String destination) {
        JsonObject element = new JsonObject();
        double[] from = parse(origin);
        double[] to = parse(destination);
        // Any origin or destination that is not a "lat,lng" pair gets NOT_FOUND in this stub; the
        // Google service geocodes street addresses and place IDs and returns a distance for them.
        if (from == null || to == null) {
            element.addProperty("status", "NOT_FOUND");
            return element;
        }
        long meters = Math.round(haversine(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(meters / DRIVING_SPEED_METERS_PER_SECOND);
        JsonObject distance = new JsonObject();
        // The text is always in kilometres here and the units parameter is ignored, while the
        // Google service writes miles when units=imperial is requested.
        distance.addProperty("text", String.format(java.util.Locale.US, "%.1f km", meters / 1000.0));
        distance.addProperty("value", meters);
        JsonObject duration = new JsonObject();
        duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
        duration.addProperty("value", seconds);
        element.add("distance", distance);
        element.add("duration", duration);
        element.addProperty("status", "OK");
        return element;
    }

    /** "lat,lng", or null when the point is not a coordinate pair. */
    private static double[] parse(String point) {
        String[] parts = point.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }
}
