/*
 * Slides RecyclerView rows horizontally, using the root view's width as the travel distance so
 * that a row fully leaves or enters the screen. A removed row animates to minus that width. An
 * added row is offset to plus that width in preAnimateAddImpl, and animateAddImpl then brings it
 * back to zero.
 */
package app.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import itemanimator.AnimatedItemAnimator;

/**
 * Item animator which slides removed views out to the left and added views in from the right.
 */

// @formatter:off
public class SlideOutLeftAnimator extends AnimatedItemAnimator {
  /**
   * One value sets all four durations, so add, remove, move and change animations run for the same
   * time.
   */
  public SlideOutLeftAnimator(int Duration) {
    setAddDuration(Duration);
    setRemoveDuration(Duration);
    setMoveDuration(Duration);
    setChangeDuration(Duration);
  }

  @Override protected void animateRemoveImpl(RecyclerView.ViewHolder viewHolder) { ViewCompat.animate(viewHolder.itemView).translationX(-viewHolder.itemView.getRootView().getWidth()).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new RemoveAnimatorListener(viewHolder)).start(); }
  /**
   * For a 1080-pixel root, the row starts at 1080, fully past the right edge, and slides to 0.
   */
  @Override protected void preAnimateAddImpl(RecyclerView.ViewHolder viewHolder) { final View view = viewHolder.itemView; ViewCompat.setTranslationX(view, view.getRootView().getWidth()); }
  @Override protected void animateAddImpl(RecyclerView.ViewHolder viewHolder) { ViewCompat.animate(viewHolder.itemView).translationX(0).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new AddAnimatorListener(viewHolder)).start(); }
}
// @formatter:on
