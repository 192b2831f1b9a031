/*
 * Decodes motion packets into a rolling buffer of at most 128 rows and reports movement results
 * derived from it to a RawDataListener. handle accepts only packets whose first byte is 0x80 and
 * stores six signed 16-bit values with a sample ID and elapsed seconds. At counts that are
 * multiples of ten, from 70 on, it estimates speed from FFT spectra. From the 32nd sample on, each
 * sample also runs direction, squat, jump and turn checks on the buffer's tail, which compare
 * sample IDs so that one movement is not counted twice.
 */
package com.elvotor.moonrunapp.ble.helper;

import android.util.Log;

import com.elvotor.moonrunapp.architecture.profile.raw.RawDataListener;
import com.elvotor.moonrunapp.ble.events.BodyMode;
import com.elvotor.moonrunapp.ble.fft.FFTAnalysis;

import java.util.ArrayList;

import no.nordicsemi.android.ble.data.Data;

public class RawDataBLEHelper {

    private RawDataListener mRawDataListener;
    /**
     * Row layout: x, y, z, three gyro values, sample ID (column 6) and seconds since startTime
     * (column 7), oldest row first.
     */
    private ArrayList<double[]> vectorAll = new ArrayList<>();
    private ArrayList<double[]> vectorTemp64 = new ArrayList<>();
    private float sensorResolution = 0.05f;
    public static final int VECTOR_WINDOW = 10;
    /**
     * Incremented once per accepted sample and left untouched by clearCountersForRaw, so the
     * stamped IDs keep rising.
     */
    private double vectorCounter = 0;
    private int maxIndex128 = 0;
    private int maxIndex64 = 0;
    private int maxIndex32 = 0;
    private double valueMaxIndex128 = 0;
    private double valueMaxIndex64 = 0;
    private double valueMaxIndex32 = 0;
    private double valueMaxIndex16 = 0;
    private double valueMaxIndex8 = 0;
    private double prevMax32 = 0;
    private float stepNumberInSeconds = 0;
    private float stepNumberInSeconds128 = 0;
    private double speed = 0;
    private int jumps = 0;
    private int squats = 0;
    private int left = 0;
    private int right = 0;
    private double lastJumpID = 0;
    private double lastSquatID = 0;
    private double distance = 0;

    public double firstAddressTurns = 0;

    long startTime = System.currentTimeMillis();
    private FFTAnalysis fftAnalysis;
    private double step_length = 0.85;

    public RawDataBLEHelper(RawDataListener listener) {
        mRawDataListener = listener;
        fftAnalysis = new FFTAnalysis();
    }

    public void checkEventResult(Data data) {

        if (data != null) {
            handle(data.getValue());
        }
    }

    private void handle(byte[] bytes) {
        try {
            if (Math.abs(bytes[0]) == 128) {
                double xVal;
                double yVal;
                double zVal;
                double xValGyro;
                double yValGyro;
                double zValGyro;
                // Each axis is built from a signed high byte and an unsigned low byte.
                xVal = (bytes[1] << 8) + (bytes[2] & 0xFF);
                // E.g. bytes 0x12, 0x34 give 4660, and 0xFF, 0xFE give -256 + 254 = -2; a packet
                // shorter than 13 bytes throws and is dropped by the catch below.
                yVal = (bytes[3] << 8) + (bytes[4] & 0xFF);
                zVal = (bytes[5] << 8) + (bytes[6] & 0xFF);
                xValGyro = (bytes[7] << 8) + (bytes[8] & 0xFF);
                yValGyro = (bytes[9] << 8) + (bytes[10] & 0xFF);
                zValGyro = (bytes[11] << 8) + (bytes[12] & 0xFF);
                int Vector_Size_All_128 = 128;
                if (vectorAll.size() >= Vector_Size_All_128) {
                    vectorAll.remove(0);
                }

                // The post-increment stamps the old count, so until the buffer fills each row's
                // list index equals its ID.
                vectorAll.add(new double[]{xVal, yVal, zVal, xValGyro, yValGyro, zValGyro, vectorCounter++, (System.currentTimeMillis() - startTime) / 1000.0});

                // Speed runs at counts 70 to 120 on a 64-row copy, and from 130 on over the full
                // buffer.
                if (vectorCounter % VECTOR_WINDOW == 0) {
                    if (vectorCounter >= (Vector_Size_All_128 / 2) && vectorCounter < Vector_Size_All_128) {
                        vectorTemp64 = new ArrayList<>();
                        // Relies on the list index equalling the ID: at count 70 this copies rows
                        // 6 to 69, the newest 64.
                        for (int i = (int) (vectorCounter - (Vector_Size_All_128 / 2)); i < vectorCounter; i++) {
                            vectorTemp64.add(vectorAll.get(i));
                        }
                        speedDetection(vectorTemp64);
                    } else if (vectorCounter >= Vector_Size_All_128) {
                        speedDetection(vectorAll);
                    }
                }
                // A whole count modulo 1 is 0, so these run on every sample once 32 are stored,
                // the longest tail any check reads.
                if (vectorCounter % 1 == 0 && vectorCounter >= Vector_Size_All_128 / 4) {
                    if(mRawDataListener!=null){mRawDataListener.wrongDirection(directionCheck(vectorAll));}
                    squatDetection(vectorAll);
                    jumpDetection(vectorAll);
                    turnsDetection(vectorAll);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when more than 22 of the newest 32 rows have a negative column 0 (e.g. 23 of
     * them), else 0.
     */
    private int directionCheck(ArrayList<double[]> vector) {
        int counterDir = 0;
        for (int i = vector.size() - 32; i < vector.size(); i++) {
            if (vector.get(i)[0] < 0) {
                counterDir++;
            }
        }
        if (counterDir > 22) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Scans rows size-16 to size-2, counting those with column 0 within ±7000, a step under 6000
     * to the next row and an ID past lastJumpID; any row above 25000 restarts the count. At five
     * or more, the highest column 0 from size-16 up to the first counted row must exceed 20000 and
     * lie within 6500 of a neighbour. Then a jump is counted, and the row where the count reached
     * five becomes lastJumpID.
     */
    private void jumpDetection(ArrayList<double[]> vector) {
        int counter = 0;
        int firstAddress = 0;
        int startAddress = 0;
        for (int i = vector.size() - 16; i < vector.size() - 16 + 15; i++) {
            if (vector.get(i)[0] > 25000) {
                counter = 0;
            }
            if (vector.get(i)[0] < 7000 && vector.get(i)[0] > -7000 && lastJumpID < vector.get(i)[6] && DIFF_FUNC(vector.get(i)[0], vector.get(i + 1)[0]) < 6000) {
                counter++;
                if (counter == 5) {
                    startAddress = i;
                }
                if (counter == 1) {
                    firstAddress = i;
                }
            }
        }
        if (counter > 4) {
            int maxI = MAX_FUNC(vector, 0, vector.size() - 16, firstAddress);
            if (vector.get(maxI)[0] > 20000 && (DIFF_FUNC(vector.get(maxI)[0], vector.get(maxI + 1)[0]) < 6500 || DIFF_FUNC(vector.get(maxI)[0], vector.get(maxI - 1)[0]) < 6500)) {
                jumps++;
                lastJumpID = vector.get(startAddress)[6];
                if (mRawDataListener != null) {
                    mRawDataListener.setBodyMov(BodyMode.Jump);
                    mRawDataListener.setJumpCounterStatus(jumps);
                }
            }

        }
    }

    /**
     * Returns the index of the largest column value in [start, stop), with ties going to the later
     * index; an empty range returns start.
     */
    private int MAX_FUNC(ArrayList<double[]> vector, int column, int start, int stop) {
        double temp = vector.get(start)[column];
        int maxI = start;
        for (; start < stop; start++) {
            if (temp <= vector.get(start)[column]) {
                temp = vector.get(start)[column];
                maxI = start;
            }
        }
        return maxI;
    }

    /**
     * Works like MAX_FUNC but finds the smallest value, with the same rules for ties and empty
     * ranges.
     */
    private int MIN_FUNC(ArrayList<double[]> vector, int column, int start, int stop) {
        double temp = vector.get(start)[column];
        int minI = start;
        for (; start < stop; start++) {
            if (temp >= vector.get(start)[column]) {
                temp = vector.get(start)[column];
                minI = start;
            }
        }
        return minI;
    }

    /**
     * Equals |a - b| in every sign case, e.g. (-3000, 4000) gives 7000 and (-2000, -5000) gives
     * 3000.
     */
    private double DIFF_FUNC(double a, double b) {
        double result = 0;
        if (a >= 0 && b >= 0) {
            if (a > b) {
                result = a - b;
            } else {
                result = b - a;
            }
        }
        if (a >= 0 && b < 0) {
            result = a + Math.abs(b);
        }
        if (a < 0 && b >= 0) {
            result = Math.abs(a) + b;
        }
        if (a < 0 && b < 0) {
            if (a > b) {
                result = Math.abs(b) - Math.abs(a);
            } else {
                result = Math.abs(a) - Math.abs(b);
            }
        }
        return result;
    }

    /**
     * Scans rows size-10 to size-2, counting those with column 0 between 15000 and 31000, column 2
     * below -10000, a step under 4000 and an ID more than 3 past lastSquatID; a column 0 under
     * 15000 restarts the count. Four or more count a squat if the minimum before the first counted
     * row is under half the last counted row's value, e.g. under 10000 for 20000.
     */
    private void squatDetection(ArrayList<double[]> vector) {
        int counter = 0;
        int firstAddress = 0;
        int startAddress = 0;
        for (int i = vector.size() - 10; i < vector.size() - 10 + 9; i++) {
            if (vector.get(i)[0] < 15000) {
                counter = 0;
            }
            if (vector.get(i)[0] < 31000 && vector.get(i)[0] > 15000 && vector.get(i)[2] < -10000 && lastSquatID + 3 < vector.get(i)[6] && DIFF_FUNC(vector.get(i)[0], vector.get(i + 1)[0]) < 4000) {
                counter++;
                if (counter == 1) {
                    firstAddress = i;
                    startAddress = firstAddress;
                } else {
                    startAddress = i;
                }
            }
        }
        if (counter > 3 && vector.get(MIN_FUNC(vector, 0, vector.size() - 10, firstAddress))[0] < vector.get(startAddress)[0] / 2) {
            lastSquatID = vector.get(startAddress)[6];
            squats++;
            if (mRawDataListener != null) {
                mRawDataListener.setBodyMov(BodyMode.Squat);
                mRawDataListener.setSquatCounterStatus(squats);
            }
        }
    }


    /**
     * Needs two consecutive rows among the newest 8 with column 3 above 10000 and column 5 below
     * -5000 for a left turn, or the opposite signs for a right turn. Because the check reruns on
     * overlapping tails each sample, the shared gap of over 30 IDs after firstAddressTurns stops
     * one turn from being counted again.
     */
    private void turnsDetection(ArrayList<double[]> vector) {
        for (int i = vector.size() - 8; i < vector.size() - 8 + 7; i++) {
            if (vector.get(i)[3] > 10000 && vector.get(i)[5] < -5000 && vector.get(i)[6] > firstAddressTurns + 30 && vector.get(i + 1)[3] > 10000 && vector.get(i + 1)[5] < -5000) {
                left++;
                firstAddressTurns = vector.get(i)[6];
                if (mRawDataListener != null) {
                    mRawDataListener.setTurnsCounterStatusLeft(left);
                    mRawDataListener.setBodyMov(BodyMode.Left);
                }

            }
            if (vector.get(i)[3] < -10000 && vector.get(i)[5] > 5000 && vector.get(i)[6] > firstAddressTurns + 30 && vector.get(i + 1)[3] < -10000 && vector.get(i + 1)[5] > 5000) {
                right++;
                firstAddressTurns = vector.get(i)[6];
                if (mRawDataListener != null) {
                    mRawDataListener.setTurnsCounterStatusRight(right);
                    mRawDataListener.setBodyMov(BodyMode.Right);
                }
            }
        }
    }

    /**
     * Called with 64 or 128 rows. It keeps the peaks of the 128-row (full buffer only), 64-, 32-,
     * 16- and 8-row spectra. A 16- or 32-row peak under 10000 gives zero speed, and two
     * consecutive 32-row peaks under 170000 use a linear formula on the 64-row peak. Stronger
     * peaks turn peak bin indices into steps per second. Speed, step rate and distance then go to
     * the listener.
     */
    private void speedDetection(ArrayList<double[]> vector) {
        Log.d("speedDetection2", "speedDetection: speedDetection");
        if (vector.size() >= 128) {
            ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, 128);
            maxIndex128 = getMaxIndex(getAbsVector(newVector));
            valueMaxIndex128 = getAbsVector(newVector)[maxIndex128];
        }
        if (vector.size() >= 64) {
            ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, 64);
            maxIndex64 = getMaxIndex(getAbsVector(newVector));
            valueMaxIndex64 = getAbsVector(newVector)[maxIndex64];
        }
        // Saved before the spectrum is recomputed, so it holds the previous pass's 32-row peak.
        prevMax32 = valueMaxIndex32;
        if (vector.size() >= 32) {
            ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, 32);
            maxIndex32 = getMaxIndex(getAbsVector(newVector));
            valueMaxIndex32 = getAbsVector(newVector)[maxIndex32];
        }
        if (vector.size() >= 16) {
            ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, 16);
            int maxIndex16 = getMaxIndex(getAbsVector(newVector));
            valueMaxIndex16 = getAbsVector(newVector)[maxIndex16];
        }
        if (vector.size() >= 8) {
            ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, 8);
            int maxIndex8 = getMaxIndex(getAbsVector(newVector));
            valueMaxIndex8 = getAbsVector(newVector)[maxIndex8];
        }

        // This is set before the step-rate path below, because that path divides by it.
        sensorResolution = getSensorResolution(vector);
        if (valueMaxIndex16 < 10000) {
            stepNumberInSeconds = 0;
            speed = 0;
        } else {
            if (valueMaxIndex32 < 10000) {
                stepNumberInSeconds = 0;
                speed = 0;
            } else {
                if (valueMaxIndex32 < 170000 && prevMax32 < 170000) {
                    // Peak in thousands, split at 138: 100000 gives (100 × 0.02 + 0.75) × 1.2 -
                    // 0.2 = 3.1, and 200000 gives (200 × 0.009 + 2.72) × 1.2 - 0.2 ≈ 5.22.
                    double maxIndex64KH = valueMaxIndex64 / 1000;
                    if (maxIndex64KH < 2.76 * 50) {
                        speed = (maxIndex64KH * 0.02 + 0.75) * 1.2 - 0.2;
                    } else {
                        speed = (maxIndex64KH * 0.009 + 2.72) * 1.2 - 0.2;
                    }
                } else {
                    if (vector.size() >= 128) {
                        stepNumberInSeconds128 = getStepNumbersInSeconds(maxIndex128, 128);
                    }
                    float stepNumberInSeconds64 = getStepNumbersInSeconds(maxIndex64, 64);
                    float stepNumberInSeconds32 = getStepNumbersInSeconds(maxIndex32, 32);
                    if (vector.size() >= 128) {
                        stepNumberInSeconds = (stepNumberInSeconds64 + stepNumberInSeconds32 + stepNumberInSeconds128) / 3;
                    } else {
                        stepNumberInSeconds = (stepNumberInSeconds64 + stepNumberInSeconds32) / 2;
                    }
                    // E.g. 64 rows at 0.05 s with peaks at bins 8 and 4 give 8 / 3.15 ≈ 2.54 and 4
                    // / 1.55 ≈ 2.58, mean 2.56, so speed ≈ 2.56 × 0.85 × 3.6 × 1.5 - 5.1 ≈ 6.65.
                    speed = (stepNumberInSeconds * step_length) * 60 * 60 / 1000;
                    speed = (speed * 1.5) - 5.1;
                    if (speed < 0 || stepNumberInSeconds32 == 0) {
                        speed = 0;
                    }
                }

            }
        }
        // Computed on every pass, zero speed included; e.g. a speed of 7.2 gives 7.2 / 3.6 / 2 =
        // 1.0.
        distance = speed / 3.6 / 2;
        Log.d("distance_test", "distance: distance");
        if (mRawDataListener != null) {
            mRawDataListener.notifyRegisteredDevices(speed, stepNumberInSeconds, distance);
        }
    }

    /**
     * Runs processFFT over all the given rows and returns only the magnitude column.
     */
    private double[] getAbsVector(ArrayList<double[]> vector) {
        ArrayList<double[]> newVector = fftAnalysis.processFFT(vector, vector.size());
        double[] abs = new double[newVector.size()];
        for (int i = 0; i < newVector.size(); i++) {
            abs[i] = newVector.get(i)[6];
        }
        return abs;
    }

    /**
     * Mean seconds per row, from the first row's column-7 time to the last row's; e.g. 64 rows
     * spanning 3.15 s give 0.05. With fewer than two rows the previous value stays.
     */
    private float getSensorResolution(ArrayList<double[]> valuesTime) {
        float sensorResolution = this.sensorResolution;
        try {
            if (valuesTime.size() > 1) {
                if (valuesTime.size() >= valuesTime.size() - 1 && valuesTime.get(valuesTime.size() - 1).length >= 7) {
                    sensorResolution = (float) ((valuesTime.get(valuesTime.size() - 1)[7] - valuesTime.get(0)[7]) / (valuesTime.size() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sensorResolution;
    }

    /**
     * Divides the bin index by the window duration, resolution × (N - 1) seconds; e.g. bin 4 of 32
     * at 0.05 gives 4 / 1.55 ≈ 2.58. A zero resolution makes the result infinite.
     */
    private float getStepNumbersInSeconds(int maxIndex, int VECTOR_SIZE) {
        float stepNumbers;
        stepNumbers = maxIndex / (sensorResolution * (VECTOR_SIZE - 1));
        return stepNumbers;
    }

    /**
     * Searches bins 1 to length/2 - 1, skipping the zero-frequency bin and the mirrored upper half
     * of a real signal's spectrum; ties keep the lower bin.
     */
    private int getMaxIndex(double[] vector) {
        int maxNumIndex = 1;
        for (int i = 1; i < vector.length / 2; i++) {
            if (vector[maxNumIndex] < vector[i]) {
                maxNumIndex = i;
            }
        }
        return maxNumIndex;
    }

    /**
     * Zeroes only the four movement counts; the buffer, sample IDs and last-event IDs remain, so
     * detection continues at once.
     */
    void clearCountersForRaw() {
        left = 0;
        right = 0;
        squats = 0;
        jumps = 0;
    }
}
