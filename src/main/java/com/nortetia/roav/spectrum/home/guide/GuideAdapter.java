/*
 * Supplies a ViewPager with a new fit-centred ImageView for each guide picture, in PAGES order.
 * The key object of each page is its own view, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.nortetia.roav.spectrum.home.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortetia.roav.spectrum.R;

/**
 * The three pictures of the guide.
 */
public class GuideAdapter extends PagerAdapter {
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
    private final Context context;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position runs from 0 to getCount() - 1 and indexes PAGES directly.
        imageView.setImageResource(PAGES[position]);
        // The pager expects instantiateItem to add the view to the container itself.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
