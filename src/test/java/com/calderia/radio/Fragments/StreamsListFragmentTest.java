/*
 * Checks the main screen's two lists against served data. Stations fill a four-column grid with
 * name and loaded image, and the news list is horizontal in portrait and vertical in landscape. A
 * news tap opens the article and its close returns to the list, and empty or missing responses
 * leave both lists without adapters.
 */
package com.calderia.radio.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.Helpers.RadioTestBase;
import com.calderia.radio.MainActivity;
import com.calderia.radio.R;
import com.makeramen.roundedimageview.RoundedImageView;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StreamsListFragmentTest extends RadioTestBase {

    /**
     * Set by start so that the waits' lambdas can read them.
     */
    private RecyclerView stations, news;

    private MainActivity start() {
        MainActivity activity = startApp();
        stations = activity.findViewById(R.id.recyclerViewFragmentStreamList);
        news = activity.findViewById(R.id.recyclerViewFragmentStreamListNews);
        return activity;
    }

    @Test
    public void stationsFillTheFourColumnGridWithNameAndImage() {
        start();
        // Waits for three laid-out rows, one per station in the served sample data.
        waitUntil("stations", () -> stations.getChildCount() == 3);
        assertEquals(4, ((GridLayoutManager) stations.getLayoutManager()).getSpanCount());
        assertEquals("Radio Tri", ((TextView) stations.getChildAt(2).findViewById(R.id.textViewLayoutStreamGridItem)).getText().toString());
        RoundedImageView image = stations.getChildAt(2).findViewById(R.id.imageViewLayoutStreamGridItem);
        // Images load asynchronously, so the test waits until the bitmap's pixel has this colour.
        waitUntil("station image", () -> showsImage(image, 0xff00796b));
    }

    @Test
    public void newsStripOpensTheArticleAndItsCloseReturns() {
        MainActivity activity = start();
        waitUntil("news", () -> news.getChildCount() == 2);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) news.getLayoutManager()).getOrientation());
        news.getChildAt(0).findViewById(R.id.imageViewHorizontalViewImage).performClick();
        // The detail does not appear synchronously, so the wait polls the container until it holds
        // the detail fragment.
        waitUntil("article", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer) instanceof UniversalDetailFragment);
        TextView title = activity.findViewById(R.id.textViewFragmentUniversalDetailTitle);
        assertEquals("Novi jutarnji program", title.getText().toString());
        WebView content = activity.findViewById(R.id.webViewFragmentUniversalDetailDesc);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Od ponedeljka"));
        activity.findViewById(R.id.textViewEmisijaFragmentClose).performClick();
        // The close button must bring back the station list fragment.
        waitUntil("main screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer) instanceof StreamsListFragment);
    }

    @Test
    @Config(qualifiers = "land")
    public void newsListIsVerticalOutsidePortrait() {
        start();
        // Waits until the news list has a layout manager before reading its orientation.
        waitUntil("news", () -> news.getLayoutManager() != null);
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) news.getLayoutManager()).getOrientation());
    }

    @Test
    public void emptyOrFailedResponsesLeaveTheListsWithoutAdapter() throws Exception {
        serveFiles("streams.json", ""); // and no news: 404
        start();
        // Runs for 1.5 s so both requests finish; neither list may get an adapter from the empty
        // body or the 404.
        runFor(1500);
        assertNull(stations.getAdapter());
        assertNull(news.getAdapter());
    }
}
