/*
 * Turns a Number or numeric String into a double, e.g. "2.5" gives 2.5; null, other types or
 * unparsable text like "abc" give 0.
 */
package com.elvotor.moonrunapp.model;

public class BaseModel {

    public double getDoubleData(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
