/*
 * Drives a slide animator in a real RecyclerView under Robolectric. check removes the middle row,
 * inserts a new one, and steps a paused frame clock to catch both animations part way through. It
 * checks that the removed view and the added view move in opposite directions. It then runs the
 * animations out and checks that both views are back at rest and the animator has stopped.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideAnimatorTest {
    /**
     * The adapter reads this list on every bind, so check changes it before each notify call.
     */
    private final List<String> rows = new ArrayList<>(Arrays.asList("one", "two", "three"));

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // A fixed 100 px height, so all three rows fit and are laid out as children.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };

    private void check(RecyclerView.ItemAnimator animator, float removedTowards) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(animator);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Running the queued work performs the first layout, so the three rows exist before the
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        // The "two" row's view; it stays a child while its removal animates.
        View removed = list.getChildAt(1);
        // Frames now come only as the clock moves, so the animations can be seen half way.
        ShadowChoreographer.setPaused(true);

        // Remove at 1, then insert at 2: rows go from one, two, three to one, three, four.
        rows.remove(1);
        adapter.notifyItemRemoved(1);
        rows.add("four");
        adapter.notifyItemInserted(2);
        // Eight 16 ms steps, 128 ms in all; the next assertion requires the animations to still be
        // running at that point.
        for (int frame = 0; frame < 8; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(animator.isRunning());
        // The three current rows plus the removed view, which stays attached until its animation
        // ends.
        assertEquals(4, list.getChildCount());
        // Compares signs only: -1 means moved left and 1 means moved right, and the added view
        // must come from the opposite side.
        assertTrue(Math.signum(removed.getTranslationX()) == removedTowards);
        View added = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals("four")) added = list.getChildAt(i);
        }
        assertTrue(Math.signum(added.getTranslationX()) == -removedTowards);

        // A full second runs everything out; the removed view is then detached, and both views end
        // with zero translation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(animator.isRunning());
        assertEquals(3, list.getChildCount());
        assertEquals(0f, added.getTranslationX(), 0);
        assertEquals(0f, removed.getTranslationX(), 0);
    }

    @Test
    public void slideOutLeftMovesRemovedRowsLeftAndAddsFromTheRight() {
        // -1: removed rows move toward negative X.
        check(new SlideOutLeftAnimator(150), -1);
    }

    @Test
    public void slideOutRightMovesRemovedRowsRightAndAddsFromTheLeft() {
        check(new SlideOutRightAnimator(150), 1);
    }
}
