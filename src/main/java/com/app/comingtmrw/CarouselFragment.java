package com.app.comingtmrw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.viewpagerindicator.TabPageIndicator;
import com.solteza.R;

/**
 * Hosts the tab pages and routes back presses to the tab that is currently shown.
 */
public class CarouselFragment extends Fragment
{

    protected TabPageIndicator indicator;
    protected ViewPager pager;
    private ViewPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_carousel, container, false);

        indicator = (TabPageIndicator)v.findViewById(R.id.tpi_header);
        pager = (ViewPager)v.findViewById(R.id.vp_pages);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // init the adapter with the Fragment Manager, not the Activity Manager
        pagerAdapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());

        pager.setAdapter(pagerAdapter);
        // The indicator is bound only after the pager has its adapter, so it can read the tab
        // list.
        indicator.setViewPager(pager);


    }

    /**
     * Returns true only when the visible tab, or one of its children, consumed the back press.
     */
    public boolean onBackPressed()
    {
        // currently visible tab Fragment
        OnBackPressListener currentFragment = (OnBackPressListener)
                pagerAdapter.getRegisteredFragment(pager.getCurrentItem());

        // A tab that is not yet registered yields null, and the press goes back to the activity.
        if (currentFragment != null
                ){
            // lets see if the currentFragment or any of its childFragment can handle onBackPressed
            return currentFragment.onBackPressed();
        }

        // this Fragment couldn't handle the onBackPressed call
        return false;
    }
}
