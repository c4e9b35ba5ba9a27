package com.nortetia.roav.base.presenter;

import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.base.ui.IView;
import com.nortetia.roav.base.ui.Transactions;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the view while subscribed and receives EventBus events in that time; the handler runs on
 * the main thread.
 */
public class BasePresenter<X extends IView> implements IPresenter<X> {

    protected String TAG = getClass().getSimpleName();

    protected X view;

    protected Transactions transactions = new Transactions();

    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void subscribe(X view) {
        this.view = view;
        EventBus.getDefault().register(this);
    }

    @Override
    public void unsubscribe() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        view = null;
    }
}
