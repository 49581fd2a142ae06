/*
 * Tests sign-in: a successful sign-in stores the token so a later launch skips the form, a wrong
 * password, an unreachable site, and an expired token that sends the app back to sign-in, where
 * signing in again gets a new token. The tests use the base class's site and launch helpers.
 */
package com.pelreren.timesheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.Tokens;

import org.junit.Test;

import java.util.Date;

import app.timesheet.SessionManager;
import app.timesheet.ui.TimeItemsFragment;
import db.Database;

public class SignInTest extends AppTestBase {

    @Test
    public void signInKeepsTheTokenSoTheNextStartShowsTheWeek() {
        NavRootActivity activity = signedIn();
        assertEquals("U1", SessionManager.getCurrentUser().getId());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("storedToken", null));
        // Clearing the in-memory token means the second launch can reach the week only through the
        // token stored in preferences.
        Tokens.currentToken = null;
        assertTrue(launch().getCurrentFragment() instanceof TimeItemsFragment);
    }

    @Test
    public void aWrongPasswordShowsAMessageAndStays() {
        // The form stays up and the button keeps its label after the refusal.
        NavRootActivity activity = launch();
        submitSignIn(activity, "alex", "wrong");
        waitForText(activity, "Unable to sign in. Check your username and password.");
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
        assertEquals("Sign In", ((TextView) activity.findViewById(R.id.sign_in_button)).getText().toString());
    }

    @Test
    public void anUnreachableSiteShowsAMessage() {
        NavRootActivity activity = launch();
        // The server is stopped after launch but before submit, so the request fails and the
        // message names the site.
        server.stop();
        submitSignIn(activity, "alex", "secret");
        waitForText(activity, "Unable to reach " + site);
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
    }

    @Test
    public void anExpiredTokenShowsSignInAndIsRefreshed() throws Exception {
        signedIn();
        // An item the server refuses, so the sync after the next sign-in fails.
        TimeItem refused = Database.findById(TimeItem.class, "T3");
        refused.setCategoryId("ZZ");
        refused.setDirty(true);
        Database.save(refused);
        String oldToken = Tokens.currentToken.getAccessToken();
        // A timestamp at the epoch makes the stored token count as expired, so the next launch
        // shows sign-in.
        Tokens.currentToken.setTimestamp(new Date(0));
        NavRootActivity activity = launch();
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
        // Empty fields are submitted, yet sign-in succeeds with a different access token, so this
        // path does not need typed credentials.
        submitSignIn(activity, "", "");
        waitUntil(() -> activity.getCurrentFragment() instanceof TimeItemsFragment);
        assertTrue(!oldToken.equals(Tokens.currentToken.getAccessToken()));
        // The next start still finds the signed-in user.
        clearStatic(SessionManager.class, "currentUser");
        // With the cached user cleared, getCurrentUser must still return the same user.
        assertEquals("U1", SessionManager.getCurrentUser().getId());
    }
}
