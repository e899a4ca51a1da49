/*
 * Turns an object into a string through toString, giving defValue for null, or "" in asString.
 */
package com.weltaria.common.utils;

public class ValueUtil {

    public static String getString(Object value, String defValue) {
        return value == null ? defValue : value.toString();
    }

    public static String asString(Object value) {
        return getString(value, "");
    }
}
