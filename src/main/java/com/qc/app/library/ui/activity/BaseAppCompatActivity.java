/*
 * Template base class for activities. onCreate runs a fixed sequence of subclass hooks: it reads
 * Intent extras, optionally registers with EventBus, records the activity in BaseAppManager, and
 * applies the translucent status bar and the layout. It then listens for connectivity changes and
 * finally calls initViewsAndEvents. onDestroy undoes the receiver, the manager entry and the
 * EventBus registration. finish also removes the activity from the manager and applies the fade
 * when enabled.
 */
package com.qc.app.library.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类：布局、Intent 参数、EventBus（EventCenter 在主线程送达）、网络变化回调与切换动画。
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    public enum TransitionMode {
        FADE
    }

    /**
     * Set to this in onCreate, and null before that.
     */
    protected Context mContext = null;

    private BroadcastReceiver mNetChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the enter animation applies as this activity opens.
        if (toggleOverridePendingTransition()) {
            overrideTransition(getOverridePendingTransitionMode());
        }
        super.onCreate(savedInstanceState);

        // Extras reach getBundleExtras before the layout is set, so subclasses can use them when
        // initViewsAndEvents builds views.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }

        if (isBindEventBusHere()) {
            // EventBus requires at least one @Subscribe method on the registered object;
            // onEventMainThread below provides it.
            EventBus.getDefault().register(this);
        }

        mContext = this;
        BaseAppManager.getInstance().addActivity(this);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check.
        if (isApplyStatusBarTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // A layout id of 0 skips setContentView, for subclasses that set their content themselves.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }

        mNetChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetUtils.NetType type = NetUtils.getAPNType(context);
                // NONE means there is no connection; any other type is passed on to
                // onNetworkConnected.
                if (type == NetUtils.NetType.NONE) {
                    onNetworkDisConnected();
                } else {
                    onNetworkConnected(type);
                }
            }
        };
        // Registered here and unregistered in onDestroy, so callbacks arrive for the activity's
        // whole lifetime, including while it is stopped.
        registerReceiver(mNetChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Runs last, after extras, EventBus, layout and receiver are all set up.
        initViewsAndEvents();
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy removes the activity again; List.remove on a missing item just returns false.
        BaseAppManager.getInstance().removeActivity(this);
        if (toggleOverridePendingTransition()) {
            // Applied after super.finish so that the fade replaces the default exit animation.
            overrideTransition(getOverridePendingTransitionMode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAppManager.getInstance().removeActivity(this);
        // Unregistering the same receiver twice throws IllegalArgumentException, so the field is
        // cleared after the first time.
        if (mNetChangeReceiver != null) {
            unregisterReceiver(mNetChangeReceiver);
            mNetChangeReceiver = null;
        }
        // Must return the same value as in onCreate so that registration and unregistration pair
        // up.
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void overrideTransition(TransitionMode mode) {
        if (mode == TransitionMode.FADE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 启动 Activity 并关闭当前页面。
     */
    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract boolean isBindEventBusHere();

    protected abstract void onEventComming(EventCenter eventCenter);

    protected abstract boolean isApplyStatusBarTranslucency();

    protected abstract boolean toggleOverridePendingTransition();

    protected abstract TransitionMode getOverridePendingTransitionMode();

    protected abstract View getLoadingTargetView();

    protected abstract void onNetworkConnected(NetUtils.NetType type);

    protected abstract void onNetworkDisConnected();
}
