/*
 * Sends analytics events and user properties through one static FirebaseAnalytics instance and
 * writes each event to the debug log. init must run first; until then every method does nothing.
 * The sendEvent overloads name the event after id and attach type and id as content-type and
 * item-id parameters. sendNetEvent instead names the event after type and attaches only the
 * non-empty fields.
 */
package com.qc.app.common.tracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qc.app.common.event.AppLogs;

public final class Tracker
{
    /**
     * Stays null until init, and every method checks it before sending.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static final String ENV = "Env";

    public static void init(Context ctx)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void sendEvent(String type, String id)
    {
        if (mFirebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            mFirebaseAnalytics.logEvent(id, bundle);
            AppLogs.d("tracker [type:" + type + "], [id:" + id + "]");
        }
    }

    /**
     * Writes type and id into the caller's own bundle, so the bundle passed in is changed.
     */
    public static void sendEvent(String type, String id, Bundle bundle)
    {
        if (mFirebaseAnalytics != null)
        {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            mFirebaseAnalytics.logEvent(id, bundle);
            AppLogs.d("tracker bundle:" + type);
        }
    }

    /**
     * Adds the duration as a long Stay_Duration parameter next to the usual two.
     */
    public static void sendEvent(String type, String id,long duralation)
    {
        if (mFirebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putLong("Stay_Duration", duralation);
            mFirebaseAnalytics.logEvent(id, bundle);
            AppLogs.d("tracker [type:" + type + "], [id:" + id + "]");
        }
    }

    /**
     * Every value is sent as a string, so cost travels as text; a null or empty field is left out
     * rather than sent blank.
     */
    public static void sendNetEvent(String type, String name, String code, String message, String cost)
    {
        if (mFirebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(name))
            {
                bundle.putString("EventName", name);
            }
            if (!TextUtils.isEmpty(code))
            {
                bundle.putString("EventCode", code);
            }
            if (!TextUtils.isEmpty(message))
            {
                bundle.putString("EventMessage", message);
            }
            if (!TextUtils.isEmpty(cost))
            {
                bundle.putString("EventCost", cost);
            }
            mFirebaseAnalytics.logEvent(type, bundle);
            AppLogs.d("tracker [type:" + type + "], [name:" + name + "], [code:" + code + "], [message:" + message + "], [cost:" + cost + "]");
        }
    }

    /**
     * Also does nothing before init.
     */
    public static void setUserProperty(String key, String value)
    {
        if (mFirebaseAnalytics != null)
        {
            mFirebaseAnalytics.setUserProperty(key, value);
        }
    }

}
