package com.telrobex.app;

import com.telrobex.JniApp;

/**
 * Queued by GameView.onPause so native code is told of the sleep on the GL thread.
 */
class Sleep implements Runnable {
  @Override
  public void run() {
    JniApp.onAppSleep();
  }
}
