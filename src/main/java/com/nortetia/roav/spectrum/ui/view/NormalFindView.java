/*
 * Bottom panel of the find-car screen that shows either distance to the parked car or a status
 * message, chosen by a numeric state. It slides between shown and collapsed by animating its
 * bottom margin while an arrow rotates. When the slide ends it updates the touch band of
 * FindCarFragment's map container. Button clicks are forwarded to listeners set later. The
 * distance uses the configured unit and an accuracy figure combined with the one stored at
 * recording time.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.common.utils.DeviceSpUtil;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.ui.findcar.FindCarConfigManager;
import com.nortetia.roav.spectrum.ui.findcar.FindCarFragment;
import com.nortetia.roav.spectrum.ui.findcar.FindCarUtils;

public class NormalFindView extends RelativeLayout {
    private static final String TAG = NormalFindView.class.getSimpleName();
    private final ImageView photoTake;
    private OnClickListener takePictureClick;
    private OnClickListener alertClockClick;
    private OnClickListener locateClick;
    private final View distanceContent;
    private final View noFindContent;
    private final TextView lastAcc;
    private final ImageView switchController;
    private final TextView accTV;
    private final View mapLocationDivider;
    /**
     * True when collapsed; flipped only when a slide animation ends.
     */
    boolean isHide = false;
    /**
     * Guards against starting a second slide while one is running.
     */
    private boolean isInAnimation = false;
    private final TextView lastParkTime;
    private final TextView currentDistance;
    private ValueAnimator valueAnimator;
    private final ImageView parkIcon;
    private final TextView driveState;
    private final TextView dirveStateExplain;
    private int mDistance;
    private final View parkTimeContainer;
    private final FindCarConfigManager findCarConfigManager;
    private final Context mContext;
    private final ImageView mapLocation;
    /**
     * -1 is never a real state, so the first setState call always applies.
     */
    private int currentState = -1;
    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.view_park_gps, this);
        photoTake = findViewById(R.id.picture_take);
        // Wrapping lets callers set or replace the listener after construction; a click with none
        // set does nothing.
        photoTake.setOnClickListener(v -> {
            if (takePictureClick != null) {
                takePictureClick.onClick(v);
            }
        });
        View clockAlert = findViewById(R.id.clock_alert);
        clockAlert.setOnClickListener(v ->
        {
            if (alertClockClick != null) {
                alertClockClick.onClick(v);
            }
        });
        mapLocation = findViewById(R.id.map_location);
        mapLocation.setOnClickListener(v ->
        {
            if (locateClick != null) {
                locateClick.onClick(v);
            }
        });
        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        lastAcc = findViewById(R.id.last_acc);
        switchController = findViewById(R.id.hide_switch);
        accTV = findViewById(R.id.acc);
        mapLocationDivider = findViewById(R.id.map_location_divider);
        switchController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startHideSwitch();
            }
        });
        lastParkTime = findViewById(R.id.last_park_time);
        currentDistance = findViewById(R.id.current_distance);
        parkIcon = findViewById(R.id.park_icon);
        driveState = findViewById(R.id.drive_state);
        dirveStateExplain = findViewById(R.id.drive_state_explain);
        parkTimeContainer = findViewById(R.id.park_time_container);
        findCarConfigManager = FindCarConfigManager.getInstance();
        int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
        // Placeholder text until setCurrentDistance supplies real values; these literal strings do
        // not come from resources.
        if (distanceUnit == FindCarConfigManager.FEET_UNIT) {

            currentDistance.setText("0 feet");
            lastAcc.setText("± 0 feet");
        } else {
            currentDistance.setText("0 meters");
            lastAcc.setText("± 0 meters");
        }
        refreshPhotoIcon();
    }

    private void refreshPhotoIcon() {
        if (findCarConfigManager.isCaptureFileExist()) {
            photoTake.setImageResource(R.drawable.icon_image_selector);
        } else {
            photoTake.setImageResource(R.drawable.icon_camera_selector);
        }
    }

    private void startHideSwitch() {
        // The margin slide and the arrow rotation start together and both last 500 ms.
        if (!isInAnimation) {
            isInAnimation = true;
            startMarginAnimation();
            startIndicatorAnimation();
        }
    }

    private void startIndicatorAnimation() {
        // Collapsed means the arrow is turned 180 degrees; fillAfter keeps it there after the
        // animation.
        float startDegree = isHide ? 180 : 0;
        float targetDegree = isHide ? 0 : 180;
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree, targetDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);
    }

    private void startMarginAnimation() {
        final LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Collapsed margin is -50 dp and shown is -1 dp; the slide runs from the current end to
        // the other.
        int lastMargin = GraphUtils.dip2px(mContext,-50);
        int mostMargin = GraphUtils.dip2px(mContext,-1);

        float startMargin = isHide ? lastMargin : mostMargin;
        final float endMargin = isHide ? mostMargin : lastMargin;
        valueAnimator = ValueAnimator.ofFloat(startMargin, endMargin);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                Handler handler = getHandler();
                // Updates are posted through the view's handler and skipped when it is null, which
                // happens when the view is not attached.
                if (handler != null) handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutParams.bottomMargin = (int) value;
                        requestLayout();
                    }
                });
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel() also fires onAnimationEnd, so onStop still flips isHide and
                // snaps to the end margin.
                isHide = !isHide;
                isInAnimation = false;
                layoutParams.bottomMargin = (int) endMargin;
                requestLayout();
                if (FindCarFragment.finCarMapContainer != null) {
                    // The band shrinks as the panel drops: 132 dp plus -50 dp, for example 396 -
                    // 150 = 246 px at density 3.
                    FindCarFragment.finCarMapContainer.setNoHandlerY((int) (GraphUtils.dip2px(getContext(),132) + endMargin));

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

    public void setOnTakePictureClick(OnClickListener click) {
        takePictureClick = click;
    }

    public void setOnAlertClockClick(OnClickListener click) {
        alertClockClick = click;
    }

    public void setOnLocateClick(OnClickListener click) {
        locateClick = click;
    }


    public void setLastParkTime(String parkTime){
        // The result is the string resource, then parkTime, a space and the "ago" resource.
        String partTimeShow = getResources().getString(R.string.last_parking_time) + parkTime +" "+mContext.getString(R.string.ago);
        lastParkTime.setText(partTimeShow);
    }

    public void setCurrentDistance(int distance, float acc) {
        mDistance = distance;
            // Example: stored accuracy 10 and current 5 give sqrt(100 + 25) = 11.18, truncated to
            // 11.
            int lastAccInt = DeviceSpUtil.getDeviceHelper(getContext()).getInt("record_location_accuracy", 10);
            int finalAcc = (int) Math.sqrt(lastAccInt*lastAccInt + acc*acc);
            String strDistance;
            String strAcc;
            int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
            if (distanceUnit == FindCarConfigManager.METER_UNIT) {
                // Distance and accuracy each get their own singular or plural unit word.
                strDistance = String.valueOf(distance) + " "+ getMeterShow(distance);
                 strAcc = " ± " + finalAcc + " "+getMeterShow(finalAcc);

            } else {
                // In feet mode both values are converted from meters before the singular check, so
                // exactly one foot reads "foot".
                int distanceFeet = FindCarUtils.getFeetFromMeter(distance);
                int accFeet = FindCarUtils.getFeetFromMeter(finalAcc);
                strDistance = String.valueOf(distanceFeet) +" "+getFeetShow(distanceFeet);
                strAcc = " ± " + accFeet + " " + getFeetShow(accFeet);
            }
            currentDistance.setText(strDistance );
            lastAcc.setText(strAcc );
    }

    private String getMeterShow(int distance) {
        return distance == 1 ? mContext.getString(R.string.meter_low) : mContext.getString(R.string.meters);
    }
    private String getFeetShow(int distanceFeet) {
        return distanceFeet == 1 ? mContext.getString(R.string.foot) : mContext.getString(R.string.feet_lowcase);
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }

    public void hide() {
        // Collapses only when shown, so repeated calls from map touches do not toggle it back.
        if (!isHide) {
            startHideSwitch();
        }
    }

    public void setState(int state) {
        if (currentState == state){
            return;
        }
        currentState = state;
        // Only state 4 shows the distance block; every other state shows the status message block.
        distanceContent.setVisibility(currentState == 4 ? VISIBLE : GONE);
        noFindContent.setVisibility(currentState == 4 ? GONE : VISIBLE);
        if(currentState == 1) {
            parkIcon.setImageResource(R.drawable.in_car_icon);
            driveState.setText(getResources().getString(R.string.in_car_now));
            dirveStateExplain.setText(R.string.park_locate_while);
        }else if(currentState == 4){
            parkIcon.setImageResource(R.drawable.car_parked);
            // States 4 and 2 reopen a collapsed panel so the result is visible; states 1 and 3
            // leave it as is.
            if(isHide){
                startHideSwitch();
            }
        }else if(currentState == 2){
            parkIcon.setImageResource(R.drawable.no_gps);
            driveState.setText(R.string.weak_gps_signal);
            dirveStateExplain.setText(R.string.locate_failed_as);
            if(isHide){
                startHideSwitch();
            }
        }
        // State 3 changes no text or icon here, only this button and the visibility above.
        if (currentState == 1 || currentState == 3){
            mapLocation.setEnabled(false);
            mapLocation.setImageResource(R.drawable.no_edit);
        }else {
            mapLocation.setEnabled(true);
            mapLocation.setImageResource(R.drawable.icon_map_selector);
        }
    }

    public void onStop() {
        // Cancelling also runs the end listener, so the panel settles at the end margin.
        if(valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
