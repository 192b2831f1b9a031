/*
 * Holds race limits, the file names of the sensor status animations, and a helper that turns a
 * named race distance into a numeric string.
 */
package com.elvotor.moonrunapp.constants;

public class RaceConstant {

    public static final int MAX_MUM_SPEED = 42;
    public static final double MINI_MUM_SPEED = 0.0;
    public static final int MAX_MUM_DISTANCE = 10000;
    public static final int MINI_MUM_DISTANCE = 100;
    public interface SensorIcon {
        String connected_gif ="connected_new.gif";
        String searching_gif="searching_new.gif";
        String establishing_Connection_gif ="connecting_new.gif";
        String low_battery_gif ="lowbattery_new.gif";
    }

    // Maps named race distances to meters; any other input is returned unchanged
    public static String convertStringToValues(String input){
        // Because equalsIgnoreCase is called on input, a null input throws NullPointerException;
        // matching ignores case, so "marathon" yields "42200" and "10000" comes back as "10000".
        if(input.equalsIgnoreCase("Half Marathon")){
            return "21100";
        }else if(input.equalsIgnoreCase("Marathon")){
            return "42200";
        }else {
            return input;
        }
    }
}
