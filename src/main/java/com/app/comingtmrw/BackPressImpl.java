package com.app.comingtmrw;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back handling for a fragment with its own child back stack: the child gets the first chance,
 * then the stack is popped.
 */
public class BackPressImpl implements OnBackPressListener
{

    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {

        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {

        // With no fragment to inspect, the press is left to the caller.
        if (parentFragment == null) return false;

        // Only entries on the child back stack count; children added without the back stack do
        // not.
        int childCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
        if (childCount == 0)
        {
            // it has no child Fragment
            // can not handle the onBackPressed task by itself
            return false;

        } else
            {
                // get the child Fragment
                FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
                // The last child added, the one on top, is asked, and it must implement
                // OnBackPressListener.
                OnBackPressListener childFragment =
                        (OnBackPressListener)childFragmentManager.getFragments().get(childFragmentManager.getFragments().size() - 1);

            // propagate onBackPressed method call to the child Fragment
            if (!childFragment.onBackPressed())
            {
                // child Fragment was unable to handle the task,
                // so roll out the top Fragment of the back stack here.
                childFragmentManager.popBackStackImmediate();
            }

            // so this task has been handled by the code above
            return true;
        }
    }
}
