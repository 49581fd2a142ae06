package text.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * TextWatcher that processes emojis in the text added to an EditText.
 */
final class EmojiTextWatcher implements TextWatcher {

  private final EditText editText;

  @Nullable
  private EmojiCompat.InitCallback spanWatcher;

  private boolean enabled;
  private final boolean useDefaultEmojiFallback;
  private int maxEmojiCount = Integer.MAX_VALUE;
  private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

  /**
   * Constructor.
   *
   * @param editText reference to the editText that Emoji2 API will watch
   * @param useDefaultEmojiFallback set to {@code false} to skip checks to see if Emoji2 can perform
   *                                processing
   */
  EmojiTextWatcher(@NonNull final EditText editText,
      final boolean useDefaultEmojiFallback) {
    this.editText = editText;
    this.useDefaultEmojiFallback = useDefaultEmojiFallback;
    this.enabled = true;
  }

  /**
   * Created once and reused, so that register and unregister in setEnabled act on the same
   * callback object.
   */
  @NonNull
  private EmojiCompat.InitCallback getSpanWatcher() {
    if (spanWatcher == null) {
      spanWatcher = new WeakEditTextSpanWatcher(editText);
    }
    return spanWatcher;
  }

  /**
   * @param editText the effected editText
   * @param emojiCompatState the load state of EmojiCompat
   */
  static void processEmojis(@Nullable final EditText editText,
      int emojiCompatState) {
    // bail out if the emoji2 state is not loaded
    if (emojiCompatState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
      return;
    }

    // bail out if the edit text is not correct
    if (editText == null || !editText.isAttachedToWindow()) {
      // A null editText arrives from WeakEditTextSpanWatcher once the view has been garbage
      // collected.
      return;
    }

    // process the emoji's
    final Editable editable = editText.getEditableText();
    final int selectionStart = Selection.getSelectionStart(editable);
    final int selectionEnd = Selection.getSelectionEnd(editable);

    EmojiCompat.get().process(editable);

    // ensure that the cursor is in the same place
    SelectionUtils.restoreSelection(editable, selectionStart,
        selectionEnd);
  }

  /**
   * Sets EmojiTextWatcher enabled/disabled.
   * <p>
   * If EmojiTextWatcher is explicitly disabled, it can only be re-enabled by a successful
   * explicit call to {@link #setEnabled(boolean)} with true.
   *
   * @param enabled if EmojiTextWatcher should process any operation
   */
  public void setEnabled(final boolean enabled) {
    // Any pending init callback is dropped on either change. Edits made while disabled were
    // skipped, so enabling reprocesses the whole text at once.
    if (this.enabled != enabled) {
      if (spanWatcher != null) {
        EmojiCompat.get().unregisterInitCallback(spanWatcher);
      }
      this.enabled = enabled;
      if (enabled) {
        processEmojis(editText, EmojiCompat.get().getLoadState());
      }
    }
  }

  /**
   * Whether or not EmojiTextWatcher is enabled
   *
   * @return whether or not EmojiTextWatcher is enabled
   */
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void beforeTextChanged(final CharSequence s,
      final int start, final int before, final int after) {
    // do nothing here
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start,
      final int before, final int after) {
    if (editText.isInEditMode() || shouldSkip()) {
      return;
    }

    // Only a net removal is skipped. A replacement that inserts at least as many characters as it
    // removes is still processed.
    if (before > after) {
      // text removed, do nothing.
      return;
    }

    if (!(s instanceof Spannable)) {
      // for some reason if the type is not a spannable then do nothing we cannot process.
      // Edit text will always pass the type Editable, so technically all CharSequences passed
      // must be Editable (which is Spannable).
      return;
    }

    final int emojiCompatState = EmojiCompat.get().getLoadState();
    switch (emojiCompatState) {
      case EmojiCompat.LOAD_STATE_DEFAULT:
      // This can run on every keystroke while loading. It registers the same lazily created
      // callback each time.
      case EmojiCompat.LOAD_STATE_LOADING: {
        // Not loaded yet, add watcher and wait for result.
        // This will be handled in WeakEditTextSpanWatcher#onInitialized.
        EmojiCompat.get().registerInitCallback(getSpanWatcher());
      }
      break;
      // Only the inserted range is processed. For example, typing 2 characters at offset 5
      // processes 5 to 7.
      case EmojiCompat.LOAD_STATE_SUCCEEDED: {
        // text added, process only the added range
        EmojiCompat.get().process((Spannable) s, start, start + after,
            maxEmojiCount, replaceStrategy);
      }
      break;
      default:
        // do nothing
    }
  }

  /**
   * Checks if the emoji processing should be skipped.
   *
   * @return {@code true} if processing should be skipped
   */
  private boolean shouldSkip() {
    // Skipped when disabled, or when fallback is off and EmojiCompat has not been configured.
    return !enabled || (!useDefaultEmojiFallback && !EmojiCompat.isConfigured());
  }

  @Override
  public void afterTextChanged(final Editable s) {
    // do nothing
  }

  /**
   * Callback that is registered only while EmojiCompat is not loaded, to update the targeted
   * EditText after the load is finished.
   * <p>
   * A WeakReference is used to prevent leaking the EditText.
   */
  private static class WeakEditTextSpanWatcher extends EmojiCompat.InitCallback {

    @NonNull
    private final Reference<EditText> editTextRef;

    WeakEditTextSpanWatcher(@NonNull final EditText editText) {
      this.editTextRef = new WeakReference<>(editText);
    }

    @Override
    public void onInitialized() {
      super.onInitialized();
      final EditText editText = editTextRef.get();
      // onInitialized follows a successful load, so the succeeded state is passed directly.
      processEmojis(editText, EmojiCompat.LOAD_STATE_SUCCEEDED);
    }
  }
}
