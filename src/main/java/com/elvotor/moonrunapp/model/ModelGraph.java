/*
 * Holds one period's running statistics (average speed, total distance, total duration). They are
 * filled either from a Statistics table row through the Cursor constructor or from an API map
 * through parseData. calculate then turns those totals into percentages of caller-supplied current
 * averages and stores them in the progress fields. The temp fields keep the converted, unscaled
 * values that calculate divides.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;
import android.util.Log;

import java.util.Map;

public class ModelGraph extends  BaseModel {
    public int userID;


    //Data members of API response
    public double avgSpeed;
    public long totalDuration;
    public long totalDistance;
    public String type;
    private int period;
    public String lastEdited;
    public String typeDate;

    public boolean isShowDistance = true;
    public boolean isShowDuration = true;
    public boolean isShowSpeed = true;

    /**
     * Zero until calculate runs; each is a percentage where 100 means equal to the current
     * average.
     */
    public float progressSpeed = 0;
    public float progressDuration = 0;
    public float progressDistance = 0;

    public float progressSpeedTemp;
    public float progressDurationTemp;
    public float progressDistanceTemp;
    public String titleGrid;
    public int year;

    /**
     * Expects a cursor already moved onto a row of the Statistics table; each column is looked up
     * by the names in CREATE_STATISTICS_TABLE, with durations and distances read by getInt and
     * widened by the long setters.
     */
    public ModelGraph(Cursor res) {
        setUserID(res.getInt(res.getColumnIndex("user_id")));
        setAvgSpeed(res.getDouble(res.getColumnIndex("average_speed")));
        setLastEdited(res.getString(res.getColumnIndex("last_edited")));
        setTotalDuration(res.getInt(res.getColumnIndex("total_duration")));
        setTotalDistance(res.getInt(res.getColumnIndex("total_distance")));
        setType(res.getString(res.getColumnIndex("type")));
        setTypeDate(res.getString(res.getColumnIndex("type_date")));
    }

    /**
     * SQL for the table whose rows the Cursor constructor reads; renaming a column here needs the
     * same change there.
     */
    public static final String CREATE_STATISTICS_TABLE = "CREATE TABLE Statistics(" +
            "user_id INTEGER "+","+
            "average_speed REAL"+","+
            "last_edited TEXT"+","+
            "total_distance INTEGER"+","+
            "total_duration INTEGER"+","+
            "type TEXT"+","+
            "type_date TEXT"+
            ")";


    public ModelGraph() {
    }


    interface StateConstant {
        int AVG_SPEED_FACTOR = 16;
        int AVG_DURATION_FACTOR = 45;
        int AVG_DISTANCE_FACTOR = 12;

    }


    /**
     * This method will update the class data after getting the response from the api
     * @param dataObject Object map of the response's data
     */
    public void parseData(Map<String, Object> dataObject, int period) {
        this.period = period;
        avgSpeed = getDoubleData(dataObject.get("avgSpeed"));

        // A String value is parsed and a Long is taken as is. Null or any other type, such as
        // Integer or Double, leaves the previous value in place, and a non-numeric string throws
        // NumberFormatException. The same rules apply to totalDistance below.
        Object totalDurationObj = dataObject.get("totalDuration");
        if (totalDurationObj instanceof  String){
            totalDuration = Long.parseLong((String) totalDurationObj);
        }else if (totalDurationObj instanceof  Long){
            totalDuration = (Long) totalDurationObj;
        }

        Object totalDistanceObj = dataObject.get("totalDistance");
        if (totalDistanceObj instanceof  String){
            totalDistance = Long.parseLong((String) totalDistanceObj);
        }else if (totalDistanceObj instanceof  Long){
            totalDistance = (Long) totalDistanceObj;
        }

        Log.d("MoonRunCalc", "totalDistance: "+ totalDistance +" avgSpeed:"+avgSpeed+"  totalDuration:"+totalDuration);

    }

    /**
     * This method will calculate the progress values relative to the current averages
     */
    public void calculate(float avgSp, float avgDur, float avgDis,float currAvgDis, float currAvgDur, float currAvgSp) {

        //Average Speed
        progressSpeedTemp = (float) ( (avgSpeed * 3.6));
        // The factor 3.6 turns metres per second into kilometres per hour: avgSpeed 2.5 gives 9,
        // and with currAvgSp 12 progressSpeed is 75. A zero currAvgSp gives Infinity or NaN, since
        // float division does not throw.
        progressSpeed = (progressSpeedTemp* 100) / (currAvgSp);

        //Avg Distance:
        progressDistanceTemp = (float) (((float)totalDistance)/1000.0);
        // Both sides go to kilometres, so this is totalDistance / currAvgDis * 100: 5000 against
        // 4000 gives 5.0 over 4.0, that is 125.
        progressDistance = (progressDistanceTemp * 100) / (currAvgDis/1000);

        //Avg Duration:
        progressDurationTemp = (float) ((totalDuration)/60.0);
        // Both sides go to minutes: 1800 seconds against a current average of 2400 gives 30 over
        // 40, that is 75.
        progressDuration = (progressDurationTemp*100) / (currAvgDur/60);


    }

    /**
     * Getters and setters
     */
    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(String lastEdited) {
        this.lastEdited = lastEdited;
    }

    public String getTypeDate() {
        return typeDate;
    }

    public void setTypeDate(String typeDate) {
        this.typeDate = typeDate;
    }


}
