/*
 * Adapts a list for the spinner's dropdown while hiding the currently selected item. The count is
 * one less than the list size, and positions at or after the inherited selectedIndex shift up by
 * one.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner;

import android.content.Context;

import java.util.List;

public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

    private final List<T> items;

    public NiceSpinnerAdapter(final Context context, final List<T> items, final int textColor, final SpinnerTextFormatter spinnerTextFormatter) {
        super(context, textColor, spinnerTextFormatter);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size() - 1;
    }

    @Override
    public T getItem(final int position) {
        // With items [A, B, C] and selectedIndex 1, position 0 gives A and position 1 gives C.
        if (position >= selectedIndex) {
            return items.get(position + 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public T getItemInDataset(int position) {
        // Reads the raw list by dataset index, bypassing the shift that hides the selected item.
        return items.get(position);
    }
}
