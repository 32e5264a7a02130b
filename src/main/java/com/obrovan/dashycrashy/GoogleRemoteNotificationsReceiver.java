/*
 * Shows a remote notification built from the broadcast's "message" string and "userdata" bytes
 * right away. It uses the core's notifications helper when a core instance exists and has one;
 * otherwise it builds a standalone helper from the receiving context. A null intent or missing
 * extras does nothing.
 */
package com.obrovan.dashycrashy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GoogleRemoteNotificationsReceiver extends BroadcastReceiver {

    private static final String USER_DATA_KEY = "userdata";
    private static final String MESSAGE_KEY = "message";
    private static final String DATA_KEY = "data";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                // Both lookups return null when the key is absent, and the nulls are passed to the
                // helper unchanged.
                String message   = bundle.getString(MESSAGE_KEY);
                byte[] user_data = bundle.getByteArray(USER_DATA_KEY);
                DMNotifications notifications = null;
                DCCore core = DCCore.getInstance();

                if (core != null) {

                    notifications = core.getDMNotifications();
                }

                if (notifications == null) {

                    notifications = new DMNotifications(context);
                }

                notifications.showNotificationNow("gcm_remote_notification", message, user_data, false);
            }
        }
    }
}
