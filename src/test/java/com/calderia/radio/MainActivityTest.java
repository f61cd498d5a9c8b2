package com.calderia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.Fragments.StreamsListFragment;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Helpers.RadioTestBase;

import org.junit.Test;

public class MainActivityTest extends RadioTestBase {

    @Test
    public void startShowsMainScreenAndPlaysDefaultStream() {
        MainActivity activity = startApp();
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.findViewById(R.id.imageViewLayoutSongNavigationPlayPause));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer) instanceof StreamsListFragment);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(CommonMethods.CHANNEL));
        assertEquals(1, shadowOf(notifications).size());
        waitUntil("default stream playing", this::streamPlaying);
    }
}
