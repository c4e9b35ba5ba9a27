/*
 * Runs account network calls so that each one shows a blocking progress dialog, reports its
 * outcome and duration to the tracker, and then hands the result to the caller's callback.
 * Subclasses build an OkHttp Request and pass it to sendRequest, which runs it through the
 * OkHttpRequestService the constructor creates over the account HTTP engine. Every request of one
 * presenter shares the single mProcessingDialog field, and destroy dismisses a dialog that is
 * still showing when the host screen goes away.
 */
package com.zenvaria.app.roav.fmplayer.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer.CustomApplication;
import com.qc.app.common.net.AccountHttpEngine;
import com.qc.app.common.net.AccountRequestCallback;
import com.qc.app.common.net.AccountResponse;
import com.qc.app.common.net.ResponseError;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.ProcessingDialog;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.network.OkHttpRequestService;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseAccountPresenter<X extends IView> extends BasePresenter<X> {

    /**
     * The host screen: dialog work runs on its UI thread and is skipped once it is finishing or
     * destroyed.
     */
    protected Activity mActivity;
    private ProcessingDialog mProcessingDialog;

    private OkHttpRequestService mOkHttpRequestService;

    public BaseAccountPresenter(Activity activity) {
        mActivity = activity;
        mOkHttpRequestService = new OkHttpRequestService(AccountHttpEngine.getInstance());
    }

    private void showProcessingDialog() {
        // Dismisses any dialog still showing from an earlier request before the field is
        // overwritten, so overlapping requests leave at most one visible dialog.
        hideProcessingDialog();
        mProcessingDialog = new ProcessingDialog(mActivity, false);
        mProcessingDialog.show();
    }

    private void hideProcessingDialog() {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
        }
    }

    /**
     * 返回当前国家代码 如：“CN”；
     *
     * @return String格式的当前国家代码
     */
    public String getCountryCode() {
        // Reads the country from the SIM card, not from the device locale, through the application
        // context, so no activity is needed.
        TelephonyManager telManager = (TelephonyManager) CustomApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = telManager.getSimCountryIso();//获取SIM卡提供的国家代码
        Log.d(TAG, "simCountryIso: " + simCountryIso);
        return simCountryIso;
    }

    protected void sendRequest(final Request request, final AccountRequestCallback callback) {
        // The dialog is posted to the UI thread because sendRequest may be called from any thread,
        // and nothing is shown when the activity is already closing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    showProcessingDialog();
                }
            }
        });

        // Start of the duration reported to the tracker: a request sent at 1000 ms and answered at
        // 1350 ms reports "350".
        final long startTime = System.currentTimeMillis();

        mOkHttpRequestService.sendRequest(request, new AccountRequestCallback() {
            @Override
            public void onSuccess(AccountResponse body) {
                // The request tag is cast to String and used as the event name, so every request
                // must carry a String tag, or the cast fails.
                Tracker.sendNetEvent("Roav", (String) request.tag(),
                        String.valueOf(body.code()), null, String.valueOf(System.currentTimeMillis() - startTime));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                // Runs right after the hide is requested, on the thread the service reported on,
                // so it may run before the dialog is gone and is not moved to the UI thread here.
                callback.onSuccess(body);
            }

            @Override
            public void onError(ResponseError error) {
                // Failures report the HTTP status and the error text in place of a response code.
                Tracker.sendNetEvent("Roav", (String) request.tag(),
                        String.valueOf(error.http_code), error.error, String.valueOf(System.currentTimeMillis() - startTime));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                callback.onError(error);
            }

            @Override
            public void onCancel(String msg) {
                // Cancellations have no status code, so the text "cancelled" marks them in the
                // tracker.
                Tracker.sendNetEvent("Roav", (String) request.tag(),
                        null, "cancelled", String.valueOf(System.currentTimeMillis() - startTime));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            hideProcessingDialog();
                        }
                    }
                });
                callback.onCancel(msg);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo vo) {
        if (transactions.isMyTransaction(vo)) {
            return;
        }
    }

    public void destroy() {
        if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
            mProcessingDialog.dismiss();
            mProcessingDialog = null;
        }
    }
}
