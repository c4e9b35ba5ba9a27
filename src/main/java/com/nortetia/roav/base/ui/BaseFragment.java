/*
 * Base fragment that builds its view from the layout resource id a subclass returns, and gives
 * each subclass a main-thread handler and a tag. It supplies no presenter unless the subclass
 * overrides that.
 */
package com.nortetia.roav.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetia.roav.base.presenter.IPresenter;

/**
 * Inflates getLayout(). Subclasses register on EventBus themselves.
 */
public abstract class BaseFragment extends Fragment implements IView<IPresenter> {

    /**
     * Uses the runtime class name, so each subclass gets its own tag.
     */
    public String TAG = getClass().getSimpleName();

    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public IPresenter createPresenter() {
        return null;
    }

    protected abstract int getLayout();
}
