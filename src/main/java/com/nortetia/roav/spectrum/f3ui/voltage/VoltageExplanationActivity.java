/*
 * Shows the voltage state scale for a reading passed in the starting intent, as a list with a
 * styled tip header followed by one row per state. `initData` first reads the level and type
 * extras, picks the range set by comparing the level against `VoltageUtil.V_TYPE_DIVIDER`, and
 * converts the state into a row index. Only after that is the adapter built, because its
 * constructor depends on `voltageModel`. The adapter places the reading's own state in the first
 * content row, highlighted, and lists the other states after it in their usual order.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortetia.roav.spectrum.R;

public class VoltageExplanationActivity extends AppCompatActivity{
    private static final String TAG = VoltageExplanationActivity.class.getSimpleName();
    /**
     * Intent extra keys that the caller fills with the reading's voltage and its type.
     */
    public static final String VOLTAGE_LEVEL = "voltageLevel";
    public static final String VOLTAGE_TYPE = "voltageType";
    private float voltageLevel;
    private int voltageType;
    private int voltageModel; //VOLTAGE_16 or VOLTAGE_24
    private int voltageState; //2: good 1: check 0: bad
    /**
     * Index into the state, tip and range arrays: 0 for good, 1 for check, 2 for bad.
     */
    private int selectedPosition = 0;
    private static final int VOLTAGE_16 = 0;
    private static final int VOLTAGE_24 = 1;
    private RecyclerView mRecyclerView;


    ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage_explanation);
        backIv = findViewById(R.id.back_iv);
        mRecyclerView = (RecyclerView) findViewById(R.id.voltage_tip_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
        mRecyclerView.setAdapter(new RecycleAdapter());
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoltageExplanationActivity.this.finish();
            }
        });
    }

    private void initData(){
        // If the extras are missing, the level is 0.0 and the type is 0, so the lower range set is
        // used.
        voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL, 0.0f);
        voltageType = getIntent().getIntExtra(VOLTAGE_TYPE, 0);
        if (Float.compare(voltageLevel, VoltageUtil.V_TYPE_DIVIDER)< 0){
            voltageModel = VOLTAGE_16;
        } else {
            voltageModel = VOLTAGE_24;
        }
        voltageState = VoltageUtil.getVoltageState(voltageLevel, voltageType);
        // This maps the state code onto array order, which runs the reverse way: state 2 becomes
        // index 0 and state 0 becomes index 2. Any other state code also ends up at index 2.
        if (voltageState == 2){
            selectedPosition = 0;
        } else if (voltageState == 1){
            selectedPosition = 1;
        } else {
            selectedPosition = 2;
        }
    }



    /**
     * Colors the whole tip string and draws its first four characters at 20dp. `setSpan` needs the
     * string to be at least four characters long, otherwise it throws.
     */
    private SpannableString getTipString(){
        String tipStr = getResources().getString(R.string.voltage_tip);
        SpannableString spannableString = new SpannableString(tipStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_33)), 0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_33)), 4, tipStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class VoltageHolder extends RecyclerView.ViewHolder{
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

    /**
     * The header text is set once, when the holder is built, so binding has nothing to update for
     * this holder.
     */
    private class VoltageTitleHolder extends RecyclerView.ViewHolder{
        private TextView explanation;
        public VoltageTitleHolder(View itemView) {
            super(itemView);
            explanation = itemView.findViewById(R.id.voltage_tip_tv);
            explanation.setText(getTipString());
        }
    }

    /**
     * Row 0 is the title header. Rows 1 to n map onto the n entries of the state array.
     */
    private class RecycleAdapter extends RecyclerView.Adapter{
        private static final int TITLE_TYPE = 0;
        private static final int CONTENT_TYPE = 1;
        private static final int HEAD_SIZE = 1;

        private String[] tipsArray;
        private String[] voltageRangeArray;
        private String[] stateArray;
        /**
         * Reads `voltageModel`, so it must run after `initData`.
         */
        RecycleAdapter(){
            if (voltageModel == VOLTAGE_16){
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
            if (viewType == TITLE_TYPE){
                View contentView = getLayoutInflater().inflate(R.layout.explanation_title_view, null);
                holder = new VoltageTitleHolder(contentView);
            } else {
                View contentView = getLayoutInflater().inflate(R.layout.voltage_tip_item, null);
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
            // Row 0 is skipped here because its holder already set its text in the constructor.
            if (position != 0) {
                VoltageHolder voltageHolder = (VoltageHolder) holder;
                Drawable textDrawable;
                int textStateColor;
                int rangeIndex;
                int contentDrawableID;
                // The current state is shown first, the remaining states follow in order
                if (position == 1){
                    textDrawable = VoltageUtil.getVoltageStateDrawable(voltageState);
                    textStateColor = VoltageUtil.getVoltageStateColor(voltageState);
                    rangeIndex = selectedPosition;
                    contentDrawableID = R.drawable.voltage_tip_item_bg_fisrt;
                } else {
                    // Rows after the first skip the selected index. For example, with
                    // `selectedPosition` 1, row 2 gives 2 > 2, which is false, so index 0; row 3
                    // gives 3 > 2, so index 2. The rows then read check, good, bad. With
                    // `selectedPosition` 0, rows 2 and 3 give indices 1 and 2.
                    if (position > selectedPosition +1){
                        rangeIndex = position - 1;
                    } else {
                        rangeIndex = position - 1 -1;
                    }

                    textDrawable = getResources().getDrawable(R.drawable.ic_voltage_normal);
                    textStateColor = getResources().getColor(R.color.voltage_state_init);
                    contentDrawableID = R.drawable.voltage_tip_item_bg_second;
                }
                voltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(textDrawable,null,null,null);
                voltageHolder.voltageStateTextView.setTextColor(textStateColor);
                voltageHolder.voltageStateTextView.setText(stateArray[rangeIndex]);
                voltageHolder.voltageTipTextView.setText(tipsArray[rangeIndex]);
                voltageHolder.voltageRangeTextView.setText(voltageRangeArray[rangeIndex]);
                voltageHolder.contentContainer.setBackground(getResources().getDrawable(contentDrawableID));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header. The tip and range arrays must have at least as many
            // entries as the state array, or binding goes out of bounds.
            return stateArray.length + 1;
        }
    }

}
