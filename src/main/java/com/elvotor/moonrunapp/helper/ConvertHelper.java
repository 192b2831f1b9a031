/*
 * Static unit conversions between meters, miles and kilometers, plus a seconds-to-clock string;
 * the singleton instance holds no state and the methods do not need it.
 */
package com.elvotor.moonrunapp.helper;

public class ConvertHelper {

    private static final ConvertHelper ourInstance = new ConvertHelper();

    public static ConvertHelper getInstance() {
        return ourInstance;
    }

    private ConvertHelper() {
    }

    /**
     * 125 seconds gives floor(125/60) = 2 and 125 % 60 = 5, formatted as "02:05".
     */
    public static String covertSecondsToMM_SS_Format(double totalTime) {
        return String.format("%02.0f:%02.0f", Math.floor(totalTime / 60), (totalTime % 60));
    }

    /**
     * Below 0.9 miles the result has three decimals, otherwise whole miles: 1000 m gives 0.621371,
     * shown as "0.621", and 2000 m gives 1.2427, shown as "1". String.format uses the default
     * locale, so the decimal mark can be a comma.
     */
    public static String covertMilesFromMeterRoundValue(long meters) {
        String returnValue = "-";
        try {
            double miles = covertMilesFromMeter(meters);
            if (miles < 0.9) {
                returnValue = String.format("%.3f", miles);
            } else {
                returnValue = "" + Math.round(miles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static String covertMilesFromMeterShowInString(double meters) {
        double miles = meters * 0.000621371;
        // The raw meter value is returned only if formatting throws.
        String returnValue = "" + meters;
        try {
            returnValue = String.format("%.3f", miles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * The same 0.621 factor is used in convertMilesToKM, so that method undoes this one: 10 km
     * gives 6.21 mi, which gives 10 km again.
     */
    public static float convertKMToMiles(float km) {
        return km * 0.621f;
    }


    public static double convertMeterToMiles(double meters) {
        return meters / 1609.344;
    }

    public static double convertMilesToKM(double miles) {
        return miles / 0.621;
    }

    /* in Miles */
    public static double covertMilesFromMeter(long meters) {
        return meters * 0.000621371;
    }

}
