/*
 * Fragment that shows the fragment_faq layout and holds no state.
 */
package com.ralvevik.easepool.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvevik.easepool.R;

/**
 * Frequently asked questions on using the app, as static text.
 */
public class FAQFragment extends Fragment {

    /**
     * Takes no arguments, so it simply creates a new fragment.
     */
    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }
}
