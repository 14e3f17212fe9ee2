/*
 * Home screen with six tappable tiles, each asking the hosting activity to switch screens.
 * onCreateView makes this fragment the click listener for every tile, and onClick dispatches on
 * the tapped view's id.
 */
package com.ralvevik.easepool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevik.easepool.MainActivity;
import com.ralvevik.easepool.R;

public class HomeFragment extends Fragment implements View.OnClickListener {



    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The layout must contain all six ids, because findViewById returns null for a missing id
        // and the setOnClickListener call below would then fail.
        View homeSearch = rootView.findViewById(R.id.home_search);
        View homeMyPost = rootView.findViewById(R.id.home_my_post);
        View homeMyProfile = rootView.findViewById(R.id.home_my_profile);
        View homeRecentPost = rootView.findViewById(R.id.home_recent_post);
        View homeMyCompany = rootView.findViewById(R.id.home_my_company);
        View homeChat = rootView.findViewById(R.id.home_chat);
        homeSearch.setOnClickListener(this);
        homeMyPost.setOnClickListener(this);
        homeMyProfile.setOnClickListener(this);
        homeRecentPost.setOnClickListener(this);
        homeMyCompany.setOnClickListener(this);
        homeChat.setOnClickListener(this);

        return rootView;
    }

    /**
     * The host must be MainActivity, since every branch casts getActivity() to it. Five tiles pass
     * a numeric screen code to setFragment, which interprets it, and the my-post tile calls
     * getMyPost instead. Clicks from any other view match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_my_company:
                ((MainActivity) getActivity()).setFragment(20);
                break;
            case R.id.home_search:
                ((MainActivity) getActivity()).setFragment(18);
                break;
            case R.id.home_chat:
                ((MainActivity) getActivity()).setFragment(21);
                break;
            case R.id.home_my_post:
                ((MainActivity) getActivity()).getMyPost();
                break;
            case R.id.home_recent_post:
                ((MainActivity) getActivity()).setFragment(12);
                break;
            case R.id.home_my_profile:
                ((MainActivity) getActivity()).setFragment(13);
                break;
        }
    }
}
