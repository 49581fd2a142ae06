/*
 * Hosts fragments in one container view and keeps the action bar title matched to the fragment on
 * screen. addFragment pushes a fragment onto the back stack with slide animations, or queues it
 * while resumed is false; onResumeFragments then commits the queue in order. replaceFragment swaps
 * the base fragment without a back-stack entry and records its tag, so the back-stack listener can
 * find it again once the stack is empty. onCreate creates the queue, so it must run before any
 * addFragment call.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelreren.timesheets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fragments in getContainerId(). Fragments added while not resumed are queued and committed
 * in onResumeFragments().
 */
public abstract class FragmentHostActivity extends AppCompatActivity {
    /**
     * Class name of the last fragment given to replaceFragment, which is also its tag; used to
     * find the base fragment when the back stack is empty.
     */
    private String currentTag;
    private List<Fragment> pendingFragments;
    /**
     * Starts false, so fragments added before the first onResumeFragments() call are queued.
     */
    private boolean resumed;
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = FragmentHostActivity.this.getSupportFragmentManager();
            // An empty stack means the base fragment is showing again; otherwise the top entry's
            // name is the class name that addFragment used as both tag and entry name, so it finds
            // the fragment now on top.
            int linkCount = fragmentManager.getBackStackEntryCount();
            Fragment fragment;
            if (linkCount == 0) {
                fragment = fragmentManager.findFragmentByTag(currentTag);
            } else {
                fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(linkCount - 1).getName());
            }

            updateTitle(fragment);
        }
    };

    // Commits the fragments that were queued while transactions were not allowed.
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Set before draining, because while resumed is false addFragment would add each removed
        // fragment straight back to the queue and the loop would never end.
        resumed = true;

        // Taking from the head commits fragments in the order they were queued.
        while (pendingFragments.size() > 0) {
            addFragment(pendingFragments.remove(0));
        }

    }

    /**
     * Uses the fragment's own title only when it implements TitledFragment and returns non-empty
     * text; null fragments, other fragments and empty titles get the fixed default title. Does
     * nothing when there is no action bar.
     */
    private void updateTitle(Fragment fragment) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean defaultTitle = true;
            if (fragment instanceof FragmentHostActivity.TitledFragment) {
                String title = ((FragmentHostActivity.TitledFragment) fragment).getTitle();
                if (!TextUtils.isEmpty(title)) {
                    actionBar.setTitle(title);
                    defaultTitle = false;
                }
            }

            if (defaultTitle) {
                actionBar.setTitle("Union Square");
            }

        }
    }

    protected abstract int getContainerId();

    public void addFragment(Fragment fragment) {
        if (!resumed) {
            pendingFragments.add(fragment);
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            // The class name serves as both the tag and the back-stack entry name, which the
            // back-stack listener relies on; two fragments of one class share a tag.
            fragmentTransaction.replace(getContainerId(), fragment, fragment.getClass().getName());
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fade is used only when the container already holds a fragment, so the first fragment
        // appears without animation.
        if (getCurrentFragment() != null) {
            fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }

        this.currentTag = fragment.getClass().getName();
        fragmentTransaction.replace(getContainerId(), fragment, currentTag);
        fragmentTransaction.commit();
        // The title is set here because a replace without addToBackStack fires no back-stack
        // change.
        this.updateTitle(fragment);

    }

    public Fragment getCurrentFragment() {
        // Returns whatever fragment now sits in the container, or null when it is empty.
        return this.getSupportFragmentManager().findFragmentById(getContainerId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingFragments = new ArrayList<>();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on, addFragment queues instead of committing until onResumeFragments() runs again.
        resumed = false;
    }

    /**
     * Implemented by fragments that supply their own action-bar title to updateTitle.
     */
    public interface TitledFragment {
        String getTitle();
    }
}
