/*
 * Builds a two-state pitch tile from an inflated layout: a text label inside a background layout
 * whose text colour and background image switch between a highlighted look and a normal look. The
 * starting state and label come from XML attributes, and after that check() changes the look and
 * reports the change. Taps and long presses land on the inner layout and are forwarded to the
 * widget's own listener interfaces, which take no arguments. Callers decide what a tap means and
 * call check() themselves.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;

public class FrequencyPitch extends RelativeLayout {
    private RelativeLayout pitchLayout;
    private TextView textview;
    /**
     * Holds the current look. check() compares against it, so repeated calls with the same value
     * do nothing.
     */
    private boolean mChecked;
    private OnCheckedChangeListener checkedChangeListener;
    private OnLongClickListener onLongClickListener;
    private OnClickListener onClickListener;

    public FrequencyPitch(Context context) {
        this(context, null);
    }

    public FrequencyPitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyPitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation into this view must come first because the findViewById calls below look up
        // children of the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.f3_layout_fm_pitch, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.f3_FrequencyPitch);
        boolean check = typedArray.getBoolean(R.styleable.f3_FrequencyPitch_f3_check, false);
        String text = typedArray.getString(R.styleable.f3_FrequencyPitch_f3_text);
        typedArray.recycle();
        mChecked = check;

        textview = (TextView) findViewById(R.id.text);
        pitchLayout = (RelativeLayout) findViewById(R.id.layout);

        // Sets the initial look directly rather than through check(), so no listener is told about
        // the XML state, and a later check() with the same value does nothing.
        if (check) {
            textview.setTextColor(getResources().getColor(R.color.f3_orange));
            pitchLayout.setBackgroundResource(R.mipmap.f3_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f3_c_d9d9d9));
            pitchLayout.setBackgroundResource(R.mipmap.f3_ic_pitch_n);
        }
        textview.setText(text);

        pitchLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick();
                }
                // Returning true consumes the long press even when no listener is set, so a tap is
                // not also delivered after it.
                return true;
            }
        });

        pitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            }
        });

    }

    /**
     * Applies the highlighted or normal look and then calls the listener, but only when the state
     * actually changes. A tap on the tile does not call this by itself.
     */
    public void check(boolean check) {
        if (mChecked == check) {
            return;
        }
        mChecked = check;
        if(check) {
            textview.setTextColor(getResources().getColor(R.color.f3_orange));
            pitchLayout.setBackgroundResource(R.mipmap.f3_ic_pitch_h);
        } else {
            textview.setTextColor(getResources().getColor(R.color.f3_c_d9d9d9));
            pitchLayout.setBackgroundResource(R.mipmap.f3_ic_pitch_n);
        }
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChange(check);
        }
    }

    public void setText(String text) {
        textview.setText(text);
    }

    public String getText() {
        return textview.getText().toString();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * This overloads View.setOnClickListener rather than replacing it, because the parameter is
     * the nested interface. The stored listener fires on taps of the inner layout.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isChecked);
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    public interface OnClickListener {
        void onClick();
    }

}
