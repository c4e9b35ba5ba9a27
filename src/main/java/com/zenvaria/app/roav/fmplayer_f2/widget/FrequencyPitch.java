/*
 * A compound view that inflates a label inside a tappable layout and shows it checked (orange
 * text, highlighted background) or unchecked (grey text, plain background). The initial state and
 * text come from XML attributes. check changes the look and notifies only on a real change. The
 * inner layout's click and long click are forwarded to this view's own listener interfaces.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;

public class FrequencyPitch  extends RelativeLayout {
		private boolean mChecked;
		private TextView textview;
		private RelativeLayout layout_2;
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
			//加载布局
			LayoutInflater.from(context).inflate(R.layout.f2_layout_fm_pitch, this);

			//拿到用户定义的属性
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.f2_FrequencyPitch);
			// Both attributes are read before recycle, after which the TypedArray must not be
			// used.
			boolean checked = typedArray.getBoolean(R.styleable.f2_FrequencyPitch_f2_check, false);
			String text = typedArray.getString(R.styleable.f2_FrequencyPitch_f2_text);
			typedArray.recycle();

			mChecked = checked;

			// These lookups work only because the layout was inflated into this view just above.
			textview = (TextView) findViewById(R.id.text);
			layout_2 = (RelativeLayout) findViewById(R.id.layout);

			// The initial state is applied without calling the change listener.
			if (checked) {
				textview.setTextColor(getResources().getColor(R.color.f2_orange));
				layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_h);
			} else {
				textview.setTextColor(getResources().getColor(R.color.f2_c_d9d9d9));
				layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_n);
			}


			textview.setText(text);

			layout_2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (onLongClickListener != null) {
						onLongClickListener.onLongClick();
					}
					// Returning true consumes the long press, so the layout does not also fire a
					// click when the finger lifts.
					return true;
				}
			});
			layout_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onClick();
					}
				}
			});

		}

		/**
		 * 设置选中状态
		 */
		public void check(boolean yes) {
			// True only when yes differs from the current state. Example: from unchecked,
			// check(true) restyles and notifies with true; a second check(true) does nothing.
			if (mChecked == !yes) {
				mChecked = yes;
				if (yes) {
					textview.setTextColor(getResources().getColor(R.color.f2_orange));
					layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_h);
				} else {
					textview.setTextColor(getResources().getColor(R.color.f2_c_d9d9d9));
					layout_2.setBackgroundResource(R.mipmap.f2_ic_pitch_n);
				}

				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChange(yes);
				}
			}
		}

		/**
		 * 设置文本
		 */
		public void setText(String text) {
			textview.setText(text);
		}


		public String getText(){
			return textview.getText().toString();
		}

		/**
		 * 状态改变监听
		 */
		public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
			checkedChangeListener = l;
		}

		public interface OnCheckedChangeListener {
			void onCheckedChange(boolean sec);
		}

		/**
		 * 长按监听
		 */
		public void setOnLongClickListener(OnLongClickListener l) {
			// The nested listener types hide View's, so these setters overload View's own; the
			// callbacks are driven by the inner layout's listeners, not by this view's.
			onLongClickListener = l;
		}

		public interface OnLongClickListener {
			void onLongClick();
		}

		/**
		 * 点击监听
		 */
		public void setOnClickListener(OnClickListener l) {
			onClickListener = l;
		}

		public interface OnClickListener {
			void onClick();
		}
}
