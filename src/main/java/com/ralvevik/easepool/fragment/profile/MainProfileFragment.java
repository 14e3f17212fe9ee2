/*
 * Shows the profile area as two icon tabs, the profile page and the change-password page, in a
 * ViewPager. The "tab_select" argument picks the starting page. The pager and the tab strip are
 * kept in static fields and linked once the tab layout has been laid out.
 */
package com.ralvevik.easepool.fragment.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevik.easepool.R;

public class MainProfileFragment extends Fragment {
    /**
     * Static, so it holds the pager of the most recently created view.
     */
    public static ViewPager viewPager;

    public static TabLayout tabLayout;
    /**
     * Page count returned by getCount; it must match the cases in getItem and the length of
     * imageResId.
     */
    public static int int_items = 2;

    public static MainProfileFragment newInstance() {
        return new MainProfileFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_profile, null);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The value "password" opens the change-password page at index 1; any other value leaves
        // page 0.
        String tabSelection = this.getArguments().getString("tab_select");
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        assert tabSelection != null;
        if (tabSelection.equals("password")) {
            viewPager.setCurrentItem(1);
        }
        // Linking is posted to run after the current layout pass, so the tab strip is set up once
        // the pager is ready.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);

            }
        });


        return rootView;

    }

    class MyAdapter extends FragmentPagerAdapter {
        /**
         * Tab icons by position: index 0 is the profile page and index 1 is the password page.
         */
        private int[] imageResId = {
                R.drawable.ic_action_person,
                R.drawable.ic_action_accounts

        };

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Drawable image = ContextCompat.getDrawable(getActivity(), imageResId[position]);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            // The one-space title becomes an icon tab, because the ImageSpan covers that single
            // character with the drawable at its natural size.
            SpannableString sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 or 1 return null; getCount keeps requested positions within
            // that range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MyProfileFragment();
                    break;
                case 1:
                    fragment = new ChangePasswordFragment();
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

    }

}
