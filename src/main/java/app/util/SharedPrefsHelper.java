/*
 * Wraps a named private SharedPreferences file so callers pass and get plain Objects, and the
 * runtime type of the value picks the typed putter or getter.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores String and Long values in a named SharedPreferences file.
 */
public class SharedPrefsHelper {
    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every value that is not a Long must be a String or null, because any other type
            // fails this cast.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // that follows already sees the value.
        editor.apply();
    }

    /**
     * Reads the value as defaultValue's type, and returns defaultValue when the key is missing.
     */
    public static Object get(Context context, String name, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }
}
