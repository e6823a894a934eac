package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Stand-in for the vendor SDK's page launcher: opens the page registered under a key in a
 * MiActivity, with a DataAction as the extra "action_request", and hands the page's outcome to the
 * caller's callback.
 */
public final class ActionTransfor {
    private static final HashMap<Integer, ActionCallback> callbacks = new HashMap<Integer, ActionCallback>();
    private static int nextId;

    public static void startAction(Context context, String key, DataAction action, ActionCallback callback, boolean newTask) {
        synchronized (callbacks) {
            action.id = ++nextId;
            if (callback != null) {
                callbacks.put(action.id, callback);
            }
        }
        Intent intent = new Intent(context, MiActivity.class);
        intent.putExtra("classKey", key);
        intent.putExtra("action_request", action);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void deliver(DataAction action) {
        ActionCallback callback;
        synchronized (callbacks) {
            callback = callbacks.remove(action.id);
        }
        if (callback != null) {
            callback.onActionResult(action);
        }
    }

    /** A page's arguments and, once it has one, its outcome. */
    public static final class DataAction implements Parcelable {
        int id;
        public Bundle bundle;
        public ActionResult action;
        public int errorCode;

        public DataAction(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(id);
            out.writeBundle(bundle);
        }

        public static final Parcelable.Creator<DataAction> CREATOR = new Parcelable.Creator<DataAction>() {
            public DataAction createFromParcel(Parcel in) {
                int id = in.readInt();
                DataAction action = new DataAction(in.readBundle(DataAction.class.getClassLoader()));
                action.id = id;
                return action;
            }

            public DataAction[] newArray(int size) {
                return new DataAction[size];
            }
        };
    }
}
