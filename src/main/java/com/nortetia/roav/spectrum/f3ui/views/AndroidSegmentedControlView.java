/*
 * Builds one radio button per android:entries text when constructed, tags each with its index as a
 * string, and gives each an equal share of the width. The checked-change listener passes a
 * selection on only when the user made it: setSelectedItem raises a flag around its check call, so
 * its own change is not reported.
 */
package com.nortetia.roav.spectrum.f3ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortetia.roav.spectrum.R;

/**
 * A row of segments, one per entry of android:entries, of which one is selected. A change made by
 * the user is reported with the segment's identifier (its index) and its text.
 */
public class AndroidSegmentedControlView extends RadioGroup {

    public interface OnSelectionChangedListener {
        void newSelection(String identifier, String value);
    }

    private OnSelectionChangedListener listener;
    private boolean selectingFromCode;

    public AndroidSegmentedControlView(Context context) {
        this(context, null);
    }

    public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AndroidSegmentedControlView);
        CharSequence[] entries = a.getTextArray(R.styleable.AndroidSegmentedControlView_android_entries);
        a.recycle();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                RadioButton segment = new RadioButton(context);
                // Generated ids stay distinct from the other view ids, so check(id) and
                // findViewById reach the right segment.
                segment.setId(generateViewId());
                segment.setTag(String.valueOf(i));
                segment.setText(entries[i]);
                segment.setGravity(Gravity.CENTER);
                segment.setButtonDrawable(null);
                segment.setBackgroundResource(R.drawable.f1_segment_bg);
                segment.setTextColor(getResources().getColorStateList(R.color.f1_segment_text));
                // A width of 0 with weight 1 splits the row evenly; for example, three entries
                // take a third each.
                addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton segment = findViewById(checkedId);
            // checkedId is -1 when the group is cleared, so segment is null and nothing is
            // reported.
            if (!selectingFromCode && listener != null && segment != null && segment.isChecked()) {
                listener.newSelection((String) segment.getTag(), segment.getText().toString());
            }
        });
    }

    public void setSelectedItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        // The listener runs inside check, so the flag only needs to cover that call.
        selectingFromCode = true;
        check(getChildAt(index).getId());
        selectingFromCode = false;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }
}
