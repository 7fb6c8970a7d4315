package com.rallavel.fizh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrobex.ShadowJniApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric from launch to resume and prints what the engine's stand-in
 * received: mvn -q -B test -Dtest=Start (surefire runs it only when asked by name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    Robolectric.buildActivity(FizhActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    for (ShadowJniApp.Call call : ShadowJniApp.calls) {
      System.out.println("engine <- " + call);
    }
  }
}
