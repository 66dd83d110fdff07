/*
 * Drives the forward flow in Robolectric against a live server. After sign-in and a fax sync, the
 * test enters edit mode on the received list, selects both rows and taps Forward. It then fills in
 * the ForwardFaxActivity form, which it builds from the recorded intent. The outcome is checked
 * outside the app by polling the recipient's faxes through serverGet until two forwarded copies
 * appear, then comparing caller id, sender id, cover fields and page counts.
 */
package com.elromex.starfax.ui.sendfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elromex.starcommon.config.ServerConfig;
import com.elromex.starcommon.utils.Sha1Util;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.R;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.syncadapters.FaxesSyncService;
import com.elromex.starfax.ui.MainActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;


import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ForwardFaxFragmentTest extends AppTestCase {
    @Test
    public void forwardSendsEachSelectedFaxToTheRecipients() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());
        // A 1200dp-tall screen lets both received rows be laid out; getChildCount counts only
        // attached row views, so the wait below relies on both fitting.
        RuntimeEnvironment.setQualifiers("h1200dp");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View faxScreen = main.getSupportFragmentManager().findFragmentByTag("FaxesTAG").getView();
        RecyclerView received = ((ViewPager) faxScreen.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.recyclerView);
        // Sync and list loading finish asynchronously, so the test polls until exactly two rows
        // are attached.
        waitUntil(() -> received.getChildCount() == 2);

        // Edit, select both received faxes, Forward.
        faxScreen.findViewById(R.id.toolbar_edit_button).performClick();
        // Runs main-looper work due within the next 100 ms, so anything the edit button posts with
        // a delay is done before rows are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        received.getChildAt(0).performClick();
        received.getChildAt(1).performClick();
        faxScreen.findViewById(R.id.buttonForward).performClick();
        // Robolectric only records a started activity's intent, so the form is built from it by
        // hand below.
        Intent forward = shadowOf(main).getNextStartedActivity();
        assertEquals(ForwardFaxActivity.class.getName(), forward.getComponent().getClassName());

        // The form: a recipient (Dan's number), Alice's default number, the cover fields; Forward.
        Activity form = Robolectric.buildActivity(ForwardFaxActivity.class, forward).setup().get();
        type(form, R.id.enterRecipient, "813-555-0104");
        type(form, R.id.attention, "Dan");
        type(form, R.id.subject, "Paperwork");
        type(form, R.id.message, "For your files");
        type(form, R.id.senderName, "Alice Moreno");
        // The sender Spinner is preselected with the user's default number in its formatted form.
        assertEquals("(941) 555-0101", ((android.widget.Spinner) form.findViewById(R.id.senderNumber)).getSelectedItem());
        form.findViewById(R.id.sendFaxButton).performClick();
        // The form finishes with RESULT_OK, but the forwarded faxes reach the server later, hence
        // the polling below.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Each fax reaches Dan's Inbox from Alice's number, with the cover fields.
        List<JsonNode> forwarded = new ArrayList<>();
        // Each poll clears and refills the list, so no stale result lingers; only ids above 9007
        // count, and the wait ends when exactly two are found.
        waitUntil(() -> {
            forwarded.clear();
            for (JsonNode fax : serverGet("/users/2004/faxes/-1", "dan@harbor.test", "Dock-Pass-44")) {
                if (fax.get("id").asInt() > 9007) {
                    forwarded.add(fax);
                }
            }
            return forwarded.size() == 2;
        });
        List<Integer> pages = new ArrayList<>();
        for (JsonNode fax : forwarded) {
            // The formatted default number arrives at the server as digits only.
            assertEquals("9415550101", fax.get("callerId").asText());
            assertEquals(2001, fax.get("fromUsersID").asInt());
            assertEquals("Paperwork", fax.get("coverPage").get("fax_subject").asText());
            assertEquals("For your files", fax.get("coverPage").get("fax_message").asText());
            assertEquals("Dan", fax.get("coverPage").get("fax_Attention").asText());
            assertEquals("Alice Moreno", fax.get("coverPage").get("sender_name").asText());
            pages.add(fax.get("pageCount").asInt());
        }
        // The test fixes no order for the two faxes, so the page counts are sorted first; the two
        // selected faxes had one and two pages.
        pages.sort(null);
        assertEquals(Arrays.asList(1, 2), pages);
    }

    private static void type(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    /** A GET on the server's API as the given user, outside the app. */
    private static JsonNode serverGet(String path, String email, String password) {
        try {
            String base = System.getProperty(ServerConfig.BASE_URL_PROPERTY);
            ObjectMapper mapper = new ObjectMapper();
            // Logs in with the password's SHA-1 as the pwd parameter and takes the token field of
            // the JSON reply; the token then goes into the Authorization header with no scheme
            // prefix.
            String token = mapper.readTree(new URL(base + "/oauth2/auth/framework?email=" + email
                    + "&pwd=" + Sha1Util.sha1(password))).get("token").asText();
            HttpURLConnection get = (HttpURLConnection) new URL(base + path).openConnection();
            get.setRequestProperty("Authorization", token);
            return mapper.readTree(get.getInputStream());
        } catch (java.io.IOException e) {
            // An unchecked AssertionError carrying the cause fails the test with the I/O error and
            // lets callers, such as the polling lambda, skip a throws clause.
            throw new AssertionError(e);
        }
    }

}
