/*
 * A collapsible parking-status panel for the find-car screen, which also works as an action bar.
 * It routes clicks on its camera, clock and map buttons to listeners the host sets, and shows
 * either a distance-with-accuracy line or a status message, chosen by the int given to setState.
 * The hide switch starts two 500 ms animations at the same time: a ValueAnimator that slides the
 * panel by changing its bottom margin, and a rotation of the arrow. The isHide and isInAnimation
 * flags link the two animations, so a second toggle cannot start while one is still running.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f2.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NormalFindView extends RelativeLayout {

    private final ImageView photoTake;
    private final ImageView mapLocation;

    private View.OnClickListener takePictureClick;
    private View.OnClickListener alertClockClick;
    private View.OnClickListener locateClick;

    private final TextView lastParkTime;
    private final TextView currentDistance;
    private final ImageView parkIcon;
    private final TextView driveState;
    private final TextView dirveStateExplain;
    private final View distanceContent;
    private final View noFindContent;
    private final View parkTimeContainer;
    private final ImageView switchController;
    private final TextView accTV;
    private final View mapLocationDivider;
    private final FindCarConfigManager findCarConfigManager;
    private int mDistance;
    /**
     * Flips only in onAnimationEnd, so while an animation runs it still holds the starting
     * position; both animations read it to choose their direction.
     */
    boolean isHide = false;
    private ValueAnimator valueAnimator;
    private final Context mContext;
    /**
     * Set when a toggle starts and cleared when the margin animation ends; taps during the 500 ms
     * are ignored.
     */
    private boolean isInAnimation = false;
    /**
     * Starts at -1 so the first setState call never matches the cached value and always applies
     * its visibility and icon changes.
     */
    private int currentState = -1;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        View.inflate(context, R.layout.f2_view_park_gps, this);
        photoTake = (ImageView) findViewById(R.id.picture_take);
        photoTake.setOnClickListener(v -> {
            if (takePictureClick != null) takePictureClick.onClick(v);
        });
        findViewById(R.id.clock_alert).setOnClickListener(v -> {
            if (alertClockClick != null) alertClockClick.onClick(v);
        });
        mapLocation = (ImageView) findViewById(R.id.map_location);
        mapLocation.setOnClickListener(v -> {
            if (locateClick != null) locateClick.onClick(v);
        });
        distanceContent=findViewById(R.id.distance_content);
        noFindContent=findViewById(R.id.no_find_content);
        switchController = (ImageView) findViewById(R.id.hide_switch);
        accTV = (TextView) findViewById(R.id.acc);
        mapLocationDivider=findViewById(R.id.map_location_divider);
        switchController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startHideSwitch();
            }
        });

        lastParkTime = (TextView) findViewById(R.id.last_park_time);
        currentDistance = (TextView) findViewById(R.id.current_distance);
        parkIcon = (ImageView) findViewById(R.id.park_icon);
        driveState = (TextView) findViewById(R.id.drive_state);
        dirveStateExplain = (TextView) findViewById(R.id.drive_state_explain);
        parkTimeContainer = findViewById(R.id.park_time_container);
        findCarConfigManager = FindCarConfigManager.getInstance();
        //单位
        int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
        if (distanceUnit == FindCarConfigManager.FEET_UNIT) {
            currentDistance.setText(context.getResources().getString(R.string.f2_current_distance) + " | 0 feet ± 0 feet");
        } else {
            currentDistance.setText(context.getResources().getString(R.string.f2_current_distance) + " | 0 meters ± 0 meters");
        }
        refreshPhotoIcon();
    }

    private void refreshPhotoIcon() {
        if (findCarConfigManager.isCaptureFileExist()) {
            photoTake.setImageResource(R.drawable.f2_icon_image_selector);
        } else {
            photoTake.setImageResource(R.drawable.f2_icon_camera_selector);
        }
    }

    /**
     * Both animations start together and run for the same 500 ms, so the arrow ends its turn as
     * the panel stops moving.
     */
    private void startHideSwitch() {
        if (!isInAnimation) {
            isInAnimation = true;
            startMarginAnimation();
            startIndicatorAnimation();
        }
    }

    /**
     * 箭头动画
     */
    private void startIndicatorAnimation() {
        // Turns 0→180 when collapsing and 180→0 when expanding, about the icon's centre;
        // setFillAfter keeps the final angle after the animation ends.
        float startDegree;
        if (isHide) {
            startDegree = 180;
        } else {
            startDegree = 0;
        }
        float f = isHide ? 0 : 180;
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree, f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);
    }

    /**
     * 位置大小动画
     */
    private void startMarginAnimation() {
        // The cast assumes the parent is a RelativeLayout; the same params object is changed on
        // every frame, then re-applied through requestLayout.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // A bottom margin of -50 dp pushes most of the panel below its parent's edge (collapsed);
        // -1 dp leaves it almost fully in view (expanded).
        int lastMargin = GraphUtils.dip2px(mContext, -50);
        int mostMargin = GraphUtils.dip2px(mContext, -1);

        // While expanded (isHide false), the animation runs from -1 dp to -50 dp; while collapsed,
        // it runs the other way.
        valueAnimator = ValueAnimator.ofFloat(isHide ? lastMargin : mostMargin, isHide ? mostMargin : lastMargin);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                // Frame updates are posted to the view's handler; if the view is detached,
                // getHandler returns null and that frame is dropped, though the end listener still
                // sets the final margin.
                Handler handler = getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutParams.bottomMargin = (int) value;
                            requestLayout();
                        }
                    });
                }
            }
        });
        // Taken before the animation starts, because isHide flips in onAnimationEnd and would then
        // give the wrong end margin.
        final int endMargin = isHide ? mostMargin : lastMargin;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isHide = !isHide;
                isInAnimation = false;
                // Snaps to the exact end value in case the last posted frame was dropped or
                // rounded down by the int cast.
                layoutParams.bottomMargin = endMargin;
                requestLayout();
                if(FindCarFragment.finCarMapContainer!=null){
                    // Tells the shared map container how far down it may go: 132 dp plus the new
                    // margin. For example, at a density of 2, a collapse gives 264 + (-100) = 164
                    // px.
                    FindCarFragment.finCarMapContainer.setNoHandlerY(GraphUtils.dip2px(getContext(),132)+endMargin);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public void setOnTakePictureClick(OnClickListener listener) {
        takePictureClick = listener;
    }

    public void setOnAlertClockClick(OnClickListener listener) {
        alertClockClick = listener;
    }

    public void setOnLocateClick(OnClickListener listener) {
        locateClick = listener;
    }

    @SuppressLint("StringFormatInvalid")
    public void setLastParkTime(String parkTime) {
        String partTimeShow = String.format(getResources().getString(R.string.f2_last_park), parkTime);
        lastParkTime.setText(partTimeShow);
    }

    /**
     * distance is in meters and acc is the current fix accuracy. The stored accuracy of the
     * recorded parking location is combined with acc, and both values are shown in the unit chosen
     * in FindCarConfigManager.
     */
    public void setCurrentDistance(int distance, float acc) {
        mDistance = distance;
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        int lastAccInt = preferenceUtil.getRecordLocationAccuracy();
        // Combines the two accuracies as the root of the sum of their squares, cut down to an int:
        // a stored 3 and a current 4 give sqrt(9 + 16) = 5; a stored 2 and a current 1 give 2.236,
        // which becomes 2.
        int finalAcc = (int) Math.sqrt(lastAccInt * lastAccInt + acc * acc);
        String strDistance;
        String strAcc;
        int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
        if (distanceUnit == FindCarConfigManager.METER_UNIT) {
            strDistance = String.valueOf(distance) + ' ' + getMeterShow(distance);
            strAcc = " \u00B1 " + finalAcc + ' ' + getMeterShow(finalAcc);
        } else {
            // Meters are converted to feet only after the accuracy is combined, so both numbers on
            // the label go through the same conversion.
            int distanceFeet = FindCarUtils.getFeetFromMeter(distance);
            int accFeet = FindCarUtils.getFeetFromMeter(finalAcc);
            strDistance = String.valueOf(distanceFeet) + ' ' + getFeetShow(distanceFeet);
            strAcc = " \u00B1 " + accFeet + ' ' + getFeetShow(accFeet);
        }
        currentDistance.setText(mContext.getResources().getString(R.string.f2_current_distance) + " | " + strDistance + strAcc);
    }

    private String getMeterShow(int distance) {
        // The singular string is used only for exactly 1; 0 and every other value take the plural
        // string.
        return distance == 1 ? mContext.getString(R.string.f2_meter_low) : mContext.getString(R.string.f2_meters);
    }

    private String getFeetShow(int distanceFeet) {

        // Picks the f2_feet string for exactly 1 and f2_feet_lowcase for any other count.
        return distanceFeet == 1 ? mContext.getString(R.string.f2_feet) : mContext.getString(R.string.f2_feet_lowcase);
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }


    /**
     * Only collapses; if the panel is already collapsed or a toggle is running, nothing happens.
     */
    public void hide() {
        if (!isHide) {
            startHideSwitch();
        }
    }

    /**
     * Runs only when the state changes. State 4 shows the distance block, and every other value
     * shows the message block. States 1 and 2 set their own icon and text, while state 3 keeps the
     * previous icon and message.
     */
    public void setState(int state) {
        if(currentState!=state) {
            this.currentState = state;
            distanceContent.setVisibility(currentState == 4 ? VISIBLE : GONE);
            noFindContent.setVisibility(currentState != 4 ? VISIBLE : GONE);
            if (currentState == 1) {
                parkIcon.setImageResource(R.mipmap.f2_ic_in_car);
                driveState.setText(getResources().getString(R.string.f2_in_car_now));
                dirveStateExplain.setText(R.string.f2_park_locate_while);
            } else if (currentState == 4) {
                parkIcon.setImageResource(R.mipmap.f2_ic_car_parked);
                // States 4 and 2 re-expand a collapsed panel so the user can see the distance or
                // the weak-signal warning.
                if (isHide) {
                    startHideSwitch();
                }
            } else if (currentState == 2) {
                parkIcon.setImageResource(R.mipmap.f2_ic_no_gps);
                driveState.setText(R.string.f2_weak_gps_signal);
                dirveStateExplain.setText(R.string.f2_locate_failed_as);
                if (isHide) {
                    startHideSwitch();
                }
            }
            // States 1 and 3 disable the map button and show the no-edit icon; every other state
            // turns it back on.
            if (currentState != 1 && currentState != 3) {
                mapLocation.setEnabled(true);
                mapLocation.setImageResource(R.drawable.f2_icon_map_selector);
            } else {
                mapLocation.setEnabled(false);
                mapLocation.setImageResource(R.mipmap.f2_ic_no_edit);
            }
        }
    }

    /**
     * ValueAnimator.cancel also delivers onAnimationEnd, so stopping in mid-slide still flips
     * isHide and applies the end margin.
     */
    public void onStop() {
        if(valueAnimator!=null){
            valueAnimator.cancel();
        }
    }
}
