package com.rallavel.fizh;

import com.telrobex.app.GameActivity;

/**
 * The launcher activity: the game, with this app's push receiver for local notifications.
 */
public class FizhActivity extends GameActivity {
  static {
    PushHandler = FizhPushReceiver.class;
  }

  @Override
  public String getAppTitle() {
    return getString(R.string.app_name);
  }
}
