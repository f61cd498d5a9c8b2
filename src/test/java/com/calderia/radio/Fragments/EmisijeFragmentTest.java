/*
 * Opens the shows screen from the drawer against served data and checks that each row shows its
 * title, time and description. It also checks that tapping a row loads the show's HTML into a
 * WebView, and that parsing stops at the first show missing a key while keeping the shows before
 * it.
 */
package com.calderia.radio.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.Helpers.RadioTestBase;
import com.calderia.radio.MainActivity;
import com.calderia.radio.R;

import org.junit.Test;

public class EmisijeFragmentTest extends RadioTestBase {

    /**
     * Template for one show, filled with an id and a title number; SHOW_DATE 1000000000 is
     * 2001-09-09 01:46:40 UTC.
     */
    private static final String SHOW = "{\"SHOW_ID\": \"%d\", \"SHOW_DATE\": 1000000000, \"SHOW_TITLE\": \"Emisija %d\", "
            + "\"SHOW_IMAGE\": \"http://localhost:8087/images/show1.png\", \"SHOW_CONTENT\": \"<p>Opis</p>\"}";

    private RecyclerView openShows() {
        MainActivity activity = startApp();
        select(R.id.nav_emisije);
        RecyclerView shows = activity.findViewById(R.id.recyclerViewFragmenEmisije);
        // The adapter is set only once the response has been parsed.
        waitUntil("shows", () -> shows.getAdapter() != null);
        return shows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAreListedAndOneOpensWithItsDescription() {
        RecyclerView shows = openShows();
        waitUntil("rows", () -> shows.getChildCount() == 2);
        View row = shows.getChildAt(0);
        assertEquals("Dobro jutro", text(row, R.id.textViewLayoutFragmenEmisijeTitle));
        assertEquals("2025-12-17 08:00:00", text(row, R.id.textViewLayoutFragmentEmisijeTime));
        assertEquals("Dobro jutro – vesti, saobraćaj i muzika svakog radnog dana.", text(row, R.id.textViewLayoutFragmentEmisijeDesc).trim());
        row.performClick();
        // Runs the queued fragment transaction that the click started.
        shadowOf(Looper.getMainLooper()).idle();
        WebView content = ((MainActivity) row.getContext()).findViewById(R.id.webViewContent);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<p><b>Dobro jutro</b>"));
    }

    @Test
    public void showLackingAKeyEndsTheListAndKeepsThoseBefore() throws Exception {
        // Only the second show loses SHOW_IMAGE, yet the third show is dropped along with it.
        String broken = String.format(SHOW, 2, 2).replace("\"SHOW_IMAGE\"", "\"IMAGE\"");
        serveFiles("shows.json", "[" + String.format(SHOW, 1, 1) + "," + broken + "," + String.format(SHOW, 3, 3) + "]");
        RecyclerView shows = openShows();
        // Counts items through the adapter, before any rows are laid out.
        assertEquals(1, shows.getAdapter().getItemCount());
        waitUntil("row", () -> shows.getChildCount() == 1);
        // Unix seconds, shown in GMT+2
        assertEquals("2001-09-09 03:46:40", text(shows.getChildAt(0), R.id.textViewLayoutFragmentEmisijeTime));
    }
}
