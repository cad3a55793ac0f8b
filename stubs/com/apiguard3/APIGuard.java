// Stand-in for the API-guard SDK (a vendor client that stamps the app's HTTP requests with guard
// headers its server hands out in responses).
//
// Config type (for sdk.core.app.ApiGuardConfigs.config): String, the guard's configuration as
// JSON text: {"headers": ["<header name>", ...]}, the response headers the guard takes (names
// compared without regard to case).
//
// initialize() reads the config; parseResponse() keeps the last value of each configured header it
// finds in a response; transformRequest() stamps every kept header onto the request. Before a
// successful initialize() nothing is taken or stamped. Log lines go to Callback.log when the
// log level passed to initialize() is 1 or more.
package com.apiguard3;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class APIGuard {

    /** What the app gives the guard: certificate checks and the guard's log lines. */
    public interface Callback {
        void checkCertificates(List<Certificate> certificates, String host) throws IOException;

        void log(String message);
    }

    private Callback callback;
    private int logLevel;
    /** Lower-case names of the headers the config lets the guard take; null until initialized. */
    private Set<String> headerNames;
    /** Header values last taken from a response, by header name as received. */
    private final Map<String, String> taken = new LinkedHashMap<>();

    public synchronized void initialize(Application application, Callback callback, String config, int logLevel, String packageName) {
        this.callback = callback;
        this.logLevel = logLevel;
        try {
            JSONArray names = new JSONObject(config).getJSONArray("headers");
            Set<String> set = new LinkedHashSet<>();
            for (int i = 0; i < names.length(); i++) {
                set.add(names.getString(i).toLowerCase(Locale.ROOT));
            }
            headerNames = set;
            taken.clear();
            log("initialized for " + packageName + ", taking " + set);
        } catch (JSONException | NullPointerException e) {
            headerNames = null;
            log("initialize failed, bad config: " + e.getMessage());
        }
    }

    /** Stamps the request with the headers last taken from responses. */
    public synchronized void transformRequest(AGRequest request) {
        if (headerNames == null) {
            return;
        }
        request.getHeaders().putAll(taken);
        log("stamped " + taken.size() + " header(s) on " + request.getUrl());
    }

    /** Takes the configured headers from a response, replacing earlier values. */
    public synchronized void parseResponse(AGResponse response) {
        if (headerNames == null) {
            return;
        }
        int count = 0;
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            String name = header.getKey();
            if (name != null && headerNames.contains(name.toLowerCase(Locale.ROOT))) {
                taken.keySet().removeIf(known -> known.equalsIgnoreCase(name));
                taken.put(name, header.getValue());
                count++;
            }
        }
        log("took " + count + " header(s) from a response");
    }

    private void log(String message) {
        if (callback != null && logLevel >= 1) {
            callback.log(message);
        }
    }
}
