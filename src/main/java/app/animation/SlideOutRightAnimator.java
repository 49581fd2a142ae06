/*
 * Mirrors the left-sliding animator: rows travel by the root view's width, but a removed row moves
 * right to plus that width and an added row enters from minus that width.
 */
package app.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import itemanimator.AnimatedItemAnimator;

/**
 * Item animator which slides removed views out to the right and added views in from the left.
 */

// @formatter:off
    public class SlideOutRightAnimator extends AnimatedItemAnimator {

        /**
         * Add, remove, move and change animations all share this one duration.
         */
        public SlideOutRightAnimator(int Duration) {
            setAddDuration(Duration);
            setRemoveDuration(Duration);
            setMoveDuration(Duration);
            setChangeDuration(Duration);
        }
        @Override protected void animateRemoveImpl(RecyclerView.ViewHolder viewHolder) { ViewCompat.animate(viewHolder.itemView).translationX(viewHolder.itemView.getRootView().getWidth()).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new RemoveAnimatorListener(viewHolder)).start(); }
        /**
         * Sets the start offset that animateAddImpl then animates to zero; for a 1080-pixel root
         * the row starts at -1080, fully off the left edge, and removal ends at 1080.
         */
        @Override protected void preAnimateAddImpl(RecyclerView.ViewHolder viewHolder) { final View view = viewHolder.itemView; ViewCompat.setTranslationX(view, -view.getRootView().getWidth()); }
        @Override protected void animateAddImpl(RecyclerView.ViewHolder viewHolder) { ViewCompat.animate(viewHolder.itemView).translationX(0).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new AddAnimatorListener(viewHolder)).start(); }
    }
// @formatter:on
