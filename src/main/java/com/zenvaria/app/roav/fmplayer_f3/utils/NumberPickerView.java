package com.zenvaria.app.roav.fmplayer_f3.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f3.R;

/**
 * A wheel of whole numbers from npv_minValue to npv_maxValue (layout attributes): the selected
 * value in the middle row with the hint text after it, its neighbours above and below. Dragging
 * up or down moves one value per row height, past the ends round to the other end when
 * npv_wrapSelectorWheel is set, else stopping there; each move is reported to the
 * {@link OnValueChangeListener}. With {@link #setAllZero(boolean)} false the value 0 is shown
 * greyed as not to be chosen (the duration pickers move off it themselves).
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_ROWS = 3;
    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int UNAVAILABLE_COLOR = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int minValue;
    private final int maxValue;
    private final boolean wrap;
    private String hintText;
    private int value;
    private boolean allZero = true;
    private OnValueChangeListener onValueChangeListener;
    private float downY;
    private int downValue;
    private float dragOffset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        minValue = a.getInt(R.styleable.NumberPickerView_npv_minValue, 0);
        maxValue = Math.max(minValue, a.getInt(R.styleable.NumberPickerView_npv_maxValue, 59));
        wrap = a.getBoolean(R.styleable.NumberPickerView_npv_wrapSelectorWheel, true);
        hintText = a.getString(R.styleable.NumberPickerView_npv_hintText);
        a.recycle();
        value = minValue;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Selects {@code value} (kept within the range) without telling the listener.
     */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * @param allZero whether 0 is a value to choose (false: it is shown greyed)
     */
    public void setAllZero(boolean allZero) {
        this.allZero = allZero;
        invalidate();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    /**
     * @return the text shown for the selected value
     */
    public String getContentByCurrValue() {
        return String.valueOf(value);
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    /**
     * @return the value {@code steps} rows from {@code from}, or {@link Integer#MIN_VALUE} past an
     * end of a wheel that does not wrap
     */
    private int valueAt(int from, int steps) {
        int target = from + steps;
        if (target >= minValue && target <= maxValue) {
            return target;
        }
        if (!wrap) {
            return Integer.MIN_VALUE;
        }
        int count = maxValue - minValue + 1;
        return ((target - minValue) % count + count) % count + minValue;
    }

    private float rowHeight() {
        return getHeight() / (float) SHOWN_ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dragged = downY - event.getY();
                int steps = Math.round(dragged / rowHeight());
                int target = valueAt(downValue, steps);
                if (target == Integer.MIN_VALUE) {
                    target = steps > 0 ? maxValue : minValue;
                    steps = target - downValue;
                }
                dragOffset = event.getActionMasked() == MotionEvent.ACTION_UP ? 0
                        : -(dragged - steps * rowHeight());
                if (target != value) {
                    int oldValue = value;
                    value = target;
                    if (onValueChangeListener != null) {
                        onValueChangeListener.onValueChange(this, oldValue, target);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (96 * density), widthMeasureSpec),
                resolveSize((int) (SHOWN_ROWS * 48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerX = getWidth() / 2f;
        for (int i = -SHOWN_ROWS / 2 - 1; i <= SHOWN_ROWS / 2 + 1; i++) {
            int shown = valueAt(value, i);
            if (shown == Integer.MIN_VALUE) {
                continue;
            }
            boolean selected = i == 0;
            paint.setTextSize(sp(selected ? 24 : 18));
            paint.setColor(shown == 0 && !allZero ? UNAVAILABLE_COLOR
                    : selected ? SELECTED_COLOR : NORMAL_COLOR);
            float centerY = getHeight() / 2f + i * row + dragOffset;
            float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
            String text = String.valueOf(shown);
            canvas.drawText(text, centerX, baseline, paint);
            if (selected && hintText != null) {
                float textWidth = paint.measureText(text);
                paint.setTextSize(sp(14));
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(hintText, centerX + textWidth / 2 + sp(4), baseline, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
