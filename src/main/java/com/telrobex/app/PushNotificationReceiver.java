/*
 * Schedules, cancels and delivers local notifications through AlarmManager broadcasts.
 * createLocalNotificationIntent builds a broadcast PendingIntent whose action is the package name
 * plus the id. scheduleLocalNotification hands that intent to AlarmManager, and
 * cancelLocalNotification rebuilds a matching one to cancel it. When the alarm fires, onReceive
 * copies the extras into PushNotificationBuilder's static fields, which must be set before
 * processReceivedMessage runs. Subclasses supply the activity class and the icon ids.
 */
package com.telrobex.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.telrobex.JniApp;

public abstract class PushNotificationReceiver extends BroadcastReceiver {
    public abstract Class<?> getActivityClass();

    public abstract int getIconId();

    public abstract int getSmallIconId();

    public static PendingIntent createLocalNotificationIntent(Context context, Class<?> pushReceiverClassName, String category, String bodyText, String title, int id, int repeat)
    {
        // Extras are not part of intent matching, so the action is what tells ids apart. Package p
        // with id 7 gives "p.7", and the same id gives the same PendingIntent, whose extras
        // FLAG_UPDATE_CURRENT replaces.
        String action = context.getPackageName() + "." + id;
        JniApp.log("createLocalNotificationIntent: " + action);

        Intent intent = new Intent(context, pushReceiverClassName);
        intent.setAction(action);
        intent.putExtra("category", category);
        intent.putExtra("bodyText", bodyText);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("repeat", repeat);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAllLocalNotifications(Context context)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void cancelLocalNotification(Context context,  Class<?> pushReceiverClassName, int id)
    {
        JniApp.log("EPNS: java cancelLocalNotification: " + id);
        // Empty texts are enough here, because only the action, component and request code must
        // match the scheduled alarm.
        PendingIntent pendingIntent = PushNotificationReceiver.createLocalNotificationIntent(context, pushReceiverClassName, "", "", "", id, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public static void scheduleLocalNotification(Context context, Class<?> pushReceiverClassName, int seconds_in_future, String category, String bodyText, String title, int id, int repeat)
    {
        PendingIntent pendingIntent = PushNotificationReceiver.createLocalNotificationIntent(context, pushReceiverClassName, category, bodyText, title, id, repeat);

        long repeatTimeSec = 0;
        // 1 gives 86400 s, 2 gives 604800 s, and 3 gives 2592000 s (30 days). 0 or any other value
        // leaves 0, which means a one-shot alarm.
        switch(repeat){
            case 0:
                repeatTimeSec=0;
                break;
            case 1:
                //Daily
                repeatTimeSec = 3600 * 24;
                break;
            case 2:
                //Weekly
                repeatTimeSec = 3600 * 24 * 7;
                break;
            case 3:
                //Monthly
                repeatTimeSec = 3600 * 24 * 30;
                break;
        }

        // elapsedRealtime counts from boot and includes deep sleep, matching
        // ELAPSED_REALTIME_WAKEUP. The 1000L forces long arithmetic, so 90 seconds adds 90000 ms.
        long timeMillis = SystemClock.elapsedRealtime();
        timeMillis += seconds_in_future * 1000L;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (repeatTimeSec > 0) {
            JniApp.log("EPNS: java Queueing repeating alarm notification: " + timeMillis);
            // Daily repeat passes 86400 * 1000 = 86,400,000 ms as the interval.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis,  repeatTimeSec*1000, pendingIntent);
        } else {
            JniApp.log("EPNS: java Queueing one shot alarm notification: " + timeMillis);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMillis, pendingIntent);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        JniApp.log("EPNS: java PushNotificationReceiver on receive");

            //Local notification
            try{
                // A missing extras bundle throws here. Any exception is logged and the method
                // returns without calling processReceivedMessage.
                Bundle extras = intent.getExtras();
                PushNotificationBuilder._category = extras.getString("category");
                PushNotificationBuilder._body = extras.getString("bodyText");
                PushNotificationBuilder._title = extras.getString("title");
                PushNotificationBuilder._categoryid = extras.getInt("id");
                // Alarms carry no separate epnsid extra, so the category string fills it. The
                // "repeat" extra is not read.
                PushNotificationBuilder._epnsid = PushNotificationBuilder._category;
            } catch (Exception e) {
                JniApp.warn("EPNS: java Exception in PushNotificationReceiver: " + e);
                return;
            }
            // Passes null where the Firebase path passes its RemoteMessage.
            PushNotificationBuilder.processReceivedMessage(context, getActivityClass(), getSmallIconId(), null);
    }


    public String getSharedPrefsStr() {
        return "tacoPushSharedPrefs";
    }

}
