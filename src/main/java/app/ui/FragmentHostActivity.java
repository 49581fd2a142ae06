package app.ui;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.v_2;

import com.pelreren.timesheets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fragments in getContainerId(). Fragments added while not resumed are queued and committed
 * in O().
 */
public abstract class FragmentHostActivity extends androidx.appcompat.app.d_2 {
    private String currentTag;
    private List<Fragment> pendingFragments;
    /**
     * Starts false, so fragments added before the first O() call are queued.
     */
    private boolean resumed;
    private m_2.n_2 backStackListener = new m_2.n_2() {
        @Override
        public void a() {
            // These lookups use class names, the same strings that addFragment and replaceFragment
            // pass as tags.
            m_2 fragmentManager = FragmentHostActivity.this.I();
            int linkCount = fragmentManager.p0();
            Fragment fragment;
            if (linkCount == 0) {
                // With an empty stack, the title follows the fragment set by replaceFragment.
                fragment = fragmentManager.k0(currentTag);
            } else {
                fragment = fragmentManager.k0(fragmentManager.o0(linkCount - 1).getName());
            }

            updateTitle(fragment);
        }
    };

    // Commits the fragments that were queued while transactions were not allowed.
    @Override
    protected void O() {
        super.O();
        // This must be set before draining: addFragment re-queues while resumed is false, so the
        // loop would never end.
        resumed = true;

        while (pendingFragments.size() > 0) {
            // Taking from the front keeps the order in which fragments were added.
            addFragment(pendingFragments.remove(0));
        }

    }

    /**
     * Falls back to the fixed app title when the fragment has no TitledFragment title or an empty
     * one. Nothing happens without an action bar.
     */
    private void updateTitle(Fragment fragment) {
        androidx.appcompat.app.a_2 actionBar = R();
        if (actionBar != null) {
            boolean defaultTitle = true;
            if (fragment instanceof FragmentHostActivity.TitledFragment) {
                String title = ((FragmentHostActivity.TitledFragment) fragment).getTitle();
                if (!TextUtils.isEmpty(title)) {
                    actionBar.x(title);
                    defaultTitle = false;
                }
            }

            if (defaultTitle) {
                actionBar.x("Union Square");
            }

        }
    }

    protected abstract int getContainerId();

    public void addFragment(Fragment fragment) {
        // pendingFragments exists only after onCreate, so calls must come after it.
        if (!resumed) {
            pendingFragments.add(fragment);
        } else {
            v_2 fragmentTransaction = I().n();
            fragmentTransaction.s(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            fragmentTransaction.q(getContainerId(), fragment, fragment.getClass().getName());
            fragmentTransaction.f(fragment.getClass().getName());
            fragmentTransaction.h();
        }
    }

    public void replaceFragment(Fragment fragment) {
        v_2 fragmentTransaction = I().n();
        // The fade applies only when a fragment already fills the container.
        if (getCurrentFragment() != null) {
            fragmentTransaction.r(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

        this.currentTag = fragment.getClass().getName();
        fragmentTransaction.q(getContainerId(), fragment, currentTag);
        fragmentTransaction.h();
        // The title is set directly here rather than through the back stack listener.
        this.updateTitle(fragment);

    }

    public Fragment getCurrentFragment() {
        return this.I().j0(getContainerId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingFragments = new ArrayList();
        I().i(backStackListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // From here on, addFragment queues instead of committing until O() runs again.
        resumed = false;
    }

    public interface TitledFragment {
        String getTitle();
    }
}
