// Stand-in for the API-guard SDK's AGResponse: the headers of a response, handed to
// APIGuard.parseResponse.
package com.apiguard3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AGResponse {

    private final Map<String, String> headers;

    private AGResponse(Map<String, String> headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();

        /** Header name to value; values of any type are taken as their string form. */
        public Builder headers(Map<?, ?> headers) {
            for (Map.Entry<?, ?> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    this.headers.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            return this;
        }

        public AGResponse build() {
            return new AGResponse(headers);
        }
    }
}
