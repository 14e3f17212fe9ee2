/*
 * Builds a two-tab pager whose pages a nested adapter creates on demand. Tab labels come from the
 * adapter's page titles, which setupWithViewPager reads. The child fragment manager makes the page
 * fragments belong to this fragment.
 */
package com.ralvevik.easepool.fragment.searchpool;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevik.easepool.R;

/**
 * The drawer's Search screen: a "SEARCH POOL" tab and a "SUBMIT POOL" tab.
 */
public class MainSearchFragment extends Fragment {

    public static MainSearchFragment newInstance() {
        return new MainSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_search, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_search);
        // The child manager is used because the pages live inside this fragment rather than
        // directly in the activity.
        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs_search);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    /**
     * Static, so it keeps no reference to the outer fragment.
     */
    private static class SearchPagerAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles = new String[]{"SEARCH POOL", "SUBMIT POOL"};

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position;
         * position 0 is search, and any other position is submit.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return SearchPoolFragment.newInstance();
            }
            return SubmitPoolFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
