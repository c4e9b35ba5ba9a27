/*
 * Lists the voltage states as a header row followed by one row per state, with the device's
 * current state moved to the top and styled for that state. initData reads the voltage level and
 * type from the intent, picks the 16 or 24 range set by comparing the level with
 * VoltageUtil.V_TYPE_DIVIDER, gets voltageState from VoltageUtil and maps it to selectedPosition.
 * RecycleAdapter then uses voltageModel to choose its range strings, and selectedPosition to
 * reorder the rows so that each state appears once. The state, tip and range arrays are read with
 * the same index, so their entries must line up.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

public class VoltageExplanationActivity extends BaseAppCompatActivity {

    private static final String TAG = VoltageExplanationActivity.class.getSimpleName();
    TitleView titleView;
    private RecyclerView mRecyclerView;
    /**
     * This is an index into the state, tip and range arrays, not an adapter position; the header
     * row shifts adapter positions by one.
     */
    private int selectedPosition = 0;
    private float voltageLevel;
    public static final String VOLTAGE_LEVEL = "voltageLevel";

    private static final int VOLTAGE_16 = 0;
    private static final int VOLTAGE_24 = 1;
    /**
     * Holds VOLTAGE_16 or VOLTAGE_24; it selects which range array the adapter loads.
     */
    private int voltageModel;

    public static final String VOLTAGE_TYPE = "voltageType";
    private int voltageType;
    private int voltageState;


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_voltage_explanation;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        mRecyclerView = findViewById(R.id.voltage_tip_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must run before the adapter is built, because the adapter's constructor reads
        // voltageModel and binding reads voltageState and selectedPosition.
        initData();
        mRecyclerView.setAdapter(new RecycleAdapter());

        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onRightViewClick(View rightView) {

            }

            @Override
            public void onCenterViewClick(View centerView) {

            }
        });

    }


    private void initData() {
        // Missing extras default to 0 and go through the same comparisons as a real reading.
        voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL, 0);
        voltageType = getIntent().getIntExtra(VOLTAGE_TYPE, 0);
        // Only a level strictly below the divider uses the 16 set; an equal or higher level uses
        // the 24 set, and so does NaN, since Float.compare orders NaN above every number.
        if (Float.compare(voltageLevel, VoltageUtil.V_TYPE_DIVIDER) < 0) {
            voltageModel = VOLTAGE_16;
        } else {
            voltageModel = VOLTAGE_24;
        }

        // VoltageUtil turns the level and type into the state code that both the row order and the
        // first row's drawable and color depend on.
        voltageState = VoltageUtil.getVoltageState(voltageLevel, voltageType);

        // the current state is shown first; the remaining rows keep their order
        if (voltageState == 2) {
            selectedPosition = 0;
        } else if (voltageState == 1) {
            selectedPosition = 1;
        } else {
            selectedPosition = 2;
        }
    }


    /**
     * Styles the header text: the first four characters are drawn at 20 dp and the rest at the
     * default size, all in f3_color_33. The string needs at least four characters, or setSpan
     * throws.
     */
    private SpannableString getTipString() {
        String tipStr = getResources().getString(R.string.f3_voltage_tip);
        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f3_color_33)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f3_color_33)), 4, tipStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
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

    /**
     * Adapter position 0 is the header, and positions 1 to n show the n states, with the current
     * state first.
     */
    private class RecycleAdapter extends RecyclerView.Adapter {

        /**
         * The number of header rows ahead of the state rows, used both in the item count and in
         * the index arithmetic.
         */
        private static final int HEAD_SIZE = 1;

        private static final int TITLE_TYPE = 0;
        private static final int CONTENT_TYPE = 1;

        private String[] voltageRangeArray;
        private String[] tipsArray;
        private String[] stateArray;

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
            if (viewType == TITLE_TYPE) {
                // The header text is set in the holder's constructor, because binding skips
                // position 0.
                View contentView = getLayoutInflater().inflate(R.layout.f3_explanation_title_view, null);
                holder = new VoltageTitleHolder(contentView);
            } else {
                View contentView = getLayoutInflater().inflate(R.layout.f3_voltage_tip_item, null);
                holder = new VoltageHolder(contentView);
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TITLE_TYPE : CONTENT_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header has nothing to bind, so recycled header views keep the text set when they
            // were created.
            if (position == 0) {
                return;
            } else {
                VoltageHolder voltageHolder = (VoltageHolder) holder;
                Drawable textDrawable;
                int textStateColor;
                int index;
                int contentDrawableID;
                // Only the first state row uses the state-specific drawable, color and first-row
                // background; every later row uses the neutral icon, color and second background.
                if (position == 1) {
                    textDrawable = VoltageUtil.getVoltageStateDrawable(voltageState);
                    textStateColor = VoltageUtil.getVoltageStateColor(voltageState);
                    index = selectedPosition;
                    contentDrawableID = R.drawable.f3_voltage_tip_item_bg_fisrt;
                } else {
                    // skip the entry already shown in the first row
                    if (position > (selectedPosition + HEAD_SIZE)) {
                        index = position - HEAD_SIZE;
                    } else {
                        index = position - HEAD_SIZE - HEAD_SIZE;
                    }
                    textDrawable = getResources().getDrawable(R.mipmap.f3_ic_voltage_normal);
                    textStateColor = getResources().getColor(R.color.f3_voltage_state_init);
                    contentDrawableID = R.drawable.f3_voltage_tip_item_bg_second;

                }
                voltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(textDrawable, null, null, null);
                voltageHolder.voltageStateTextView.setTextColor(textStateColor);
                voltageHolder.voltageStateTextView.setText(stateArray[index]);
                voltageHolder.voltageTipTextView.setText(tipsArray[index]);
                voltageHolder.voltageRangeTextView.setText(voltageRangeArray[index]);
                voltageHolder.contentContainer.setBackground(getResources().getDrawable(contentDrawableID));
            }


        }

        @Override
        public int getItemCount() {
            // The count follows stateArray, so the tip and range arrays need at least as many
            // entries, or binding reads past their ends.
            return stateArray.length + HEAD_SIZE;
        }


    }

    /**
     * Holds the single header row; getTipString is applied once, when the holder is created.
     */
    private class VoltageTitleHolder extends RecyclerView.ViewHolder {
        private TextView explanation;


        public VoltageTitleHolder(View itemView) {
            super(itemView);
            explanation = itemView.findViewById(R.id.voltage_tip_tv);
            explanation.setText(getTipString());
        }
    }

    /**
     * Holds one state row; onBindViewHolder fills all four of its views each time, so recycled
     * rows carry nothing over.
     */
    private class VoltageHolder extends RecyclerView.ViewHolder {
        private TextView voltageStateTextView;

        private TextView voltageRangeTextView;
        private TextView voltageTipTextView;
        private RelativeLayout contentContainer;


        public VoltageHolder(View itemView) {
            super(itemView);
            voltageStateTextView = itemView.findViewById(R.id.voltage_level_tv);
            voltageRangeTextView = itemView.findViewById(R.id.voltage_range_tv);
            voltageTipTextView = itemView.findViewById(R.id.voltage_tip_tv);
            contentContainer = itemView.findViewById(R.id.tip_content_container);
        }
    }

}
