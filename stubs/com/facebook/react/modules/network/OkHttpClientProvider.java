// Stand-in for React Native's network client provider (com.facebook.react.modules.network.OkHttpClientProvider):
// keeps the factory the application sets for the OkHttp client of React Native's networking,
// which runs in JavaScript's runtime and not here.
package com.facebook.react.modules.network;

public class OkHttpClientProvider {
    private static OkHttpClientFactory factory;

    public static synchronized void setOkHttpClientFactory(OkHttpClientFactory clientFactory) {
        factory = clientFactory;
    }
}
