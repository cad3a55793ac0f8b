// Stand-in for the API-guard SDK's AGRequest: a request to be stamped by APIGuard.transformRequest,
// its URL and the headers the guard adds.
package com.apiguard3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AGRequest {

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();

    private AGRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The headers to send with the request (filled in by the guard). */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public AGRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new AGRequest(url);
        }
    }
}
