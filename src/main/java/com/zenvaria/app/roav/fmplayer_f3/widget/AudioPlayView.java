/*
 * Draws a circular playback indicator made of an outlined circle, a filled square at its centre,
 * and an arc that sweeps with progress. setProgress drives a ValueAnimator from 0 to 360 over the
 * given time. Each update stores the value in currentValue and invalidates, and onDraw turns it
 * into the arc's sweep angle. When the value reaches 360 the onAudioPlayFinishListener is called,
 * and cancelAnimator stops the animation without that call. Stroke widths and the colour come from
 * the f3_AudioPlayView attributes, read once in the constructors.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.qc.app.library.other.DensityUtils;

public class AudioPlayView extends View {
    private int normalColor;
    private int currentValue = 0;
    private int circleWidth = 1;
    private int progressWidth = 5;
    private int radius;
    private int width;
    private int height;
    private Paint circlePaint;
    private Paint rectPaint;
    private Paint progressPaint;
    private float rectSize;
    private Context context;
    private ValueAnimator animator;
    private onAudioPlayFinishListener listener;

    public AudioPlayView(Context context) {
        super(context);
        initData(context);
        init(context, null);
    }

    public AudioPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initData(context);
        init(context, attrs);
    }

    public AudioPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.f3_AudioPlayView);
        circleWidth = (int) attr.getDimension(R.styleable.f3_AudioPlayView_f3_circleWidth, circleWidth);
        progressWidth = (int) attr.getDimension(R.styleable.f3_AudioPlayView_f3_progressWidth, progressWidth);
        // Without the f3_normalColor attribute the colour stays 0, which is fully transparent, so
        // nothing visible is drawn.
        normalColor = attr.getColor(R.styleable.f3_AudioPlayView_f3_normalColor, normalColor);
        attr.recycle();
    }


    private void initData(Context context) {
        this.context = context;
        rectSize = DensityUtils.getMetricSize(context, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, as with wrap_content, gets a fixed 50 pixels on that axis. Exact or unspecified
        // sizes keep the size from the spec.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(50, 50);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(50, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 50);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // width and height are the content size inside the padding, and drawCircle takes its
        // radius from them.
        width = getWidth() - paddingLeft - paddingRight;
        height = getHeight() - paddingTop - paddingBottom;
        //绘制圆形
        drawCircle(canvas);
        //绘制正方形
        drawRect(canvas);
        //绘制弧
        drawArc(canvas);
        canvas.restore();
    }

    /**
     * 绘制圆形
     */
    private void drawCircle(Canvas canvas) {
        // Each paint is built on the first draw and then reused, so its colour and widths are the
        // attribute values at that time.
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(normalColor);
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(circleWidth);
        }
        // For a 50 × 50 view with no padding, the radius is 25 and the circle is centred on the
        // measured size, at (25, 25).
        radius = Math.min(width, height) / 2;
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, circlePaint);
    }

    /**
     * 绘制正方形
     */
    private void drawRect(Canvas canvas) {
        if (rectPaint == null) {
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            rectPaint.setAntiAlias(true);
            rectPaint.setColor(normalColor);
        }
        // A square of side 2 × rectSize around the circle centre. With a 50 × 50 view and
        // rectSize 8, it spans 17 to 33 on both axes.
        RectF rectF = new RectF(getMeasuredWidth() / 2 - rectSize, getMeasuredHeight() / 2 - rectSize,
                getMeasuredWidth() / 2 + rectSize, getMeasuredHeight() / 2 + rectSize);
        canvas.drawRect(rectF, rectPaint);
    }

    private void drawArc(Canvas canvas) {
        if (progressPaint == null) {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(normalColor);
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(DensityUtils.getMetricSize(context, progressWidth));
        }
        //角度对360取模，进度到360时弧线归零
        float currentAngle = (currentValue * 360 + currentValue) % 360;
        // The oval is inset from the padded edges by circleWidth + progressWidth on every side.
        float left = getPaddingLeft() + circleWidth + progressWidth;
        float top = getPaddingTop() + circleWidth + progressWidth;
        RectF oval = new RectF(left, top, getWidth() - getPaddingRight() - circleWidth - progressWidth, getHeight() -
                getPaddingBottom() - circleWidth - progressWidth);
        // Start angle 0 is the three o'clock position, and a positive sweep runs clockwise. With
        // useCenter false only the curve is stroked, not a wedge.
        canvas.drawArc(oval, 0, currentAngle, false, progressPaint);
    }

    public void setProgress(long time) {
        // The animator is created once and reused. Removing the old update listeners first keeps a
        // single listener, so each frame updates currentValue once.
        if (animator == null) animator = ValueAnimator.ofInt(0, 360);
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                //进度到360时通知播放完成
                if (currentValue == 360) listener.onAudioPlayFinish();
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // The duration is in milliseconds and the interpolator is linear. A time of 3600 therefore
        // advances the arc by one degree every 10 ms.
        animator.setDuration(time);
        animator.start();
    }

    public interface onAudioPlayFinishListener {
        void onAudioPlayFinish();
    }

    public void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            // Update listeners are removed before end(), because end() jumps the animator to 360
            // and would otherwise fire onAudioPlayFinish. currentValue keeps its last value, and
            // the view is not redrawn here.
            animator.removeAllUpdateListeners();
            animator.end();
            this.clearAnimation();
        }
    }

    public void setonAudioPlayFinishListener(onAudioPlayFinishListener listener) {
        this.listener = listener;
    }
}
