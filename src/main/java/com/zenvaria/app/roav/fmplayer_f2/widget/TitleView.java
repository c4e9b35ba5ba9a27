/*
 * A title bar of left, centre and right slots, set up from XML attributes. It reads the styleable
 * values, inflates the layout, fills each slot with an icon or text, and then sizes the bar to the
 * status bar height plus a fixed dimension so its content sits below the status bar. Click
 * handlers are attached only to slots that have content when the view is built. They pass clicks
 * to one OnTitleViewClickListener, and the left and right handlers also check their enable flags
 * at click time.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.R;
import com.qc.app.library.utils.other.SystemUtil;

public class TitleView extends RelativeLayout {
    public TextView leftTv;
    public TextView titleTv;
    public TextView rightTv;
    public ImageView rightIv;
    public RelativeLayout rightRl;
    /**
     * A single receiver for all three slots; when it is null, clicks that reach the handlers do
     * nothing.
     */
    private OnTitleViewClickListener listener;
    /**
     * Checked inside the click handler, so setLeftEnable takes effect right away without
     * re-registering listeners.
     */
    private boolean leftEnable;
    private boolean rightEnable;
    public ImageView centerRightIv;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // 自定义布局要显示
        TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        final int leftImageSrcResId = typedArray.getResourceId(R.styleable.TitleView_leftImageSrc, 0);
        final int rightImageSrcResId = typedArray.getResourceId(R.styleable.TitleView_rightImageSrc, 0);
        final int rightDrawableResId = typedArray.getResourceId(R.styleable.TitleView_rightDrawable, 0);
        final String leftText = typedArray.getString(R.styleable.TitleView_leftText);
        final String titleText = typedArray.getString(R.styleable.TitleView_titleText);
        final String rightText = typedArray.getString(R.styleable.TitleView_rightText);
        leftEnable = typedArray.getBoolean(R.styleable.TitleView_leftEnable, true);
        rightEnable = typedArray.getBoolean(R.styleable.TitleView_rightEnable, true);
        // All values are copied out before recycling, since the TypedArray must not be read after
        // this call.
        typedArray.recycle();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this);
        //获取组件
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_parent);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        leftTv = (TextView) findViewById(R.id.left_tv);
        titleTv = (TextView) findViewById(R.id.center_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightRl = (RelativeLayout) findViewById(R.id.right_rl);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        centerRightIv=(ImageView) findViewById(R.id.center_iv);
        titleTv.setTextColor(Color.BLACK);
        setTitleText(titleText);
        setLeftTv(leftImageSrcResId, leftText);
        setRightTv(rightImageSrcResId, rightText);
        // The centre icon is set only when an id is given; otherwise it keeps whatever the layout
        // defines.
        setTitleTextRightRes(rightDrawableResId);
        int statusBarHeight = SystemUtil.getStatusBarHeight(getContext());
        // The outer height is the status bar plus dp_54. For example, a 72 px status bar and a
        // dp_54 of 162 px make the bar 234 px tall.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + getResources().getDimensionPixelSize(R.dimen.dp_54));
        relativeLayout.setLayoutParams(layoutParams);
        LayoutParams layoutParams3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the visible row down by the status bar height, so it fills the dp_54 part under
        // the status bar.
        layoutParams3.topMargin = SystemUtil.getStatusBarHeight(getContext());
        rl_top.setLayoutParams(layoutParams3);
        rl_top.setGravity(Gravity.CENTER_VERTICAL);
        // Must come after the setters above, because each click test reads the text and drawables
        // they set.
        initListener();
    }

    public void setTitleTextRightRes(int rightDrawableResId) {
        if (rightDrawableResId!= 0) {
            centerRightIv.setImageResource(rightDrawableResId);
        }
    }

    public void setTitleText(String titleText) {
        titleTv.setText(titleText);
    }
    public void setTitleText(int titleTextRes) {
        titleTv.setText(titleTextRes);
    }

    /**
     * An icon takes priority over text, and setting one clears the other. With neither given, the
     * slot is emptied.
     */
    public void setLeftTv(int leftImageSrcResId, String leftText) {
        if (leftImageSrcResId!= 0) {
            Drawable drawable = getResources().getDrawable(leftImageSrcResId);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // size is applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            leftTv.setCompoundDrawables(drawable, null, null, null);
            leftTv.setText("");
        } else if (!TextUtils.isEmpty(leftText)) {
            leftTv.setCompoundDrawables(null, null, null, null);
            leftTv.setText(leftText);
        } else {
            leftTv.setCompoundDrawables(null, null, null, null);
            leftTv.setText("");
        }

    }
    /**
     * Same priority as the left slot, but the icon goes into the separate rightIv instead of a
     * compound drawable.
     */
    public void setRightTv(int rightImageSrcResId, String rightText) {
        if (rightImageSrcResId != 0) {
            rightIv.setImageResource(rightImageSrcResId);
            rightTv.setText("");
        } else if (!TextUtils.isEmpty(rightText)) {
            rightIv.setImageDrawable(null);
            rightTv.setText(rightText);
        } else {
            rightIv.setImageDrawable(null);
            rightTv.setText("");
        }

    }

    /**
     * Runs once, during construction. A slot that is empty at this point never gets a listener,
     * even if setLeftTv, setRightTv or setTitleText fills it later.
     */
    private void initListener() {
        if (isLeftTvCanClick()) { // 没有drawable, 设为不可点击
            leftTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (leftEnable) {
                        if (listener != null) {
                            listener.onLeftViewClick(v);
                        }

                    }
                }
            });
        }
        if (isRightTvCanClick()) { // drawable没有的时候不可以点击
            // The listener is on the right container, not on rightTv, so the whole area around the
            // icon or text responds.
            rightRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightEnable) {
                        if (listener != null) {
                            listener.onRightViewClick(v);
                        }

                    }
                }
            });
        }
        // The title text and its side icon share one handler and have no enable flag, so they
        // always report to the listener.
        if(isCenterTvCanClick()){
            titleTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCenterViewClick(v);
                    }
                }
            });
            centerRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCenterViewClick(v);
                    }
                }
            });
        }
    }

    public void setLeftEnable(boolean isLeftEnable) {
        leftEnable = isLeftEnable;
    }

    public void setRightEnable(boolean isRightEnable) {
        rightEnable = isRightEnable;
    }

    /**
     * 左边文字是否可以点击
     *
     * @return true 可以点击
     */
    private boolean isLeftTvCanClick() {
        String leftStr = leftTv.getText().toString();
        // Index 0 of getCompoundDrawables is the left drawable, the one setLeftTv sets.
        Drawable leftDrawable = leftTv.getCompoundDrawables()[0];
        if (TextUtils.isEmpty(leftStr) && leftDrawable == null) {
            return false;
        }
        return true;
    }

    /**
     * 右边文字是否可以点击
     */
    private boolean isRightTvCanClick() {
        String rightStr = rightTv.getText().toString();
        Drawable rightDrawable = rightIv.getDrawable();
        if (TextUtils.isEmpty(rightStr) && rightDrawable == null) {
            return false;
        }
        return true;
    }

    /**
     * 中间文字是否可以点击
     */
    private boolean isCenterTvCanClick(){
        String centerStr=titleTv.getText().toString();
        Drawable centerDrawable=centerRightIv.getDrawable();
        if(TextUtils.isEmpty(centerStr) && centerDrawable==null){
            return false;
        }
        return true;
    }



    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }


    public interface OnTitleViewClickListener {
        void onLeftViewClick(View v);
        void onRightViewClick(View v);
        void onCenterViewClick(View v);

    }
}
