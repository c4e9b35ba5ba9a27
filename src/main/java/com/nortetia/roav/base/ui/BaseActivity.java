/*
 * Base for screens bound to a presenter. onCreate builds the presenter, sets the layout, binds
 * views and then subscribes the presenter to the activity. onDestroy undoes the binding, drops
 * pending handler messages and unsubscribes. The handler passes messages back to handleMessage
 * through a weak reference.
 */
package com.nortetia.roav.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nortetia.roav.base.presenter.IPresenter;
import com.nortetia.roav.base.util.WeakHandler;

public abstract class BaseActivity<X extends IPresenter> extends AppCompatActivity implements Handler.Callback, IView<X>{

    public String TAG;

    protected X presenter;

    protected WeakHandler handler;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createPresenter may return null; the later subscribe and unsubscribe steps are skipped
        // in that case.
        presenter = createPresenter();

        TAG = getClass().getSimpleName();

        handler = new WeakHandler(this);

        setContentView(getLayout());

        // Binding must follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        unbinder = ButterKnife.bind(this);

        if (presenter != null)presenter.subscribe(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // A null token removes every pending callback and message, so none reaches this activity
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null)presenter.unsubscribe();

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports the message as not handled; subclasses override this to act on
        // messages.
        return false;
    }

    @Override
    public abstract X createPresenter();

    protected abstract int getLayout();
}
