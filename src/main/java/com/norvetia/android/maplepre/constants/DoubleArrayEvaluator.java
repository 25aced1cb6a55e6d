package com.norvetia.android.maplepre.constants;

import android.animation.TypeEvaluator;

public class DoubleArrayEvaluator implements TypeEvaluator<double[]> {

    private double[] mArray;

    /**
     * Empty constructor. A new result array is allocated on each evaluation.
     **/
    public DoubleArrayEvaluator() {
    }

    /**
     * The given array is reused to hold the result of every evaluation.
     *
     * @param resultArray The array that receives the interpolated values.
     */
    public DoubleArrayEvaluator(double[] resultArray) {
        mArray = resultArray;
    }

    /**
     * Interpolates each element of startArray towards the element at the same index in endArray.
     */
    @Override
    public double[] evaluate(float fraction, double[] startArray, double[] endArray) {
        double[] resultArray = mArray;
        // Evaluate will be called on each animation frame, provide ways to pre-create
        // resultArray to avoid gc.
        if (resultArray == null) {
            resultArray = new double[startArray.length];
        }

        for (int i = 0; i < resultArray.length; i++) {
            double start = startArray[i];
            double end = endArray[i];
            resultArray[i] = start + (fraction * (end - start));
        }
        return resultArray;
    }
}
