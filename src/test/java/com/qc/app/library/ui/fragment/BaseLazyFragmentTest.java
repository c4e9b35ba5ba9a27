package com.qc.app.library.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qc.app.library.utils.eventbus.EventCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseLazyFragmentTest {

    private static final List<String> calls = new ArrayList<>();

    public static class Tab extends BaseLazyFragment {
        String name;

        @Override protected int getContentViewLayoutID() { return 0; }
        @Override public View onCreateView(android.view.LayoutInflater i, android.view.ViewGroup c, android.os.Bundle s) { return new View(getActivity()); }
        @Override protected void initViewsAndEvents() { }
        @Override protected boolean isBindEventBusHere() { return false; }
        @Override protected void onEventComming(EventCenter eventCenter) { }
        @Override protected View getLoadingTargetView() { return null; }
        @Override protected void onFirstUserVisible() { calls.add(name + " first"); }
        @Override protected void onUserVisible() { calls.add(name + " visible"); }
        @Override protected void onUserInvisible() { calls.add(name + " invisible"); }
    }

    @Test
    public void pagerTabsGetFirstVisibleOnceThenVisibleAndInvisible() {
        calls.clear();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Tab tab = new Tab();
                tab.name = "tab" + position;
                return tab;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[tab0 first]", calls.toString());

        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[tab0 first, tab0 invisible, tab1 first, tab1 invisible, tab0 visible]", calls.toString());
    }
}
