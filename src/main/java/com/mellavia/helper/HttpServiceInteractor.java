/*
 * Builds and sends signed JSON requests to the app's API with OkHttp. Each call takes the current
 * time in milliseconds and signs the URL with it and the app secret. It reads the bearer token
 * from stored user data, decrypting that data first when it is not plain text. It then attaches
 * headers with device and app details plus a digest and hash built from the same timestamp. GET
 * and PUT are enqueued and report through the caller's Callback, while POST blocks and returns the
 * Response, or null on failure, so it cannot run on the main thread.
 */
package com.mellavia.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.galberia.services.PreferenceStore;
import com.mellavia.R;

import sdk.core.app.base.BaseReactApplication;
import shared.core.app.crypto.UserDataCipher;
import shared.core.app.network.ApiUtils;
import shared.core.device.DeviceUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpServiceInteractor {
    /**
     * Media type given to the PUT and POST request bodies.
     */
    public MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    Context context;

    public HttpServiceInteractor(Context context){
        this.context = context;
    }

    /**
     * Returns "Bearer " plus the token, or null when user data is missing, is not the expected
     * JSON, or fails to decrypt; with null no Authorization header is sent.
     */
    private String getAuthToken(){
        String userData = PreferenceStore.getInstance(context).getString("userData");
        if(TextUtils.isEmpty(userData) || ApiUtils.isPlainText(userData)){
            return  getTokenFromUserData(userData);
        }else{
            // Stored user data is encrypted with the stored random id
            try {
                // The key is stored Base64-encoded and is decoded to raw bytes before it is passed
                // to the cipher.
                String randomKey = PreferenceStore.getInstance(context).getString("SECURE_RANDOM_ID");
                byte[] randomIdByte = Base64.decode(randomKey, Base64.DEFAULT);
                UserDataCipher userDataCipher = new UserDataCipher(context);
                String decryptedText = userDataCipher.decrypt(userData, randomIdByte);
                return getTokenFromUserData(decryptedText);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Expects an auth_token object holding a token string, so token abc yields "Bearer abc"; empty
     * or null input, non-JSON text or a missing level returns null.
     */
    private String getTokenFromUserData(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject authToken = jsonObject.getJSONObject("auth_token");
            String pchAuthToken = authToken.getString("token");
            return "Bearer " + pchAuthToken;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns null as soon as any step throws, for example a missing string resource, instead of a
     * partial header set.
     */
    private Headers getRequestHeaders(String token, String time, URL url, String body) {
        try {
            Map<String, String> requestHeaderValues = new HashMap<>();
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_build), "" + ApiUtils.getBuildNumber(context));
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_version), ApiUtils.getVersionName(context));
            // The API version header is added only when the configured version differs from the
            // checker string.
            if (!context.getString(R.string.API_HEADER_version).equals(context.getString(R.string.API_HEADER_CHECKER_version))) {
                requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_api_version), context.getString(R.string.API_HEADER_version));
            }
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_model), Build.MANUFACTURER + " " + Build.MODEL);
            // The device id header is left out when the id is empty.
            if (!TextUtils.isEmpty(DeviceUtils.getDeviceId(context))) {
                requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_device_id), DeviceUtils.getDeviceId(context));
            }
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_os), "Android " + Build.VERSION.RELEASE);
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_user_agent), ApiUtils.getUserAgent(context));
            Locale locale = context.getResources().getConfiguration().locale;
            // Uses Locale's toString form, for example en_US, rather than a hyphenated language
            // tag.
            requestHeaderValues.put(context.getString(R.string.API_HEADER_KEY_accept_language), "" + locale);

            // A null or blank token leaves the Authorization header out.
            if (token != null && !"".equals(token.trim())) {
                requestHeaderValues.put("Authorization", token);
            }
            requestHeaderValues.put("Content-Type", "application/json; utf-8");
            requestHeaderValues.put("Accept", "application/json");
            // Request signature over the signed path, timestamp and body
            requestHeaderValues.put("x-pch-digest", ApiUtils.digest(ApiUtils.sign(url.getPath(), time, BaseReactApplication.getInstance().getSecret()), TextUtils.isEmpty(body) ? "" : body, BaseReactApplication.getInstance().getApiKey()));
            // Uses the same time value as the URL signature and the digest, so all three must come
            // from one timeStamp per request.
            requestHeaderValues.put("x-pch-hash", ApiUtils.hash(BaseReactApplication.getInstance().getApiKey() + time));
            return Headers.of(requestHeaderValues);
        } catch (Exception ex) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Logger.getLogger(HttpServiceInteractor.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }
    }

    public void getJSONObjectRequest(String url, Callback callback) {
        // One timestamp per request, shared by the URL signature and the digest and hash headers.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String signedURL = ApiUtils.sign(url, timeStamp, BaseReactApplication.getInstance().getSecret());
        String authValue = getAuthToken();
        // A new client is built for every call, with 120-second connect, write and read timeouts;
        // POST uses 60 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        try {
            Request.Builder builder = new Request.Builder().url(signedURL).get().headers(getRequestHeaders(authValue, timeStamp, new URL(signedURL), null));
            Request request = builder.build();
            // The wrapper only forwards, so the caller's callback runs on an OkHttp thread and the
            // caller has to close the response.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });

        } catch (Exception ex) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Logger.getLogger(HttpServiceInteractor.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Failures before enqueueing, such as a malformed URL or null headers, reach the
            // callback with both the call and the exception null.
            callback.onFailure(null, null);
        }
    }

    public Response postJSONObjectRequest(String url, JSONObject jsonObject) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String signedURL = ApiUtils.sign(url, timeStamp, BaseReactApplication.getInstance().getSecret());
        String authValue = getAuthToken();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Response response = null;
        try {
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request.Builder builder = new Request.Builder().url(signedURL).post(body).headers(getRequestHeaders(authValue, timeStamp, new URL(signedURL), jsonObject.toString()));
            Request request = builder.build();
            // execute() blocks until the response arrives or a 60-second timeout expires; the
            // caller owns the returned response and has to close it.
            response = okHttpClient.newCall(request).execute();
        } catch (Exception ex) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Logger.getLogger(HttpServiceInteractor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Null when building or executing threw, network errors included; HTTP error codes still
        // come back as a Response.
        return response;
    }

    public void putJSONObjectRequest(String url, JSONObject jsonObject, Callback callback) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String signedURL = ApiUtils.sign(url, timeStamp, BaseReactApplication.getInstance().getSecret());
        String authValue = getAuthToken();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        try {
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request.Builder builder = new Request.Builder().url(signedURL).put(body).headers(getRequestHeaders(authValue, timeStamp, new URL(signedURL), jsonObject.toString()));
            Request request = builder.build();
            // Same forwarding as the GET request: the callbacks run on an OkHttp thread and
            // receive the raw response.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callback.onResponse(call, response);
                }
            });

        } catch (Exception ex) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Logger.getLogger(HttpServiceInteractor.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Same null call and exception as the GET request when the PUT cannot be built or
            // enqueued.
            callback.onFailure(null, null);
        }
    }
}
