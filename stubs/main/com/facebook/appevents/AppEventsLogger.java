// Stand-in for the Facebook SDK's AppEventsLogger (no network; purchases recorded): see README.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
  /** [purchaseAmount, currency, parameters] per logPurchase, in call order. */
  public static final List<List<Object>> purchases = new ArrayList<>();

  public static AppEventsLogger newLogger(Context context) {
    return new AppEventsLogger();
  }

  public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
    purchases.add(Arrays.<Object>asList(purchaseAmount, currency, parameters));
  }

  public static void reset() {
    purchases.clear();
  }
}
