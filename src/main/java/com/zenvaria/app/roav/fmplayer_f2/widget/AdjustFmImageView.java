/*
 * Turns touches on an image into a tap callback or a repeating long-press callback. A press starts
 * a Timer that ticks every 100 ms, and after one second of holding each tick reports
 * onLongClick(true). Lifting or cancelling stops the timer and reports either the end of the hold
 * or a tap.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class AdjustFmImageView extends ImageView {
    private OnClickListener listener;
    private long downTime;
    private long currentTime;
    private boolean doLongClick = false;
    private Timer timer;

    public AdjustFmImageView(Context context) {
        this(context, null);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustFmImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the nested listener type, which hides View's, so this overloads View's setter; its
     * callbacks come only from onTouchEvent.
     */
    public void setOnClickListener(OnClickListener l) {
        this.listener = l;
    }

    public interface OnClickListener {
        void onClick();
        void onLongClick(boolean start);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                doLongClick = false;
                // The timer runs on its own thread, so onLongClick(true) is called off the UI
                // thread.
                timer = new Timer();
                // 按下超过1秒后每100ms回调一次长按
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentTime = System.currentTimeMillis();
                        long deltaTime = currentTime - downTime;
                        // Ticks fall near 0, 100, 200 ms and so on. At 1000 the delta is not above
                        // 1000, so the first long-press report comes at about 1100 ms, then about
                        // ten per second.
                        if (deltaTime > 0 && deltaTime > 1000) {
                            doLongClick = true;
                            if (listener != null) {
                                listener.onLongClick(true);
                            }
                        }
                    }
                }, 0, 100);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // A hold ends with onLongClick(false), and a shorter press is reported as onClick;
                // a cancelled one is not.
                if (doLongClick) {
                    doLongClick = false;
                    if (listener != null) {
                        listener.onLongClick(false);
                    }
                } else {
                    doLongClick = false;
                    if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onClick();
                    }
                }
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
