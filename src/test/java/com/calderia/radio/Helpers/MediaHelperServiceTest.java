/*
 * Drives MediaHelperService through the player bar, the station grid, its notification and a bound
 * client, and checks playback on the service's ExoPlayer. A tapped station must play, appear in
 * the bar and the notification, and be stored for the next start; pause and play must work from
 * either the bar or the notification. The current song must reach both, and the notification must
 * open MainActivity while its stop button closes the app and stops the service. A station
 * requested while offline must resume once the server is back.
 */
package com.calderia.radio.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.MainActivity;
import com.calderia.radio.R;
import com.calderia.radio.stub.StationServer;
import com.google.android.exoplayer2.Player;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaHelperServiceTest extends RadioTestBase {

    /**
     * The second station's stream in the served data; tapping the second grid tile selects it.
     */
    private static final String STATION = "http://localhost:8087/audio/radio2.wav";

    private Notification notification() {
        // Looks up the notification posted under id 119; it is null when none is posted, as after
        // StopTheService.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(119);
    }

    /** The notification as the system shows it. */
    private FrameLayout shownNotification() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // RemoteViews.apply inflates the notification layout into real views, so its buttons can
        // be found and clicked like the system's copy.
        parent.addView(notification().contentView.apply(RuntimeEnvironment.getApplication(), parent));
        return parent;
    }

    private int resourceOf(ImageView view) {
        // Compares icons by the resource the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Threads that poll the current song, in this and earlier tests. */
    private static long songPollers() {
        // Counts live threads whose stack holds a frame named InitCurrSongThread; a thread left
        // over from an earlier test counts too.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().contains("InitCurrSongThread"))).count();
    }

    private String playingUri() {
        return service.get().newPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void tappedStationPlaysShowsAndIsStoredForTheNextStart() {
        MainActivity activity = startApp();
        RecyclerView stations = activity.findViewById(R.id.recyclerViewFragmentStreamList);
        waitUntil("stations", () -> stations.getChildCount() == 3);
        stations.getChildAt(1).findViewById(R.id.imageViewLayoutStreamGridItem).performClick();
        // Checks the URI as well, since the default stream may be playing before the tap takes
        // effect.
        waitUntil("second station playing", () -> streamPlaying() && playingUri().equals(STATION));

        ImageView playPause = activity.findViewById(R.id.imageViewLayoutSongNavigationPlayPause);
        assertEquals(R.drawable.pause_circle, resourceOf(playPause));
        // The chosen station's three URLs are written to the preferences that LocalStorageHelper
        // reads.
        assertEquals(STATION, LocalStorageHelper.GetString(activity, LocalStorageHelper.DEFAULT_STREAM_KEY, null));
        assertEquals("http://localhost:8087/song/radio2", LocalStorageHelper.GetString(activity, LocalStorageHelper.DEFAULT_SONGNAME_KEY, null));
        assertEquals("https://localhost:8087/images/radio2.png", LocalStorageHelper.GetString(activity, LocalStorageHelper.DEFAULT_IMAGE_KEY, null));
        ImageView stationImage = activity.findViewById(R.id.imageViewLayoutSongNavigationCurrentSongImage);
        waitUntil("station image in the player bar", () -> showsImage(stationImage, 0xff6a1b9a));
        // The notification is rebuilt at the new station's first song poll.
        waitUntil("station image in the notification", () ->
                showsImage(shownNotification().findViewById(R.id.notificationBigImageRight), 0xff6a1b9a));

        // After this service ends, a fresh activity and service must pick the stored station
        // rather than the default.
        service.destroy();
        service = null;
        startApp();
        waitUntil("stored station playing at the next start", () -> streamPlaying() && playingUri().equals(STATION));
    }

    @Test
    public void playerBarAndNotificationButtonsPauseAndPlay() {
        MainActivity activity = startApp();
        waitUntil("default stream playing", this::streamPlaying);
        ImageView playPause = activity.findViewById(R.id.imageViewLayoutSongNavigationPlayPause);
        playPause.performClick();
        waitUntil("paused", () -> !service.get().isPlaying() && resourceOf(playPause) == R.drawable.play_circle);
        // Pause stops the player outright, leaving it idle rather than ready with playWhenReady
        // off.
        assertEquals(Player.STATE_IDLE, service.get().newPlayer.getPlaybackState());
        // Song polling ends along with playback.
        waitUntil("song poll stopped", () -> songPollers() == 0);
        waitUntil("notification shows play", () ->
                resourceOf(shownNotification().findViewById(R.id.notificationImageViewPlayPause)) == R.drawable.play);

        // Each button acts on its first tap, whichever button changed the state last.
        shownNotification().findViewById(R.id.notificationImageViewPlayPause).performClick();
        waitUntil("playing from the notification", () -> streamPlaying() && resourceOf(playPause) == R.drawable.pause_circle);
        waitUntil("notification shows pause", () ->
                resourceOf(shownNotification().findViewById(R.id.notificationImageViewPlayPause)) == R.drawable.pause);
        shownNotification().findViewById(R.id.notificationImageViewPlayPause).performClick();
        waitUntil("paused from the notification", () -> !service.get().isPlaying() && resourceOf(playPause) == R.drawable.play_circle);
        playPause.performClick();
        waitUntil("playing again", () -> streamPlaying() && resourceOf(playPause) == R.drawable.pause_circle);
        // After resuming, exactly one poller runs, so pausing and playing again do not pile up
        // threads.
        assertEquals(1, songPollers());

        // Paused, a tapped station plays, and the next tap on the bar pauses it.
        playPause.performClick();
        waitUntil("paused again", () -> !service.get().isPlaying());
        RecyclerView stations = activity.findViewById(R.id.recyclerViewFragmentStreamList);
        // Tapping a station while paused starts it, and the bar switches to the pause icon.
        stations.getChildAt(1).findViewById(R.id.imageViewLayoutStreamGridItem).performClick();
        waitUntil("station playing", () -> streamPlaying() && playingUri().equals(STATION)
                && resourceOf(playPause) == R.drawable.pause_circle);
        playPause.performClick();
        waitUntil("station paused from the bar", () -> !service.get().isPlaying() && resourceOf(playPause) == R.drawable.play_circle);
    }

    @Test
    public void currentSongReachesPlayerBarAndNotification() {
        MainActivity activity = startApp();
        TextView song = activity.findViewById(R.id.textViewLayoutSongNavigationTitleSong);
        waitUntil("song in the player bar", () -> song.getText().toString().equals("Sunce - Jutro"));
        waitUntil("song in the notification", () -> ((TextView) shownNotification()
                .findViewById(R.id.notificationTextViewContent)).getText().toString().equals("Sunce - Jutro"));
    }

    @Test
    public void notificationShowsAppAndOpensAndClosesTheApp() {
        MainActivity activity = startApp();
        // contentIntent is set only once the notification has been built, here after a song
        // update.
        waitUntil("song update", () -> notification().contentIntent != null);
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(activity.getString(R.string.app_name), notification().extras.getString(Notification.EXTRA_TITLE, activity.getString(R.string.app_name)));
        assertEquals(CommonMethods.CHANNEL, notification().getChannelId());
        waitUntil("station image", () -> ((ImageView) shownNotification().findViewById(R.id.notificationBigImageRight)).getDrawable() != null);

        shownNotification().findViewById(R.id.notificationImageViewStop).performClick();
        // Finishing the activity and stopping MediaHelperService match the closing callback that
        // MainActivity registers, which calls stopService and finishAffinity.
        waitUntil("app closed", activity::isFinishing);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MediaHelperService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void boundClientControlsTheRunningService() {
        startApp();
        waitUntil("default stream playing", this::streamPlaying);
        // onBind returns a binder whose getService hands out the very instance that was started.
        MediaHelperService bound = ((MediaHelperService.MediaHelperBinder) service.get().onBind(new Intent())).getService();
        assertSame(service.get(), bound);
        bound.Stop();
        // Stop takes effect at once: isPlaying is false without any wait.
        assertFalse(bound.isPlaying());
        bound.Play();
        waitUntil("playing again", this::streamPlaying);
        bound.StopTheService();
        // StopTheService clears the player reference and removes the notification.
        assertNull(bound.newPlayer);
        assertNull(notification());
    }

    @Test
    public void lostNetworkIsCheckedEveryThreeSecondsAndPlaybackResumes() throws Exception {
        startApp();
        waitUntil("default stream playing", this::streamPlaying);
        // The JVM resolves host names from the file named by jdk.net.hosts.file; its lines are
        // saved so the finally block can write them back.
        Path hosts = Path.of(System.getProperty("jdk.net.hosts.file"));
        List<String> lines = Files.readAllLines(hosts);
        try {
            Files.write(hosts, List.of("127.0.0.1 localhost"));
            // With the server closed, the station change below cannot load.
            server.close();
            Intent change = new Intent(CommonMethods.IChangeStream);
            change.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_STREAM_URL, STATION);
            change.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_SONGNAME_URL, "http://localhost:8087/song/radio1");
            change.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_IMG_URL, "https://localhost:8087/images/radio1.png");
            LocalBroadcastManager.getInstance(app.get()).sendBroadcast(change);
            // A load error must leave the player with an error and not set to play.
            waitUntil("load error stops playback", () -> service.get().newPlayer.getPlayerError() != null
                    && !service.get().newPlayer.getPlayWhenReady());
            // Four seconds cover more than one three-second check, and playback must stay off
            // while the server is down.
            runFor(4000);
            assertFalse(service.get().newPlayer.getPlayWhenReady());
        } finally {
            // A new server on the sample data and the original hosts file are restored even if an
            // assertion failed, and stopAll then closes this server.
            server = new StationServer(SAMPLE);
            Files.write(hosts, lines);
        }
        // Once the server is reachable again, the station requested while offline plays without
        // being requested again.
        waitUntil("playback resumed", () -> streamPlaying() && playingUri().equals(STATION));
    }
}
