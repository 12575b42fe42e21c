/*
 * Handles back presses by handing this fragment to a new BackPressImpl, which works on its child
 * back stack.
 */
package com.app.comingtmrw;

import androidx.fragment.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener
{
    @Override
    public boolean onBackPressed()
    {
        return new BackPressImpl(this).onBackPressed();
    }
}
