/*
 * Wraps common Android UI chores: short and long toasts, toasts raised above the lock screen, a
 * main-thread check, a click debounce, an Activity liveness check and unspecified-size view
 * measurement. Every toast is built from the application context by makeToast. The lock-screen
 * variants then patch the toast's hidden window flags through reflection before show(). The click
 * debounce keeps one static timestamp that is shared by all callers of both isFastClick overloads.
 */
package com.nortetia.roav.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 系统UI工具类
 */
public final class UIKit {

    /**
     * 上一次点击的时间，为0表示没有点击过
     */
    private static long sLastClickTime = 0;

    /**
     * 最小点击的间隔时间：1000ms
     */
    private static final int MIN_CLICK_INTERVAL = 1000;

    private UIKit() {
    }

    /**
     * 显示Toast消息提示
     * @param context
     * @param message
     */
    public static void showToast(Context context, CharSequence message) {
        makeToast(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast消息提示
     * @param context
     * @param messageId
     */
    public static void showToast(Context context, int messageId) {
        makeToast(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast消息提示(持续更久)
     * @param context
     * @param message
     */
    public static void showToastLong(Context context, CharSequence message) {
        makeToast(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Toast消息提示(持续更久)
     * @param context
     * @param messageId
     */
    public static void showToastLong(Context context, int messageId) {
        makeToast(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param messageId
     */
    public static void showToastOnLock(Context context, int messageId) {
        showToastOnLock(context, messageId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param message
     */
    public static void showToastOnLock(Context context, CharSequence message) {
        showToastOnLock(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param messageId
     */
    public static void showToastLongOnLock(Context context, int messageId) {
        showToastOnLock(context, messageId, Toast.LENGTH_LONG);
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param message
     */
    public static void showToastLongOnLock(Context context, CharSequence message) {
        showToastOnLock(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param messageId
     * @param duration
     */
    private static void showToastOnLock(Context context, int messageId, int duration) {
        // Patched before show(), so the flag is already set when the toast window is shown.
        Toast toast = makeToast(context, messageId, duration);
        convertToOnLockToast(toast);
        toast.show();
    }

    /**
     * 显示锁屏中的Toast消息提示
     * @param context
     * @param message
     * @param duration
     */
    private static void showToastOnLock(Context context, CharSequence message, int duration) {
        Toast toast = makeToast(context, message, duration);
        convertToOnLockToast(toast);
        toast.show();
    }

    /**
     * 构造Toast消息提示
     * @param context
     * @param message
     * @param duration
     * @return
     */
    private static Toast makeToast(Context context, CharSequence message, int duration) {
        // 创建Toast消息提示
        return Toast.makeText(context.getApplicationContext(), message, duration);
    }

    /**
     * 构造Toast消息提示
     * @param context
     * @param messageId
     * @param duration
     * @return
     */
    private static Toast makeToast(Context context, int messageId, int duration) {
        // 创建Toast消息提示
        return Toast.makeText(context.getApplicationContext(), messageId, duration);
    }

    /**
     * 转变为可以锁屏显示的Toast消息提示
     */
    private static void convertToOnLockToast(Toast toast) {
        // Reads Toast's private field mTN and, from it, the mParams window layout, then ORs in
        // FLAG_SHOW_WHEN_LOCKED so the toast can appear over the keyguard. If either field does
        // not exist on the running platform, the exceptions are swallowed and the toast shows as a
        // normal one.
        try {
            // 获取属性 mTN
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object toastTN = tnField.get(toast);
            // Either object may be null, in which case nothing is changed.
            if (toastTN != null) {
                Field paramField = toastTN.getClass().getDeclaredField("mParams");
                paramField.setAccessible(true);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramField.get(toastTN);
                if (params != null) {
                    params.flags = params.flags | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                }
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * 当前线程是否是UI线程
     * @return
     */
    public static boolean isInUIThread() {
        // True only on the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 判断是否是快速点击
     * @return
     */
    public static boolean isFastClick() {
        return isFastClick(MIN_CLICK_INTERVAL);
    }

    /**
     * 判断是否是快速点击
     * @param interval
     * @return
     */
    public static boolean isFastClick(int interval) {
        long time = System.currentTimeMillis();
        // Example with the default 1000 ms: calls at 5000, 5600 and 6400 give false, true, true.
        // Each call, fast or not, moves the timestamp, so a steady stream of taps spaced under the
        // interval keeps being rejected. The first call compares against 0, so with a real clock
        // it is never fast.
        if (time - sLastClickTime < interval) {
            sLastClickTime = time;
            return true;
        }
        sLastClickTime = time;
        return false;
    }

    /**
     * 判断当前Activity是否已结束或销毁
     * @return
     */
    public static boolean isDead(Activity activity) {
        // The cast selects the Context overload; without it this method would call itself.
        return isDead(((Context) activity));
    }

    /**
     * 判断当前Activity是否已结束或销毁
     * @return
     */
    public static boolean isDead(Context context) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            // Finishing covers an Activity that has called finish() but is not yet destroyed.
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any context that is not an Activity, such as the application context, counts as alive.
        return false;
    }

    /**
     * 测量视图尺寸
     * @param view
     * @return
     */
    public static int[] measureViewSize(View view) {
        int[] size = new int[2];
        // UNSPECIFIED with size 0 lets the view report the size it wants, ignoring parent limits;
        // as a side effect, measure() overwrites the view's measured width and height.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 分别获取宽，高
        view.measure(w, h);
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * 测量视图宽度
     * @param view
     * @return
     */
    public static int measureViewWidth(View view) {
        // Runs a full measure pass even though only the width is used.
        return measureViewSize(view)[0];
    }

    /**
     * 测量视图高度
     * @param view
     * @return
     */
    public static int measureViewHeight(View view) {
        return measureViewSize(view)[1];
    }

}
