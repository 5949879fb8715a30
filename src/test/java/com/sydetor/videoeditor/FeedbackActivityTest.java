/*
 * Drives the feedback form against a local MockWebServer. Each test starts a new server and points
 * the "feedback.url" system property at its "/forms/" base before the activity is built. The
 * property is cleared after each test, so every test sees only its own server. The fill helper
 * types the three fields and taps send. The tests cover a posted form, a blank field that stops
 * the send, and a connection that keeps dropping.
 */
package com.sydetor.videoeditor;

import android.widget.EditText;

import com.sydetor.videoeditor.view.activity.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private MockWebServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url gives the address with the server's own port. The expected path
        // "/forms/YOUR_FORM_ID/formResponse" shows that the activity appends to this base.
        System.setProperty("feedback.url", server.url("/forms/").toString());
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a later test cannot reach this server once it is shut down.
        System.clearProperty("feedback.url");
        server.shutdown();
    }

    private void fill(String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.nameInput)).setText(name);
        ((EditText) activity.findViewById(R.id.emailInput)).setText(email);
        ((EditText) activity.findViewById(R.id.messageInput)).setText(message);
        // All three fields are set before the click, so the check and the send see the whole form
        // at once.
        activity.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void filledFormIsPostedWithEachValueInItsEntry() throws Exception {
        // One empty response is queued; MockWebServer answers it with status 200.
        server.enqueue(new MockResponse());
        fill("Ann", "ann@example.org", "Nice app");
        // The activity only finishes after the reply is handled, so the main looper is run until
        // then rather than asserting at once.
        TestSupport.waitUntil(activity::isFinishing);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/forms/YOUR_FORM_ID/formResponse", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The body is decoded before comparing, so the space in "Nice app" matches however it was
        // encoded; entries go in name, message, email order.
        assertEquals("entry.302435211=Ann&entry.550505199=Nice app&entry.264646940=ann@example.org",
                URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
        assertEquals(activity.getString(R.string.text_success_feedback), ShadowToast.getTextOfLatestToast());
        // Exactly one request, so success sends no second copy.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void blankFieldMarksAllFieldsAndSendsNothing() {
        // An email of three spaces counts as blank, so the input is trimmed before the check.
        fill("Ann", "   ", "Nice app");
        // Every field is marked, even the two that were filled.
        assertNotNull(((EditText) activity.findViewById(R.id.nameInput)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.emailInput)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.messageInput)).getError());
        assertEquals(activity.getString(R.string.text_all_fields_must_be_filed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The check stops the send before any request leaves.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void failedRequestStillClosesWithTheErrorToast() {
        // OkHttp tries a dropped connection again, so the server drops each try.
        for (int i = 0; i < 3; i++) {
            // Each try meets a dropped connection before any reply, so every retry fails as well.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        fill("Ann", "ann@example.org", "Nice app");
        TestSupport.waitUntil(activity::isFinishing);
        // The error toast is a literal string rather than a resource, so it is matched as text.
        assertEquals("There was an error!", ShadowToast.getTextOfLatestToast());
    }
}
