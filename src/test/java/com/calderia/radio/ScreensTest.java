/*
 * Robolectric tests of the article, about-us and contact screens. DetailUniversal and ContactUs
 * are built directly, and about-us is reached through MainActivity's menu. The contact tests give
 * category data to the base class's serveFiles, and that data decides what fills the category
 * spinner and how a send is answered. Results are read from view state, started intents and
 * ShadowToast, which keeps the latest toast and a count.
 */
package com.calderia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Helpers.RadioTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends RadioTestBase {

    /**
     * A single category with id 1, which is why the stored message line below starts with "1".
     */
    private static final String CATEGORIES = "[{\"CONTACT_ID\": \"1\", \"CONTACT_NAME\": \"Pohvale\"}]";

    @Test
    public void articleScreenShowsTitleAndContentAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailUniversal.class)
                .putExtra(CommonMethods.BROADCAST_NEWS_TITLE, "Naslov")
                .putExtra(CommonMethods.BROADCAST_NEWS_CONTENT, "<p style=\"color:#c00\">Tekst 100%</p>");
        DetailUniversal article = Robolectric.buildActivity(DetailUniversal.class, intent).setup().get();
        assertEquals("Naslov", ((TextView) article.findViewById(R.id.textViewFragmentUniversalDetailTitle)).getText().toString());
        WebView content = article.findViewById(R.id.webViewFragmentUniversalDetailDesc);
        // The HTML must reach the WebView unchanged through loadDataWithBaseURL, including the
        // quotes, '#' and '%', and the shadow records that last call.
        assertEquals("<p style=\"color:#c00\">Tekst 100%</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
        article.findViewById(R.id.textViewEmisijaFragmentClose).performClick();
        assertTrue(article.isFinishing());
    }

    @Test
    public void aboutUsListsTheOfficesDialsAndMailsAndTheMapShowsItsNotice() {
        MainActivity activity = startApp();
        select(R.id.nav_item_one);
        LinearLayout towns = activity.findViewById(R.id.linearLayoutTownHolder);
        assertEquals(5, towns.getChildCount()); // app_name is neither of the single-office names
        // Row 1 of the five is Niš.
        View nis = towns.getChildAt(1);
        assertEquals("Niš", ((TextView) nis.findViewById(R.id.textViewTown)).getText().toString());
        // The Niš row has no SMS line, so that view is hidden entirely.
        assertEquals(View.GONE, nis.findViewById(R.id.textViewSmsMms).getVisibility());
        assertEquals("Studio: +381 65 000 0011", ((TextView) nis.findViewById(R.id.textViewStudio2)).getText().toString());
        nis.findViewById(R.id.textViewStudio).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The Studio view dials its own number, which differs from the +381 65 number shown on
        // Studio2.
        assertEquals("tel:+381 18 000 0010", dial.getDataString());
        nis.findViewById(R.id.textViewEmail).performClick();
        assertEquals("mailto:marketingnis@station-c.example", shadowOf(activity).getNextStartedActivity().getDataString());
        nis.findViewById(R.id.textViewTown).performClick(); // no map here: nothing moves
        Fragment aboutUs = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMainContainer);
        // The map is a child fragment of the about-us fragment, and it must have built its view.
        assertNotNull(aboutUs.getChildFragmentManager().findFragmentById(R.id.map).getView());
        select(R.id.nav_emisije);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Still 5 after returning, not 10, so recreating the screen must not add the town rows a
        // second time.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.linearLayoutTownHolder)).getChildCount());
    }

    private ContactUs openContact() {
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        Spinner categories = contact.findViewById(R.id.spinnerContactUs);
        // Waits until the spinner has an adapter, so callers that pick a category do not run
        // before the categories load.
        waitUntil("categories", () -> categories.getAdapter() != null);
        return contact;
    }

    private static void fill(ContactUs contact, String name, String phone, String message) {
        ((TextView) contact.findViewById(R.id.editTextName)).setText(name);
        ((TextView) contact.findViewById(R.id.editTextPhone)).setText(phone);
        ((TextView) contact.findViewById(R.id.editTextMessage)).setText(message);
        // Send is pressed after all three fields are set, so each call runs validation on exactly
        // these values.
        contact.findViewById(R.id.buttonSend).performClick();
    }

    @Test
    public void contactFormStopsOnBadFieldsAndAsksForACategory() {
        ContactUs contact = openContact();
        // Four entries here, with no serveFiles call made before it.
        assertEquals(4, ((Spinner) contact.findViewById(R.id.spinnerContactUs)).getAdapter().getCount());
        // Each value must fail its field: a digit in the name, a lone space as the phone and an
        // empty message.
        fill(contact, "Ana1", " ", "");
        int[][] fields = {{R.id.editTextName, R.string.err_name}, {R.id.editTextPhone, R.string.err_phone},
                {R.id.editTextMessage, R.string.err_message}};
        for (int[] field : fields) {
            TextView view = contact.findViewById(field[0]);
            // Each failing field is recoloured yellow and carries its own error string.
            assertEquals(Color.YELLOW, view.getCurrentTextColor());
            assertEquals(contact.getString(field[1]), view.getError().toString());
        }
        // No toast yet: failed validation stops the send before the category is checked.
        assertNull(ShadowToast.getLatestToast());
        fill(contact, "Ana", "064", "Zdravo");
        // Valid fields with no category chosen give this toast and keep the form open.
        assertEquals("Molimo izaberite kategoriju poruke", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
        contact.findViewById(R.id.textViewClose).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void sendWithoutCategoriesAsksForOne() throws Exception {
        serveFiles(); // no categories: 404
        // Even with no categories loaded, send must give the category toast rather than fail.
        fill(Robolectric.buildActivity(ContactUs.class).setup().get(), "Ana", "064", "Zdravo");
        assertEquals("Molimo izaberite kategoriju poruke", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedMessageIsSentAndOkCloses() throws Exception {
        // The returned folder is where the served data lives, and messages.txt is read from there
        // afterwards.
        Path data = serveFiles("categories.json", CATEGORIES);
        ContactUs contact = openContact();
        ((Spinner) contact.findViewById(R.id.spinnerContactUs)).setSelection(1);
        // The space, '+', '&', '!' and '%' must survive the query encoding and the signature check
        // unchanged.
        fill(contact, "Ana Maria", "+381 64 123", "Zdravo, radio & 100%!");
        waitUntil("sent", contact::isFinishing);
        assertEquals("Poruka je uspesno poslata", ShadowToast.getTextOfLatestToast());
        // The stored line is id, name, phone and message joined by tabs; the trailing device field
        // is not checked.
        assertTrue(Files.readString(data.resolve("messages.txt")).startsWith("1\tAna Maria\t+381 64 123\tZdravo, radio & 100%!\t"));
    }

    @Test
    public void serverReplyOtherThanOkIsShown() throws Exception {
        serveFiles("categories.json", CATEGORIES);
        ContactUs contact = openContact();
        // The spinner already shows id 1, but the categories are now empty, so the same selection
        // is rejected as an unknown category.
        serveFiles("categories.json", "[]");
        ((Spinner) contact.findViewById(R.id.spinnerContactUs)).setSelection(1);
        fill(contact, "Ana", "064", "Zdravo");
        waitUntil("reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Nepoznata kategorija", ShadowToast.getTextOfLatestToast());
        // With the server closed, the second send gets no reply, so the form shows the failure
        // toast and stays open.
        server.close();
        contact.findViewById(R.id.buttonSend).performClick();
        // The second toast is counted because the previous toast's text stays the latest until a
        // new one appears.
        waitUntil("no reply", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Poruka nije poslata", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
    }
}
