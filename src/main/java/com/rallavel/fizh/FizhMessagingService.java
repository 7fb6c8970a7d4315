package com.rallavel.fizh;

import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.app.TacoFirebaseMessagingService;

/**
 * Receives this app's remote messages and hands them on as notifications that open FizhActivity.
 */
public class FizhMessagingService extends TacoFirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    processRemoteMessage(remoteMessage, FizhActivity.class, R.drawable.notification_icon);
  }
}
