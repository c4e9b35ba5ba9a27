/*
 * Gives fragments a layout hook, a view lookup on the inflated root, and a UI-thread runner
 * through the activity kept at attach.
 */
package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayout() and calls initViews() while the view is being created, so findViewById
 * already answers there. Subclasses register on EventBus themselves.
 */
public abstract class BaseRoavVivaFragment extends Fragment {

    /**
     * This is the simple name of the runtime subclass, not of this base class.
     */
    protected String TAG = getClass().getSimpleName();
    protected FragmentActivity mActivity;
    private View mContentView;

    protected abstract int getLayout();

    protected abstract void initViews();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity is null until attach, and runOnUiThread drops its runnable while it is.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mContentView = inflater.inflate(getLayout(), container, false);
        initViews();
        return mContentView;
    }

    /**
     * Before onCreateView, mContentView is null and this call throws.
     */
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }
}
