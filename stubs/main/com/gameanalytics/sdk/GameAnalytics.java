// Stand-in for the GameAnalytics SDK (no network; every call recorded): see README.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameAnalytics {
  /** [method name, arguments...] per call (the Activity left out), in call order. */
  public static final List<List<Object>> calls = new ArrayList<>();

  public static void configureUserId(String userId) {
    calls.add(Arrays.<Object>asList("configureUserId", userId));
  }

  public static void configureBuild(String build) {
    calls.add(Arrays.<Object>asList("configureBuild", build));
  }

  public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
    calls.add(Arrays.<Object>asList("initializeWithGameKey", gameKey, secretKey));
  }

  public static void addBusinessEventWithCurrency(String currency, int amount, String itemType,
      String itemId, String cartType) {
    calls.add(Arrays.<Object>asList("addBusinessEventWithCurrency", currency, amount, itemType,
        itemId, cartType));
  }

  public static void reset() {
    calls.clear();
  }
}
