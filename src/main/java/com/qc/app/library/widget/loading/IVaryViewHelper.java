/*
 * Declares operations for inflating a layout by id, showing it in place of the helper's view,
 * reading the current layout and restoring the view.
 */
package com.qc.app.library.widget.loading;

import android.content.Context;
import android.view.View;

/**
 * description：状态视图切换工具
 */

public interface IVaryViewHelper {
    Context getContext();

    View getView();

    View inflate(int layoutId);

    void showLayout(View view);

    void restoreView();

    View getCurrentLayout();
}
