package com.lanteno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in with Facebook and out again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ApiServer server;
    private SettingsActivity_ activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("facebookToken");
        server.stop();
    }

    private SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LanteNoApp", 0);
    }

    @Test
    public void signsInWithFacebookKeepsTheSessionAndSignsOut() throws Exception {
        System.setProperty("facebookToken", "fb-token-lea");

        activity.authButton.performClick();
        // waitUntil keeps running the main looper until the signed-in line becomes visible, and
        // fails after ten seconds.
        TestSupport.waitUntil(() -> activity.signedInInfo.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.signed_in_as, "Lea Schulz"), activity.signedInInfo.getText().toString());
        assertEquals(activity.getString(R.string.sign_out), activity.authButton.getText().toString());
        assertEquals("u-lea", SessionManager.getInstance().getUserId());
        // The user id is written to the LanteNoApp preferences as well as held in memory, which is
        // what the restart below depends on.
        assertEquals("u-lea", stored().getString("userId", null));
        // A new process finds the stored session.
        SessionManager.getInstance().clearSession();
        // Clearing the in-memory session and running the application's onCreate again acts like a
        // new process; the name coming back shows the session is read from the stored preferences.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("Lea Schulz", SessionManager.getInstance().getUserName());

        // The same button now reads sign out, so a second click signs out.
        activity.authButton.performClick();
        TestSupport.waitUntil(() -> activity.signedInInfo.getVisibility() == View.GONE);

        assertFalse(SessionManager.getInstance().isSignedIn());
        // Signing out removes the stored id and closes the Facebook session, not only the
        // in-memory state.
        assertFalse(stored().contains("userId"));
        assertNull(Session.getActiveSession());
        assertEquals(activity.getString(R.string.sign_in), activity.authButton.getText().toString());
    }

    @Test
    public void anUnknownTokenOrNoneLeavesTheUserSignedOut() throws Exception {
        System.setProperty("facebookToken", "fb-token-nobody");
        activity.authButton.performClick();
        TestSupport.waitUntil(() -> Session.getActiveSession() == null);
        assertFalse(SessionManager.getInstance().isSignedIn());

        // With no token property set, the test idles the main looper once instead of waiting on a
        // condition.
        System.clearProperty("facebookToken");
        activity.authButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance().isSignedIn());
        assertFalse(stored().contains("userId"));
        assertEquals(View.GONE, activity.signedInInfo.getVisibility());
    }

    @Test
    public void thePrivacyButtonOpensThePolicy() {
        activity.findViewById(R.id.privacyButton).performClick();

        // getNextStartedActivity returns the intent the click passed to startActivity; the policy
        // address must open with ACTION_VIEW over https.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.policy_url), intent.getDataString());
        assertTrue(intent.getDataString().startsWith("https://"));
    }

}
