/*
 * Represents one recorded run session in two shapes. Gson maps the annotated fields to and from
 * JSON by the names in @SerializedName. The Cursor constructor fills the same fields from a row of
 * the Sessions table that CREATE_SESSION_TABLE creates. The two name sets mostly agree: a few
 * JSON-only fields have no column, and graph has a column but no JSON annotation. Values then move
 * through plain getters and setters.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionModel {
    @Expose
    @SerializedName("user_id")
    private int userID;
    /**
     * In the table this is an AUTOINCREMENT primary key, so SQLite assigns it when a row is
     * inserted without one.
     */
    @Expose
    @SerializedName("session_id")
    private int sessionID;
    @Expose
    @SerializedName("average_speed")
    private double averageSpeed;
    @Expose
    @SerializedName("calories")
    private int calories;
    @Expose
    @SerializedName("datetime")
    private String datetime;
    @Expose
    @SerializedName("delta")
    private int delta;
    @Expose
    @SerializedName("device_id")
    private String deviceID;
    @Expose
    @SerializedName("distance")
    private int distance;
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("ghost_speed")
    private double ghostSpeed;
    @Expose
    @SerializedName("is_removed")
    private boolean isRemoved;
    @Expose
    @SerializedName("max_hr")
    private int maxHr;
    @Expose
    @SerializedName("max_speed")
    private double maxSpeed;
    /**
     * Unlike isRemoved and isShowGraphEnabled this name has no is prefix, yet the Cursor
     * constructor treats all three flags alike.
     */
    @Expose
    @SerializedName("session_external")
    private boolean sessionExternal;
    @Expose
    @SerializedName("is_show_graph_enabled")
    private boolean isShowGraphEnabled;
    @Expose
    @SerializedName("coach_type")
    private String coachType;
    /**
     * email, userEmail, userType and password have JSON names but no table column, so the Cursor
     * constructor leaves them null.
     */
    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("user_email")
    private String userEmail;

    @Expose
    @SerializedName("user_type")
    private String userType;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * This JSON key and the one for hrArray use a capital A, while the table columns are lowercase
     * speed_array and hr_array; each mapping keeps its own spelling.
     */
    @Expose
    @SerializedName("speed_Array")
    private String speedArray;

    @Expose
    @SerializedName("hr_Array")
    private String hrArray;

    private String graph;

    /**
     * Gives Gson and other callers an empty instance; all fields keep their Java defaults.
     */
    public SessionModel() {
    }

    /**
     * Needs a cursor already moved onto a row of Sessions; each column is found by the names in
     * CREATE_SESSION_TABLE.
     */
    public SessionModel(Cursor res){

        setUserID(res.getInt(res.getColumnIndex("user_id")));
        setSessionID(res.getInt(res.getColumnIndex("session_id")));
        setAverageSpeed(res.getDouble(res.getColumnIndex("average_speed")));
        setCalories(res.getInt(res.getColumnIndex("calories")));
        // datetime is kept as the stored text; no parsing happens here.
        setDatetime(res.getString(res.getColumnIndex("datetime")));
        setDelta(res.getInt(res.getColumnIndex("delta")));
        setDeviceID(res.getString(res.getColumnIndex("device_id")));
        setDistance(res.getInt(res.getColumnIndex("distance")));
        setDuration(res.getInt(res.getColumnIndex("duration")));
        setGhostSpeed(res.getDouble(res.getColumnIndex("ghost_speed")));
        setMaxHr(res.getInt(res.getColumnIndex("max_hr")));
        setMaxSpeed(res.getDouble(res.getColumnIndex("max_speed")));
        // getString gives null for a NULL cell, so coachType, graph and the array strings can come
        // back null.
        setCoachType(res.getString(res.getColumnIndex("coach_type")));
        setGraph(res.getString(res.getColumnIndex("graph")));
        setDeviceID(res.getString(res.getColumnIndex("device_id")));
        setSpeedArray(res.getString(res.getColumnIndex("speed_array")));
        setHrArray(res.getString(res.getColumnIndex("hr_array")));

        // Flags are stored as numbers: a NULL cell or 0 gives false, any other value gives true.
        // The next two flags use the same test.
        if(  !res.isNull(res.getColumnIndex("is_removed")) &&    res.getShort(res.getColumnIndex("is_removed")) != 0){
            setRemoved(true);
        }else {
            setRemoved(false);
        }

        if(  !res.isNull(res.getColumnIndex("session_external")) &&    res.getShort(res.getColumnIndex("session_external")) != 0){
            setSessionExternal(true);
        }else {
            setSessionExternal(false);
        }

        if(  !res.isNull(res.getColumnIndex("is_show_graph_enabled")) &&    res.getShort(res.getColumnIndex("is_show_graph_enabled")) != 0){
            setShowGraphEnabled(true);
        }else {
            setShowGraphEnabled(false);
        }

    }

    /**
     * Flags live in numeric columns and are read back through the null-or-nonzero tests in the
     * Cursor constructor; graph and the two array columns hold plain text.
     */
    public static final String CREATE_SESSION_TABLE = "CREATE TABLE Sessions(" +
            "user_id INTEGER "+","+
            "session_id INTEGER PRIMARY KEY AUTOINCREMENT"+","+
            "graph TEXT"+","+
            "coach_type TEXT"+","+
            "average_speed REAL"+","+
            "calories INTEGER"+","+
            "datetime TEXT"+","+
            "delta INTEGER"+","+
            "device_id TEXT"+","+
            "distance INTEGER"+","+
            "duration INTEGER"+","+
            "ghost_speed REAL"+","+
            "is_removed NUMERIC"+","+
            "max_hr INTEGER"+","+
            "max_speed REAL"+","+
            "session_external C"+","+
            "speed_array TEXT"+","+
            "hr_array TEXT"+","+
            "is_show_graph_enabled NUMERIC"+
            ")";

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getGraph() {
        return graph;
    }

    public void setGraph(String graph) {
        this.graph = graph;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public double getGhostSpeed() {
        return ghostSpeed;
    }

    public void setGhostSpeed(double ghostSpeed) {
        this.ghostSpeed = ghostSpeed;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public boolean isSessionExternal() {
        return sessionExternal;
    }

    public void setSessionExternal(boolean sessionExternal) {
        this.sessionExternal = sessionExternal;
    }

    public boolean isShowGraphEnabled() {
        return isShowGraphEnabled;
    }

    public void setShowGraphEnabled(boolean showGraphEnabled) {
        isShowGraphEnabled = showGraphEnabled;
    }

    public String getCoachType() {
        return coachType;
    }

    public void setCoachType(String coachType) {
        this.coachType = coachType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSpeedArray() {
        return speedArray;
    }

    public void setSpeedArray(String speedArray) {
        this.speedArray = speedArray;
    }

    public String getHrArray() {
        return hrArray;
    }

    public void setHrArray(String hrArray) {
        this.hrArray = hrArray;
    }
}
