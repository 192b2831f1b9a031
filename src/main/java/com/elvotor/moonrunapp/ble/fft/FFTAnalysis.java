/*
 * Turns the newest rows of a sample list into a frequency spectrum. processFFT sums the absolute
 * values of columns 0 to 2 of the last VectorWindow rows into one real signal and transforms it
 * with a zero imaginary part. It returns one row per input row: that row's columns 0 to 3, then
 * the real part, imaginary part and magnitude of the matching bin.
 */
package com.elvotor.moonrunapp.ble.fft;

import android.util.Log;

import java.util.ArrayList;

public class FFTAnalysis {

    private final String TAG = FFTAnalysis.class.getSimpleName();
    private FFT fft;

    public ArrayList<double[]> processFFT(ArrayList<double[]> vector, int VectorWindow){
        ArrayList<double[]> tempvector = new ArrayList<>();
        double[] xAxis = new double[VectorWindow];
        double[] yAxis = new double[VectorWindow];
        double[] abs = new double[VectorWindow];
        try {
            fft = new FFT(xAxis.length);
            for (int i = 0; i < VectorWindow; i++) {
                // With 128 rows and a window of 8, the index vector.size() + i - 8 visits rows 120
                // to 127.
                xAxis[i] = Math.abs(vector.get(vector.size() + i - VectorWindow)[0]) + Math.abs(vector.get(vector.size() + i - VectorWindow)[1]) + Math.abs(vector.get(vector.size() + i - VectorWindow)[2]);
            }
        }catch (Exception e){
            Log.d(TAG,"Error in processFFT. " + e.getMessage());
            // A window that is not a power of two or longer than the vector is not transformed.
            throw new IllegalArgumentException("Error in processFFT. " + e.getMessage(), e);
        }
        fft.fft(xAxis, yAxis);
        for (int i = 0; i < abs.length; i++) {
            // This magnitude becomes column 6 of the output row, the only column RawDataBLEHelper
            // reads back.
            abs[i] = Math.sqrt(Math.pow(xAxis[i], 2) + Math.pow(yAxis[i], 2));
            tempvector.add(new double[]{vector.get(vector.size() + i - VectorWindow)[0], vector.get(vector.size() + i - VectorWindow)[1], vector.get(vector.size() + i - VectorWindow)[2], vector.get(vector.size() + i - VectorWindow)[3], xAxis[i], yAxis[i], abs[i]});
        }
        return tempvector;
    }

}
