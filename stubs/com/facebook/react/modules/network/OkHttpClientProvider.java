// Stand-in for React Native's network client provider (com.facebook.react.modules.network.OkHttpClientProvider):
// the one OkHttp client of React Native's networking, made by the factory the application sets.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static OkHttpClientFactory factory;
    private static OkHttpClient client;

    public static synchronized void setOkHttpClientFactory(OkHttpClientFactory clientFactory) {
        factory = clientFactory;
        client = null;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = factory != null ? factory.createNewNetworkModuleClient() : new OkHttpClient();
        }
        return client;
    }
}
