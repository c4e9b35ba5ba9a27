/*
 * Sends review and campaign requests as JSON POSTs and hands the parsed reply back on the main
 * thread. Each public method picks an endpoint path and a response class and passes them to
 * doNetTaskAsync, which starts a new thread running doNetTask. doNetTask opens the connection,
 * lets initUrlConn add device, locale and account headers and the POST method, writes the
 * Gson-serialized request, and on HTTP 200 parses the body into the given class. Success and
 * failure both reach the listener through a Handler bound to the main looper, so callbacks may
 * touch the UI.
 */
package com.nortetia.roav.review;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.nortetia.roav.review.request.AppReviewCheckRequest;
import com.nortetia.roav.review.request.AppReviewRecordRequest;
import com.nortetia.roav.review.request.BaseReviewRequest;
import com.nortetia.roav.review.request.CampaignCheckRequest;
import com.nortetia.roav.review.request.CampaignGetListRequest;
import com.nortetia.roav.review.request.CampaignRecordRequest;
import com.nortetia.roav.review.response.AppReviewCheckResponse;
import com.nortetia.roav.review.response.BaseCheckResponse;
import com.nortetia.roav.review.response.CampaignCheckResponse;
import com.nortetia.roav.review.response.CampaignGetListResponse;
import com.nortetia.roav.review.response.NetListener;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

public class ReviewNetCenter {
    private static final String TAG = "ReviewNetCenter";

    /**
     * Sent as the chid header on every request.
     */
    public static final String CHANNEL_GOOGLE_PLAY = "10";
    public static final String ANDROID = "android";
    public static final String USER_ID = "user_id";
    public static final String ACCOUNT_SP_FILE = "account";
    /**
     * Header names filled by initUrlConn; their values come from the device, the default locale
     * and time zone, the stored account and the constants above.
     */
    public static final String HEADER_APP_VER = "app_version";
    public static final String HEADER_CHID = "chid";
    public static final String HEADER_OS_TYPE = "os_type";
    public static final String HEADER_OS_VERSION = "os_version";
    public static final String HEADER_NET_TYPE = "net_type";
    public static final String HEADER_PHONE_MODEL = "phone_model";
    public static final String HEADER_COUNTRY = "country";
    public static final String HEADER_LANGUAGE = "language";
    public static final String HEADER_TIMEZONE = "timezone";
    public static final String HEADER_OPENUDID = "openudid";
    public static final String HEADER_UID = "uid";
    public static final String HEADER_MNC = "mnc";
    public static final String HEADER_MCC = "mcc";

    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread
     * whichever thread built this object.
     */
    private final Handler handler;
    /**
     * Account preferences, read only by getUid to fill the uid header.
     */
    private SPHelper mSPHelper;

    public ReviewNetCenter(Context context) {
        mSPHelper = SPHelper.get(context, ACCOUNT_SP_FILE);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each public call returns at once; the result arrives later through the listener on the main
     * thread, and the cast in doNetTask needs every response class passed here to extend
     * BaseCheckResponse.
     */
    public void checkAppReview(AppReviewCheckRequest request, NetListener listener) {
        doNetTaskAsync(request, AppReviewCheckResponse.class, "v1/roav/review/app_push_check", listener);
    }

    public void recordAppReview(AppReviewRecordRequest request, NetListener listener) {
        doNetTaskAsync(request, BaseCheckResponse.class, "v1/roav/review/app_push_record", listener);
    }

    public void checkCampaign(CampaignCheckRequest request, NetListener listener) {
        doNetTaskAsync(request, CampaignCheckResponse.class, "v1/roav/review/campaign_push_check_request", listener);
    }

    public void recordCampaign(CampaignRecordRequest request, NetListener listener) {
        doNetTaskAsync(request, BaseCheckResponse.class, "v1/roav/review/campaign_push_record", listener);
    }

    public void getCampaignList(CampaignGetListRequest request, NetListener listener) {
        doNetTaskAsync(request, CampaignGetListResponse.class, "v1/roav/review/get_campaign_activity_list", listener);
    }

    /**
     * One new thread per call, with no pool; parallel calls run side by side and their callbacks
     * may come back in any order.
     */
    private void doNetTaskAsync(final BaseReviewRequest request,
                                final Class responseClass, final String urlPath, final NetListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doNetTask(request, responseClass, urlPath, listener);
            }
        }).start();
    }

    private void doNetTask(BaseReviewRequest request, Class responseClass,
                           String urlPath, final NetListener listener) {
        // Plain concatenation: the paths carry no leading slash, so any separator must come from
        // the domain constant in ReviewConfig.
        String urlPathStr = ReviewConfig.DOMAIN_ROAV + urlPath;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlPathStr).openConnection();
            // Headers and the method must be set before getOutputStream opens the connection,
            // since HttpURLConnection rejects request properties once connected.
            initUrlConn(urlConnection);
            out = urlConnection.getOutputStream();
            Gson gson = new Gson();
            String s = gson.toJson(request);
            // getBytes without a charset uses the platform default, which is UTF-8 on Android.
            out.write(s.getBytes());
            out.flush();

            // Only 200 counts as success; any other code, even another 2xx such as 201, takes the
            // onFailed path.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                // Decodes with the default charset; readLine drops line breaks, so a multi-line
                // body is joined into one string with no separators.
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = r.readLine()) != null) {
                    String theLine = new String(line.getBytes("UTF-8"));
                    buffer.append(theLine);
                }

                String responseStr = buffer.toString();
                Log.d(TAG, "responseStr :" + responseStr);
                Gson responseGson = new Gson();
                // Gson fills the public fields of responseClass from the body. If the class does
                // not extend BaseCheckResponse the cast throws into the catch below and onFailed
                // is posted; an empty body gives a null response, which reaches onResponse as
                // null.
                final BaseCheckResponse response = (BaseCheckResponse) responseGson.fromJson(responseStr, responseClass);
                // The listener check happens on the main thread at delivery time, so a null
                // listener simply drops the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                });
            } else {
                Log.e("Campaign--responseCode:", responseCode + "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Header setup, connection, I/O and JSON parsing errors all end here and are reported
            // to the listener as onFailed.
            e.printStackTrace();
            Log.e(TAG, "failed to doNetTask");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } finally {
            // Runs on success, HTTP error and exception alike, releasing both streams and the
            // connection; a failing disconnect is ignored.
            closeSafe(in);
            closeSafe(out);
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Accepts null and only logs close errors, so one failing stream never stops the cleanup after
     * it.
     */
    private void closeSafe(Closeable obj) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to close");
        }
    }

    /**
     * Reads the Context from ReviewManager's singleton rather than a field, so a request depends
     * on that singleton holding a Context when it runs.
     */
    private void initUrlConn(HttpURLConnection urlConnection) throws Exception {
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setUseCaches(false);

        Context context = ReviewManager.getInstance().getContext();
        TelephonyManager tel = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // getNetworkOperator returns the MCC followed by the MNC, e.g. 310260 is split below into
        // mcc 310 and mnc 260.
        String MccMnc = tel.getNetworkOperator();
        int MccMncLen = MccMnc == null ? 0 : MccMnc.length();

        urlConnection.setRequestProperty(HEADER_APP_VER, CheckUtils.getVersionName(context));
        urlConnection.setRequestProperty(HEADER_OS_TYPE, ANDROID);
        urlConnection.setRequestProperty(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        urlConnection.setRequestProperty(HEADER_PHONE_MODEL, Build.MODEL);
        urlConnection.setRequestProperty(HEADER_COUNTRY, Locale.getDefault().getCountry());
        urlConnection.setRequestProperty(HEADER_LANGUAGE, Locale.getDefault().getLanguage());
        // Short, non-daylight name of the default zone, such as GMT+08:00.
        urlConnection.setRequestProperty(HEADER_TIMEZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        urlConnection.setRequestProperty(HEADER_OPENUDID, androidId);
        urlConnection.setRequestProperty(HEADER_UID, getUid());
        urlConnection.setRequestProperty(HEADER_NET_TYPE, CheckUtils.getNetworkType(context));
        urlConnection.setRequestProperty(HEADER_CHID, CHANNEL_GOOGLE_PLAY);
        // With fewer than three characters both headers get null; otherwise the first three are
        // the MCC and the rest the MNC.
        urlConnection.setRequestProperty(HEADER_MNC, MccMncLen < 3 ? null : MccMnc.substring(3));
        urlConnection.setRequestProperty(HEADER_MCC, MccMncLen < 3 ? null : MccMnc.substring(0, 3));

        urlConnection.setRequestMethod("POST");
    }

    /**
     * Turns a missing stored id into an empty string, so the uid header never gets null.
     */
    private String getUid() {
        String uid = mSPHelper.getString(USER_ID);
        if (uid == null || uid.isEmpty()) {
            uid = "";
        }
        return uid;
    }
}
