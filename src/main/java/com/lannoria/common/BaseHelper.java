/*
 * Parsing helpers that return a fallback value instead of throwing, so callers test for null or 0.
 */
package com.lannoria.common;

import org.json.JSONObject;

public class BaseHelper {

    /**
     * @return the JSON object, or null when the text doesn't parse as one
     */
    public static JSONObject string2JSON(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the number, or 0 when the text doesn't parse as one
     */
    public static int parseInt(String value) {
        // A null, empty or non-numeric value such as "12a" all give 0, so a failed parse looks the
        // same as a real zero.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
