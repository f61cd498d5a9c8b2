/*
 * Keeps one media notification in step with playback state that travels through local broadcasts.
 * Taps on the notification's play/pause and close buttons arrive as system broadcasts on an action
 * prefixed with the app name. They become local IStreamManipulation requests or a
 * CommonMethods.EmitClose call, and the local IStreamManipulation receiver then rebuilds the
 * notification on the main thread. CreateInitialNotification must run before any status update,
 * because it creates the pending intents that every rebuild reuses. CancelNotifications and
 * onDestroy between them undo the two kinds of receiver registration.
 */
package com.calderia.radio.Helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calderia.radio.MainActivity;
import com.calderia.radio.R;
import com.squareup.picasso.Picasso;

/**
 * Builds the playback notification and keeps it in step with the player. Its buttons become play,
 * pause and close requests, and currentStatusDrawable follows every play, pause and stream change.
 */
public class ServiceNotificationManager  {

    /* @params
     * _ctx - context
     * _notificationId - id of the notification
     * */
    private BroadcastReceiver _broadcastReceiver;
    private Context _ctx;
    /**
     * Id used for every notify, cancel and Picasso repost. It is 119 unless the constructor picks
     * 120 or 121 from the app name.
     */
    private int _notificationId = 119;
    private static int DELETE_REQUEST_CODE = 1;
    private static String NOTIFICATION_BROADCAST_RECEIVER_KEY = "NotClick";
    private static int PLAY_PAUSE_REQUEST_CODE = 5;
    PendingIntent playPausePendingIntent;
    PendingIntent stopPendingIntent;
    /**
     * Play state stored as a drawable id. pause_circle means playing, so the next tap pauses;
     * play_circle means paused. It starts as playing.
     */
    private int currentStatusDrawable = R.drawable.pause_circle;
    /**
     * Song title shown when play resumes. It stays empty until the first song-update broadcast.
     */
    private String _lastSongName = "";
    private String _notificationIconUrl;

    /* @ctx - context
     * INITIALIZES THE NOTIFICATION MANAGER
     * */
    ServiceNotificationManager(Context ctx) {
        _ctx = ctx;
        // Two specific app names get their own ids; any other name keeps 119.
        if( _ctx.getResources().getString(R.string.app_name).equals("Karolina")){
            _notificationId = 120;
        }
        else  if( _ctx.getResources().getString(R.string.app_name).equals("Hit FM") ) {
            _notificationId = 121;
        }
        // The action is prefixed with the app name before the receiver filter and the pending
        // intents read it, so this line must stay ahead of ImplementBroadcastReceiver and
        // CreateInitialNotification.
        NOTIFICATION_BROADCAST_RECEIVER_KEY = ctx.getResources().getString(R.string.app_name) + NOTIFICATION_BROADCAST_RECEIVER_KEY;
        // Station image URL from local storage, falling back to the default_image string.
        // ChangeNotificationImage replaces it for later rebuilds.
        _notificationIconUrl = LocalStorageHelper.GetString(_ctx, LocalStorageHelper.DEFAULT_IMAGE_KEY, _ctx.getResources().getString(R.string.default_image));
        addBroadcastSupport();
       ImplementBroadcastReceiver();
    }

    int GetNotificationId() {
        return _notificationId;
    }

    // CREATES THE NOTIFICATION
    Notification CreateInitialNotification() {
        Intent notificationPlayPauseClicked = new Intent(NOTIFICATION_BROADCAST_RECEIVER_KEY);
        notificationPlayPauseClicked.putExtra("action", "changePlayPause");
        // Both pending intents share one action and differ only in extras, which Android ignores
        // when matching pending intents. The distinct request codes 5 and 1 are what keep them
        // from being treated as one.
        playPausePendingIntent = PendingIntent.getBroadcast(_ctx, PLAY_PAUSE_REQUEST_CODE, notificationPlayPauseClicked, 0);

        Intent notificationStopMusic = new Intent(NOTIFICATION_BROADCAST_RECEIVER_KEY);
        notificationStopMusic.putExtra("action", "delete");
        stopPendingIntent = PendingIntent.getBroadcast(_ctx, DELETE_REQUEST_CODE, notificationStopMusic, 0);


        String channelId = _ctx.getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_ctx, channelId);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Replaces the app-name channel id passed to the builder; the app name is kept only as the
        // title.
        builder.setChannelId(CommonMethods.CHANNEL);
        builder.setSmallIcon(R.drawable.tdi_logo);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setVibrate(new long[]{0L});
        builder.setLocalOnly(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentTitle(channelId);
        builder.setSmallIcon(R.drawable.tdi_logo);
        builder.setContentText("Loading");
        builder.setColorized(true);
        builder.setColor(_ctx.getResources().getColor(R.color.blackMain));

        // The initial state is playing: isPlaying true puts the pause icon on the button, and the
        // song text is empty.
        RemoteViews notificationLayout = getNotificationLayoutStyle(true, channelId, "");
        notificationLayout.setOnClickPendingIntent(R.id.notificationImageViewPlayPause, playPausePendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.notificationImageViewStop, stopPendingIntent);
        builder.setCustomContentView(notificationLayout);
        builder.setCustomBigContentView(notificationLayout);

        Notification notification = builder.build();
        // Picasso downloads the station image, then sets it on the main thread and posts the
        // notification again. A failed download leaves the image view as the layout gives it.
        Picasso.get().load(Uri.parse(_notificationIconUrl)).tag(this).into(notificationLayout, R.id.notificationBigImageRight, _notificationId, notification);
        // Returned without being posted. The pending intents assigned above are reused by every
        // SetNotifications call, so this method must run first.
        return notification;
    }

    void onDestroy() {
        // Only unregisters the two local receivers; the system receiver is dropped in
        // CancelNotifications.
        removeBroadcastSupport();
    }

    //  CANCELS THE NOTIFICATION
    void CancelNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) _ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(_notificationId);
        }
        Picasso.get().cancelTag(this); // an image still loading would post it again

        // This also drops the system receiver registered in the constructor, once: StopTheService
        // runs again in onDestroy.
        if (_broadcastReceiver != null)
            _ctx.unregisterReceiver(_broadcastReceiver);
        _broadcastReceiver = null;
    }

    public void ChangeNotificationImage(String newImageLink) {
        // Only stores the URL. The new image appears on the next SetNotifications rebuild.
        _notificationIconUrl = newImageLink;
    }

    /**
     * Posts to the main looper, so broadcasts from any thread rebuild the notification there.
     */
    private void UpdateSongStatus(String textToShow, boolean isPaused) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SetNotifications(textToShow, isPaused);
            }
        });
    }

    private RemoteViews getNotificationLayoutStyle(boolean isPlaying, String channelName, String newText) {
        // A fresh RemoteViews is built on each call, so no earlier text or icon carries over.
        // isPlaying true shows the pause icon, false shows the play icon.
        RemoteViews smallNotificationLayout = new RemoteViews(_ctx.getPackageName(), R.layout.layout_notification);
        smallNotificationLayout.setTextViewText(R.id.notificationTextViewTitle, channelName);
        smallNotificationLayout.setTextViewText(R.id.notificationTextViewContent, newText);

        smallNotificationLayout.setImageViewResource(R.id.notificationImageViewPlayPause, isPlaying ? R.drawable.pause : R.drawable.play );
        return smallNotificationLayout;
    }

    private void SetNotifications(String newText, boolean isPaused) {

        NotificationManager mNotificationManager = (NotificationManager) _ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String channelId = _ctx.getResources().getString(R.string.app_name);

        // The title is the app name while paused and "Playing" otherwise.
        String text = "Playing";
        if(isPaused){
             text = channelId;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_ctx, channelId);
        builder.setPriority(Notification.PRIORITY_MAX);
        // A fixed when of 0 keeps the timestamp the same across rebuilds.
        builder.setWhen(0);
        builder.setChannelId(CommonMethods.CHANNEL);
        builder.setSmallIcon(R.drawable.tdi_logo);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setVibrate(new long[]{0L});
        builder.setLocalOnly(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setColorized(true);
        builder.setColor(_ctx.getResources().getColor(R.color.blackMain));

        // Paused shows the play icon, playing shows the pause icon.
        RemoteViews notificationLayout = getNotificationLayoutStyle(!isPaused, text, newText);

        notificationLayout.setOnClickPendingIntent(R.id.notificationImageViewPlayPause, playPausePendingIntent);
        notificationLayout.setOnClickPendingIntent(R.id.notificationImageViewStop, stopPendingIntent);
        builder.setCustomContentView(notificationLayout);
        builder.setCustomBigContentView(notificationLayout);

        Intent notificationIntent = new Intent(_ctx, MainActivity.class);
        // Tapping the body opens MainActivity. FLAG_UPDATE_CURRENT with the fixed request code 4
        // reuses one pending intent across rebuilds.
        PendingIntent intent = PendingIntent.getActivity(_ctx, 4, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);

        if (mNotificationManager != null) {
            try {
                Notification notification = builder.build();
                // Posting before the image load shows the text at once; the image comes with
                // Picasso's repost under the same id. Build or post failures are only printed.
                mNotificationManager.notify(_notificationId, notification);
                Picasso.get().load(Uri.parse(_notificationIconUrl)).tag(this).into(notificationLayout, R.id.notificationBigImageRight, _notificationId, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /*
     * IMPLEMENT BROADCAST RECEIVER
     * */
    private void ImplementBroadcastReceiver() {
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The screen actions share this filter. Only intents that carry an "action" string extra
        // get past the null checks in onReceive to HandleNotificationClick.
        theFilter.addAction(NOTIFICATION_BROADCAST_RECEIVER_KEY);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);

        try {

            this._broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (context == null || intent == null)
                        return;

                    String action = intent.getStringExtra("action");
                    if (action == null)
                        return;

                    HandleNotificationClick(action);
                }
            };
            _ctx.registerReceiver(this._broadcastReceiver, theFilter);
        } catch (Exception e) {
            Log.e("radiodev", "likovao ti prozor!");
        }
    }

    private void HandleNotificationClick(String action) {
        // Action strings other than these two are ignored.
        if (action.equals("delete")) {
            CommonMethods.EmitClose();
        } else if (action.equals("changePlayPause")) {
            // Example: while playing the state is pause_circle, so a tap sends PAUSE and flips the
            // state to play_circle. The local receiver below gets that same PAUSE broadcast and
            // rebuilds the notification as paused.
            if(currentStatusDrawable == R.drawable.pause_circle){
                Intent i = new Intent(CommonMethods.IStreamManipulation);
                i.putExtra(CommonMethods.BROADCAST_METHOD, CommonMethods.BROADCAST_METHOD_PAUSE);
                LocalBroadcastManager.getInstance(_ctx).sendBroadcast(i);
                currentStatusDrawable = R.drawable.play_circle;
            }
            else {
                Intent i = new Intent(CommonMethods.IStreamManipulation);
                i.putExtra(CommonMethods.BROADCAST_METHOD, CommonMethods.BROADCAST_METHOD_PLAY);
                LocalBroadcastManager.getInstance(_ctx).sendBroadcast(i);
                currentStatusDrawable = R.drawable.pause_circle;
            }
        }
    }

    private void addBroadcastSupport() {
        // Registered in the constructor, so this instance hears its own play/pause requests as
        // well as those sent by other components.
        LocalBroadcastManager.getInstance(_ctx).registerReceiver(IStreamManipulation, new IntentFilter(CommonMethods.IStreamManipulation));
        LocalBroadcastManager.getInstance(_ctx).registerReceiver(IChangeStream, new IntentFilter(CommonMethods.IChangeStream));
    }

    private void removeBroadcastSupport() {
        LocalBroadcastManager.getInstance(_ctx).unregisterReceiver(IStreamManipulation);
        LocalBroadcastManager.getInstance(_ctx).unregisterReceiver(IChangeStream);
    }

    private BroadcastReceiver IStreamManipulation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String method = intent.getStringExtra(CommonMethods.BROADCAST_METHOD);
            if (method.equals(CommonMethods.BROADCAST_METHOD_PLAY)) {
                // player is playing
                currentStatusDrawable = R.drawable.pause_circle;
                // Resumes with the last known song title as the text.
                UpdateSongStatus(_lastSongName, false);
            } else if (method.equals(CommonMethods.BROADCAST_METHOD_PAUSE)) {
                // player is paused
                currentStatusDrawable = R.drawable.play_circle;
                // While paused, the app name fills both the title and the text.
                UpdateSongStatus(_ctx.getResources().getString(R.string.app_name), true);
            } else if (method.equals(CommonMethods.BROADCAST_METHOD_SONG_UPDATE)) {
                // player is playing and song metadata updated
                _lastSongName =  intent.getStringExtra(CommonMethods.BROADCAST_SONG_UPDATE_PARAM1);
                // A song update also shows the notification as playing, but currentStatusDrawable
                // is left as it is.
                UpdateSongStatus(_lastSongName, false);
            }
        }
    };

    private BroadcastReceiver IChangeStream = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only resets the state to playing. The notification is not rebuilt until the next
            // IStreamManipulation broadcast.
            currentStatusDrawable = R.drawable.pause_circle;
        }
    };
}
