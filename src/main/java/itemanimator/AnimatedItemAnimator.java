/*
 * Each holder moves through the lists in order: animateRemove or animateAdd queues it in a pending
 * list, runPendingAnimations moves it to a running list and starts the subclass animation, and it
 * leaves that list when a listener sees the animation end. endAnimation dispatches queued holders
 * directly. dispatchAnimationsFinished fires once all four lists are empty. Subclasses must attach
 * RemoveAnimatorListener or AddAnimatorListener to the animations they start; otherwise a running
 * holder is never removed, and isRunning stays true.
 */
package itemanimator;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the subclass's remove and add animations; moves and changes finish at once. Removals and
 * additions are queued until runPendingAnimations, and every finished one is dispatched so that
 * RecyclerView can recycle the view.
 */
public abstract class AnimatedItemAnimator extends SimpleItemAnimator {
    /**
     * For subclasses to apply to their animations; linear unless a subclass replaces it.
     */
    protected Interpolator interpolator = new LinearInterpolator();

    /**
     * Queued but not started; emptied by runPendingAnimations or endAnimation.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Started and waiting for the listener's end callback to dispatch them.
     */
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /** Puts an added view where its add animation starts. */
    protected abstract void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation on this holder first keeps it from being queued or running
        // twice.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Runs now rather than in runPendingAnimations, so the view is already at its starting
        // point when it is first laid out.
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Dispatched as finished at once; returning false tells RecyclerView there is nothing to
        // run later for this move.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        // The old holder is reported with oldItem true; when both holders are the same object, it
        // is dispatched only once.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start before additions. Each holder joins its running list before its animation
        // starts, so an end callback that fires right away still finds it there.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            addAnimations.add(holder);
            animateAddImpl(holder);
        }
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling a running animation ends it, and its listener dispatches the holder.
        ViewCompat.animate(holder.itemView).cancel();
        // A holder that was still queued never started, so it is reset and dispatched here;
        // running holders are dispatched by their listener.
        if (pendingRemovals.remove(holder)) {
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Reports all done only when no list holds anything.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Iterates over copies, because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // True while any holder is queued or animating.
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** A recycled view must come back at its resting offset. */
    private static void clear(View view) {
        // Only translation and alpha are reset; other view properties are left as they are.
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1);
    }

    protected class RemoveAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaching the listener stops a later animation on the same recycled view from
            // calling this one.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            // Dispatches only if the holder is still in the running list, so one holder is never
            // reported finished twice.
            if (removeAnimations.remove(holder)) {
                dispatchRemoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            // Only resets the view; dispatching is left to the end callback.
            clear(view);
        }
    }

    protected class AddAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            // Unlike removal, the view is not reset here; it stays where the add animation left
            // it.
            if (addAnimations.remove(holder)) {
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
