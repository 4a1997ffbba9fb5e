/*
 * Static helpers that log exceptions under a fixed tag and turn JSON text into a list with Gson.
 */
package vn.com.cyretro.tms.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Utils {

    public static void handleException(Exception e) {
        try {
            e.printStackTrace();
            Log.e("Error", e.getMessage());
        } catch (Exception ex) {
            Log.e("Error Exception", ex.getMessage());
        }
    }

    /**
     * The token must describe an ArrayList type; any parse failure returns null instead of
     * throwing, so callers must check the result.
     */
    public static <I> ArrayList<I> convertJsonToList(String json, Type token) {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, token);
        } catch (Exception ex) {
            return null;
        }
    }
}
