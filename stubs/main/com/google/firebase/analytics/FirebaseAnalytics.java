// Stand-in for Firebase's FirebaseAnalytics (no network; events recorded): see README.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseAnalytics {
  private static final FirebaseAnalytics instance = new FirebaseAnalytics();

  /** [name, params] per logEvent, in call order. */
  public static final List<List<Object>> events = new ArrayList<>();

  public static FirebaseAnalytics getInstance(Context context) {
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    events.add(Arrays.<Object>asList(name, params));
  }

  public static void reset() {
    events.clear();
  }
}
