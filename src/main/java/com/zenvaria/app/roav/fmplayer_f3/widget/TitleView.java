/*
 * Builds a top title bar with a left item, a centred title with an optional trailing image, and a
 * right item, configured from XML attributes and the public setters. The bar's height is the
 * status bar height plus 54 dp, and a top margin of the same status bar height pushes the content
 * below the status bar. initListener() installs click handlers only on parts that currently show
 * text or an image. Each handler forwards to the single OnTitleViewClickListener, and the left and
 * right enable flags are read at click time.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qc.app.library.R;
import com.qc.app.library.utils.other.SystemUtil;

/**
 * Describe:顶部标题栏View
 */

public class TitleView extends RelativeLayout {
    public TextView leftTv;
    public TextView rightTv;
    public TextView titleTv;
    public ImageView rightIv;
    public ImageView centerRightIv;
    public RelativeLayout rightRl;
    /**
     * Read inside each click handler, so it can be set before or after the handlers are installed.
     */
    private OnTitleViewClickListener listener;
    // left或right View是否可以点击
    private boolean leftEnable;
    private boolean rightEnable;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Attributes are read and recycled before inflation. Missing image ids default to 0, meaning
     * none, and both enable flags default to true.
     */
    private void initView(Context context, AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        int leftImageSrc = typedArray.getResourceId(R.styleable.TitleView_leftImageSrc, 0);
        int rightImageSrc = typedArray.getResourceId(R.styleable.TitleView_rightImageSrc, 0);
        int rightDrawable = typedArray.getResourceId(R.styleable.TitleView_rightDrawable, 0);
        String leftText = typedArray.getString(R.styleable.TitleView_leftText);
        String titleText = typedArray.getString(R.styleable.TitleView_titleText);
        String rightText = typedArray.getString(R.styleable.TitleView_rightText);
        leftEnable = typedArray.getBoolean(R.styleable.TitleView_leftEnable, true);
        rightEnable = typedArray.getBoolean(R.styleable.TitleView_rightEnable, true);
        typedArray.recycle();
        //引入布局
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this);
        RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.rl_parent);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);

        leftTv = (TextView) findViewById(R.id.left_tv);
        titleTv = (TextView) findViewById(R.id.center_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightRl = (RelativeLayout) findViewById(R.id.right_rl);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        centerRightIv = findViewById(R.id.center_iv);
        // The title colour is always forced to black here, whatever the layout sets.
        titleTv.setTextColor(Color.BLACK);

        //设置共有样式属性
        setTitleText(titleText);
        // setLeftTv and setRightTv each call initListener(). The final call at the end also covers
        // the centre image, which setTitleTextRightRes sets after them.
        setLeftTv(leftImageSrc, leftText);
        setRightTv(rightImageSrc, rightText);
        setTitleTextRightRes(rightDrawable);

        //设置高度（含状态栏高度）
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, SystemUtil.getStatusBarHeight
                (getContext()) + getResources().getDimensionPixelSize(R.dimen.dp_54));
        relativeLayout.setLayoutParams(layoutParams);

        LayoutParams rlParentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The parent fills the bar and starts below the status bar, leaving exactly dp_54 of
        // height for the vertically centred content.
        rlParentParams.topMargin = SystemUtil.getStatusBarHeight(getContext());
        rlParent.setLayoutParams(rlParentParams);
        rlParent.setGravity(Gravity.CENTER_VERTICAL);
        initListener();
    }

    /**
     * A 0 id leaves the current image in place rather than clearing it.
     */
    public void setTitleTextRightRes(int rightDrawable) {
        if (rightDrawable != 0) {
            centerRightIv.setImageResource(rightDrawable);
        }
    }

    /**
     * Does not rerun initListener(). A title set here on an empty bar becomes clickable only after
     * another setter reinstalls the listeners.
     */
    public void setTitleText(String titleText) {
        titleTv.setText(titleText);
    }

    public void setTitleText(int titleTextId) {
        titleTv.setText(titleTextId);
    }

    /**
     * An image takes priority and clears the text; otherwise the text is shown without an image,
     * and an empty or null text clears both. setBounds is needed because setCompoundDrawables,
     * unlike the intrinsic-bounds variant, draws nothing without bounds.
     */
    public void setLeftTv(int leftImageSrc, String leftText) {
        if (leftImageSrc != 0) {
            Drawable drawable = getResources().getDrawable(leftImageSrc);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            leftTv.setCompoundDrawables(drawable, null, null, null);
            leftTv.setText("");
        } else if (!TextUtils.isEmpty(leftText)) {
            leftTv.setCompoundDrawables(null, null, null, null);
            leftTv.setText(leftText);
        } else {
            leftTv.setCompoundDrawables(null, null, null, null);
            leftTv.setText("");
        }
        initListener();
    }

    /**
     * Uses the same priority as setLeftTv: an image clears the text, otherwise the text is shown,
     * otherwise both are cleared. The click area is rightRl, not the text or image alone.
     */
    public void setRightTv(int rightImageSrc, String rightText) {
        if (rightImageSrc != 0) {
            rightIv.setImageResource(rightImageSrc);
            rightTv.setText("");
        } else if (!TextUtils.isEmpty(rightText)) {
            rightIv.setImageDrawable(null);
            rightTv.setText(rightText);
        } else {
            rightIv.setImageDrawable(null);
            rightTv.setText("");
        }
        initListener();
    }

    /**
     * Installs handlers only on parts that have content at call time. A handler installed earlier
     * is not removed if that content is later cleared.
     */
    private void initListener() {
        // leftTv是否可以点击
        if (isLeftTvCanClick()) {
            leftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftEnable && listener != null) {
                        listener.onLeftViewClick(v);
                    }
                }
            });
        }

        // rightTv是否可以点击
        if (isRightTvCanClick()) {
            rightRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left and right clicks are dropped while their enable flag is false or no
                    // listener is set. Centre clicks only check for a listener.
                    if (rightEnable && listener != null) {
                        listener.onRightViewClick(v);
                    }
                }
            });
        }


        //中间view 可点击
        if (isCenterTvCanClick()) {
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


    public void setLeftEnable(boolean leftEnable) {
        this.leftEnable = leftEnable;
    }

    public void setRightEnable(boolean rightEnable) {
        this.rightEnable = rightEnable;
    }

    /**
     * leftTv是否可点击
     * 可点击的条件是：有文字或者有图片
     */
    private boolean isLeftTvCanClick() {
        String leftText = leftTv.getText().toString();
        // Index 0 of getCompoundDrawables is the left drawable, the one setLeftTv sets.
        Drawable drawable = leftTv.getCompoundDrawables()[0];
        if (!TextUtils.isEmpty(leftText) || drawable != null) {
            return true;
        }
        return false;
    }

    /**
     * rightTv是否可点击
     * 可点击的条件是：有文字或者有图片
     */
    private boolean isRightTvCanClick() {
        String rightText = rightTv.getText().toString();
        Drawable drawable = rightIv.getDrawable();
        if (!TextUtils.isEmpty(rightText) || drawable != null) {
            return true;
        }
        return false;
    }

    /**
     * The centre counts as clickable when the title has text or the trailing image has a drawable.
     * Taps on either the title or the image then report onCenterViewClick.
     */
    private boolean isCenterTvCanClick() {
        String rightText = titleTv.getText().toString();
        Drawable drawable = centerRightIv.getDrawable();
        if (!TextUtils.isEmpty(rightText) || drawable != null) {
            return true;
        }

        return false;
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnTitleViewClickListener {
        /**
         * 左侧View被点击
         */
        void onLeftViewClick(View view);

        /**
         * 中间View被点击
         */
        void onCenterViewClick(View view);

        /**
         * 右侧View被点击
         */
        void onRightViewClick(View view);
    }

}
