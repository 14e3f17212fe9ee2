/*
 * Supplies the pages of a ViewPager slideshow. The page count is the length of appScreens, and
 * instantiateItem inflates a view for each position and adds it to the container. destroyItem
 * removes it again, and isViewFromObject matches by identity because the inflated view itself
 * serves as the page key.
 */
package com.ralvevik.easepool.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvevik.easepool.R;

public class ImageSlideAdapter extends PagerAdapter {

    FragmentActivity activity;
    /**
     * Image resource ids; only the first entry is displayed, while the array's length sets the
     * page count.
     */
    Integer[] appScreens;

    public ImageSlideAdapter(FragmentActivity activity, Integer[] appScreens){
        this.activity=activity;
        this.appScreens=appScreens;
    }
    @Override
    public int getCount() {
        return appScreens.length;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // Page 0 is the only page that shows an image from appScreens; pages 1 to 5 each inflate a
        // fixed layout of their own and do not read the array.
        if(position == 0){
            view = inflater.inflate(R.layout.vp_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_display);
            imageView.setImageResource(appScreens[position]);

            // The adapter must add the view to the container itself, because the pager shows only
            // views the adapter has added.
            container.addView(view);
        }
        else if (position == 1){
            view = inflater.inflate(R.layout.pager_1, container, false);
            container.addView(view);
        }
        else if (position == 2){
            view = inflater.inflate(R.layout.pager_2, container, false);
            container.addView(view);
        }
        else if (position == 3){
            view = inflater.inflate(R.layout.pager_3, container, false);
            container.addView(view);
        }
        else if (position == 4){
            view = inflater.inflate(R.layout.pager_4, container, false);
            container.addView(view);
        }
        else if (position == 5){
            view = inflater.inflate(R.layout.pager_5, container, false);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so removing it undoes the addView done
        // there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

}
