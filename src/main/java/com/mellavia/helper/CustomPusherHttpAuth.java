/*
 * Answers private-channel authorization for the Pusher client. For each channel and socket id it
 * posts both values as JSON to the configured endpoint through HttpServiceInteractor and returns
 * the response body as the auth string. Exceptions thrown while building, sending or reading the
 * request are wrapped in AuthorizationFailureException.
 */
package com.mellavia.helper;

import android.content.Context;

import com.pusher.client.AuthorizationFailureException;
import com.pusher.client.Authorizer;
import com.pusher.client.util.ConnectionFactory;
import com.pusher.client.util.UrlEncodedConnectionFactory;

import okhttp3.Response;

import org.json.JSONObject;

public class CustomPusherHttpAuth implements Authorizer {
    private String endPoint;
    private Context context;
    private ConnectionFactory mConnectionFactory = null;

    public CustomPusherHttpAuth(Context context, String url){
        try {
            this.context = context;
            endPoint = url;
            mConnectionFactory = new UrlEncodedConnectionFactory();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not parse authentication end point into a valid URL", e);
        }
    }

    @Override
    public String authorize(String channelName, String socketId) throws AuthorizationFailureException {
        String result = "";
        Response response = null;
        try {
            mConnectionFactory.setChannelName(channelName);
            mConnectionFactory.setSocketId(socketId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("socket_id", socketId);
            jsonObject.put("channel_name", channelName);
            response = new HttpServiceInteractor(context).postJSONObjectRequest(endPoint, jsonObject);
            // A null or unsuccessful response falls through and returns the empty string without
            // throwing, while a successful code other than 200 or 201, such as 204, throws.
            if(response != null && response.isSuccessful()){
                if(response.code() == 200 || response.code() == 201){
                    result = response.body().string();
                }else{
                    throw new AuthorizationFailureException(response.toString());
                }
            }
        } catch (Exception e) {
            throw new AuthorizationFailureException(e);
        }finally {
            if(response != null){
                // Runs in finally so the body is closed whichever branch ran, including after the
                // body was read into result.
                response.body().close();
            }
        }
        return result;
    }

}
