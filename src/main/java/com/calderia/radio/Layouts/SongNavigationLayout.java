/*
 * Drives the mini-player strip: a play/pause button, the current song title and the station image.
 * A tap on the button does not change the icon itself. It sends a PAUSE or PLAY request on the
 * local IStreamManipulation action, and the icon flips when that broadcast, or one from the
 * player, reaches this class's own receiver. A stream change swaps the image and resets the state
 * to playing. The owner must call removeBroadcastSupport to stop receiving.
 */
package com.calderia.radio.Layouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Helpers.LocalStorageHelper;
import com.calderia.radio.R;
import com.squareup.picasso.Picasso;

public class SongNavigationLayout {

    private Context _mContext;
    private ImageView _playPauseImageView;
    private TextView _currentSongTextView;
    private RoundedImageView _currentSongImageView;
    /**
     * Icon state: pause_circle means playing, so the next tap requests PAUSE; play_circle means
     * paused.
     */
    private int _imageDrawable = R.drawable.pause_circle;

    public SongNavigationLayout(Context context, View mainLayout) {
        _mContext = context;
        InitImageViews(mainLayout);
        InitTextViews(mainLayout);
        addBroadcastSupport();
    }

    private void UpdatePlay(boolean isPlaying) {
        if (!isPlaying) {
            // Changes only the shown icon. _imageDrawable, which decides the next tap's request,
            // stays as it was.
            _playPauseImageView.setImageResource(R.drawable.play_circle);
        } else {
            _playPauseImageView.setImageResource(R.drawable.pause_circle);
        }
    }

    private void UpdateCurrentSong(String songTitle) {
        CommonMethods.ExecuteOnUiThreadWithoutActivity(() ->{
            _currentSongTextView.setText(songTitle);
        });
    }

    private void InitImageViews(View mainLayout) {
        _playPauseImageView = mainLayout.findViewById(R.id.imageViewLayoutSongNavigationPlayPause);
        _currentSongImageView = mainLayout.findViewById(R.id.imageViewLayoutSongNavigationCurrentSongImage);
        _imageDrawable = R.drawable.pause_circle;
        _playPauseImageView.setOnClickListener( (view -> {
            Intent i = new Intent(CommonMethods.IStreamManipulation);
            // Example: while playing the button shows pause_circle, so a tap sends PAUSE. The
            // receiver below then calls SetNextDrawable(false), and the icon becomes play_circle.
            if(_imageDrawable == R.drawable.pause_circle){
                i.putExtra(CommonMethods.BROADCAST_METHOD, CommonMethods.BROADCAST_METHOD_PAUSE);
            }
            else {
                i.putExtra(CommonMethods.BROADCAST_METHOD, CommonMethods.BROADCAST_METHOD_PLAY);
            }
            LocalBroadcastManager.getInstance(_mContext).sendBroadcast(i);

        } ));

        // Starts with the station image saved in local storage, or the default_image string when
        // none is saved.
        String currentRadioLogo = LocalStorageHelper.GetString(_mContext, LocalStorageHelper.DEFAULT_IMAGE_KEY, _mContext.getResources().getString(R.string.default_image));
        Picasso.get().load(Uri.parse(currentRadioLogo)).into(_currentSongImageView);
    }

    private void InitTextViews(View mainLayout) {
        _currentSongTextView = mainLayout.findViewById(R.id.textViewLayoutSongNavigationTitleSong);
    }

    private void SetNextDrawable(boolean isPlaying) {
        if(!isPlaying) {
            _imageDrawable = R.drawable.play_circle;
        } else {
            _imageDrawable = R.drawable.pause_circle;
        }
        // Updates both the state and the view, so the shown icon and the next tap's request stay
        // in agreement.
        _playPauseImageView.setImageResource(_imageDrawable);
    }

    /* ADDS SUPPORT FOR BROADCASTING */
    private void addBroadcastSupport(){
        LocalBroadcastManager.getInstance(_mContext).registerReceiver(IStreamManipulation, new IntentFilter(CommonMethods.IStreamManipulation));
        LocalBroadcastManager.getInstance(_mContext).registerReceiver(IChangeStream, new IntentFilter(CommonMethods.IChangeStream));
    }

    /**
     * Public because the owner must unregister both receivers when the view goes away;
     * registration happens in the constructor.
     */
    public void removeBroadcastSupport(){
        LocalBroadcastManager.getInstance(_mContext).unregisterReceiver(IStreamManipulation);
        LocalBroadcastManager.getInstance(_mContext).unregisterReceiver(IChangeStream);
    }

    private BroadcastReceiver IStreamManipulation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String method = intent.getStringExtra(CommonMethods.BROADCAST_METHOD);
            if(method.equals(CommonMethods.BROADCAST_METHOD_PLAY)){
                SetNextDrawable(true);
            }
            else if(method.equals(CommonMethods.BROADCAST_METHOD_PAUSE)){
                SetNextDrawable(false);
            }
            else if(method.equals(CommonMethods.BROADCAST_METHOD_SONG_UPDATE)){
                // Song updates change only the title, not the play state.
                UpdateCurrentSong(intent.getStringExtra(CommonMethods.BROADCAST_SONG_UPDATE_PARAM1));
            }
        }
    };

    private BroadcastReceiver IChangeStream = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageUrl = intent.getStringExtra(CommonMethods.BROADCAST_STREAM_CHANGE_IMG_URL);
            CommonMethods.ExecuteOnUiThreadWithoutActivity(() ->{
                Picasso.get().load(Uri.parse(imageUrl)).into(_currentSongImageView);
            });
            // A new stream plays, so the next tap pauses.
            SetNextDrawable(true);
        }
    };
}
