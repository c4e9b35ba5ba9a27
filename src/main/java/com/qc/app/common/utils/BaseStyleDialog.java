/*
 * Dialog whose only addition is the BaseStyleDialog theme resource, so every instance and subclass
 * shares that look.
 */
package com.qc.app.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qc.app.common.R;

/**
 * 统一样式的 Dialog：无标题、透明背景。
 */
public class BaseStyleDialog extends Dialog {

    public BaseStyleDialog(@NonNull Context context) {
        super(context, R.style.BaseStyleDialog);
    }
}
