package com.zenvaria.app.roav.fmplayer_f3.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.utils.NumberPickerView;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinner;
import com.zenvaria.app.roav.fmplayer_f3.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared widgets' own rules that the F2, F3 and charger screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Park timer: the hour and minute wheels stay in their range; only a wrapping wheel goes round. */
    @Test
    public void numberPickerMovesWithinItsRangeAndWrapsOnlyWhenSet() {
        List<int[]> changes = new ArrayList<>();
        NumberPickerView minutes = picker(0, 59, true);
        minutes.setOnValueChangedListener((picker, oldVal, newVal) -> changes.add(new int[]{oldVal, newVal}));
        minutes.setValue(58);
        drag(minutes, 2);   // two rows up: 58 -> 59 -> 0
        assertEquals(0, minutes.getValue());
        assertEquals("0", minutes.getContentByCurrValue());
        assertEquals(1, changes.size());
        assertEquals(58, changes.get(0)[0]);
        assertEquals(0, changes.get(0)[1]);
        drag(minutes, -1);
        assertEquals(59, minutes.getValue());

        NumberPickerView hours = picker(0, 23, false);
        hours.setValue(22);
        drag(hours, 3);
        assertEquals(23, hours.getValue());
        drag(hours, -30);
        assertEquals(0, hours.getValue());
        hours.setValue(99);
        assertEquals(23, hours.getValue());
    }

    /** Battery monitor: picking from the drop-down (which leaves out the shown item) reports the data-set index. */
    @Test
    public void niceSpinnerReportsThePickedItemsIndexInTheDataSet() {
        NiceSpinner spinner = new NiceSpinner(activity);
        activity.setContentView(spinner);
        spinner.attachDataSource(Arrays.asList("7 days", "30 days", "90 days"));
        int[] reported = {-1};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reported[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelectedIndex(1);
        assertEquals("30 days", spinner.getText().toString());
        assertEquals(-1, reported[0]);

        spinner.performClick();
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("90 days", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertEquals(2, reported[0]);
        assertEquals("90 days", spinner.getText().toString());
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Car-finder and settings switches: a stored value is shown without being reported back. */
    @Test
    public void switchButtonReportsTapsButNotSetCheckedNoEvent() {
        SwitchButton button = new SwitchButton(activity);
        List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> reported.add(checked));
        button.setCheckedNoEvent(true);
        assertTrue(button.isChecked());
        assertTrue(reported.isEmpty());
        button.performClick();
        assertFalse(button.isChecked());
        assertEquals(Arrays.asList(false), reported);
    }

    /** Voltage graph: one time per day, and day offsets that stay whole across a daylight-saving change. */
    @Test
    public void graphTimesAreDaysAndOffsetsCountWholeDays() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            long today = GraphUtils.getTimeInMill();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(today);
            assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND));
            assertTrue(System.currentTimeMillis() - today < 25 * 3600 * 1000L);

            c.clear();
            c.set(2026, Calendar.MARCH, 28);   // the clocks go forward on the 29th: 47 hours to the 30th
            long before = c.getTimeInMillis();
            c.set(2026, Calendar.MARCH, 30);
            assertEquals(2, GraphUtils.getPeriodDay(c.getTimeInMillis(), before));
            c.set(2026, Calendar.JUNE, 26);
            assertEquals(90, GraphUtils.getPeriodDay(c.getTimeInMillis(), before));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private NumberPickerView picker(int min, int max, boolean wrap) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.npv_minValue, String.valueOf(min))
                .addAttribute(R.attr.npv_maxValue, String.valueOf(max))
                .addAttribute(R.attr.npv_wrapSelectorWheel, String.valueOf(wrap))
                .build();
        NumberPickerView picker = new NumberPickerView(activity, attrs);
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 300);
        return picker;
    }

    /** Drags the wheel up by {@code rows} rows (down when negative). */
    private static void drag(View view, int rows) {
        float rowHeight = view.getHeight() / 3f;
        float startY = 150;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, startY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, startY - rows * rowHeight, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, startY - rows * rowHeight, 0));
    }
}
