/*
 * Builds a fixed two-button dialog in its constructor. The listener is read at click time, so
 * setOnClickInterface may be called after construction, and with no listener a button just closes
 * the dialog.
 */
package com.zenvaria.app.roav.bt.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaria.app.roav.bt.R;

/**
 * 说明扫描设备需要定位权限：“授权”回调 onAgreen，“稍后”回调 onCancle，两者都关闭对话框。
 */
public class LocationPermissionDialog extends Dialog {

    private onClickInterface clickInterface;

    public LocationPermissionDialog(@NonNull Activity activity) {
        super(activity);

        // Back presses and outside taps cannot close it, so the user must press one of the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Inflated without a parent, then added below with full width and wrapped height.
        View layout = LayoutInflater.from(activity).inflate(R.layout.bt_dialog_location_permission, null);
        layout.findViewById(R.id.location_permission_grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback closes the dialog even if the callback starts
                // another screen.
                dismiss();
                if (clickInterface != null) {
                    clickInterface.onAgreen();
                }
            }
        });
        layout.findViewById(R.id.location_permission_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickInterface != null) {
                    clickInterface.onCancle();
                }
            }
        });
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickInterface(onClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface onClickInterface {
        void onCancle();

        void onAgreen();
    }
}
