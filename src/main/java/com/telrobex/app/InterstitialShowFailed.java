/*
 * Holds an interstitial show failure's reason and integer error code, and passes both unchanged to
 * JniApp when run.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

class InterstitialShowFailed implements Runnable {
  private String reason;
  private int errorWithInt;

  InterstitialShowFailed(String reason, int errorWithInt) {
    this.reason = reason;
    this.errorWithInt = errorWithInt;
  }

  @Override
  public void run() {
    JniApp.interstitialDidFailToShowWithError(reason, errorWithInt);
  }
}
