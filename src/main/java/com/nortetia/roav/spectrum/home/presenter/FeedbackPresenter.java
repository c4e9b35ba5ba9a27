/*
 * Sends user feedback to the server and reports the result to an IFeedbackView.
 * sendFeedback(email, content) fills a SendFeedbackEvent with a new transaction, the device type
 * and firmware version from CheckUpdatemanager, and the user_id from the account preferences. It
 * then posts the event as JSON to FEEDBACK_URL through NetworkCenter. The reply arrives as an
 * EventBus event on the main thread: a FeedbackVo means success and an ErrorVo for FeedbackVo
 * means failure. Each result reaches the view only when its transaction belongs to this presenter.
 */
package com.nortetia.roav.spectrum.home.presenter;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.HttpUrls;
import com.nortetia.roav.base.netnew.BaseResponse;
import com.nortetia.roav.base.netnew.NetworkCenter;
import com.nortetia.roav.base.netnew.NetworkTask;
import com.nortetia.roav.base.presenter.BasePresenter;
import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.spectrum.home.event.SendFeedbackEvent;
import com.nortetia.roav.spectrum.home.ui.IFeedbackView;
import com.nortetia.roav.spectrum.home.vo.FeedbackVo;
import com.nortetia.roav.spectrum.ota.CheckUpdatemanager;
import com.nortetia.roav.utils.storage.SPHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackPresenter extends BasePresenter<IFeedbackView> implements
        IFeedbackPresenter {
    private SPHelper spHelper;
    private CheckUpdatemanager checkUpdatemanager = CheckUpdatemanager.getInstance();

    public FeedbackPresenter(Context context) {
        spHelper = SPHelper.get(context, "account");
    }

    @Override
    public void sendFeedback(String email, String content) {
        SendFeedbackEvent event = new SendFeedbackEvent();
        // A new transaction for each send lets the reply handlers tell this request apart from
        // feedback sent by other presenters.
        event.transaction = transactions.createTransaction();
        event.email = email;
        event.content = content;
        event.device_type = checkUpdatemanager.getDeviceType();
        event.f4_version = checkUpdatemanager.getCurrentVersionInString();
        event.user_id = spHelper.getString("user_id");
        AppLogs.d(TAG, "send feedback, event=" + event);
        sendFeedback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(FeedbackVo vo) {
        // The success line is logged for every FeedbackVo received, before the transaction check,
        // so it can also appear for another presenter's reply.
        AppLogs.d(TAG, "feedback send success!");
        if (transactions.isMyTransaction(vo))
            view.onSendFeedbackComplete(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVo(ErrorVo vo) {
        // Errors are matched by vo class name and transaction, so only a failed FeedbackVo
        // request sent by this presenter reports false here.
        if (vo.vo_class.equals(FeedbackVo.class.getName()) && transactions.isMyTransaction(vo)) {
            AppLogs.d(TAG, "feedback send fail!");
            view.onSendFeedbackComplete(false);
        }
    }

    public void sendFeedback(SendFeedbackEvent event) {
        NetworkCenter.startTask(new NetworkTask.Builder<FeedbackVo, BaseResponse>()
                .url(HttpUrls.FEEDBACK_URL)
                .method(NetworkTask.Method.Post)
                .addCommonHeader()
                .request(event.request())
                .respType(NetworkTask.RespType.Json)
                .respClass(BaseResponse.class)
                .voClass(FeedbackVo.class)
                .threadCount(3)
                .build());
    }
}
