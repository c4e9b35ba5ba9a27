/*
 * Dialog anchored to the bottom that lists strings. The constructor builds a ListView over the
 * items. A tap reports the view and position to the listener set through setOnItemClickListener,
 * then closes the dialog.
 */
package com.qc.app.library.popupdialog.library;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 从底部弹出的选项列表：点击一项后回调 onItemClick(view, position) 并关闭。
 */
public class PopupDialog extends Dialog {

    /**
     * Null until it is set; a tap then only closes the dialog.
     */
    private OnItemClickListener onItemClickListener;

    public PopupDialog(Context context, List<String> items) {
        super(context);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        // The position passed to the callback is the index into items.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
                // Dismisses after the listener returns, whether or not a listener is set.
                dismiss();
            }
        });
        setContentView(listView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, with height wrapped to the list, so the list sits along the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
