/*
 * Holds two checks for the home screen: a firmware update check and an app rating prompt.
 * checkUpdate asks CheckUpdatemanager for an update only while BLE is connected and the stored
 * device address, firmware version and hardware are all present, and at most once per device in a
 * row. checkReview reads the rating flags from the device preferences and initialises
 * ReviewManager with them and the localized titles. It then starts the rating flow with a
 * ReviewCheckInfo and passes each outcome to the IHomeFragmentView given to the constructor.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.ReviewTitleFactory;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.review.AppReviewListener;
import com.nortetia.roav.review.CampaignPushCheckData;
import com.nortetia.roav.review.IReviewManager;
import com.nortetia.roav.review.ReviewCheckInfo;
import com.nortetia.roav.review.ReviewManager;
import com.nortetia.roav.review.ReviewTitles;
import com.nortetia.roav.spectrum.home.presenter.IHomeFragmentView;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class HomeFragmentPresenter {

    private static final String TAG="HomeFragmentPresenter";
    IHomeFragmentView view;

    HomeFragmentPresenter(IHomeFragmentView view) {
        this.view = view;
    }

    /**
     * Address of the device last checked for updates. It lives only in this presenter, so a new
     * instance checks again.
     */
    private String lastCheckDeviceAddress;

    public void checkUpdate() {
        AppLogs.d("MISS", "checkUpdate");
        BLEConnManager manager = BLEConnManager.getInstance();
        if (manager.isConnected()) {
            String currentDeviceAddress =
                    SPHelper.get(getContext(), "f4-app").getString(
                            "remote_device_address", null);
            SPHelper deviceHelper = DeviceSpUtil.getDeviceHelper(getContext());
            String firm = deviceHelper.getString("firmware_version");
            String hardWare = deviceHelper.getString("deviceHardWare");
            AppLogs.d("MISS", " firm " + firm + " hardware " + hardWare + " --- "+currentDeviceAddress);

            if (currentDeviceAddress != null && firm != null && hardWare != null) {
                // A check runs when no device has been checked yet or the address has changed.
                // Connecting A checks, reconnecting A skips, switching to B checks, and going back
                // to A checks again because B is now the last one.
                if (lastCheckDeviceAddress == null
                        || !lastCheckDeviceAddress.equals(currentDeviceAddress)) {
                    CheckUpdatemanager.getInstance().checkUpdateNagetive();
                    AppLogs.d("MISS", "begin to check");
                    lastCheckDeviceAddress = currentDeviceAddress;
                }
            }
        }
    }

    private Context getContext() {
        return ContextUtils.getInstance().getContext();
    }

    private IReviewManager reviewManager;
    public void checkReview(Activity activity) {
        if (activity == null) {
            return;
        }
        reviewManager = ReviewManager.getInstance();
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(activity);
        boolean resp_hasUseFunction = spHelper.getBoolean("hasUseFunction", false);
        boolean hasShowAppReview = spHelper.getBoolean("hasShowAppReview", false);

        ReviewTitles reviewTitles = getReviewTitles();
        // reviewManager is fetched again on each call, and init runs before startReview with the
        // stored flags and the titles for the current context.
        reviewManager.init(activity, resp_hasUseFunction, hasShowAppReview,  reviewTitles);

        Log.d("MISS"," mmp----checkReview------ " + resp_hasUseFunction + " --- "+ hasShowAppReview);
        String appType = "RoavCharger";
        String romVersion = CheckUpdatemanager.getInstance().getCurrentFirmVersion();
        String statisticsClientId = getClientId();
        String deviceType = spHelper.getString("deviceHardWare");
        String sn = VersionUtils.getValidSN();
        Log.d("MISS"," checkReview --------- " + appType + " --- "+ romVersion + " --- " + statisticsClientId
                +" --- "+deviceType+ " --- "+sn);
        ReviewCheckInfo reviewCheckInfo = new ReviewCheckInfo.Builder()
                .deviceType(deviceType)
                .sn(sn)
                .romVersion(romVersion)
                .appType(appType)
                .statisticsClientId(statisticsClientId)
                .build();

        String domain = AppConfig.DOMAIN_ROAV;

        reviewManager.startReview(activity, domain, reviewCheckInfo, new AppReviewListener() {
            @Override
            public void onChatWithRoavNeed() {
                view.chatWithRoav();
            }

            @Override
            public void onGotoAppRateNeed() {
                view.goToAppRate();
                // Setting the flag after sending the user to the app rating means the next
                // checkReview passes hasShowAppReview as true to the manager.
                spHelper.putBoolean("hasShowAppReview", true).apply();
            }

            @Override
            public void onGotoAmazonNeed(CampaignPushCheckData data) {
                view.gotoAmazon(data);
            }
        });
    }

    private ReviewTitles getReviewTitles() {
        return ReviewTitleFactory.getReviewTitle(getContext());
    }

    private String getClientId() {
        return SystemUtil.getAndroidId(getContext());
    }
}
