/*
 * Lists CommonBean devices in a popup, each row showing the device name. A name equal to the
 * Bluetooth device name stored in preferences gets the selected colour; every other name gets the
 * unselected one. Both colours are resource ids set after construction, and getView resolves them
 * each time it binds a row.
 */
package com.qc.app.bt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qc.app.bt.dao.CommonBean;
import com.qc.app.library.R;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import java.util.List;

/**
 * 已连接过的设备列表（TopMiddlePopup）：当前设备的名字用选中颜色，其余用未选中颜色。
 */
public class DeviceConnectedAdapter extends BaseAdapter {

    private final Context context;

    private final List<CommonBean> data;

    /**
     * This is a colour resource id, not a colour value, because getView passes it to
     * ContextCompat.getColor; it has to be set before any rows are drawn.
     */
    private int selectColor;

    private int noSelectColor;

    public DeviceConnectedAdapter(Context context, List<CommonBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setNoSelectColor(int noSelectColor) {
        this.noSelectColor = noSelectColor;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CommonBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused through convertView. Both the text and the colour are reset below,
            // so a recycled row keeps nothing from its last item.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_connected, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.device_connected_name);
        String name = getItem(position).getName();
        nameTv.setText(name);
        // A null name is never current. Matching is by exact name, so two devices with the same
        // name both show as selected.
        boolean current = name != null && name.equals(CommonPreferenceUtil.getIntance(context).getBluetoothDeviceName());
        nameTv.setTextColor(ContextCompat.getColor(context, current ? selectColor : noSelectColor));
        return convertView;
    }
}
