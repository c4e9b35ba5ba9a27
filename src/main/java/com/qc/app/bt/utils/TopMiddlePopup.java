/*
 * Full-width drop-down popup that lists CommonBean rows through DeviceConnectedAdapter. The
 * constructor passes the data and the selected and unselected colour resources to the adapter. It
 * then inflates the list layout, binds the adapter and sizes the window. A tap on a row goes to
 * the registered listener with the row view and position, and then the popup closes.
 */
package com.qc.app.bt.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qc.app.bt.adapter.DeviceConnectedAdapter;
import com.qc.app.bt.dao.CommonBean;
import com.qc.app.library.R;
import com.qc.app.library.popupdialog.util.DpUtils;

import java.util.List;

public class TopMiddlePopup extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;

    private ListView listView;

    private DeviceConnectedAdapter adapter;

    private OnItemClickListener listener;

    public TopMiddlePopup(Context context, int bgRes, int selectBgRes, int noSelectBgRes,
                          @NonNull List<CommonBean> mData) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The adapter is built before initPopupWindow runs, because that method binds it and reads
        // its item count for the height.
        adapter = new DeviceConnectedAdapter(context, mData);
        adapter.setSelectColor(selectBgRes);
        adapter.setNoSelectColor(noSelectBgRes);
        initPopupWindow(bgRes);
    }

    public void setBackground(int res) {
        // Changes the list's background, not the window's, so it is drawn over the colour set in
        // initPopupWindow.
        listView.setBackground(context.getResources().getDrawable(res));
    }

    private void initPopupWindow(int bgRes) {
        View view = inflater.inflate(R.layout.layout_popup_window, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Height is fixed when the popup is built, at 55 dp per row; for example, 4 rows give 220
        // dp converted to pixels. Rows added to the data later do not resize the window.
        setHeight(DpUtils.dpToPx(context, adapter.getCount() * 55));
        // A non-null background drawable, together with the focusable and outside-touchable
        // settings, lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(bgRes)));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        update();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // With no listener set, a tap does nothing and the popup stays open.
        if (listener != null) {
            listener.onItemClick(view, i);
            dismiss();
        }
    }

    public void show(View view) {
        // A null anchor shows nothing; otherwise the popup opens just below the anchor view.
        if (view != null) {
            showAsDropDown(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
