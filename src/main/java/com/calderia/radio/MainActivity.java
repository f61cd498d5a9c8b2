/*
 * onCreate creates the notification channel and starts MediaHelperService, as a foreground service
 * from Android O. It then stores a closing callback that stops the service and finishes every
 * activity of the app, builds the player bar and drawer, and shows the station list. Screens
 * change through OpenFragment, whose forward flag decides between stacking onto and clearing the
 * back stack; CloseFragment and onBackPressed fall back to the station list when nothing is
 * stacked. Two local receivers turn news-open and back-pressed broadcasts into those same calls,
 * and onDestroy unregisters them.
 */
package com.calderia.radio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calderia.radio.Callbacks.IChangeFragmentRequest;
import com.calderia.radio.Callbacks.IParametrizedCallback;
import com.calderia.radio.Fragments.StreamsListFragment;
import com.calderia.radio.Fragments.UniversalDetailFragment;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Helpers.MediaHelperService;
import com.calderia.radio.Layouts.NavigationDrawerLayout;
import com.calderia.radio.Layouts.SongNavigationLayout;
import com.calderia.radio.Models.Web.News;

import java.util.ArrayList;

/**
 * The main screen: toolbar and drawer, the player bar and one fragment at a time. It starts the
 * playback service and opens and closes the screens the fragments ask for.
 */
public class MainActivity extends AppCompatActivity implements IChangeFragmentRequest {

    private SongNavigationLayout _songNavigationLayout;
    private NavigationDrawerLayout _navigationDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CreateNotificationChannel();
        // The closing callback captures this same intent, so stopService targets the service
        // started here.
        Intent service = new Intent(this, MediaHelperService.class);
        // From Android O, a service started with startForegroundService must call startForeground
        // soon after, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(service);
        else
            startService(service);
        CommonMethods.SetClosingCallback(() -> {
            stopService(service);
            // finishAffinity closes every activity in this task, not just this one.
            finishAffinity();
        });

        _songNavigationLayout = new SongNavigationLayout(this, findViewById(R.id.drawer_layout));
        // Drawer picks open on top of the current screen, so back returns to it; the list variant
        // does nothing and CallWithReturn returns null.
        _navigationDrawerLayout = new NavigationDrawerLayout(this, findViewById(R.id.drawer_layout),
                new IParametrizedCallback<Fragment>() {
                    @Override
                    public void Call(Fragment fragment) {
                        OpenFragment(fragment, true);
                    }

                    @Override
                    public void Call(ArrayList<Fragment> list) {
                    }

                    @Override
                    public Fragment CallWithReturn() {
                        return null;
                    }
                }, this, this::ShowMainFragment);
        ShowMainFragment();

        // The receivers are fields set before onCreate runs; because LocalBroadcastManager is
        // process-wide, they stay registered until onDestroy removes them.
        LocalBroadcastManager.getInstance(this).registerReceiver(INewsOpen, new IntentFilter(CommonMethods.INewsOpen));
        LocalBroadcastManager.getInstance(this).registerReceiver(IBackPressed, new IntentFilter(CommonMethods.IBackPressed));
    }

    private void CreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CommonMethods.CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void ShowMainFragment() {
        OpenFragment(StreamsListFragment.NewInstance(), false);
    }

    /**
     * toForward opens a screen on top of the current one, which back returns to; otherwise the
     * screen replaces everything opened before it.
     */
    @Override
    public void OpenFragment(Fragment toOpen, boolean toForward) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!toForward)
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.frameLayoutMainContainer, toOpen);
        if (toForward)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void CloseFragment(Fragment toClose) {
        // With an empty back stack, the current screen is a root, so closing it shows the station
        // list instead of leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            ShowMainFragment();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The order matters: an open drawer closes first, and a root other than the station list
        // goes back to the list. Only the station-list root or a stacked screen reaches the
        // default, which pops the stack or finishes the activity.
        if (_navigationDrawerLayout.isStartDrawerOpen())
            _navigationDrawerLayout.CloseStartDrawer();
        else if (fragmentManager.getBackStackEntryCount() == 0
                && !(fragmentManager.findFragmentById(R.id.frameLayoutMainContainer) instanceof StreamsListFragment))
            ShowMainFragment();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(INewsOpen);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(IBackPressed);
        _songNavigationLayout.removeBroadcastSupport();
    }

    private final BroadcastReceiver INewsOpen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id or date comes back as -1, and a missing string comes back as null.
            News news = new News(intent.getIntExtra(CommonMethods.BROADCAST_NEWS_ID, -1),
                    intent.getLongExtra(CommonMethods.BROADCAST_NEWS_DATE, -1),
                    intent.getStringExtra(CommonMethods.BROADCAST_NEWS_TITLE),
                    intent.getStringExtra(CommonMethods.BROADCAST_NEWS_IMAGE),
                    intent.getStringExtra(CommonMethods.BROADCAST_NEWS_CONTENT));
            OpenFragment(UniversalDetailFragment.NewInstance(news), true);
        }
    };

    private final BroadcastReceiver IBackPressed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the same path as a close from inside a fragment, so a broadcast sent from a
            // root screen returns to the station list.
            CloseFragment(getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer));
        }
    };
}
