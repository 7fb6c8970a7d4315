/*
 * Checks local and remote notifications end to end: scheduling alarms, arrivals of an alarm or
 * push while paused or resumed, launch from a tapped notification, push token registration and
 * notification settings. While the activity is resumed, arrivals go straight to the engine and
 * nothing is posted. While it is paused, a notification is posted and the engine is told on the
 * next resume.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.rallavel.fizh.FizhActivity;
import com.rallavel.fizh.FizhMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends GameTest {
  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
  }

  private ShadowNotificationManager notes() {
    return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  private void fireAlarm() throws Exception {
    // Schedules id 7, 60 s ahead with repeat code 0, then sends the alarm's PendingIntent at once
    // instead of waiting, and idle lets its handling run.
    activity.scheduleLocalNotification(7, "Hi", "Come back", 60, 0);
    alarms().getNextScheduledAlarm().operation.send();
    idle();
  }

  @Test
  public void scheduleSetsAlarmsAndCancelRemovesOne() {
    start();
    for (int repeat = 0; repeat < 4; repeat++) {
      // Ids 10 to 13 get delays of 60 to 63 s and repeat codes 0 to 3.
      activity.scheduleLocalNotification(10 + repeat, "t", "x", 60 + repeat, repeat);
    }
    long now = SystemClock.elapsedRealtime();
    long day = AlarmManager.INTERVAL_DAY;
    // Repeat codes 0, 1, 2, 3 map to interval 0, daily, weekly and every 30 days.
    long[] intervals = {0, day, 7 * day, 30 * day};
    for (int i = 0; i < 4; i++) {
      ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(i);
      // Trigger times count from elapsed realtime: now plus the delay in milliseconds, so id 12
      // fires at now + 62000.
      assertEquals(now + (60 + i) * 1000L, alarm.triggerAtTime);
      assertEquals(intervals[i], alarm.interval);
    }
    activity.cancelLocalNotification(11);
    assertEquals(3, alarms().getScheduledAlarms().size());
    // Cancelling id 11 removes only its alarm, so index 1 now holds id 12's weekly alarm.
    assertEquals(7 * day, alarms().getScheduledAlarms().get(1).interval);
  }

  @Test
  public void alarmInBackgroundPostsNotificationReportedOnResume() throws Exception {
    start();
    controller.pause();
    fireAlarm();
    Notification n = notes().getNotification(7);
    assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
    assertTrue(calls("onNotificationRecvdWhileActive").isEmpty());
    controller.resume();
    // The five arguments are the title three times, then the text, then false. The pause kept this
    // arrival out of onNotificationRecvdWhileActive.
    assertEquals("[[Hi, Hi, Hi, Come back, false]]", calls("onNotificationRecvdInBackground").toString());
  }

  @Test
  public void alarmWhileActiveGoesToTheEngine() throws Exception {
    start();
    fireAlarm();
    assertEquals("[[Hi, Hi, Hi, Come back, false]]", calls("onNotificationRecvdWhileActive").toString());
    assertEquals(0, notes().size());
  }

  @Test
  public void remoteMessageGoesToEngineOrNotification() {
    start();
    FizhMessagingService service = Robolectric.setupService(FizhMessagingService.class);
    RemoteMessage message = new RemoteMessage.Builder("app").addData("title", "T").addData("body", "B").build();
    service.onMessageReceived(message);
    service.onMessageReceived(new RemoteMessage.Builder("app").setNotification("N", "M").build());
    // Both the data message with title and body and the notification message reach the engine,
    // with the first two fields empty.
    assertEquals("[[, , T, B, false], [, , N, M, false]]", calls("onNotificationRecvdWhileActive").toString());
    controller.pause();
    service.onMessageReceived(message);
    // A push posted while paused uses id -1.
    assertEquals("T", notes().getNotification(-1).extras.getString(Notification.EXTRA_TITLE));
    controller.resume();
    assertEquals("[[, , T, B, false]]", calls("onNotificationRecvdInBackground").toString());
  }

  @Test
  public void tappingNotificationLaunchesActivityReportedOnce() throws Exception {
    start();
    controller.pause();
    fireAlarm();
    notes().getNotification(7).contentIntent.send();
    Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(FizhActivity.class.getName(), tap.getComponent().getClassName());
    // The tap's intent is delivered to the running activity, and the extra pause and resume check
    // that the launch is reported once, not on each resume.
    controller.newIntent(tap).resume();
    controller.pause().resume();
    assertEquals("[[Hi, Hi, Hi, Come back, false]]", calls("onLaunchedFromNotification").toString());
  }

  @Test
  public void registerHandsTokenToEngineAndSupport() {
    start();
    activity.registerForNotifications();
    // With no token yet, registering tells neither the engine nor Helpshift's Core.
    assertTrue(calls("onRemoteNotificationRegistrationComplete").isEmpty() && Core.deviceTokens.isEmpty());
    FirebaseInstanceId.token = "tok";
    activity.registerForNotifications();
    assertEquals("[[tok]]", calls("onRemoteNotificationRegistrationComplete").toString());
    assertEquals("[tok]", Core.deviceTokens.toString());
  }

  @Test
  public void cancelAllClearsPostedNotifications() throws Exception {
    start();
    controller.pause();
    fireAlarm();
    activity.cancelAllLocalNotifications(0);
    assertEquals(0, notes().size());
  }

  @Test
  public void settingsAndDeviceSwitch() {
    start();
    notes().setNotificationsEnabled(false);
    assertTrue(!activity.notificationsEnabledOnDevice());
    notes().setNotificationsEnabled(true);
    assertTrue(activity.notificationsEnabledOnDevice());
    activity.openSystemSettings();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    // Settings open at the app's details page for its own package.
    assertEquals("package:com.rallavel.fizh", intent.getDataString());
  }
}
