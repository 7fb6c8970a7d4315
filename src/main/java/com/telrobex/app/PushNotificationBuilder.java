package com.telrobex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.JniApp;

/**
 * Hands a received message (local or remote) to the engine while the app is active, and otherwise
 * posts it as a notification that opens the activity. The static fields are filled by the
 * receiver or messaging service before processReceivedMessage reads them.
 */
public class PushNotificationBuilder {
  public static String _epnsid = "", _title = "", _body = "", _category = "";
  public static int _categoryid = 0;

  public static boolean notificationReceivedInBackground = false;
  public static String receivedInBgNotificationEpnsid = "";
  public static String receivedInBgNotificationCategory = "";
  public static String receivedInBgNotificationTitle = "";
  public static String receivedInBgNotificationBody = "";

  private static final String CHANNEL_ID = "taco";

  public static void processReceivedMessage(Context context, Class<?> activityClass, int smallIconId, RemoteMessage remoteMessage) {
    // "active" is kept by GameActivity's onResume and onPause.
    if (context.getSharedPreferences("tacoPushSharedPrefs", Context.MODE_PRIVATE).getBoolean("active", false)) {
      JniApp.onNotificationRecvdWhileActive(_epnsid, _category, _title, _body, false);
      return;
    }

    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }

    // GameActivity.checkIntentExtras reads these when the notification opens it.
    Intent intent = new Intent(context, activityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("notificationId", _epnsid);
    intent.putExtra("notificationTitle", _title);
    intent.putExtra("notificationBody", _body);
    intent.putExtra("notificationCategory", _category);
    PendingIntent contentIntent = PendingIntent.getActivity(context, _categoryid, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    nm.notify(_categoryid, new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(smallIconId)
        .setContentTitle(_title)
        .setContentText(_body)
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .build());

    // Reported to the engine by the next GameActivity.onResume.
    notificationReceivedInBackground = true;
    receivedInBgNotificationEpnsid = _epnsid;
    receivedInBgNotificationCategory = _category;
    receivedInBgNotificationTitle = _title;
    receivedInBgNotificationBody = _body;
  }
}
