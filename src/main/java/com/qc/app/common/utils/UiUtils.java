/*
 * Static helpers for UI work that needs a Context, which they take from the context held by
 * ContextUtils. They also post system notifications and show dialogs that send the user to the
 * app-permission or location settings screens. A new notification replaces any earlier one with
 * the same id. Two static fields keep the last permission dialog and the last fragment-hosted
 * location dialog, so dismissLocationSettingDialog can close them. The other dialog variants are
 * not stored.
 */
package com.qc.app.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qc.app.common.R;
import com.qc.app.library.utils.other.ContextUtils;

public class UiUtils {


    /**
     * Every helper below resolves resources and inflaters through this context, so they work
     * without an activity at hand.
     */
    public static Context getContext() {
        return ContextUtils.getInstance().getContext();
    }


    public static View inflate(int resId) {
        // Inflating with no parent leaves the root's layout_ attributes unapplied, so callers that
        // attach the view must supply their own layout params.
        View view = LayoutInflater.from(getContext()).inflate(resId,null);
        return view;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * formatArgs fill the string's format placeholders, so a resource "%1$d items" with 3 gives "3
     * items".
     */
    public static String getString(int id,Object... formatArgs) {
        return getResources().getString(id,formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Returns the dimension rounded to whole pixels, and at least 1 for a non-zero value.
     */
    public static int getDimens(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static int getColor(@ColorRes int resId) {
       return ContextCompat.getColor(getContext(),resId);
    }

    public static void showNotification(int id, String channelID, String title, String notice,
                                         PendingIntent intent, boolean showMulti) {
        NotificationManager notificationManager = (NotificationManager) ContextUtils.getInstance().getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification already shown under this id before the new one is posted.
        notificationManager.cancel(id);
        Notification.Builder mBuilder;
        NotificationCompat.Builder mBuilder_24;
        // Any exception while building or posting is printed and not rethrown.
        try {
            // Android O and later need a notification channel, so that path uses the platform
            // builder with a fixed channel id. Older versions use the support builder, which also
            // honours showMulti.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = getChannelNotification(title, notice, intent);
                notificationManager.notify(id,mBuilder.build());
            }else {
                mBuilder_24 = getNotification_25(title, notice, intent,showMulti);
                notificationManager.notify(id,mBuilder_24.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi (api = Build.VERSION_CODES.O)
    private static Notification.Builder getChannelNotification(String title,String content,PendingIntent intent) {
        // setAutoCancel removes the notification once the user taps it and the content intent
        // fires.
        Notification.Builder builder = new Notification.Builder(getContext())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setChannelId("roavcharger")
                .setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.turquoise));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }

    private static NotificationCompat.Builder getNotification_25(String title,String content,PendingIntent intent,boolean showMulti){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setAutoCancel(true);

        // BigTextStyle lets the expanded notification show the whole content instead of one
        // cut-off line.
        if(showMulti){
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(content);
            builder.setStyle(style);
        }
        // From Lollipop on, the small icon notification_icon21 is used and tinted turquoise;
        // earlier versions use the launcher icon.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notification_icon21);
            builder.setColor(ContextUtils.getInstance().getContext().getResources().getColor(R.color.turquoise));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        return builder;
    }



    public static void showNotification(int id, String channelID, String title, String notice, PendingIntent intent) {
        showNotification(id, channelID, title, notice, intent, false);
    }




    /**
     * Only the dialog from the first showGoPermissionSettingDialog overload is kept here.
     */
    private static MaterialDialog materialDialog = null;

    /**
     * Each call replaces the stored reference, so dismissLocationSettingDialog closes only the
     * most recent dialog.
     */
    public static void showGoPermissionSettingDialog(final Activity activity, String title, String content) {
        materialDialog = new MaterialDialog.Builder(activity).title(title).content(content).positiveText(activity.getText(R.string.grant_permission)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the application-details screen at this app, where the
                // user can grant permissions.
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(localIntent);
            }
        }).negativeText(activity.getText(R.string.later)).canceledOnTouchOutside(false).build();
        materialDialog.show();
    }

    /**
     * This variant adds a negative-button callback and starts settings for a result, so the
     * caller's onActivityResult receives requestCode on return. Its dialog is not stored, so
     * dismissLocationSettingDialog cannot close it.
     */
    public static void showGoPermissionSettingDialog(final Activity activity, String title, String content, MaterialDialog.SingleButtonCallback callBack, final int requestCode) {
        new MaterialDialog.Builder(activity)
                .title(title).
                content(content).
                positiveText(activity.getText(R.string.grant_permission)).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent localIntent = new Intent();
                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(localIntent, requestCode);
                    }
                }).negativeText(activity.getText(R.string.later))
                .canceledOnTouchOutside(false)
                .onNegative(callBack)
                .build().show();
    }

    /**
     * Set only by the fragment overload that shows the dialog; the activity overload does not
     * store its dialog.
     */
    private static AlertDialog dialog;

    public static void showLocationSettingDialog(final Activity activity, String content, DialogInterface.OnClickListener cancleListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.location_setting));
        alertDialog.setMessage(content);
        // Not cancelable, so the user must pick one of the two buttons and back press does
        // nothing.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.enable_location), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 100 is fixed, and the activity's onActivityResult receives it when
                // the user leaves location settings.
                activity.startActivityForResult(intent, 100);
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.later), cancleListener);
        // Skips showing once the activity is destroyed, so no dialog appears and neither listener
        // fires.
        if (!activity.isDestroyed()) {
            alertDialog.show();
        }
    }


    /**
     * Uses the default title and button text. The fragment must be attached, since getActivity()
     * is dereferenced.
     */
    public static void showLocationSettingDialog(final Fragment fragment, String content, DialogInterface.OnClickListener cancleListener) {
        String title = fragment.getActivity().getString(R.string.location_setting);
        String enableLocation = fragment.getActivity().getString(R.string.enable_location);
        showLocationSettingDialog(fragment, title, enableLocation, content, cancleListener);
    }

    /**
     * Same as above, but with a title the caller chooses.
     */
    public static void showLocationSettingDialog(final Fragment fragment, String title, String content, DialogInterface.OnClickListener cancleListener) {
        String enableLocation = fragment.getActivity().getString(R.string.enable_location);
        showLocationSettingDialog(fragment, title, enableLocation, content, cancleListener);
    }

    public static void showLocationSettingDialog(final Fragment fragment, String title, String positiveName, String content, DialogInterface.OnClickListener cancleListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(positiveName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started through the fragment, so the fragment's own onActivityResult receives
                // request code 100.
                fragment.startActivityForResult(intent, 100);
            }
        });
        alertDialog.setNegativeButton(fragment.getActivity().getString(R.string.later), cancleListener);
        if (!fragment.getActivity().isDestroyed()) {
            // The shown dialog is kept so dismissLocationSettingDialog can close it later.
            dialog = alertDialog.show();
        }
    }

    /**
     * Closes whichever stored dialogs are still referenced and clears the fields, so a second call
     * does nothing.
     */
    public static void dismissLocationSettingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }
}
