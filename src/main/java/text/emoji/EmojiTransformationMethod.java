package text.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

/**
 * TransformationMethod that processes emojis in the text. Wraps another instance of a
 * {@link TransformationMethod}, defined by the constructor.
 */
class EmojiTransformationMethod implements TransformationMethod {

  private final TransformationMethod delegate;

  /**
   * @param delegate the TransformationMethod is passed to this element as the delegate.
   */
  EmojiTransformationMethod(
      @Nullable final TransformationMethod delegate) {
    // A null delegate means the source text is passed on unchanged before emoji processing.
    this.delegate = delegate;
  }

  @Override
  public CharSequence getTransformation(final CharSequence source, final View view) {
    // Layout previews get the raw source, and the delegate is not applied either.
    if (view.isInEditMode()) {
      return source;
    }

    CharSequence result = source;
    if (this.delegate != null) {
      result = this.delegate.getTransformation(source, view);
    }
    // The delegate runs first and emojis are processed on its output. A null result, or a library
    // that has not loaded, returns the text unprocessed.
    if (result != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      return EmojiCompat.get().process(result);
    }
    return result;
  }

  @Override
  public void onFocusChanged(final View view, final CharSequence sourceText,
      final boolean focused, final int direction, final Rect previouslyFocusedRect) {
    if (this.delegate != null) {
      this.delegate.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
    }
  }

  public TransformationMethod getDelegate() {
    return delegate;
  }

}
