/*
 * Launches the app as Android would and checks that the application class is UnionApplication and
 * that sign-in is shown with no token. It then renders the decor view into a PNG under native
 * graphics and prints the screen's texts next to the file path.
 */
package com.pelreren.timesheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app as Android starts it: the Application from the manifest, then the launcher. Also the
 * README's start command, which keeps the picture and prints the screen's texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {
    @Test
    public void aFreshStartShowsSignIn() throws Exception {
        NavRootActivity activity = launch();
        assertTrue(activity.getApplication() instanceof UnionApplication);
        assertTrue(activity.getCurrentFragment() instanceof NavRootActivity.SignInFragment);
        assertEquals("Sign In", activity.getSupportActionBar().getTitle());
        List<String> texts = screen(activity);
        assertTrue(texts.contains("Sign In"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. Native graphics mode makes the
        // draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The directory comes from the screenshot.dir property and defaults to "target"; mkdirs
        // creates it if missing. compress returns false on failure, which the assertion catches.
        File file = new File(System.getProperty("screenshot.dir", "target"), "start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen (" + file + "): " + texts);
    }
}
