/*
 * Shows a park-and-find panel with two contents: a distance readout with accuracy, or a status
 * message with an icon, plus buttons for photo, alarm and map location. setState() picks which
 * content is visible and which icon and text show. setCurrentDistance() formats the distance and
 * combined accuracy in meters or feet, following the find-car config's unit. The hide switch
 * slides the whole panel by animating its bottom margin while rotating the arrow. isHide and
 * isInAnimation tie these paths together: a slide only starts when none is running, isHide flips
 * when it ends, and onStop() cancels a running slide.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.fragments.FindCarFragment;
import com.zenvaria.app.roav.fmplayer_f3.manager.FindCarConfigManager;
import com.zenvaria.app.roav.fmplayer_f3.utils.FindCarUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class NormalFindView extends RelativeLayout {
    /**
     * Becomes true once a slide to the hidden position has finished. It is flipped only in the
     * animator's end callback, not when the slide starts.
     */
    boolean isHide = false;
    /**
     * Starts at -1 so that the first setState() call with any other value is applied.
     */
    private int currentState = -1;
    private final View distanceContent;
    private final View noFindContent;
    private OnClickListener takePictureClick, alertClockClick, locateClick;
    private final ImageView switchController;
    private final TextView accTV;
    private final TextView lastAcc;
    private final TextView lastParkTime;
    private final TextView currentDistance;//Current distance
    private final TextView dirveStateExplain;
    private final TextView driveState;
    private final ImageView photoTake;
    private final ImageView parkIcon;
    private final ImageView mapLocation;
    private ValueAnimator valueAnimator;
    private final FindCarConfigManager findCarConfigManager;
    private int mDistance;
    private final View mapLocationDivider;
    private final Context mContext;

    private final View parkTimeContainer;

    /**
     * Guards startHideSwitch() so taps during the 500 ms slide are ignored. It is cleared when the
     * margin animation ends.
     */
    private boolean isInAnimation = false;

    public NormalFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.f3_view_park_gps, this);
        photoTake = (ImageView) findViewById(R.id.picture_take);
        // Each button forwards to a listener set later through the setters. While that listener is
        // null, a tap does nothing.
        photoTake.setOnClickListener(v -> {
            if (takePictureClick != null) {
                takePictureClick.onClick(v);
            }
        });
        findViewById(R.id.clock_alert).setOnClickListener(v -> {
            if (alertClockClick != null) {
                alertClockClick.onClick(v);
            }
        });
        mapLocation = (ImageView) findViewById(R.id.map_location);
        mapLocation.setOnClickListener(v -> {
            if (locateClick != null) {
                locateClick.onClick(v);
            }
        });
        distanceContent = findViewById(R.id.distance_content);
        noFindContent = findViewById(R.id.no_find_content);
        lastAcc = (TextView) findViewById(R.id.last_acc);
        switchController = (ImageView) findViewById(R.id.hide_switch);
        accTV = (TextView) findViewById(R.id.acc);
        mapLocationDivider = findViewById(R.id.map_location_divider);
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
        // Placeholder readouts in the configured unit until the first setCurrentDistance() call.
        int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
        if (distanceUnit == FindCarConfigManager.FEET_UNIT) {
            currentDistance.setText("0 feet");
            lastAcc.setText("± 0 feet");
        } else {
            currentDistance.setText("0 meters");
            lastAcc.setText("± 0 meters");
        }
        refreshPhotoIcon();
    }

    /**
     * Shows the image icon when a captured photo file exists, otherwise the camera icon.
     * changePhotoExist() reruns this check.
     */
    private void refreshPhotoIcon() {
        if (findCarConfigManager.isCaptureFileExist()) {
            photoTake.setImageResource(R.drawable.f3_icon_image_selector);
        } else {
            photoTake.setImageResource(R.drawable.f3_icon_camera_selector);
        }
    }

    /**
     * Starts the margin slide and the arrow rotation together, both lasting 500 ms. Their
     * direction comes from isHide at the moment of the call.
     */
    private void startHideSwitch() {
        if (isInAnimation) {
            return;
        }
        isInAnimation = true;
        startMarginAnimation();
        startIndicatorAnimation();
    }

    private void startIndicatorAnimation() {
        float startDegree = 0, endDegree;
        // When hidden, the arrow turns from 180 back to 0 degrees; when shown, from 0 to 180.
        // setFillAfter keeps it at the end angle, because a view animation does not change the
        // view's own rotation.
        startDegree = isHide ? 180 : 0;
        endDegree = isHide ? 0 : 180;
        RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        switchController.startAnimation(rotateAnimation);

    }

    private void startMarginAnimation() {
        // The cast requires the parent to supply RelativeLayout.LayoutParams. This same params
        // object is changed on every frame.
        final RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int lastMargin = GraphUtils.dip2px(mContext, -50);
        int mostMargin = GraphUtils.dip2px(mContext, -1);
        float startMargin, endMargin;
        // Showing runs from the -50 dp margin to the -1 dp margin and hiding runs the reverse, so
        // hiding lowers the bottom margin by 49 dp.
        startMargin = isHide ? lastMargin : mostMargin;
        endMargin = isHide ? mostMargin : lastMargin;
        valueAnimator = ValueAnimator.ofFloat(startMargin, endMargin);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                // Each frame's margin is posted to the view's handler. While the view is detached,
                // getHandler() returns null and that frame is skipped.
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
        final float finalEndMargin = endMargin;
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback owns the state change: it flips isHide, allows the next slide,
                // and sets the exact end margin in case frames were skipped while no handler was
                // attached.
                isHide = !isHide;
                isInAnimation = false;
                layoutParams.bottomMargin = (int) finalEndMargin;
                requestLayout();
                // Passes 132 dp plus the negative end margin to the static map container when one
                // exists, so the container receives a smaller value when the panel is hidden.
                if (FindCarFragment.finCarMapContainer != null) {
                    FindCarFragment.finCarMapContainer.setNoHandlerY((int) (GraphUtils.dip2px(getContext(), 132) + finalEndMargin));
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
        // Inserts the park time into the f3_last_park format resource.
        String partTimeShow = String.format(getResources().getString(R.string.f3_last_park), parkTime);
        lastParkTime.setText(partTimeShow);
    }

    /**
     * Stores the distance and builds both readouts. Accuracy combines the stored recorded accuracy
     * with acc as the square root of the sum of their squares, truncated to int. For example,
     * recorded 3 and acc 4.0 give 5, and recorded 10 and acc 5.0 give sqrt(125), shown as 11. In
     * feet mode, both values pass through FindCarUtils.getFeetFromMeter before formatting.
     */
    public void setCurrentDistance(int distance, float acc) {
        mDistance = distance;
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        int lastAccInt = preferenceUtil.getRecordLocationAccuracy();
        int finalAcc = (int) Math.sqrt(lastAccInt * lastAccInt + acc * acc);
        String strDistance;
        String strAcc;

        int distanceUnit = FindCarConfigManager.getInstance().getDistanceUnit();
        if (distanceUnit == FindCarConfigManager.METER_UNIT) {
            strDistance = String.valueOf(distance) + " " + getMeterShow(distance);
            strAcc = " ± " + finalAcc + " " + getMeterShow(finalAcc);
        } else {
            int distanceFeet = FindCarUtils.getFeetFromMeter(distance);
            int accFeet = FindCarUtils.getFeetFromMeter(finalAcc);
            strDistance = String.valueOf(distanceFeet) + " " + getFeetShow(distanceFeet);
            strAcc = " ± " + accFeet + " " + getFeetShow(accFeet);
        }
        currentDistance.setText(strDistance);
        lastAcc.setText(strAcc);

    }

    /**
     * Only exactly 1 picks f3_meter_low; every other value, including 0, picks f3_meters.
     */
    private String getMeterShow(int distance) {
        String strDistance;
        if (distance == 1) {
            strDistance = mContext.getString(R.string.f3_meter_low);
        } else {
            strDistance = mContext.getString(R.string.f3_meters);
        }
        return strDistance;
    }

    /**
     * Only exactly 1 picks f3_feet; any other count picks f3_feet_lowcase.
     */
    private String getFeetShow(int distanceFeet) {
        String strDistance;
        if (distanceFeet == 1) {
            strDistance = mContext.getString(R.string.f3_feet);
        } else {
            strDistance = mContext.getString(R.string.f3_feet_lowcase);
        }
        return strDistance;
    }

    public void changePhotoExist() {
        refreshPhotoIcon();
    }

    /**
     * Hides the panel only when it is not already hidden. If a slide is running, startHideSwitch()
     * ignores the call.
     */
    public void hide() {
        if (isHide) {
            return;
        }
        startHideSwitch();
    }

    /**
     * A repeated state is ignored. State 4 shows the distance content and hides the status
     * content, and every other value does the reverse. States 1 and 2 set the icon and both status
     * texts, state 4 sets only the parked icon, and any other value leaves the icon and texts as
     * they were. States 4 and 2 also slide a hidden panel back into view, and states 3 and 1
     * disable the map location button and show the no-edit icon.
     */
    public void setState(int state) {
        if (currentState == state) {
            return;
        }
        currentState = state;
        distanceContent.setVisibility(currentState == 4 ? View.VISIBLE : View.GONE);
        noFindContent.setVisibility(currentState == 4 ? View.GONE : View.VISIBLE);
        if (currentState == 1) {
            parkIcon.setImageResource(R.mipmap.f3_ic_in_car);
            driveState.setText(getResources().getString(R.string.f3_in_car_now));
            dirveStateExplain.setText(R.string.f3_park_locate_while);
        } else if (currentState == 4) {
            parkIcon.setImageResource(R.mipmap.f3_ic_car_parked);
            if (isHide) {
                startHideSwitch();
            }

        } else if (currentState == 2) {
            parkIcon.setImageResource(R.mipmap.f3_ic_no_gps);
            driveState.setText(R.string.f3_weak_gps_signal);
            dirveStateExplain.setText(R.string.f3_locate_failed_as);
            if (isHide) {
                startHideSwitch();
            }
        }

        if (currentState == 3 || currentState == 1) {
            mapLocation.setEnabled(false);
            mapLocation.setImageResource(R.mipmap.f3_ic_no_edit);
        } else {
            mapLocation.setEnabled(true);
            mapLocation.setImageResource(R.drawable.f3_icon_map_selector);
        }

    }

    /**
     * Cancelling a ValueAnimator also delivers onAnimationEnd, so isHide still flips and the
     * margin jumps to its end value.
     */
    public void onStop() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
