// Stand-in for the AppsFlyer SDK's AppsFlyerLib (no attribution server, events kept): see README.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
  private static AppsFlyerLib instance = new AppsFlyerLib();

  /** The conversion data a test gave; null (default) means startTracking hands over none. */
  public static Map<String, Object> conversionData = null;
  /** [eventName, eventValues] per trackEvent, in call order. */
  public static final List<List<Object>> events = new ArrayList<>();

  private AppsFlyerConversionListener conversionListener;
  private String oneLinkId;

  public static AppsFlyerLib getInstance() {
    return instance;
  }

  public void init(String key, AppsFlyerConversionListener conversionListener, Context context) {
    this.conversionListener = conversionListener;
  }

  public void setAndroidIdData(String androidId) { }

  public void setDebugLog(boolean debugLog) { }

  public void startTracking(Application application) {
    if (conversionData != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          conversionListener.onConversionDataSuccess(conversionData);
        }
      });
    }
  }

  public void setAppInviteOneLink(String oneLinkId) {
    this.oneLinkId = oneLinkId;
  }

  /** The one-link id set by setAppInviteOneLink, read by LinkGenerator. */
  public String getAppInviteOneLink() {
    return oneLinkId;
  }

  public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    events.add(Arrays.<Object>asList(eventName, eventValues));
  }

  public static void reset() {
    instance = new AppsFlyerLib();
    conversionData = null;
    events.clear();
  }
}
