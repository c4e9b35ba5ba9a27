/*
 * True once a remote device address is stored in the "f4-app" preferences, which the connection
 * presenter writes after connecting.
 */
package com.nortetia.roav.spectrum.ui.connection;

import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class BTUtils {
    public static boolean hasDevice() {
        String address_temp = SPHelper.get(ContextUtils.getInstance().getContext(), "f4-app")
                .getString("remote_device_address");
        return address_temp != null;
    }
}
