/*
 * Abstract base for activities. In onCreate it records the subclass name and start time, shows the
 * subclass layout, binds views, registers with the EventBus and creates a WeakHandler, then calls
 * initData, so initData can use all of these. onDestroy undoes the bus registration and clears the
 * handler's queue.
 */
package com.zenvaria.app.roav.fmplayer_f3.base;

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

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    protected String TAG;
    protected WeakHandler handler;
    protected Transactions transactions;
    protected boolean isFirstLaunch = true;
    private long activityStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();//子类名
        activityStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        transactions = new Transactions();
        // The layout must be set before ButterKnife.bind, or there are no views to bind.
        setContentView(getLayout());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        handler = new WeakHandler(this);
        // Runs last, once transactions, views, the bus subscription and the handler exist.
        initData();
    }

    //获取页面layout
    protected abstract int getLayout();

    //初始化页面中数据(子类必须实现)
    protected abstract void initData();

    //子类可不实现
    protected void onReceive(Context context, Intent intent){ }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cleared on the first focus change only, so subclasses can tell a first appearance from
        // later ones.
        if(isFirstLaunch){
            isFirstLaunch = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued work so nothing runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo event){
        if(!transactions.isMyTransaction(event)) {
            return;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means the message is not consumed here.
        return false;
    }
}
