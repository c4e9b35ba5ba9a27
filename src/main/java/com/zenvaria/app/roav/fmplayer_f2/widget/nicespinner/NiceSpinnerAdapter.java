/*
 * Adapts a list for the spinner's dropdown with the currently selected entry left out: the count
 * is one less than the list size, and positions from selectedIndex onward read one slot further.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget.nicespinner;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinnerBaseAdapter;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.SpinnerTextFormatter;

import java.util.List;

public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {

	private final List<T> items;

	public NiceSpinnerAdapter(Context context, List<T> items, int textColor, SpinnerTextFormatter spinnerTextFormatter) {
		super(context, textColor, spinnerTextFormatter);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size() - 1;
	}

	@Override
	public T getItem(int position) {
		// E.g. with selectedIndex 1, position 0 returns item 0 and position 1 returns item 2;
		// getItemInDataset below skips this shift.
		return position >= selectedIndex ? items.get(position + 1) : items.get(position);
	}

	@Override
	public T getItemInDataset(int position) {
		return items.get(position);
	}
}
