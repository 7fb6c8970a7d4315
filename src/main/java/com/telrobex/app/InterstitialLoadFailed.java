/*
 * Holds an interstitial load failure's reason and integer error code, and passes both unchanged to
 * JniApp when run.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

class InterstitialLoadFailed implements Runnable {
  private String reason;
  private int errorWithInt;

  InterstitialLoadFailed(String reason, int errorWithInt) {
    this.reason = reason;
    this.errorWithInt = errorWithInt;
  }

  @Override
  public void run() {
    JniApp.interstitialDidFailToLoadWithError(reason, errorWithInt);
  }
}
