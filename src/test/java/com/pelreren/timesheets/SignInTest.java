package com.pelreren.timesheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.timesheet.SessionManager;

public class SignInTest extends AppTestBase {
    @Test
    public void signInShowsTheAccountsWeek() {
        NavRootActivity activity = signedIn();
        assertEquals("U1", SessionManager.getCurrentUser().getId());
        System.out.println(screen(activity));
        System.out.println(activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle());
    }
}
