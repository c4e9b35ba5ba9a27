/*
 * Confirms and performs deletion of the signed-in account, then signs the user out. The activity
 * subscribes itself to a DeleteAccountPresenter, which sends the request and calls back
 * deleteSuccess or deleteError. Each result is shown in a toast-style dialog for 2000 ms. On
 * success the delayed step clears local account data, posts LogoutEvent so the account screen
 * closes, opens the login route and finishes this screen.
 */
package com.zenvaria.app.roav.fmplayer.account.delete;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer.R;
import com.zenvaria.app.roav.fmplayer.utils.ToastShowDialog;
import com.qc.app.common.account.AccountUtils;
import com.qc.app.common.account.LogoutEvent;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

import org.greenrobot.eventbus.EventBus;

public class DeleteAccountActivity extends BaseRoavVivaActivity implements IDeleteAccountView {


    private DeleteAccountPresenter mDeleteAccountPresenter;
    private ToastShowDialog toastShowDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeleteAccountPresenter = createPresenter();
        // Makes this activity the presenter's view, which receives the deleteSuccess and
        // deleteError calls.
        mDeleteAccountPresenter.subscribe(this);
        // The Handler is created on the main thread, so the delayed steps posted through it run
        // there.
        handler = new Handler();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void initViews() {

    }

    @OnClick(R.id.delete_back_iv)
    void deleteBack() {
        this.finish();
    }

    @OnClick(R.id.btn_delete_account)
    void deleteAccount() {
        // Nothing is sent until the user taps the positive button of this dialog.
        new MaterialDialog.Builder(this)
                .negativeText(R.string.back)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        mDeleteAccountPresenter.deleteAccount();
                        Tracker.sendEvent("Other", "UserCenter_Account_Delete_Comfirm");
                    }
                })
                .title(R.string.confirm_delete)
                .content(R.string.delete_out_side)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .show();
    }

    @Override
    public void deleteSuccess() {
        // Results can arrive after the user has left. In that case the toast is skipped and the
        // local account is cleared at once.
        if (!isDestroyed() && !isFinishing()) {
            toastShowDialog = new ToastShowDialog.Builder()
                    .imageIcon(R.drawable.selete)
                    .message(getResources().getString(R.string.account_delete_forever))
                    .context(this)
                    .build();
            toastShowDialog.show();
            // The delayed step is not removed in onDestroy, so sign-out and navigation still
            // happen if the user leaves within the 2 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The handler already runs on the main thread, so this block runs at once.
                    DeleteAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toastShowDialog != null && toastShowDialog.isShowing()) {
                                toastShowDialog.dismiss();
                            }
                            // Order: clear the local account, tell subscribers such as
                            // AccountActivity to close, open the login route, then finish this
                            // screen.
                            AccountUtils.deleteLogout(DeleteAccountActivity.this);
                            EventBus.getDefault().post(new LogoutEvent());
                            ARouter.getInstance().build("/app/login").navigation();
                            DeleteAccountActivity.this.finish();
                        }
                    });
                }
            }, 2000);
            Tracker.sendEvent("Other", "UserCenter_Account_Delete_Success");
        } else {
            // There is no toast and no delay here, and finish is not called because the activity
            // is already closing.
            AccountUtils.deleteLogout(this);
            EventBus.getDefault().post(new LogoutEvent());
            ARouter.getInstance().build("/app/login").navigation();
        }
    }

    @Override
    public void deleteError(String error) {
        // A failed deletion leaves the user signed in; when the screen is already gone, nothing is
        // shown or tracked.
        if (!isDestroyed() && !isFinishing()) {
            toastShowDialog = new ToastShowDialog.Builder()
                    .imageIcon(R.drawable.delete_failed)
                    .message(getResources().getString(R.string.delete_try))
                    .context(this)
                    .build();
            toastShowDialog.show();
            // Only the toast is dismissed after 2000 ms; the user stays on this screen and can try
            // again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeleteAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (toastShowDialog != null && toastShowDialog.isShowing()) {
                                toastShowDialog.dismiss();
                            }
                        }
                    });
                }
            }, 2000);
            Tracker.sendEvent("Other", "UserCenter_Account_Delete_Failed");
        }
    }

    @Override
    public DeleteAccountPresenter createPresenter() {
        return new DeleteAccountPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter dismiss its processing dialog so that it does not outlive this
        // window.
        if (mDeleteAccountPresenter != null) mDeleteAccountPresenter.destroy();
        if (toastShowDialog != null && toastShowDialog.isShowing()) {
            toastShowDialog.dismiss();
            toastShowDialog = null;
        }

    }
}
