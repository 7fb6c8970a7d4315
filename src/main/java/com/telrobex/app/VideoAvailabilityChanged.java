/*
 * Keeps the availability flag given at construction and reports it to the engine through JniApp
 * when run.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

class VideoAvailabilityChanged implements Runnable {
  private boolean isAvailable;

  VideoAvailabilityChanged(boolean isAvailable) {
    this.isAvailable = isAvailable;
  }

  @Override
  public void run() {
    JniApp.rewardedVideoHasChangedAvailability(isAvailable);
  }
}
