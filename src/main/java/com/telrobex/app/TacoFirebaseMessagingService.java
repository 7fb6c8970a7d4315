/*
 * Turns an incoming Firebase RemoteMessage into the same static PushNotificationBuilder fields
 * that the local alarm path fills, then calls processReceivedMessage with the message. Title and
 * body prefer the data payload over the notification block. A missing string key becomes "", and a
 * missing categoryid becomes -1. Callers supply the activity class and icon.
 */
package com.telrobex.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.JniApp;

public class TacoFirebaseMessagingService extends FirebaseMessagingService {

    protected void processRemoteMessage(RemoteMessage remoteMessage, Class<?> activityClass, int smallIconId)
    {
        JniApp.log("EPNS: java onMessageReceived");
        PushNotificationBuilder._epnsid = getDataString(remoteMessage, "epnsid");
        PushNotificationBuilder._title = getTitle(remoteMessage);
        PushNotificationBuilder._body = getBody(remoteMessage);
        PushNotificationBuilder._category = getDataString(remoteMessage, "category");
        PushNotificationBuilder._categoryid = getDataInt(remoteMessage, "categoryid");
        // The service itself serves as the Context.
        PushNotificationBuilder.processReceivedMessage(this, activityClass, smallIconId, remoteMessage);
    }

    private String getTitle(final RemoteMessage remoteMessage) {
        // When data holds the key, title and body come from it even if a notification block
        // also exists.
        if (remoteMessage.getData().containsKey("title")) {
            return getDataString(remoteMessage, "title");
        } else if (remoteMessage.getNotification() != null) {
            // This can be null when the notification block has no title.
            return remoteMessage.getNotification().getTitle();
        }
        return "";
    }

    private String getBody(final RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("body")) {
            return getDataString(remoteMessage, "body");
        } else if (remoteMessage.getNotification() != null) {
            return remoteMessage.getNotification().getBody();
        }
        return "";
    }

    private String getDataString(final RemoteMessage remoteMessage, final String key) {
        return remoteMessage.getData().get(key) != null ? remoteMessage.getData().get(key) : "";
    }

    private int getDataInt(final RemoteMessage remoteMessage, final String key) {
        // A value that is not a number, such as "abc", throws NumberFormatException out of
        // processRemoteMessage. The fields before it are already set, and processReceivedMessage
        // is not called.
        return remoteMessage.getData().get(key) != null ? Integer.parseInt(remoteMessage.getData().get(key)) : -1;
    }

}
