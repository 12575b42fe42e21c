/*
 * Inflates the fragment_common layout; as a RootFragment it passes back presses to its child back
 * stack.
 */
package com.app.comingtmrw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solteza.R;

public class CommonFragment extends RootFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_common, container, false);
    }
}
