package com.pelreren.timesheets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsSignIn() {
        NavRootActivity activity = Robolectric.buildActivity(NavRootActivity.class).setup().get();
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
        assertNotNull(activity.findViewById(R.id.sign_in_button));
    }
}
