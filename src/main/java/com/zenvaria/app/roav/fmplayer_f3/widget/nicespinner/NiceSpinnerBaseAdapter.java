package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The drop-down list of a {@link NiceSpinner}: every item of the data set but the selected one
 * ({@link #selectedIndex}), each shown through the {@link SpinnerTextFormatter}.
 */
public abstract class NiceSpinnerBaseAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int textColor;
    private final SpinnerTextFormatter spinnerTextFormatter;
    protected int selectedIndex;

    public NiceSpinnerBaseAdapter(Context context, int textColor, SpinnerTextFormatter spinnerTextFormatter) {
        this.context = context;
        this.textColor = textColor;
        this.spinnerTextFormatter = spinnerTextFormatter;
    }

    @Override
    public abstract T getItem(int position);

    public abstract T getItemInDataset(int position);

    /**
     * @return the index in the data set of the drop-down row {@code position}
     */
    public int getDatasetIndex(int position) {
        return position >= selectedIndex ? position + 1 : position;
    }

    void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(textColor);
        }
        textView.setText(spinnerTextFormatter.format(String.valueOf(getItem(position))));
        return textView;
    }
}
