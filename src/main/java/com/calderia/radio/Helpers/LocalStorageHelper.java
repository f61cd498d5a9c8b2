/*
 * Stores and reads string values in the private SharedPreferences file named localStorage; the
 * three keys hold the chosen station's stream URL, song-name URL and image URL.
 */
package com.calderia.radio.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen station in the app's SharedPreferences, so the next start plays and shows it.
 */
public class LocalStorageHelper {

    public static final String DEFAULT_STREAM_KEY = "defaultStream";
    public static final String DEFAULT_SONGNAME_KEY = "defaultSongName";
    public static final String DEFAULT_IMAGE_KEY = "defaultImage";

    private static SharedPreferences GetPreferences(Context ctx) {
        return ctx.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
    }

    public static String GetString(Context ctx, String key, String defaultValue) {
        return GetPreferences(ctx).getString(key, defaultValue);
    }

    public static void SetString(Context ctx, String key, String value) {
        // apply writes to disk in the background, but GetString sees the new value at once.
        GetPreferences(ctx).edit().putString(key, value).apply();
    }
}
