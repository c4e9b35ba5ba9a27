/*
 * Permission requests are answered as RxJava observables. request and requestEachCombined fold the
 * per-name answers from requestEach into one value. requestEach builds each answer from
 * checkSelfPermission and shouldShowRequestPermissionRationale at the moment it emits.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Stand-in for the RxPermissions library (no registry serves it), with the members the app
 * calls. Permissions already held are answered at once; the others are asked through the
 * Activity's own permission request, and the answer is read when the Activity comes back from
 * the system's permission dialog (its next resume).
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits once: true when every permission is granted.
     */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission permission : list) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        }).toObservable();
    }

    /**
     * Emits once: one Permission for all the names, granted when every one is granted, and
     * showing the rationale when any one does.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission permission : list) {
                names.append(names.length() == 0 ? "" : ", ").append(permission.name);
                granted &= permission.granted;
                rationale |= permission.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        }).toObservable();
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one Permission per name, in the order asked.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                if (allGranted(permissions) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    emit(emitter, permissions);
                    return;
                }
                final Application app = mActivity.getApplication();
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Any resume of this Activity counts as the answer, so the result is read
                        // from the current permission state rather than from the grant results the
                        // system reports, as RxPermissions does.
                        if (activity == mActivity) {
                            app.unregisterActivityLifecycleCallbacks(this);
                            emit(emitter, permissions);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == mActivity) {
                            app.unregisterActivityLifecycleCallbacks(this);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }
                });
                mActivity.requestPermissions(permissions, REQUEST_CODE);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void emit(ObservableEmitter<Permission> emitter, String[] permissions) {
        List<Permission> answers = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = isGranted(name);
            boolean rationale = !granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && mActivity.shouldShowRequestPermissionRationale(name);
            answers.add(new Permission(name, granted, rationale));
        }
        for (Permission permission : answers) {
            emitter.onNext(permission);
        }
        emitter.onComplete();
    }
}
