/*
 * Tests the settings screen, reached through the navigation menu after sign-in: the grouping
 * toggle, emailing a copy of the database once storage permission is granted, a reset row, and
 * logging out. Each test starts from settings(), which asserts that the Settings title is showing
 * before it returns.
 */
package com.pelreren.timesheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelreren.timesheets.models.TimeItem;
import com.pelreren.timesheets.models.Tokens;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

import db.Database;

/**
 * A taller screen than the base class's 640dp. RecyclerView creates views only for rows that fit,
 * so lower rows such as Log Out need space to be found by text.
 */
@Config(qualifiers = "w360dp-h1600dp-xhdpi")
public class SettingsTest extends AppTestBase {

    private NavRootActivity settings() {
        NavRootActivity activity = signedIn();
        shadowOf(activity).clickMenuItem(R.id.nav_settings);
        idle();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        return activity;
    }

    @Test
    public void groupingToggleRegroupsTheDaysRows() {
        NavRootActivity activity = settings();
        assertTrue(screen(activity).contains(site));
        clickRow(activity, "Group Time Items");
        shadowOf(activity).clickMenuItem(R.id.nav_time_items);
        idle();
        assertTrue(screen(activity).contains("Harbour Bridge"));
        assertFalse(screen(activity).contains("Overhead Items"));

        shadowOf(activity).clickMenuItem(R.id.nav_settings);
        idle();
        clickRow(activity, "Group Time Items");
        shadowOf(activity).clickMenuItem(R.id.nav_time_items);
        idle();
        assertTrue(screen(activity).contains("Overhead Items"));
    }

    @Test
    public void emailSupportSendsTheDatabaseCopyAfterThePermission() throws Exception {
        NavRootActivity activity = settings();
        clickRow(activity, "Email Support");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelreren.timesheets.provider/database/union_square.db", stream.toString());
        File copy = new File(activity.getExternalFilesDir(null), "union_square.db");
        assertEquals(activity.getDatabasePath("union_square.db").length(), copy.length());
    }

    @Test
    public void aResetRowEmptiesWhatItNames() {
        NavRootActivity activity = settings();
        assertFalse(Database.findAll(TimeItem.class).isEmpty());
        clickRow(activity, "Clear all time items");
        assertTrue(Database.findAll(TimeItem.class).isEmpty());
        waitForText(activity, "Clear all time items: done");
    }

    @Test
    public void logOutReturnsToSignIn() {
        NavRootActivity activity = settings();
        clickRow(activity, "Log Out");
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
        assertNull(Tokens.currentToken);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("storedToken", null));
    }
}
