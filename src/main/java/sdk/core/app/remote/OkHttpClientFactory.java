package sdk.core.app.remote;

import okhttp3.OkHttpClient;

/** Makes the OkHttp client of React Native's networking. */
public class OkHttpClientFactory implements com.facebook.react.modules.network.OkHttpClientFactory {

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        return new OkHttpClient.Builder().build();
    }
}
