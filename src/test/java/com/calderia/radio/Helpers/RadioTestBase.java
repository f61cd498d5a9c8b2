package com.calderia.radio.Helpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import com.calderia.radio.MainActivity;
import com.calderia.radio.R;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.calderia.radio.stub.StationServer;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

/**
 * Starts the stand-in server on the sample data and, on request, the app as its host does:
 * MainActivity, then the service it asked to start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the stand-in's https images and takes them
public abstract class RadioTestBase {
    protected static final Path SAMPLE = Paths.get("stubs/data");

    protected StationServer server;
    protected ActivityController<MainActivity> app;
    protected ServiceController<MediaHelperService> service;

    @Before
    public void startServer() throws Exception {
        server = new StationServer(SAMPLE);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopAll() throws Exception {
        // LocalBroadcastManager outlives a test: what registered with it is taken down.
        if (app != null) app.destroy();
        if (service != null) service.destroy();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // it holds the test's application
        server.close();
    }

    /** Serves a data folder made of the given file names and contents. */
    protected Path serveFiles(String... namesAndContents) throws Exception {
        Path data = Files.createTempDirectory("station");
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.write(data.resolve(namesAndContents[i]), namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        server.close();
        server = new StationServer(data);
        return data;
    }

    protected MainActivity startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("MediaHelperService was not started", started);
        service = Robolectric.buildService(MediaHelperService.class, started).create().startCommand(0, 1);
        return app.get();
    }

    /** The view shows a loaded image of this colour (RoundedImageView wraps it in a RoundedDrawable). */
    protected static boolean showsImage(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = drawable instanceof RoundedDrawable ? ((RoundedDrawable) drawable).getSourceBitmap()
                : drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap != null && bitmap.getPixel(1, 1) == color;
    }

    /** Picks a drawer menu item, as a tap on it does. */
    protected void select(int itemId) {
        NavigationView navigationView = app.get().findViewById(R.id.nav_view);
        assertTrue(navigationView.getMenu().findItem(itemId).isVisible());
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's player is told to play and its position moves through the stream. */
    protected boolean streamPlaying() {
        MediaHelperService running = service.get();
        if (!running.isPlaying() || running.newPlayer == null || !running.newPlayer.getPlayWhenReady()) return false;
        int state = running.newPlayer.getPlaybackState();
        return (state == Player.STATE_READY || state == Player.STATE_BUFFERING) && running.newPlayer.getCurrentPosition() > 0;
    }

    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Moves the main looper's clock until the condition holds, for up to 40 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
