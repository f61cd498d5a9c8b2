/*
 * Keeps an internet radio stream playing in an Android service. On a start with no player, it
 * reads the stream and song-name URLs from local storage, builds an ExoPlayer, and takes wake and
 * wifi locks. It also starts a thread that polls the song-name URL every 30 seconds and sends
 * title changes as local broadcasts. Local play, pause and stream-change broadcasts call Play or
 * Stop, which share one lock. A player load error triggers a DNS check, and while the lookup fails
 * a second thread retries every 3 seconds and restarts playback on the UI thread once it succeeds.
 * Bound clients reach the same instance through the binder.
 */
package com.calderia.radio.Helpers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.calderia.radio.Models.Web.CurrentSong;
import com.calderia.radio.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class MediaHelperService extends Service {
    private ServiceNotificationManager notificationsHelper;

    /**
     * Play and Stop each pair a player call with a poller start or stop. Holding this lock keeps
     * those pairs from interleaving when receivers, bound clients and the reconnect runnable call
     * them.
     */
    private final Object lock = new Object();

    public IBinder mBinder;

    SimpleExoPlayer newPlayer;
    /**
     * Set just before a prepare; the next STATE_READY clears it and turns playWhenReady on, so a
     * re-prepared stream starts sounding only once it has buffered.
     */
    boolean waiting = false;
    /**
     * Lets the first STATE_READY reached without waiting trigger exactly one playWithoutActivity
     * re-prepare for this service instance.
     */
    private boolean firstTime = true;
    Thread infiniteThread;
    private boolean looping = false;
    private String _streamUrl;
    private String _songNameUrl;
    /**
     * The requested state, not the player's: play sets it, stop clears it, and the song poller and
     * reconnect checker read it to decide whether to broadcast or resume.
     */
    boolean isPlayingState = true;
    private static boolean playRequested = true;
    private Thread _currSongThread;

    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wl;
    /**
     * Loop condition of the reconnect thread: onLoadError sets it before starting that thread, and
     * success or cancelInternetThread clears it.
     */
    private static boolean keepCheckingForInternet;
    private boolean networkConnection = true;//assume we have connection.
    private static URL url;
    private static HttpURLConnection connection;
    /**
     * Only the latest reconnect thread is kept here; playOnInternetConnected interrupts any live
     * one before starting another.
     */
    private static Thread checkInternetThread;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once here so every onBind hands out the same binder.
        mBinder = new MediaHelperBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Receivers are registered on every start command; onDestroy unregisters them through
        // removeBroadcastSupport.
        addBroadcastSupport();

        // A null player means a first start or a start after StopTheService released it; otherwise
        // only a missing notification helper is rebuilt.
        if (newPlayer == null) {
            // Stored values win over resource defaults; IChangeStream writes these keys, so a
            // restarted service resumes the last chosen station.
            _streamUrl = LocalStorageHelper.GetString(this, LocalStorageHelper.DEFAULT_STREAM_KEY, getResources().getString(R.string.default_stream));
            _songNameUrl = LocalStorageHelper.GetString(this, LocalStorageHelper.DEFAULT_SONGNAME_KEY, getResources().getString(R.string.default_songname));

            // The foreground notification is posted before the player is built.
            InitNotificationHelper();
            LoadMPWithoutActivity();
            StartInfiniteLoop();

            // The wake lock and wifi lock are acquired only when the player is first created, and
            // released in StopTheService.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "powerLock:media.DoNotDimScreen");
            wl.acquire();

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // WIFI_MODE_FULL keeps the wifi radio active so buffering continues while the device
            // sleeps.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();
        } else if (notificationsHelper == null){
            InitNotificationHelper();
        }

        /*
         * If we get killed, after returning from here, restart
         */
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Playback and locks are torn down before the receivers are removed and the notification
        // helper is destroyed.
        StopTheService();
        removeBroadcastSupport();
        if (notificationsHelper != null)
            notificationsHelper.onDestroy();
    }

    /**
     * Order matters: the reconnect checker is cancelled first so it cannot call Play afterwards,
     * then Stop halts the player and the song poller, and only then are the locks and service
     * released.
     */
    public void StopTheService() {
        waiting = false;
        looping = false;
        cancelInternetThread();
        Stop();
        playRequested = false;
        if (notificationsHelper != null)
            notificationsHelper.CancelNotifications();
        if (infiniteThread != null) {
            infiniteThread.interrupt();
        }
        try {
            if (wl.isHeld())
                wl.release();
            if (wifiLock.isHeld())
                wifiLock.release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
            stopSelf();
            stopSelf(0);
            if (newPlayer != null)
                newPlayer.release();
            // Nulling the player makes the next onStartCommand rebuild the player, locks and URLs
            // from scratch.
            newPlayer = null;
            Intent intent = new Intent("plusradio.us.obllivionSoft.MediaHelperService");
            intent.setPackage(getPackageName());
            stopService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-prepares the current stream URL and makes sure a song poller is running; the READY
     * handler then starts audio.
     */
    public void Play() {
        synchronized (lock) {
            play();
            StartInfiniteLoop();
        }
    }

    /**
     * Clears waiting before stopping, so a STATE_READY that is already pending cannot switch
     * playback back on.
     */
    public void Stop() {
        synchronized (lock) {
            waiting = false;
            stop();
            StopInfiniteLoop();
        }
    }

    /**
     * Reports the requested state; it is true from construction until the first Stop.
     */
    public boolean isPlaying() {
        return isPlayingState;
    }

    private void InitNotificationHelper() {
        notificationsHelper = new ServiceNotificationManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the service is made foreground with the initial notification;
            // earlier versions skip this.
            startForeground(notificationsHelper.GetNotificationId(), notificationsHelper.CreateInitialNotification());
        }
    }

    /**
     * Creates the player and prepares the stream as a progressive source. The first STATE_READY
     * then re-prepares the same URL through playWithoutActivity.
     */
    private void LoadMPWithoutActivity() {
        try {
            newPlayer = new SimpleExoPlayer.Builder(this).build();

            // Produces DataSource instances through which media data is loaded.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getResources().getString(R.string.app_name)));

            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(_streamUrl));

            // Prepare the player with the source.
            newPlayer.prepare(mediaSource);


            newPlayer.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady,
                                                 int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_ENDED:
                            break;
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_READY:
                            // Worked trace of a first start: prepare, then playWhenReady true with
                            // waiting false, so the first READY takes the firstTime branch.
                            // playWithoutActivity then sets waiting, pauses and prepares again,
                            // and the second READY takes this branch and resumes.
                            if (waiting) {
                                waiting = false;
                                newPlayer.setPlayWhenReady(true);
                            }
                            else if (firstTime) {
                                firstTime = false;
                                playWithoutActivity();
                            }

                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
                    System.out.println("ERRORRRRR");
                    // Playback is paused; this handler does not prepare the stream again.
                    newPlayer.setPlayWhenReady(false);

                }

                @Override
                public void onLoadCompleted(EventTime eventTime,
                                            LoadEventInfo loadEventInfo,
                                            MediaLoadData mediaLoadData) {
                    System.out.println("Load ended");
                }

                @Override
                public void onLoadError(EventTime eventTime,
                                        LoadEventInfo loadEventInfo,
                                        MediaLoadData mediaLoadData,
                                        IOException error, boolean wasCanceled){
                    System.out.println("load error");
                    newPlayer.setPlayWhenReady(false);

                    // This check runs only while networkConnection is true. Repeated load errors
                    // during one outage therefore start a single polling thread. The lookup blocks,
                    // so it runs off the player's thread.
                    if (networkConnection) new Thread(() -> {
                        if (isInternetAvailable()) {
                            networkConnection = true;
                        } else {
                            // While false, further load errors start no new checks, until the
                            // checker succeeds or cancelInternetThread resets it.
                            networkConnection = false;
                            keepCheckingForInternet = true;
                            playOnInternetConnected();
                        }
                    }).start();
                }

            });

            newPlayer.setPlaybackParameters(PlaybackParameters.DEFAULT);
            // With playWhenReady already true, audio may begin at the first READY, before the
            // firstTime re-prepare pauses it.
            newPlayer.setPlayWhenReady(true);

        }
        catch (Exception e) {
            // Setup failures are only logged; the service keeps running.
            Log.e("MediaHelperService", "Error playing audio resource", e);
        }
    }

    /**
     * Reads _streamUrl each time, so a URL replaced by IChangeStream takes effect on the next
     * Play.
     */
    private void play() {
        isPlayingState = true;
        waiting = true;
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(),
                Util.getUserAgent(getBaseContext(),
                        "playRadio"));
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(_streamUrl));
        // Paused before prepare, so audio starts only through the waiting branch of the READY
        // handler.
        newPlayer.setPlayWhenReady(false);
        // Prepare the player with the source.
        newPlayer.prepare(mediaSource);

    }

    /**
     * Same re-prepare as play but leaves isPlayingState untouched; it is reached only from the
     * first READY.
     */
    private void playWithoutActivity() {
        waiting = true;
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this,
                        "playRadio"));
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(_streamUrl));
        newPlayer.setPlayWhenReady(false);
        // Prepare the player with the source.
        newPlayer.prepare(mediaSource);
    }

    private void stop() {
        isPlayingState = false;
        // stop(false) puts the player into the idle state without releasing it; a later Play
        // prepares a new source on the same player.
        if (newPlayer != null)
            newPlayer.stop(false);
    }

    /**
     * getService returns the running instance, so bound clients call Play, Stop and isPlaying on
     * it directly.
     */
    public class MediaHelperBinder extends Binder {
        public MediaHelperService getService() {
            return MediaHelperService.this;
        }
    }

    /**
     * Builds the poller thread without starting it; StartInfiniteLoop starts it.
     */
    private void InitCurrSongThread()
    {
        _currSongThread = new Thread(() -> {
            long lastSongTime = -1;
            while (true) {
                String result = CommonMethods.executeGET(_songNameUrl);

                if (result != null && !result.isEmpty()) {
                    Gson gson = new Gson();
                    JSONArray jArr;
                    try {
                        jArr = new JSONArray(result);
                        // The reply is a JSON array whose first element is the song object, parsed
                        // with Gson.
                        String jObj = jArr.getString(0);
                        CurrentSong song = gson.fromJson(jObj, CurrentSong.class);
                        // lastSongTime changes only when a broadcast is actually sent, and each
                        // poller starts without one, so a Play sends the current song at once.
                        if (song.SONGNAME_TIME != lastSongTime && isPlaying()) {
                            // With no notification helper nothing is sent and lastSongTime stays
                            // unchanged, so the same song is tried again at the next poll.
                            if (notificationsHelper != null) {
                                Intent broadcastStart = new Intent(CommonMethods.IStreamManipulation);
                                broadcastStart.putExtra(CommonMethods.BROADCAST_METHOD, CommonMethods.BROADCAST_METHOD_SONG_UPDATE);
                                broadcastStart.putExtra(CommonMethods.BROADCAST_SONG_UPDATE_PARAM1, song.SONGNAME_CONTENT);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastStart);

                                lastSongTime = song.SONGNAME_TIME;
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is logged and the loop still sleeps and polls again.
                        e.printStackTrace();
                    }
                } else {
                    // A null or empty reply ends the thread; the next StartInfiniteLoop sees it
                    // dead and starts a fresh one.
                    break;
                }

                try {
                    // Titles are checked every 30 seconds.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    return; // stopped by StopInfiniteLoop
                }
            }

            Log.d("MediaHelperService", "InitNews - failed!");
        });

    }

    /**
     * Starts a new poller only when none is alive or the last one was stopped, so at most one
     * thread started here polls at a time.
     */
    private void StartInfiniteLoop() {
        if (_currSongThread == null || !_currSongThread.isAlive()) {
                InitCurrSongThread();
                _currSongThread.start();
        }
    }

    /**
     * The interrupt ends the thread through the sleep's InterruptedException, and nulling the
     * field lets StartInfiniteLoop create a new poller at once.
     */
    private void StopInfiniteLoop() {
        if (_currSongThread != null) {
            _currSongThread.interrupt();
            _currSongThread = null;
        }
    }

    private void playOnInternetConnected() {
        // A replaced thread also stops when keepCheckingForInternet goes false, since the flag is
        // shared.
        if (checkInternetThread != null && checkInternetThread.isAlive()) {
            checkInternetThread.interrupt();
            checkInternetThread = null;
        }

        checkInternetThread = new Thread() {
            @Override public void run() {
                // Polls every 3 seconds until the lookup succeeds, or cancelInternetThread or a
                // newer checker stops it. On success, the stream is prepared again and plays,
                // unless it was paused or stopped meanwhile.
                while (keepCheckingForInternet) {

                    if (isInternetAvailable()) {
                        // Restoring networkConnection lets a later load error start a fresh check.
                        keepCheckingForInternet = false;
                        networkConnection = true;

                        // The player takes calls on the thread that created it only.
                        CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> { if (isPlaying()) Play(); });
                        Log.d("TRED", "TRED");
                        return;
                    }

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        checkInternetThread.start();
    }

    /**
     * Sends a HEAD request and returns true only for status 200; other codes and any exception
     * give false, and the connection is closed in finally.
     */
    private static boolean fileExistOnServer(String link){
        connection = null;
        try{
            url = new URL(link);
            connection  = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            int response = connection.getResponseCode();

            //200 - correct  404 - file not found
            if (response == HttpURLConnection.HTTP_OK) {
                return true;
            }
            return false;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Availability is judged by whether the DNS lookup succeeds; a failed lookup throws and gives
     * false. The lookup blocks, so callers run it off the main thread.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress address = InetAddress.getByName("google.com");
            return !address.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets both flags to their connected defaults so the next load error starts a fresh check.
     */
    private void cancelInternetThread() {
        networkConnection = true;//assume we have connection.
        keepCheckingForInternet = false;
        if (checkInternetThread != null && checkInternetThread.isAlive()) {
            checkInternetThread.interrupt();
            checkInternetThread = null;
        }
    }

    /**
     * Expects a BROADCAST_METHOD extra; play and pause values are handled and any other value is
     * ignored.
     */
    private BroadcastReceiver IStreamManipulation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String param1 = intent.getStringExtra(CommonMethods.BROADCAST_METHOD);
            if (param1.equals(CommonMethods.BROADCAST_METHOD_PLAY)) {
                waiting = true;
                looping = true;
                playRequested = true;
                Play();
            }
            else if (param1.equals(CommonMethods.BROADCAST_METHOD_PAUSE)) {
                looping = false;
                waiting = false;
                playRequested = false;
                Stop();
            }
        }
    };

    /**
     * Stop drops the old poller before the URLs change, and Play then prepares the new stream and
     * starts a poller on the new song URL. That poller begins with lastSongTime at -1, so the new
     * title is sent on its first successful poll.
     */
    private BroadcastReceiver IChangeStream = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Stop();
            _streamUrl = intent.getStringExtra(CommonMethods.BROADCAST_STREAM_CHANGE_STREAM_URL);
            _songNameUrl = intent.getStringExtra(CommonMethods.BROADCAST_STREAM_CHANGE_SONGNAME_URL);
            LocalStorageHelper.SetString(context, LocalStorageHelper.DEFAULT_STREAM_KEY, _streamUrl);
            LocalStorageHelper.SetString(context, LocalStorageHelper.DEFAULT_SONGNAME_KEY, _songNameUrl);
            // The image URL is only stored here and passed to the notification helper.
            LocalStorageHelper.SetString(context, LocalStorageHelper.DEFAULT_IMAGE_KEY, intent.getStringExtra(CommonMethods.BROADCAST_STREAM_CHANGE_IMG_URL));
            if (notificationsHelper != null) {
                notificationsHelper.ChangeNotificationImage(intent.getStringExtra(CommonMethods.BROADCAST_STREAM_CHANGE_IMG_URL));
            }
            Play();
        }
    };

    /**
     * Each receiver listens only for its own action through LocalBroadcastManager, so only this
     * app's local broadcasts reach it.
     */
    private void addBroadcastSupport() {
        LocalBroadcastManager.getInstance(this).
                registerReceiver(IStreamManipulation, new IntentFilter(CommonMethods.IStreamManipulation));
        LocalBroadcastManager.getInstance(this).
                registerReceiver(IChangeStream, new IntentFilter(CommonMethods.IChangeStream));

    }
    /**
     * Called from onDestroy so the receivers stop calling into a destroyed service.
     */
    private void removeBroadcastSupport() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(IStreamManipulation);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(IChangeStream);
    }
}
