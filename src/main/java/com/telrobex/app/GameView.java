/*
 * OpenGL ES 2 surface that hosts the native game and forwards work to it. onSurfaceChanged runs
 * the one-time native setup on the first surface it gets, passing device RAM, screen size and
 * locale, and onDrawFrame calls the native update on every frame. Callbacks from other threads,
 * such as audio focus and ad events, are wrapped in small Runnables and handed to queueEvent so
 * their native calls run on the GL thread. Touches go to native straight from onTouchEvent, which
 * also closes an open text field from the owning GameActivity when a finger lifts.
 */
package com.telrobex.app;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.telrobex.JniApp;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView {
  private GameActivity activity;
  /**
   * Static, so native setup runs once per process even if the view is recreated.
   */
  private static boolean tacoInited = false;
  protected Sleep onSleep = new Sleep();

  public GameView(final GameActivity activity) {
    super(activity.getApplication());
    this.activity = activity;
    setId(1);
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    setSystemVisibilitySettings();
    setEGLContextClientVersion(2);
    setRenderer(new GameRenderer(this));

    // Native config decides whether the screen stays on while this view is shown.
    if (JniApp.appPreventSleep()) {
      setKeepScreenOn(true);
    }

    // Keeps the GL context across pause when supported; a failure is only logged.
    try {
      setPreserveEGLContextOnPause(true);
    } catch (Throwable e) {
      JniApp.warn("Unable to call setPreserveEGLContextOnPause");
    }
  }

  /**
   * Per-frame entry into the native update and render loop.
   */
  public void onDrawFrame(GL10 gl) {
    JniApp.update();
  }

  /**
   * Later surface changes pass through without effect here; only the first surface size reaches
   * oneTimeInit.
   */
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    if(!tacoInited) {
      tacoInited = true;

      JniApp.setSignalHandlers();

      int isLowMem = 1;
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getMemoryInfo(memoryInfo);
      // Free memory in MiB is replaced by total memory on API 16 and above; above 1024 MiB counts
      // as not low memory, so a total of 2048 MiB gives isLowMem = 0.
      long availRAM = memoryInfo.availMem / 1048576L;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        availRAM = memoryInfo.totalMem / 1048576L;
      }
      JniApp.log("Available Device RAM: " + availRAM);

      isLowMem = (availRAM > 1024) ? 0 : 1;

      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Diagonal in inches from pixels over dpi per axis, e.g. 1080x1920 at 420 dpi gives about
      // sqrt(2.57² + 4.57²) ≈ 5.25.
      double x = Math.pow(dm.widthPixels/dm.xdpi,2);
      double y = Math.pow(dm.heightPixels/dm.ydpi,2);
      float screenInches = (float) Math.sqrt(x+y);
      JniApp.setDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, screenInches, isLowMem);

      Context appContext = activity.getApplication();
      String mainLanguage = Locale.getDefault().getLanguage().toLowerCase();
      String mainCountry = Locale.getDefault().getCountry();
      String mainDisplayCountry = Locale.getDefault().getDisplayCountry();
      // Receives the asset manager, the files dir path and the first surface size along with the
      // locale values.
      JniApp.oneTimeInit(appContext.getAssets(), appContext.getFilesDir().getAbsolutePath(), width, height, mainLanguage, mainCountry, mainDisplayCountry);
    }
  }

  @Override
  public void onPause() {
    JniApp.log("GameView.onPause");
    super.onPause();
    // After the GL thread is paused, the Sleep runnable is queued so the native sleep handling
    // runs on the GL thread.
    queueEvent(onSleep);
  }

  @Override
  public void onResume() {
    JniApp.log("GameView.onResume");
    super.onResume();
    // Takes focus back so touch and key input reach this view after resume.
    requestFocus();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Get the event action, pointer id
    int actionType = event.getActionMasked();
    int activeId = event.getPointerId(event.getActionIndex());

    // And process all of the pointers in the event... Note that in some
    // cases we may choose to only process the action pointer.
    int numPointers = event.getPointerCount();
    // Down, move, up and cancel are reported for every pointer in the event; pointer down and up
    // only for the pointer that changed (activeId).
    for (int i = 0; i < numPointers; i++) {
      int pointerId = event.getPointerId(i);

      switch (actionType) {
        case MotionEvent.ACTION_DOWN:
          JniApp.touchBegan(pointerId, event.getX(i), event.getY(i));
          break;
        case MotionEvent.ACTION_MOVE:
          JniApp.touchMoved(pointerId, event.getX(i), event.getY(i));
          break;
        case MotionEvent.ACTION_UP:
          // Back out of textbox input if we press a non-textbox area (i.e. handle keyboard dismissal)
          if (activity.editText.hasFocus()) {
            String str = activity.editText.getText().toString();
            if (!activity.editText.showReturnKey) {
              str = str.replaceAll("\\r\\n|\\r|\\n", "");
            }
            JniApp.log("MotionEvent.ACTION_UP: '" + str + "'");
            JniApp.onReplaceText(str);
            JniApp.onDoneKeyPressed(false);
            activity.hideKeyboard(false);
          }

          JniApp.touchEnded(pointerId, event.getX(i), event.getY(i));
          break;
        case MotionEvent.ACTION_CANCEL:
          JniApp.touchCancelled(pointerId, event.getX(i), event.getY(i));
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          if (pointerId == activeId) {
            JniApp.touchBegan(pointerId, event.getX(i), event.getY(i));
          }
          break;
        case MotionEvent.ACTION_POINTER_UP:
          if (pointerId == activeId) {
            JniApp.touchEnded(pointerId, event.getX(i), event.getY(i));
          }
          break;
      }
    }
    // Every touch is consumed, so views behind this one never see it.
    return true;
  }

  /**
   * Builds fullscreen flags by API level: navigation hidden from 14, fullscreen layout from 16,
   * sticky immersive from 19; below 11 nothing is set.
   */
  private void setSystemVisibilitySettings() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
    int flags = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // Immersive mode
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    setSystemUiVisibility(flags);
  }

  /**
   * Audio focus arrives off the GL thread and is queued so the native calls run on it.
   */
  public void onAudioFocusChange(int focusChange) { this.queueEvent(new AudioFocusChanged(focusChange)); }
  public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
    this.queueEvent(new VideoAvailabilityChanged(isAvailable));
  }

  public void onRewardedVideoAdRewarded(
      String adPlacementCompletionEventIdentifier,
      String name,
      int feed_reward_type
  ) {
    this.queueEvent(new VideoAdRewarded(adPlacementCompletionEventIdentifier,
        name,
        feed_reward_type));
  }

  public void onRewardedVideoAdShowFailed(
      String reason,
      int errorWithInt
  ) {
    this.queueEvent(
        new VideoAdShowFailed(reason, errorWithInt)
    );
  }

  public void onRewardedVideoAdOpened() {
    this.queueEvent(new VideoAdOpened());
  }

  public void onRewardedVideoAdClosed() {
    this.queueEvent(new VideoAdClosed());
  }

  public void onRewardedVideoAdClicked(
      String adPlacementClickEventIdentifier,
      String name,
      int feed_reward_type
  ) {
    this.queueEvent(new VideoAdClicked(
        adPlacementClickEventIdentifier,
        name,
        feed_reward_type
    ));
  }

  public void onInterstitialShowFailed(String reason, int errorWithInt) {
    this.queueEvent(new InterstitialShowFailed(reason, errorWithInt));
  }

  public void onInterstitialLoadFailed(String reason, int errorWithInt) {
    this.queueEvent(new InterstitialLoadFailed(reason, errorWithInt));
  }

  public void onInterstitialOpened() {
    this.queueEvent(new InterstitialOpened());
  }

  public void onInterstitialClosed() {
    this.queueEvent(new InterstitialClosed());
  }
}
