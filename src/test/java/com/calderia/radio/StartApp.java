package com.calderia.radio;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.Helpers.RadioTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app as its host does, against the stand-in server on the sample data,
 * and saves what the main screen shows as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends RadioTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        RecyclerView stations = activity.findViewById(R.id.recyclerViewFragmentStreamList);
        RecyclerView news = activity.findViewById(R.id.recyclerViewFragmentStreamListNews);
        waitUntil("stations, news and the default stream", () ->
                stations.getChildCount() > 0 && news.getChildCount() > 0 && streamPlaying());
        runFor(3000); // the images arrive

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
    }
}
