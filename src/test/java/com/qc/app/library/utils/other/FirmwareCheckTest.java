package com.qc.app.library.utils.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.nortetia.roav.Waiting;
import com.qc.app.common.config.AppConfig;
import com.qc.app.common.utils.HttpUrls;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.server.AppServer;

/** The F2/F3 firmware check as CheckOtaUpdate sends it and UpdateJSONHandler reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirmwareCheckTest {

    private static JSONObject check(String versionName) throws Exception {
        Map<String, Object> ota = new HashMap<>();
        ota.put("app_name", "ROAV_F2_Test");
        ota.put("app_version", Integer.parseInt(versionName.replaceAll("\\.", "0")));
        ota.put("current_version_name", versionName);
        ota.put("device_type", AppConfig.getDeviceType());
        ota.put("roavcam_sn", "R5111CB024");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(ota));
        final String[] answer = new String[1];
        OkHttpUtils.postAsyn(HttpUrls.UPGRADE_URL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                answer[0] = "error " + e;
            }

            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        }, body);
        Waiting.until("the firmware check", () -> answer[0] != null);
        return new JSONObject(answer[0]);
    }

    @Test
    public void newerFirmwareOfferedWithItsFileAndUpToDateDeviceToldSo() throws Exception {
        AppServer.start();
        byte[] firmware = "F2 firmware 1.3.8".getBytes("UTF-8");
        AppServer.get().addFirmware(AppConfig.getDeviceType(), "1.3.8", firmware);

        JSONObject newer = check("1.3.7");
        assertEquals(1, newer.getInt("upgrade_flag"));
        assertEquals("1.3.8", newer.getString("app_version_name"));
        assertEquals(10308, newer.getInt("app_version"));
        JSONObject file = newer.getJSONObject("full_package");
        assertEquals(firmware.length, file.getLong("file_size"));
        // the download as DownLoadTask does it
        assertArrayEquals(firmware, OkHttpUtils.getAsyn(file.getString("file_path")).body().bytes());

        JSONObject latest = check("1.3.8");
        assertEquals(0, latest.getInt("upgrade_flag"));
        assertTrue(latest.isNull("full_package"));
    }
}
