/*
 * Base class that the app tests extend. Before each test it wipes the recorded engine calls and
 * many libraries' static state. It launches FizhActivity through Robolectric and drains the main
 * looper so posted work has run. Tests then read the engine's calls with calls for main-thread
 * work or await for work done elsewhere, and both lock ShadowJniApp.calls because other threads
 * append to it.
 */
package com.telrobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.BillingServiceStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.ironsource.mediationsdk.IronSource;
import com.rallavel.fizh.FizhActivity;
import com.telrobex.ShadowJniApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the tests: starts the launcher activity as Android does and reads what the engine's
 * stand-in (ShadowJniApp) received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
  protected ActivityController<FizhActivity> controller;
  protected FizhActivity activity;

  @Before
  public void resetState() {
    ShadowJniApp.calls.clear();
    // Answers are the values returned to the activity for engine queries, so each test must set
    // the ones it needs before they are asked.
    ShadowJniApp.answers.clear();
    // Static state outlives one test in Robolectric's sandbox.
    GameActivity._isAmazonInstall = false;
    GameActivity._appPaused = false;
    GameActivity.songMap.clear();
    DangerousPermissions.permissions = null;
    PushNotificationBuilder.notificationReceivedInBackground = false;
    GoogleApiClient.reset();
    Games.reset();
    AdvertisingIdClient.reset();
    FirebaseAnalytics.reset();
    FirebaseInstanceId.reset();
    AccessToken.reset();
    LoginManager.reset();
    GameRequestDialog.reset();
    AppEventsLogger.reset();
    AppsFlyerLib.reset();
    GameAnalytics.reset();
    Core.reset();
    Support.reset();
    IronSource.reset();
    PurchasingService.reset();
    BillingServiceStandIn.reset();
  }

  protected FizhActivity start() {
    return start(new Intent(Intent.ACTION_MAIN));
  }

  protected FizhActivity start(Intent intent) {
    // setup runs create, start, post-create, resume and visible, so the activity ends fully
    // resumed, and controller is kept so tests can pause, resume or deliver new intents.
    controller = Robolectric.buildActivity(FizhActivity.class, intent).setup();
    activity = controller.get();
    // Idling runs whatever the lifecycle callbacks posted, so their engine calls are recorded
    // before a test looks.
    idle();
    return activity;
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The arguments of each call the engine received under that name, in order. */
  protected static List<List<Object>> calls(String name) {
    List<List<Object>> found = new ArrayList<>();
    synchronized (ShadowJniApp.calls) {
      for (ShadowJniApp.Call call : ShadowJniApp.calls) {
        if (call.name.equals(name)) {
          found.add(call.args);
        }
      }
    }
    return found;
  }

  /** Waits for a call made on another thread (the GL thread) and returns it. */
  protected static ShadowJniApp.Call await(String name) throws InterruptedException {
    // Polls up to 500 times at 10 ms intervals, about 5 s, then fails. It returns the first
    // matching call, so a call recorded before the wait also counts.
    for (int i = 0; i < 500; i++) {
      synchronized (ShadowJniApp.calls) {
        for (ShadowJniApp.Call call : ShadowJniApp.calls) {
          if (call.name.equals(name)) {
            return call;
          }
        }
      }
      // The sleep sits outside the lock so the other thread can append in the meantime.
      Thread.sleep(10);
    }
    throw new AssertionError("the engine never received " + name);
  }
}
