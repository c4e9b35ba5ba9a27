/*
 * Abstract base activity. On creation it inflates the layout from getLayout, binds views with
 * ButterKnife, registers on the default EventBus and creates a WeakHandler with itself as
 * callback, then calls initData. onDestroy reverses the EventBus registration and clears the
 * handler's queue, and subclasses override handleMessage to get handler messages.
 */
package com.zenvaria.app.roav.fmplayer_f2.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nortetia.roav.base.ui.Transactions;
import com.nortetia.roav.base.util.WeakHandler;
import com.nortetia.roav.base.vo.ErrorVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    protected WeakHandler handler;
    protected String TAG;

    private long activityStartTime;
    /**
     * Starts true and is cleared on the first window focus change, so subclasses can tell the
     * first focus callback from later ones.
     */
    protected boolean isFirstLaunch = true;

    protected Transactions transactions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        activityStartTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        transactions = new Transactions();
        setContentView(getLayout());

        // Binding has to come after setContentView, because the annotated views are only in the
        // hierarchy once the layout is inflated.
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        handler = new WeakHandler(this);

        // Called last, so subclass setup can rely on the bound views, the EventBus registration,
        // the handler and the transactions object.
        initData();
    }

    protected abstract int getLayout();

    protected abstract void initData();

    protected void onReceive(Context context, Intent intent) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstLaunch) {
            isFirstLaunch = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo errorVo) {
        if (!transactions.isMyTransaction(errorVo)) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // A null token removes all pending callbacks and messages queued on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        //public for child activity
        return false;
    }
}
