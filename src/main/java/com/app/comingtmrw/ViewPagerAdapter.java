/*
 * Supplies a two-page pager: page 0, titled One Time, holds an A1Fragment, and page 1, titled
 * Subscription, holds a B1Fragment. Besides building pages, it tracks which fragment instance is
 * live at each position so callers can reach it through getRegisteredFragment.
 */
package com.app.comingtmrw;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

		  SparseArray<Fragment> fragments;        // used to cache the fragments by position
          public ViewPagerAdapter(Resources resources, FragmentManager fm) {
                super(fm);
                fragments = new SparseArray<Fragment>();
        }

        @Override
        public int getCount() {
                // Fixed at two, matching the two cases in getPageTitle and getItem; any further
                // position would get a null title and a null fragment.
                return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

                String title = null;
                switch (position) {

                        case 0:
                                title = "One Time";
                                break;
                        case 1:
                                title = "Subscription";
                                break;
                        default:
                                break;
                }
                return title;
        }


        @Override
        public Fragment getItem(int position) {

                Fragment fragment = null;
                switch (position) {

                        case 0:
                                fragment = new A1Fragment();

                                break;
                        case 1:
                                fragment = new B1Fragment();
                                break;
                        default:
                                break;
                }
                return fragment;
        }

        @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
                  // The entry is removed before the superclass detaches the fragment, so
                  // getRegisteredFragment returns null for pages that are no longer attached.
                  fragments.remove(position);
                  super.destroyItem(container, position, object);
          }

          @Override
          public Object instantiateItem(ViewGroup container, int position) {
                  // The superclass returns either a restored fragment or one made by getItem;
                  // either way the instance actually shown is the one cached.
                  Fragment fragment = (Fragment) super.instantiateItem(container, position);
                  fragments.put(position, fragment);
                  return fragment;
          }

          // method to get the ViewPager registered Fragment
          public Fragment getRegisteredFragment(int position) {
                return fragments.get(position);
          }



}
