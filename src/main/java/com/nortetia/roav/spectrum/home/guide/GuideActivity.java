/*
 * Runs the first-launch guide: a ViewPager of GuideAdapter pages with a CircleIndicator under it
 * and a start button that opens HomeActivity. Creating the screen writes has_show_guide to the
 * f4-app preferences at once, so the flag is set even if the user leaves before reaching the
 * button. The button becomes visible on the page with index 2. Pressing it starts HomeActivity and
 * finishes this activity, so Back does not return to the guide.
 */
package com.nortetia.roav.spectrum.home.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.CircleIndicator;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;
import com.nortetia.roav.utils.storage.SPHelper;

public class GuideActivity extends Activity {
    ViewPager guideViewpager;
    CircleIndicator viewPagerIndicator;
    Button goStart;
    private Unbinder bind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // set view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // init view
        bind = ButterKnife.bind(this);
        SPHelper.get(this, "f4-app").
                putBoolean("has_show_guide", true).commit();
        initView();
    }

    private void initView() {
        goStart = (Button) findViewById(R.id.go_start);
        viewPagerIndicator = (CircleIndicator) findViewById(R.id.view_pager_indicator);
        guideViewpager = (ViewPager) findViewById(R.id.guide_viewpager);
        GuideAdapter guideAdapter = new GuideAdapter(this);

        guideViewpager.setAdapter(guideAdapter);
        guideViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the third page. Nothing here hides the button again, so once it
                // appears it stays visible when paging back.
                if (position == 2) {
                    goStart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is attached after the adapter is set, and it is also registered as the
        // adapter's data observer, so it is told when the page data changes.
        viewPagerIndicator.setViewPager(guideViewpager);
        guideAdapter.registerDataSetObserver(viewPagerIndicator.getDataSetObserver());
        goStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bind.unbind();
    }
}
