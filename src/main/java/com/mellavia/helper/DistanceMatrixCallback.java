package com.mellavia.helper;

import com.google.maps.model.DistanceMatrixElement;

/**
 * Result of one DistanceMatrixWrapper evaluation, delivered on the thread that asked for it.
 */
public interface DistanceMatrixCallback {
    void onDistanceEvaluationSuccess(DistanceMatrixElement distanceMatrixElement);

    void onDistanceEvaluationFailed(String errorMessage);
}
