/*
 * Chooses pixel positions for guide-page animation elements from dimension resources. Each method
 * reads the display width and height through DensityUtils and compares them against a short table
 * of exact width-height pairs, loading a different resource when one matches. Any other size gets
 * the method's default resource. The methods share no state and can be called in any order.
 */
package com.zenvaria.app.roav.fmplayer_f2.utils;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.qc.app.library.other.DensityUtils;

public class GuideAnimationUtils {
    /**
     * 第一个页面的阴影的位置
     */
    public static float getFirstAnimationPosition(Context context){
        // Width and height must both match exactly, so a rotated screen, for example 1920 wide by
        // 1080 high, matches no branch and gets the default.
        int screenWidth = DensityUtils.getDisplayWidth(context);
        int screenHeight = DensityUtils.getDisplayHeight(context);
        // getDimension returns the value already scaled to pixels for the device density. The
        // 720x1280 and 1080x1920 branches reload this same default, so only 480x800 (f2_dp_63) and
        // 1080x1776 (f2_dp_120) change the result.
        float animatn1 = context.getResources().getDimension(R.dimen.f2_dp_94);
        if(screenWidth == 480&&screenHeight==800){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_63);
        }else if(screenWidth == 720&&screenHeight==1280){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_94);
        } else if(screenWidth == 1080&&screenHeight==1920){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_94);
        }else if(screenWidth == 1080&&screenHeight==1776){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_120);
        }
        return animatn1;
    }

    /**
     * 第2个页面阴影的位置
     */
    public static float getSecondAnimationPosition(Context context){
        int screenWidth = DensityUtils.getDisplayWidth(context);
        int screenHeight = DensityUtils.getDisplayHeight(context);
        // Only 480x800 (f2_dp_160) and the 1080x1794 and 1440x2392 sizes (both f2_dp_240) differ
        // from this f2_dp_215 default. The 720x1280 and 1080x1920 branches return the default
        // unchanged.
        float animatn2 = context.getResources().getDimension(R.dimen.f2_dp_215);
        if(screenWidth == 480&&screenHeight==800){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_160);
        }else if(screenWidth == 720&&screenHeight==1280){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_215);
        } else if(screenWidth == 1080&&screenHeight==1920){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_215);
        }else if(screenWidth == 1080&&screenHeight==1794){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_240);
        }else if(screenWidth == 1440&&screenHeight==2392){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_240);
        }
        return animatn2;
    }

    /**
     * 第3个页面阴影的位置
     */
    public static float getThirdAnimationPosition(Context context){
        int screenWidth = DensityUtils.getDisplayWidth(context);
        int screenHeight = DensityUtils.getDisplayHeight(context);
        // Uses the same size table as getSecondAnimationPosition: 480x800 gives f2_dp_95,
        // 1080x1794 and 1440x2392 give f2_dp_110, and every other size gives f2_dp_85.
        float animatn2 = context.getResources().getDimension(R.dimen.f2_dp_85);
        if(screenWidth == 480&&screenHeight==800){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_95);
        }else if(screenWidth == 720&&screenHeight==1280){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_85);
        } else if(screenWidth == 1080&&screenHeight==1920){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_85);
        }else if(screenWidth == 1080&&screenHeight==1794){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_110);
        }else if(screenWidth == 1440&&screenHeight==2392){
            animatn2 = context.getResources().getDimension(R.dimen.f2_dp_110);
        }
        return animatn2;
    }



    /**
     * 中间手掌阴影的位置
     */
    public static float getInertAnimation1(Context context){
        int screenWidth = DensityUtils.getDisplayWidth(context);
        int screenHeight = DensityUtils.getDisplayHeight(context);
        // Covers different sizes from the page methods, such as 720x1136, and has no 480x800 case.
        // For example, 1080x1920 returns f2_dp_123 instead of the f2_dp_120 default.
        float animatn1 = context.getResources().getDimension(R.dimen.f2_dp_120);
        if(screenWidth == 1080&&screenHeight==1794){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_130);
        }else if(screenWidth == 720&&screenHeight==1136){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_102);
        }else if(screenWidth == 1080&&screenHeight==1920){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_123);
        }else if(screenWidth ==1080&&screenHeight==1776){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_102);
        }
        return animatn1;
    }

    /**
     * Same size table as getInertAnimation1. Only the fallback differs, f2_dp_110 instead of
     * f2_dp_120, so an unlisted screen gets different values from the two methods.
     */
    public static float getInertAnimation2(Context context){
        int screenWidth = DensityUtils.getDisplayWidth(context);
        int screenHeight = DensityUtils.getDisplayHeight(context);
        float animatn1 = context.getResources().getDimension(R.dimen.f2_dp_110);
        if(screenWidth == 1080&&screenHeight==1794){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_130);
        }else if(screenWidth == 720&&screenHeight==1136){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_102);
        }else if(screenWidth ==1080&&screenHeight==1920){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_123);
        }else if(screenWidth ==1080&&screenHeight==1776){
            animatn1 = context.getResources().getDimension(R.dimen.f2_dp_102);
        }
        return animatn1;
    }
}
