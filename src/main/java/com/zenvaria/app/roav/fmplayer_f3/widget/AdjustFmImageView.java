/*
 * Reports a tap or a long press from raw touch events to its own OnClickListener. ACTION_DOWN
 * starts a java.util.Timer that ticks every 100 ms on its own background thread. Once more than
 * 1000 ms have passed since the press, each tick marks the gesture as long and calls
 * onLongClick(true). Long-press callbacks therefore repeat and arrive off the main thread.
 * ACTION_UP or ACTION_CANCEL stops the timer and ends the gesture.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 调频按钮视图
 */
@SuppressLint("AppCompatCustomView")
public class AdjustFmImageView extends ImageView {
    private long downTime;//存储手指按下的时间
    private Timer timer;
    private long currentTime;//存储定时器最近一次获取的时间
    private boolean doLongClick = false;//判断当前是否处于长按

    /**
     * onClick follows a short press released with ACTION_UP. onLongClick(true) repeats during a
     * long press, and onLongClick(false) ends it.
     */
    public interface OnClickListener {
        void onClick();

        void onLongClick(boolean status);
    }

    public AdjustFmImageView(Context context) {
        this(context, null);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static long lastClickTime;

    //变量最小点击间隔时间
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    //点击事件的接口
    private OnClickListener listener;
    //自定义一个设置点击事件监听的方法，参数就是自定义的接口。
    public void setOnClickListener(OnClickListener listener) {
        // This overloads View.setOnClickListener with the nested interface. A View.OnClickListener
        // set on this view is not fired by touches, because onTouchEvent never calls the
        // superclass.
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //引入时间机制，当时间大于1000毫秒即1秒时就是长按，否则抬起时就是点击。
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //当手指按下时，获取系统时间，毫秒为单位。
                downTime = System.currentTimeMillis();
                doLongClick = false;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //每100毫秒获取一次系统时间，毫秒为单位。
                        currentTime = System.currentTimeMillis();
                        //时间差
                        long dif = currentTime - downTime;
                        // Ticks come at 0, 100, 200 ms and so on, and 1000 is not above the
                        // threshold. The first long-press call therefore comes at about the 1100
                        // ms tick.
                        if (dif > 0 && dif > MIN_CLICK_DELAY_TIME) {
                            //执行长按操作
                            doLongClick = true;//标记当前动作为长按;
                            if (listener != null) {
                                listener.onLongClick(true);
                            }
                        }
                    }
                }, 0, 100);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The timer is cancelled before doLongClick is read, which stops further
                // onLongClick(true) calls. A long press ends with onLongClick(false), a short one
                // with onClick; a cancelled short one with nothing.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (!doLongClick) {//表示当前动作没有特殊要求的话就执行点击。
                    //执行点击操作
                    doLongClick = false;//重置为无特殊动作（既不是长按，也不是点击）
                    if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onClick();
                    }
                } else {
                    doLongClick = false;//重置为无特殊动作（既不是长按，也不是点击）
                    if (listener != null) {
                        listener.onLongClick(false);
                    }
                }
                break;
        }
        // Returning true for every action keeps this view receiving the rest of each gesture.
        return true;
    }
}
