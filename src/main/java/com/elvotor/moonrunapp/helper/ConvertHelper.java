package com.elvotor.moonrunapp.helper;

public class ConvertHelper {

    private static final ConvertHelper ourInstance = new ConvertHelper();

    public static ConvertHelper getInstance() {
        return ourInstance;
    }

    private ConvertHelper() {
    }

    public static String covertSecondsToMM_SS_Format(double totalTime) {
        return String.format("%02.0f:%02.0f", Math.floor(totalTime / 60), (totalTime % 60));
    }

    public static String covertMilesFromMeterRoundValue(long totalTime) {
        String returnValue = "-";
        try {
            double km = covertMilesFromMeter(totalTime);
            if (km < 0.9) {
                returnValue = String.format("%.3f", km);
            } else {
                returnValue = "" + Math.round(km);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static String covertMilesFromMeterShowInString(double totalTime) {
        double km = totalTime * 0.000621371;
        String returnValue = "" + totalTime;
        try {
            returnValue = String.format("%.3f", km);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static float convertKMToMiles(float km) {
        return km * 0.621f;
    }


    public static double convertMeterToMiles(double meters) {
        double totalMiles = meters / 1609.344;
        return totalMiles;
    }

    public static double convertMilesToKM(double miles) {
        double totalMiles = miles / 0.621;
        return totalMiles;
    }

    /* in Miles */
    public static double covertMilesFromMeter(long totalTime) {
        double km = totalTime * 0.000621371;
        return km;
    }

}
