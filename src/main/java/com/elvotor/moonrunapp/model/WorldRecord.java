/*
 * Builds a world-record entry from a map, copying each field only when its key is present, so
 * absent keys leave null or zero.
 */
package com.elvotor.moonrunapp.model;

import java.util.HashMap;

public class WorldRecord {
    public String name;
    public double time;
    public String year;
    public long distance;
    public String flag;
    public String flagURL;

    /**
     * The argument must be a HashMap, and distance must be a Long. time accepts a Long or a
     * Double; any other type leaves it at 0.
     */
    public WorldRecord(Object obj) {
        HashMap map = (HashMap) obj;
        if (map.containsKey("distance")) {
            this.distance = (long) map.get("distance");
        }
        if (map.containsKey("name")) {
            this.name = (String) map.get("name");
        }
        if (map.containsKey("flag")) {
            this.flag = (String) map.get("flag");
        }
        if (map.containsKey("year")) {
            this.year = (String) map.get("year");
        }
        if (map.containsKey("flagURL")) {
            this.flagURL = (String) map.get("flagURL");
        }
        if (map.containsKey("time")) {
            Object value = map.get("time");
            if (value instanceof Long) {
                this.time = (long) map.get("time");
            } else if (value instanceof Double) {
                this.time = (double) map.get("time");
            }
        }
    }
}
