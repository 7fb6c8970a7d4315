/*
 * When run, tells the engine through JniApp that an interstitial opened.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

class InterstitialOpened implements Runnable {
  @Override
  public void run() {
    JniApp.interstitialDidOpen();
  }
}
