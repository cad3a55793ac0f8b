package com.mellavia.helper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.DistanceMatrixElement;
import com.google.maps.model.DistanceMatrixElementStatus;
import com.google.maps.model.TravelMode;

/**
 * Driving distance and duration from the user to the store through the Distance Matrix API. The
 * request is synchronous, so the callback runs on the calling thread.
 */
public class DistanceMatrixWrapper {
    /**
     * Base URL of the Distance Matrix API (a setting); null keeps the library's default host.
     */
    private static String baseUrl;
    private final String apiKey;
    private final DistanceMatrixCallback callback;

    public DistanceMatrixWrapper(String apiKey, DistanceMatrixCallback callback) {
        this.apiKey = apiKey;
        this.callback = callback;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Hands the element for origin to destination to the callback, or the reason it has none.
     */
    public void evaluateDistanceMatrix(LatLng origin, LatLng destination) {
        GeoApiContext context = null;
        try {
            GeoApiContext.Builder builder = new GeoApiContext.Builder().apiKey(apiKey);
            if (baseUrl != null) {
                builder.baseUrlOverride(baseUrl);
            }
            context = builder.build();
            DistanceMatrix matrix = DistanceMatrixApi.newRequest(context)
                    .origins(new com.google.maps.model.LatLng(origin.latitude, origin.longitude))
                    .destinations(new com.google.maps.model.LatLng(destination.latitude, destination.longitude))
                    .mode(TravelMode.DRIVING)
                    .await();
            DistanceMatrixElement element = matrix.rows[0].elements[0];
            if (element.status != DistanceMatrixElementStatus.OK) {
                callback.onDistanceEvaluationFailed("Distance matrix element status " + element.status);
                return;
            }
            callback.onDistanceEvaluationSuccess(element);
        } catch (Exception e) {
            callback.onDistanceEvaluationFailed(e.getMessage());
        } finally {
            if (context != null) {
                context.shutdown();
            }
        }
    }
}
