/*
 * Picks pixel offsets for guide animations from dimension resources, based on the exact screen
 * width and height. Each method starts from a default dimension and replaces it only when both
 * measured sizes equal one of its listed pairs. Resources.getDimension returns the value already
 * scaled to pixels for the device density. Any size not listed, such as 1080 by 1800, keeps the
 * default.
 */
package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.other.DensityUtils;

public class GuideAnimationUtils {

    /**
     * Example: 480x800 yields f3_dp_63 and 1080x1776 yields f3_dp_120. The 720x1280 and 1080x1920
     * branches choose the same resource as the default, so they return what an unlisted screen
     * gets.
     */
    public static float getFirstAnimationPosition(Context context){
        int mWidthPixels = DensityUtils.getDisplayWidth(context);
        int mHeightPixels = DensityUtils.getDisplayHeight(context);
        float surfaceViewWidthMarginLeft = context.getResources().getDimension(R.dimen.f3_dp_94);

        if (mWidthPixels == 480 && mHeightPixels == 800) {    // 480*800
            surfaceViewWidthMarginLeft = context.getResources().getDimension(R.dimen.f3_dp_63);
        } else if (mWidthPixels == 720 && mHeightPixels == 1280) {    // 720*1280
            surfaceViewWidthMarginLeft = context.getResources().getDimension(R.dimen.f3_dp_94);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1920) {    // 1080*1920
            surfaceViewWidthMarginLeft = context.getResources().getDimension(R.dimen.f3_dp_94);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1776) {    // 1080*1776
            surfaceViewWidthMarginLeft = context.getResources().getDimension(R.dimen.f3_dp_120);
        }
        return surfaceViewWidthMarginLeft;
    }

    /**
     * Lists 1080x1794 and 1440x2392 rather than 1080x1776. A 1080x1776 screen therefore gets the
     * f3_dp_215 default here, while getFirstAnimationPosition gives it f3_dp_120.
     */
    public static float getSecondAnimationPosition(Context context){
        int mWidthPixels = DensityUtils.getDisplayWidth(context);
        int mHeightPixels = DensityUtils.getDisplayHeight(context);
        float secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_215);    // 720*1280

        if (mWidthPixels == 480 && mHeightPixels == 800) {    // 480*800
            secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_160);
        } else if (mWidthPixels == 720 && mHeightPixels == 1280) {    // 720*1280
            secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_215);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1920) {    // 1080*1920
            secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_215);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1794) {    // 1080*1794
            secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_240);
        } else if (mWidthPixels == 1440 && mHeightPixels == 2392) { // 1440*2392
            secondAnimation = context.getResources().getDimension(R.dimen.f3_dp_240);
        }
        return secondAnimation;
    }

    /**
     * Uses the same size pairs as getSecondAnimationPosition. 480x800 takes f3_dp_95, and
     * 1080x1794 and 1440x2392 take f3_dp_110. Every other size falls back to f3_dp_85.
     */
    public static float getThirdAnimationPosition(Context context){
        int mWidthPixels = DensityUtils.getDisplayWidth(context);
        int mHeightPixels = DensityUtils.getDisplayHeight(context);
        float thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_85); // 720*1280

        if (mWidthPixels == 480 && mHeightPixels == 800) {    // 480*800
            thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_95);
        } else if (mWidthPixels == 720 && mHeightPixels == 1280) {    // 720*1280
            thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_85);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1920) {    // 1080*1920
            thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_85);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1794) {    // 1080*1794
            thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_110);
        } else if (mWidthPixels == 1440 && mHeightPixels == 2392) { // 1440*2392
            thirdAnimation = context.getResources().getDimension(R.dimen.f3_dp_110);
        }
        return thirdAnimation;
    }

    /**
     * Matches a different set of sizes from the position methods, including 720x1136. 1080x1920
     * chooses f3_dp_123 instead of the f3_dp_120 default, and both 720x1136 and 1080x1776 share
     * f3_dp_102.
     */
    public static float getInertAnimation1(Context context){
        int mWidthPixels = DensityUtils.getDisplayWidth(context);
        int mHeightPixels = DensityUtils.getDisplayHeight(context);
        float inert1 = context.getResources().getDimension(R.dimen.f3_dp_120);
        if (mWidthPixels == 1080 && mHeightPixels == 1794) {  // 1080*1794
            inert1 = context.getResources().getDimension(R.dimen.f3_dp_130);
        } else if (mWidthPixels == 720 && mHeightPixels == 1136) {    // 720*1136
            inert1 = context.getResources().getDimension(R.dimen.f3_dp_102);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1920) {    // 1080*1920
            inert1 = context.getResources().getDimension(R.dimen.f3_dp_123);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1776) {   // 1080*1776
            inert1 = context.getResources().getDimension(R.dimen.f3_dp_102);
        }
        return inert1;
    }



    /**
     * Uses the same pairs and the same results as getInertAnimation1, except for the f3_dp_110
     * default, so the two methods differ only on unlisted screens.
     */
    public static float getInertAnimation2(Context context){
        int mWidthPixels = DensityUtils.getDisplayWidth(context);
        int mHeightPixels = DensityUtils.getDisplayHeight(context);
        float inert2 = context.getResources().getDimension(R.dimen.f3_dp_110);
        if (mWidthPixels == 1080 && mHeightPixels == 1794) {  // 1080*1794
            inert2 = context.getResources().getDimension(R.dimen.f3_dp_130);
        } else if (mWidthPixels == 720 && mHeightPixels == 1136) {    // 720*1136
            inert2 = context.getResources().getDimension(R.dimen.f3_dp_102);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1920) {    // 1080*1920
            inert2 = context.getResources().getDimension(R.dimen.f3_dp_123);
        } else if (mWidthPixels == 1080 && mHeightPixels == 1776) {   // 1080*1776
            inert2 = context.getResources().getDimension(R.dimen.f3_dp_102);
        }
        return inert2;
    }
}
