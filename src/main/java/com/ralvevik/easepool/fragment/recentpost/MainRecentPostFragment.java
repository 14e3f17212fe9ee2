/*
 * Inflates a container layout and places one child fragment in it through the child fragment
 * manager.
 */
package com.ralvevik.easepool.fragment.recentpost;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevik.easepool.R;

/**
 * The drawer's Recent Post screen: holds RecentPost_RequestFragment.
 */
public class MainRecentPostFragment extends Fragment {

    public static MainRecentPostFragment newInstance() {
        return new MainRecentPostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_recent_post, container, false);
        // After recreation the child fragment manager restores the earlier child, so adding one
        // only on a fresh start avoids two stacked copies.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.recent_post_container, new RecentPost_RequestFragment())
                    .commit();
        }
        return rootView;
    }
}
