/*
 * Turns the pager's setUserVisibleHint calls and the fragment's own lifecycle into three
 * callbacks: onFirstUserVisible, onUserVisible and onUserInvisible. initPrepare is where the two
 * signals meet. Whichever comes first of onActivityCreated and the first true hint only marks the
 * fragment prepared, and the second one fires onFirstUserVisible once. After that, later hints and
 * resume/pause map to the other two callbacks. EventBus registration follows onCreate and
 * onDestroy when the subclass asks for it.
 */
package com.qc.app.library.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qc.app.library.utils.eventbus.EventCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 懒加载 Fragment 基类（ViewPager 的页）：第一次对用户可见时 onFirstUserVisible，
 * 之后每次可见 onUserVisible，不可见 onUserInvisible。
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * 所在的 Activity。
     */
    protected Context mContext = null;

    /**
     * Set from the inflated layout and again in onViewCreated. It stays null until a view exists,
     * which is how setUserVisibleHint tells an early hide from a real one.
     */
    protected View root;

    private boolean isFirstVisible = true;

    private boolean isPrepared;

    private boolean isFirstUserVisibleCalled;

    private boolean isFirstResume = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass must return the same value here and in onDestroy so that register and
        // unregister pair up.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout ID of 0 falls back to the superclass, which by default supplies no view.
        if (getContentViewLayoutID() != 0) {
            root = inflater.inflate(getContentViewLayoutID(), container, false);
            return root;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPrepare();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Example: the current page gets a true hint before it is attached, so this call only
            // sets isPrepared, and onActivityCreated then fires onFirstUserVisible. An off-screen
            // page is prepared first and fires on its first true hint.
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else if (root != null) {
            onUserInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 第一次 onResume 时可见回调已由 onFirstUserVisible 处理
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a page the pager marks visible reports invisible on pause.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 视图已就绪且第一次对用户可见时（两者中后到的一个）调用 onFirstUserVisible。
     */
    private synchronized void initPrepare() {
        // Once onFirstUserVisible has fired, any further call, such as onActivityCreated after the
        // view is rebuilt, takes the else branch and changes nothing.
        if (isPrepared && !isFirstUserVisibleCalled) {
            isFirstUserVisibleCalled = true;
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    public View findViewById(int id) {
        // Valid only after the view has been created and root is set.
        return root.findViewById(id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        // EventBus delivers each posted EventCenter here on the main thread, and the subclass
        // receives it through onEventComming.
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract boolean isBindEventBusHere();

    protected abstract void onEventComming(EventCenter eventCenter);

    protected abstract View getLoadingTargetView();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();
}
