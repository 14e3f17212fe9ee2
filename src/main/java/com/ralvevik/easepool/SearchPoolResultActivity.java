package com.ralvevik.easepool;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ralvevik.easepool.fragment.searchpool.CabRequestFragment;

/**
 * Shows a search's results in three tabs of cards: offers, requests and cab shares. The extras
 * "offer", "request" and "cab" hold each tab's JSON array text, or "empty"; "Title" names the search.
 */
public class SearchPoolResultActivity extends AppCompatActivity {

    private static final String[] TAB_TITLES = new String[]{"OFFER", "REQUEST", "CAB SHARE"};
    private static final String[] TAB_EXTRAS = new String[]{"offer", "request", "cab"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pool_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search_result);
        toolbar.setTitle(getIntent().getStringExtra("Title"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_search_result);
        viewPager.setAdapter(new ResultPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_search_result);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class ResultPagerAdapter extends FragmentPagerAdapter {

        ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        /**
         * CabRequestFragment builds its cards from the array under "cab", so every tab passes its
         * own array under that key.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("cab", getIntent().getStringExtra(TAB_EXTRAS[position]));
            Fragment fragment = new CabRequestFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}
