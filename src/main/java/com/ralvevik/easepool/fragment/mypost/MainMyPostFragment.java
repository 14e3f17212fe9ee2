/*
 * Hosts the user's own posts in three tabs: offers, requests and cab shares. onCreate reads one
 * JSON string per category from the arguments and raises a static flag that the tab fragments read
 * to hide their city spinner. onCreateView builds a pager whose adapter gives each tab fragment
 * its string, then links the tab strip to the pager.
 */
package com.ralvevik.easepool.fragment.mypost;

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

public class MainMyPostFragment extends Fragment {
    /**
     * Static, so the tab strip and pager of the most recently created view can be reached without
     * an instance.
     */
    static public TabLayout tabLayout;
    static public ViewPager viewPager;
    String offerArray, requestArray, cabShareArray;
    /**
     * Set true in onCreate, before any tab fragment builds its view, so the offer and cab-share
     * tabs hide their city spinners.
     */
    public static boolean hideCitySpinner;


    public static MainMyPostFragment newInstance() {

        MainMyPostFragment fragment = new MainMyPostFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null. A missing key yields null, which the offer and cab-share
        // tabs treat as having no posts.
        offerArray = getArguments().getString("offer");
        requestArray = getArguments().getString("request");
        cabShareArray = getArguments().getString("cab");
        hideCitySpinner=true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_my_post, null);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs_mypost);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_mypost);
        viewPager.setAdapter(new MyPostFragmentPagerAdapter(getChildFragmentManager()));
        // Linking is posted so it runs after the current layout pass, when the pager already has
        // its adapter and setupWithViewPager can make one tab per page from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return rootView;
    }


    public class MyPostFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyPostFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * PAGE_COUNT must match the length of tabTitles and the cases in getItem, because
         * getPageTitle indexes the array directly.
         */
        final int PAGE_COUNT = 3;
        private String tabTitles[] = new String[]{"OFFER", "REQUEST", "CAB SHARE"};

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Builds a new fragment each time the pager asks for one and passes that tab's JSON string
         * under the same key the parent received it with. Positions outside 0 to 2 would return
         * null, but getCount keeps the pager within that range.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = null;
            Fragment fragment = null;
            switch (position) {
                case 0:
                    bundle = new Bundle();
                    bundle.putString("offer", offerArray);
                    fragment = new MyPost_OfferFragment();
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    bundle = new Bundle();
                    bundle.putString("request", requestArray);
                    fragment = new MyPost_RequestFragment();
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    bundle = new Bundle();
                    bundle.putString("cab", cabShareArray);
                    fragment = new MyPost_CabShareFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
