/*
 * Robolectric tests of EmojiTextWatcher and EmojiTransformationMethod against androidx
 * EmojiCompat, whose font loading the test finishes by hand. startLoading installs a loader that
 * only stores its callback in loading, and a test later calls onLoaded on that callback. A test
 * can therefore act on an EditText both before and after the font is ready.
 */
package text.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    private EmojiCompat.MetadataRepoLoaderCallback loading;

    private EditText shownEditText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        return editText;
    }

    /** EmojiCompat configured with a font loader that finishes when the test says so. */
    private void startLoading() {
        // The empty braces make an anonymous subclass, which reaches Config's protected
        // constructor. The loader only keeps the callback, so loading stays pending until a test
        // calls onLoaded.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> loading = callback) {
        });
        assertEquals(EmojiCompat.LOAD_STATE_LOADING, EmojiCompat.get().getLoadState());
    }

    @Test
    public void theWatcherWaitsForTheFontThenProcessesAndKeepsTheSelection() {
        EditText editText = shownEditText();
        // With EmojiCompat reset to null nothing is configured, and the watcher must let setText
        // through without failing.
        EmojiCompat.reset((EmojiCompat) null);
        editText.addTextChangedListener(new EmojiTextWatcher(editText, false));
        editText.setText("not configured: skipped");

        startLoading();
        EmojiTextWatcher watcher = new EmojiTextWatcher(editText, true);
        editText.addTextChangedListener(watcher);
        editText.setText("hello there");
        Selection.setSelection(editText.getText(), 2, 5);
        loading.onLoaded(MetadataRepo.create(Typeface.DEFAULT));
        // The main looper is run so that tasks posted while loading finish before the checks.
        // Processing the text must keep the selection from 2 to 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
        assertEquals(2, editText.getSelectionStart());
        assertEquals(5, editText.getSelectionEnd());

        editText.append(" again");
        watcher.setEnabled(false);
        assertFalse(watcher.isEnabled());
        watcher.setEnabled(true);
        assertTrue(watcher.isEnabled());
        assertEquals("hello there again", editText.getText().toString());
    }

    @Test
    public void theTransformationAppliesItsDelegateFirst() {
        EditText editText = shownEditText();
        startLoading();
        EmojiTransformationMethod method = new EmojiTransformationMethod(PasswordTransformationMethod.getInstance());
        // While the font is still loading, the password delegate is still applied, and the 6
        // characters of secret come back hidden.
        CharSequence hidden = method.getTransformation("secret", editText);
        assertEquals(6, hidden.length());
        assertFalse(hidden.toString().contains("s"));
        loading.onLoaded(MetadataRepo.create(Typeface.DEFAULT));
        // A null delegate leaves the text as it is.
        assertEquals("plain", new EmojiTransformationMethod(null).getTransformation("plain", editText).toString());
    }
}
