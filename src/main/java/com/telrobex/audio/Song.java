/*
 * Keeps at most one MediaPlayer per Song: playNew releases any previous player before building a
 * new one. The pause and resume hooks restart only playback that onPause itself stopped, so a song
 * the game had already stopped stays stopped.
 */
package com.telrobex.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.telrobex.JniApp;

/**
 * One song, played from a file path on Android's MediaPlayer. A file that can't be played is
 * logged and leaves the song silent.
 */
public class Song {
  private MediaPlayer player = null;
  private boolean pausedByApp = false;

  public Song(Context context) {
  }

  public void playNew(String path, float volume, boolean loop, boolean allowInstantiateDuringSequence) {
    destroy();
    try {
      player = new MediaPlayer();
      player.setDataSource(path);
      player.setLooping(loop);
      player.setVolume(volume, volume);
      player.prepare();
      player.start();
    } catch (Exception e) {
      JniApp.warn("Song: can't play " + path + ": " + e);
      // Releasing after a failure leaves player null, so the other methods treat the song as
      // absent rather than touching a half-prepared player.
      destroy();
    }
  }

  public void setVolume(float volume) {
    if (player != null) {
      player.setVolume(volume, volume);
    }
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  public void onPause() {
    if (isPlaying()) {
      player.pause();
      pausedByApp = true;
    }
  }

  public void onResume() {
    if (pausedByApp && player != null) {
      player.start();
    }
    pausedByApp = false;
  }

  public void destroy() {
    if (player != null) {
      player.release();
      player = null;
    }
    pausedByApp = false;
  }
}
