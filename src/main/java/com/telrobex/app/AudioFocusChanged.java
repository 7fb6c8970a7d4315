/*
 * Runnable that translates an audio-focus change code into native calls; GameView queues it on its
 * GL thread. Only permanent loss and gain reach the native side, and transient losses, with or
 * without ducking, are ignored.
 */
package com.telrobex.app;

import android.media.AudioManager;

import com.telrobex.JniApp;

class AudioFocusChanged implements Runnable {
  private int focusChange;

  AudioFocusChanged(int focusChange) {
    this.focusChange = focusChange;
  }

  @Override
  public void run() {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        JniApp.onAudioInterrupt();
        break;
      case AudioManager.AUDIOFOCUS_GAIN:
        JniApp.onAudioCanResume();
        break;
      default: break;
    }
  }
}
