/*
 * Names the local broadcast actions and the extra keys that carry play and pause, song,
 * station-change and news data between the screens and the playback service. Its static helpers
 * cover a blocking HTTP GET, posting to the main thread, SHA-256 hex, and starting mail or browser
 * activities. The only shared state is a single static closing callback: MainActivity stores it
 * with SetClosingCallback, and EmitClose lets code with no reference to the activity run it.
 */
package com.calderia.radio.Helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calderia.radio.Callbacks.IClosingCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local broadcast actions and their extra keys, and the small helpers the screens and the service
 * share.
 */
public class CommonMethods {

    /**
     * Notification channel id; MainActivity creates the channel under it on Android O and later,
     * and the tests check that the service's notification uses it.
     */
    public static final String CHANNEL = "radioPlayback";

    /**
     * Action names for LocalBroadcastManager intents; MainActivity listens for INewsOpen and
     * IBackPressed, and an IChangeStream intent carries the station extras below.
     */
    public static final String IStreamManipulation = "IStreamManipulation";
    public static final String IChangeStream = "IChangeStream";
    public static final String INewsOpen = "INewsOpen";
    public static final String IBackPressed = "IBackPressed";

    public static final String BROADCAST_METHOD = "method";
    public static final String BROADCAST_METHOD_PLAY = "play";
    public static final String BROADCAST_METHOD_PAUSE = "pause";
    public static final String BROADCAST_METHOD_SONG_UPDATE = "songUpdate";
    public static final String BROADCAST_SONG_UPDATE_PARAM1 = "songName";

    public static final String BROADCAST_STREAM_CHANGE_ID = "streamId";
    public static final String BROADCAST_STREAM_CHANGE_STREAM_NAME = "streamName";
    public static final String BROADCAST_STREAM_CHANGE_STREAM_URL = "streamUrl";
    public static final String BROADCAST_STREAM_CHANGE_STREAM_TYPE = "streamType";
    public static final String BROADCAST_STREAM_CHANGE_SONGNAME_URL = "songNameUrl";
    public static final String BROADCAST_STREAM_CHANGE_IMG_URL = "imageUrl";

    // The same keys DetailUniversal reads from its intent.
    public static final String BROADCAST_NEWS_ID = "idDetails";
    /**
     * MainActivity reads the id with getIntExtra and the date with getLongExtra, both defaulting
     * to -1, so a sender must put an int and a long; the other news extras are read as strings.
     */
    public static final String BROADCAST_NEWS_CONTENT = "contentDetails";
    public static final String BROADCAST_NEWS_DATE = "dateDetails";
    public static final String BROADCAST_NEWS_IMAGE = "imageDetails";
    public static final String BROADCAST_NEWS_TITLE = "titleDetails";

    /**
     * Static, so it outlives any one activity; it holds whichever lambda was set last.
     */
    private static IClosingCallback _closingCallback;

    /**
     * Blocking GET; returns the body, or null when the request fails.
     */
    public static String executeGET(String link) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            // HttpURLConnection throws IOException here for error statuses such as 404 as well as
            // for network failures, so both end as null, while a 200 with an empty body returns an
            // empty string.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection stays null when the URL cannot be parsed, which also throws an
            // IOException, so disconnect is skipped in that case.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void ExecuteOnUiThreadWithoutActivity(Runnable runnable) {
        // The runnable is queued on the main looper and runs later, even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Lowercase hex of the SHA-256 of the UTF-8 bytes.
     */
    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 32 digest bytes becomes two hex digits, giving 64 characters; a negative
            // byte such as -1 formats as ff.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static void sendEmail(Context ctx, String address) {
        // Unlike openPage, no FLAG_ACTIVITY_NEW_TASK is added, so ctx must be an Activity for this
        // start to succeed.
        ctx.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void openFb(Context ctx, String pageUrl) {
        openPage(ctx, pageUrl);
    }

    public static void openInstagram(Context ctx, String pageUrl) {
        openPage(ctx, pageUrl);
    }

    private static void openPage(Context ctx, String pageUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        // Lets a non-Activity context, such as a service, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * MainActivity hands in what closing the app means.
     */
    public static void SetClosingCallback(IClosingCallback closingCallback) {
        _closingCallback = closingCallback;
    }

    /**
     * A call made before any callback is set does nothing.
     */
    public static void EmitClose() {
        if (_closingCallback != null) {
            _closingCallback.OnClosing();
        }
    }
}
