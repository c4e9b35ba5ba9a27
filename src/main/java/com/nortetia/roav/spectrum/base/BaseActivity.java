/*
 * Base for activities. onCreate sets TAG from the concrete class, inflates the layout from
 * getLayout, binds views, calls initViews, registers with the default EventBus and creates a
 * WeakHandler with this activity as its callback. onDestroy undoes the bus registration and
 * releases the handler. Subclasses provide the layout and view setup, and may override
 * handleMessage and onReceive.
 */
package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.spectrum.home.base.Transactions;
import com.nortetia.roav.spectrum.home.ui.WeakHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    protected WeakHandler handler;
    protected String TAG;
    protected Transactions transactions;
    protected boolean isFirstLaunch = true;

    protected abstract void initViews();
    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TAG holds the subclass's simple name, so a subclass named LoginActivity logs under
        // "LoginActivity".
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);

        transactions = new Transactions();
        setContentView(getLayout());
        // ButterKnife.bind runs before initViews, so fields bound by ButterKnife are set inside it.
        ButterKnife.bind(this);
        initViews();

        // EventBus refuses to register a class with no @Subscribe method; onErrorVo gives every
        // subclass one.
        EventBus.getDefault().register(this);


        // The handler is null before this line and after onDestroy, so work that posts to it must
        // happen in between.
        handler = new WeakHandler(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo errorVo) {
        if (!transactions.isMyTransaction(errorVo)) {
            return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Turns false at the first focus change, whether focus is gained or lost, and never turns
        // true again.
        if (isFirstLaunch) isFirstLaunch = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback and message before the handler is dropped.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as not handled.
        return false;
    }

    protected void onReceive(Context context, Intent intent) {
    }
}
