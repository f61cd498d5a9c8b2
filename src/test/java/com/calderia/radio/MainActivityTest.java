/*
 * Robolectric tests that drive MainActivity through the base class's startApp and select helpers,
 * then check which fragment fills the main container after each step. Each test starts its own
 * activity. Drawer checks go through drawerOpen so that the drawer's animation advances while
 * waitUntil polls. Launched screens and links are read from the activity shadow's queue of started
 * intents; each getNextStartedActivity call takes one intent off that queue.
 */
package com.calderia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.calderia.radio.Fragments.EmisijeFragment;
import com.calderia.radio.Fragments.StreamsListFragment;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Helpers.RadioTestBase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class MainActivityTest extends RadioTestBase {

    /**
     * Gives null when the container holds no fragment, so the instanceof assertions below then
     * fail instead of throwing.
     */
    private Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer);
    }

    /** The drawer moves on the frames a device draws; here the test draws them. */
    private static boolean drawerOpen(DrawerLayout drawer) {
        // Each poll advances the settling drawer by one step, and the open state flips only once
        // settling ends, so one call alone may not be enough.
        drawer.computeScroll();
        return drawer.isDrawerOpen(Gravity.START);
    }

    @Test
    public void startShowsMainScreenAndPlaysDefaultStream() {
        MainActivity activity = startApp();
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.findViewById(R.id.imageViewLayoutSongNavigationPlayPause));
        assertTrue(shown(activity) instanceof StreamsListFragment);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(CommonMethods.CHANNEL));
        // Exactly one notification must already be posted right after start, on top of the channel
        // checked above.
        assertEquals(1, shadowOf(notifications).size());
        waitUntil("default stream playing", this::streamPlaying);
    }

    @Test
    public void drawerOpensClosesAndBackClosesDrawerThenScreen() {
        MainActivity activity = startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View hamburger = activity.findViewById(R.id.imageViewLayoutToolbarHamburger);
        // The same hamburger view toggles the drawer: the first click opens it and the second
        // closes it.
        hamburger.performClick();
        waitUntil("drawer open", () -> drawerOpen(drawer));
        hamburger.performClick();
        waitUntil("drawer closed", () -> !drawerOpen(drawer));

        select(R.id.nav_emisije);
        assertTrue(shown(activity) instanceof EmisijeFragment);
        drawer.openDrawer(Gravity.START);
        waitUntil("drawer open", () -> drawerOpen(drawer));
        // With the drawer open, back must only close the drawer, which is why the next line still
        // expects EmisijeFragment.
        activity.onBackPressed();
        waitUntil("drawer closed by back", () -> !drawerOpen(drawer));
        assertTrue(shown(activity) instanceof EmisijeFragment);
        activity.onBackPressed();
        waitUntil("back on the main screen", () -> shown(activity) instanceof StreamsListFragment);
        // Back from a secondary screen returns to the stream list and must not finish the
        // activity.
        assertFalse(activity.isFinishing());

        select(R.id.nav_item_one);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The logo sits in header view 0 of the NavigationView, not in the menu, so it is reached
        // through getHeaderView.
        navigationView.getHeaderView(0).findViewById(R.id.imageViewNavHeaderMainLogo).performClick();
        waitUntil("logo leads to the main screen", () -> shown(activity) instanceof StreamsListFragment);
        select(R.id.nav_emisije);
        select(R.id.nav_radio);
        assertTrue(shown(activity) instanceof StreamsListFragment);
        // Here back finishes the activity, so reaching the main screen through nav_radio must
        // leave nothing for back to return to.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frequenciesOpenAndClose() {
        MainActivity activity = startApp();
        select(R.id.nav_frekvencije);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Frekvencije.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started intent but does not launch it, so Frekvencije is built
        // from that intent by hand.
        Frekvencije frekvencije = org.robolectric.Robolectric.buildActivity(Frekvencije.class, started).setup().get();
        frekvencije.findViewById(R.id.imageViewFrekvencijeBack).performClick();
        assertTrue(frekvencije.isFinishing());
    }

    @Test
    public void socialLinksOpenInAViewer() {
        MainActivity activity = startApp();
        // Each pair is a menu item id and the string resource holding the URL its view intent must
        // carry.
        int[][] links = {{R.id.nav_facebook, R.string.fb_URL}, {R.id.nav_instagram, R.string.insta_URL},
                {R.id.nav_instagram_najbolje_jutro, R.string.insta_event_URL}};
        for (int[] link : links) {
            select(link[0]);
            // One intent is taken per item, so each selection must start its viewer before the
            // next selection.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(activity.getString(link[1]), started.getDataString());
        }
    }
}
