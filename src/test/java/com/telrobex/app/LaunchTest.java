/*
 * Covers the launch path and the input the activity passes to the engine: startup calls and views,
 * the renderer's first surface and frames, pause and resume, the back key, audio focus and
 * multi-touch. Sleep and audio interruptions are awaited on the GL thread. Resume, key and touch
 * calls are read right away, so those must be recorded on the calling thread.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LaunchTest extends GameTest {
  private boolean active() {
    // Reads the active flag from the tacoPushSharedPrefs preferences, false when never written.
    // The tests expect it true while resumed and false once paused.
    return activity.getSharedPreferences("tacoPushSharedPrefs", 0).getBoolean("active", false);
  }

  @Test
  public void launchStartsTheEngineAndBuildsTheViews() {
    start();
    // The first initActivity call carries the activity as its only argument.
    assertEquals(Arrays.asList((Object) activity), calls("initActivity").get(0));
    assertFalse(calls("restoreGlContext").isEmpty());
    assertTrue(DangerousPermissions.get(DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE) != null);
    // The text box takes edit30's attributes and starts hidden.
    assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, activity.editText.getImeOptions());
    assertEquals(View.INVISIBLE, activity.textGroup.getVisibility());
    assertTrue(activity.view.getParent() == activity.viewGroup);
  }

  @Test
  public void firstSurfaceInitsTheEngineOnceAndFramesUpdate() {
    start();
    // The renderer is driven by hand with a null GL10, so its engine calls are recorded on this
    // thread at once.
    GameRenderer renderer = new GameRenderer(activity.view);
    renderer.onSurfaceChanged(null, 720, 1280);
    // The second size change must not initialise again. oneTimeInit runs once with the first size,
    // 720 by 1280, which sits at argument positions 1 to 3 after an unchecked first argument.
    renderer.onSurfaceChanged(null, 1280, 720);
    renderer.onDrawFrame(null);
    assertEquals(1, calls("setSignalHandlers").size());
    List<Object> info = calls("setDeviceInfo").get(0);
    assertEquals(Arrays.asList(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT), info.subList(0, 3));
    List<List<Object>> init = calls("oneTimeInit");
    assertEquals(1, init.size());
    assertEquals(Arrays.asList(activity.getFilesDir().getAbsolutePath(), 720, 1280), init.get(0).subList(1, 4));
    // One drawn frame gives exactly one update.
    assertEquals(1, calls("update").size());
  }

  @Test
  public void pauseSleepsOnTheGlThreadAndResumeWakes() throws Exception {
    start();
    assertTrue(active());
    controller.pause();
    assertTrue(await("onAppSleep").thread.startsWith("GLThread"));
    assertFalse(active());
    // Pausing alone records no resume, and onAppResume is recorded by the time controller.resume
    // returns, with no waiting.
    assertTrue(calls("onAppResume").isEmpty());
    controller.resume();
    assertEquals(1, calls("onAppResume").size());
    assertTrue(active());
  }

  @Test
  public void backKeyAndAudioFocusReachTheEngine() throws Exception {
    start();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(1, calls("onBackButtonPressed").size());
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
    // A transient loss followed by a full loss must yield onAudioInterrupt on the GL thread, and
    // regaining focus must yield onAudioCanResume.
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertTrue(await("onAudioInterrupt").thread.startsWith("GLThread"));
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    await("onAudioCanResume");
  }

  private void touch(int action, float... xy) {
    // xy holds x,y pairs, one pair per pointer, and each pointer's id equals its index, so 0 and 1
    // here.
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  @Test
  public void touchesReachTheEngineWithPointerIds() {
    start();
    touch(MotionEvent.ACTION_DOWN, 10, 20);
    // The action carries pointer index 1, so only the second pointer is reported as beginning, at
    // 30,40. Likewise POINTER_UP ends only pointer 1, at 31,41, while a move reports both
    // pointers.
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
    touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41);
    touch(MotionEvent.ACTION_UP, 12, 22);
    touch(MotionEvent.ACTION_CANCEL, 13, 23);
    assertEquals("[[0, 10.0, 20.0], [1, 30.0, 40.0]]", calls("touchBegan").toString());
    assertEquals("[[0, 11.0, 21.0], [1, 31.0, 41.0]]", calls("touchMoved").toString());
    assertEquals("[[1, 31.0, 41.0], [0, 12.0, 22.0]]", calls("touchEnded").toString());
    assertEquals("[[0, 13.0, 23.0]]", calls("touchCancelled").toString());
  }
}
