/*
 * Explains the current voltage reading as a list: a header row with styled tip text, then one row
 * per voltage state. initData takes the level and type from the intent. It picks the 16 or 24
 * range set by comparing the level with VoltageUtil.V_TYPE_DIVIDER, and maps
 * VoltageUtil.getVoltageState to selectedPosition. RecycleAdapter puts the selected state first,
 * with its state icon and color, then lists the remaining states in array order in a neutral
 * style. The state, tip and range string arrays are indexed by the same value, so their entries
 * must stay aligned.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

public class VoltageExplanationActivity extends BaseAppCompatActivity {
    private static final String TAG = VoltageExplanationActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * 当前电压值的 Intent 参数名
     */
    public static final String VOLTAGE_LEVEL = "voltageLevel";

    private float voltageLevel;
    private int voltageType;

    private int voltageState;
    private int voltageModel;
    /**
     * Range-set selectors are set in initData and read by the adapter constructor to choose
     * voltage_range_16 or voltage_range_24.
     */
    private static final int VOLTAGE_16 = 0;
    private static final int VOLTAGE_24 = 1;
    /**
     * 默认选中第一个
     */
    private int selectedPosition = 0;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_voltage_explanation;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = (TitleView) findViewById(R.id.title_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.voltage_tip_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
        // initData must run before the adapter is created, because the adapter constructor reads
        // voltageModel.
        mRecyclerView.setAdapter(new RecycleAdapter());
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });

    }

    TitleView titleView;

    private void initData() {
        // Both extras default to 0 when absent; VOLTAGE_TYPE is declared further down in the
        // class.
        voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL, 0);
        voltageType = getIntent().getIntExtra(VOLTAGE_TYPE, 0);
        // Example: a level strictly below the divider selects the 16 set; a level equal to or
        // above it selects the 24 set.
        if (Float.compare(voltageLevel, VoltageUtil.V_TYPE_DIVIDER) < 0) {
            voltageModel = VOLTAGE_16;
        } else {
            voltageModel = VOLTAGE_24;
        }

        voltageState = VoltageUtil.getVoltageState(voltageLevel,voltageType);
        // State 2 maps to index 0, state 1 to index 1, and any other state to index 2. That index
        // picks the highlighted row's entries in all three arrays and decides which entry the
        // later rows skip.
        if (voltageState == 2) {
            selectedPosition = 0;
        } else if (voltageState == 1) {
            selectedPosition = 1;
        } else {
            selectedPosition = 2;
        }
    }

    /**
     * Spans use fixed offsets: the first 4 characters get size 20 dp, and both parts get the same
     * color. The resource string must be at least 4 characters long, or setSpan throws.
     */
    private SpannableString getTipString() {
        String tipStr = getResources().getString(R.string.f2_voltage_tip);
        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f2_color_33)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f2_color_33)), 4, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 电流类型的 Intent 参数名
     */
    public static final String VOLTAGE_TYPE = "voltageType";


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class RecycleAdapter extends RecyclerView.Adapter {
        private static final int TITLE_TYPE = 0;//标题类型
        private static final int CONTENT_TYPE = 1;
        private static final int HEAD_SIZE = 1;//头部占一个
        String[] voltageRangeArray;
        String[] tipsArray;
        String[] stateArray;

        RecycleAdapter() {
            if (voltageModel == VOLTAGE_16) {
                voltageRangeArray = getResources().getStringArray(R.array.voltage_range_16);
            } else {
                voltageRangeArray = getResources().getStringArray(R.array.voltage_range_24);
            }
            tipsArray = getResources().getStringArray(R.array.voltage_tips_array);
            stateArray = getResources().getStringArray(R.array.volatge_level_array);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View contentView;
            if (viewType == TITLE_TYPE) {
                contentView = getLayoutInflater().inflate(R.layout.f2_explanation_title_view, null);
                holder = new VoltageTitleHolder(contentView);
            } else {
                contentView = getLayoutInflater().inflate(R.layout.f2_voltage_tip_item, null);
                holder = new VoltageHolder(contentView);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header; every other position is a state row.
            return position == 0 ? TITLE_TYPE : CONTENT_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header text is set once in VoltageTitleHolder's constructor, so binding has
            // nothing to do for position 0.
            if (position == 0) {
                return;
            }

            VoltageHolder voltageHolder = (VoltageHolder) holder;
            // Row 1 always shows the selected entry, with the state-specific drawable and color
            // from VoltageUtil and the first-item background.
            if (position == 1) {//选中的内容
                Drawable textDrawable;
                int textStateColor;
                int rangeIndex;
                int contentDrawableID;
                textDrawable = VoltageUtil.getVoltageStateDrawable(voltageState);
                textStateColor = VoltageUtil.getVoltageStateColor(voltageState);
                rangeIndex = selectedPosition;
                contentDrawableID = R.drawable.f2_voltage_tip_item_bg_fisrt;
                voltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(textDrawable, null, null, null);
                voltageHolder.voltageStateTextView.setTextColor(textStateColor);
                voltageHolder.voltageStateTextView.setText(stateArray[rangeIndex]);
                voltageHolder.voltageTipTextView.setText(tipsArray[rangeIndex]);
                voltageHolder.voltageRangeTextView.setText(voltageRangeArray[rangeIndex]);
                voltageHolder.contentContainer.setBackground(getResources().getDrawable(contentDrawableID));
                return;
            }
            // Example with selectedPosition 1: position 2 fails 2 > 2 and gets index 0, and
            // position 3 gets index 2. Index 1 has already appeared in row 1.
            int rangeIndex;
            int contentDrawableID;
            Drawable textDrawable = getResources().getDrawable(R.mipmap.f2_ic_voltage_normal);
            int textStateColor = getResources().getColor(R.color.f2_voltage_state_init);
            contentDrawableID = R.drawable.f2_voltage_tip_item_bg_second;
            // 跳过已在第一行显示的选中项
            if (position > selectedPosition + HEAD_SIZE) {
                rangeIndex = position - HEAD_SIZE;
            } else {
                rangeIndex = position - HEAD_SIZE - 1;
            }
            voltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(textDrawable, null, null, null);
            voltageHolder.voltageStateTextView.setTextColor(textStateColor);
            voltageHolder.voltageStateTextView.setText(stateArray[rangeIndex]);
            voltageHolder.voltageTipTextView.setText(tipsArray[rangeIndex]);
            voltageHolder.voltageRangeTextView.setText(voltageRangeArray[rangeIndex]);
            voltageHolder.contentContainer.setBackground(getResources().getDrawable(contentDrawableID));
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per stateArray entry. tipsArray and voltageRangeArray
            // are read with the same rangeIndex, so they need at least as many entries.
            return stateArray.length + HEAD_SIZE;
        }
    }

    /**
     * View references for a state row, looked up once when each row view is inflated.
     */
    private class VoltageHolder extends RecyclerView.ViewHolder {
        private TextView voltageStateTextView;
        private TextView voltageRangeTextView;

        private TextView voltageTipTextView;
        private RelativeLayout contentContainer;

        public VoltageHolder(View itemView) {
            super(itemView);
            voltageStateTextView = (TextView) itemView.findViewById(R.id.voltage_level_tv);
            voltageRangeTextView = (TextView) itemView.findViewById(R.id.voltage_range_tv);
            voltageTipTextView = (TextView) itemView.findViewById(R.id.voltage_tip_tv);
            contentContainer = (RelativeLayout) itemView.findViewById(R.id.tip_content_container);
        }
    }

    /**
     * Sets the header text when the holder is created, which is why onBindViewHolder returns early
     * for position 0.
     */
    private class VoltageTitleHolder extends RecyclerView.ViewHolder {
        private TextView explanation;

        public VoltageTitleHolder(View itemView) {
            super(itemView);
            explanation = (TextView) itemView.findViewById(R.id.voltage_tip_tv);
            explanation.setText(getTipString());
        }
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }
}
