package com.rallavel.fizh;

import com.telrobex.app.PushNotificationReceiver;

/**
 * Receives this app's local notification alarms and opens FizhActivity from them.
 */
public class FizhPushReceiver extends PushNotificationReceiver {
  @Override
  public Class<?> getActivityClass() {
    return FizhActivity.class;
  }

  @Override
  public int getIconId() {
    return R.drawable.icon;
  }

  @Override
  public int getSmallIconId() {
    return R.drawable.notification_icon;
  }
}
