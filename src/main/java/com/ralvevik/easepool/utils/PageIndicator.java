/*
 * Contract for a view tied to a ViewPager: it receives the pager's page changes itself, can be
 * given another listener, and is refreshed through notifyDataSetChanged.
 */
package com.ralvevik.easepool.utils;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
        void setViewPager(ViewPager view);
        void setViewPager(ViewPager view, int initialPosition);
        void setCurrentItem(int item);
        void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
        void notifyDataSetChanged();
    }
