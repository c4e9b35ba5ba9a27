/*
 * Shows the selected item as its text, with a triangle drawn in reserved right padding, and keeps
 * the drop-down as a ListView inside a PopupWindow, fed by a NiceSpinnerBaseAdapter.
 * attachDataSource must run first: until then there is no adapter, so showChoose and
 * setSelectedIndex do nothing. The adapter leaves out the selected item, so a tapped row is mapped
 * back to its data set index before it is stored, shown and reported.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner shown as its selected text with an arrow; a tap opens the other items below it, and
 * picking one selects it and reports its index in the data set to the
 * {@link AdapterView.OnItemSelectedListener}.
 */
@SuppressLint("AppCompatCustomView")
public class NiceSpinner extends TextView {

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    /**
     * Formats both the spinner's own text and, through the adapter, every row, so the two read
     * alike.
     */
    private final SpinnerTextFormatter spinnerTextFormatter = new SimpleSpinnerTextFormatter();
    private NiceSpinnerBaseAdapter<?> adapter;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private PopupWindow popupWindow;
    private ListView listView;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Widens the right padding by 24dp so the text stays clear of the arrow that onDraw places
        // 12dp from the right edge.
        int arrowSpace = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSpace, getPaddingBottom());
        setClickable(true);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows skip the selected item, so the row must be mapped: with item 1 selected,
                // row 1 is data set item 2.
                int index = adapter.getDatasetIndex(position);
                // Selection is stored and the popup closed before the listener runs, so the
                // listener already sees the new getSelectedIndex.
                setSelectedIndex(index);
                hideChoose();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, index, id);
                }
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set, these let a touch outside the popup or the back key
        // close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    hideChoose();
                } else {
                    showChoose();
                }
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        // The adapter takes the current text colour so the rows match the spinner. Any earlier
        // adapter is replaced, and the selection restarts at the first item.
        adapter = new NiceSpinnerAdapter<>(getContext(), list, getCurrentTextColor(), spinnerTextFormatter);
        listView.setAdapter(adapter);
        setSelectedIndex(0);
    }

    /**
     * Shows the item at {@code index} of the data set as selected, without telling the listener.
     */
    public void setSelectedIndex(int index) {
        if (adapter == null || index < 0 || index > adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        adapter.setSelectedIndex(index);
        // The adapter's rows depend on the selected index, so it is told to rebuild them before
        // the popup next shows.
        adapter.notifyDataSetChanged();
        setText(spinnerTextFormatter.format(String.valueOf(adapter.getItemInDataset(index))));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void showChoose() {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // The popup takes the spinner's width and its list's natural height, and opens just below
        // the spinner.
        popupWindow.setWidth(getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(this);
    }

    /**
     * Closes the drop-down if it is open.
     */
    public void hideChoose() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A downward triangle 10dp wide and 5dp tall, centred 12dp from the right edge inside the
        // padding added in the constructor.
        float size = 5 * getResources().getDisplayMetrics().density;
        float centerX = getWidth() - 12 * getResources().getDisplayMetrics().density;
        float centerY = getHeight() / 2f;
        arrowPath.reset();
        arrowPath.moveTo(centerX - size, centerY - size / 2);
        arrowPath.lineTo(centerX + size, centerY - size / 2);
        arrowPath.lineTo(centerX, centerY + size / 2);
        arrowPath.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
