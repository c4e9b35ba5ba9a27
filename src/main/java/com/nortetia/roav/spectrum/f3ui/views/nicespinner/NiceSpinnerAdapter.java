/*
 * Feeds a list of items to the spinner and leaves the currently selected entry out of the
 * dropdown. The dropdown has one fewer row than the list, `getItem` maps dropdown rows back to
 * list positions around the inherited `selectedIndex`, and `getItemInDataset` reads the list
 * directly.
 */
package com.nortetia.roav.spectrum.f3ui.views.nicespinner;

import android.content.Context;

import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.NiceSpinnerBaseAdapter;
import com.zenvaria.app.roav.fmplayer_f3.widget.nicespinner.SpinnerTextFormatter;

import java.util.List;

public class NiceSpinnerAdapter<T> extends NiceSpinnerBaseAdapter {
  private final List<T> items;

  public NiceSpinnerAdapter(Context context, List<T> items, int textColor,
      SpinnerTextFormatter spinnerTextFormatter) {
    super(context, textColor, spinnerTextFormatter);
    this.items = items;
  }

  @Override public int getCount() {
    return items.size() - 1;
  }

  // The selected item is left out of the dropdown, so positions from it on shift by one
  @Override public T getItem(int position) {
    return position >= selectedIndex ? items.get(position + 1) : items.get(position);
  }

  /**
   * Uses the full list index and ignores the selection offset.
   */
  @Override public T getItemInDataset(int position) {
    return items.get(position);
  }
}
