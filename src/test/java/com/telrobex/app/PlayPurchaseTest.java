/*
 * Drives Google Play in-app billing through GameActivity. ready() prices two products in a billing
 * service bound under the Play Store package, starts the activity, and lets initInAppPurchases
 * connect and sync. buy() issues a purchase and reads the intent sender it launched, and answer()
 * feeds a result back through onActivityResult. The native side's calls are read with calls(name),
 * and consumed tokens from the service's consumed list. The last test compares which analytics
 * libraries log a real-money purchase with JniApp.TACO_SHIP off and on.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.telrobex.JniApp;
import com.telrobex.ShadowJniApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.List;

public class PlayPurchaseTest extends GameTest {
  private static final String GEMS = "{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}";
  private static final String VIP = "{\"productId\":\"vip\",\"purchaseToken\":\"t2\"}";

  @After
  public void devBuild() {
    // The flag is static, so leaving it on would carry ship-build logging into later tests.
    JniApp.TACO_SHIP = false;
  }

  private void ready() {
    ShadowJniApp.answers.put("requestIapSkus", new String[] {"gems", "vip"});
    // Prices are in micros: 2500000 is 2.50 and 4990000 is 4.99.
    BillingServiceStandIn.price("gems", "inapp", "$2.50", "USD", 2500000, "Gems", "A bag");
    BillingServiceStandIn.price("vip", "subs", "4,99 €", "EUR", 4990000, "VIP", "Monthly");
    Application app = RuntimeEnvironment.getApplication();
    // Binding to the com.android.vending component returns this service, which is how the activity
    // reaches billing in these tests.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "x"),
        new BillingServiceStandIn(app));
    start();
    // The product sync only finishes after idle() runs the work that was posted.
    assertEquals(1, activity.initInAppPurchases());
    idle();
  }

  private IntentSenderRequest buy(String sku, String type) {
    activity.issueIap(sku, type);
    return shadowOf(activity).getLastIntentSenderRequest();
  }

  private void answer(int resultCode, int response, String json) {
    // Reuses the request code of the last launched flow so the activity routes the result to
    // billing. The extras carry the billing response code, purchase JSON and signature.
    activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, new Intent()
        .putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
    idle();
  }

  private String completed() {
    return calls("googlePlayInAppPurchaseComplete").toString();
  }

  @Test
  public void billingSyncsPricedProductsConsumesOwnedAndEnablesPurchases() {
    BillingServiceStandIn.own("inapp", GEMS, "sig");
    BillingServiceStandIn.own("subs", VIP, "sig");
    ready();
    // Each synced product reports sku, price text, currency, title, description and a trailing 0,
    // in requestIapSkus order.
    assertEquals("[[gems, $2.50, USD, Gems, A bag, 0], [vip, 4,99 €, EUR, VIP, Monthly, 0]]",
        calls("onProductSyncComplete").toString());
    assertEquals(1, calls("onPlatformProductSyncComplete").size());
    assertEquals("[[true]]", calls("enableInAppPurchases").toString());
    // Of the two owned purchases, only the in-app one (token t1) is consumed and completed at
    // sync; the subscription is neither.
    assertEquals("[t1]", BillingServiceStandIn.consumed.toString());
    assertEquals("[[" + GEMS + ", sig]]", completed());
  }

  @Test
  public void withoutBillingNothingSyncsAndIssueIapDoesNothing() {
    ShadowJniApp.answers.put("requestIapSkus", new String[] {"gems"});
    start();
    activity.initInAppPurchases();
    idle();
    assertTrue(calls("onProductSyncComplete").isEmpty() && calls("onPlatformProductSyncComplete").isEmpty());
    assertTrue(calls("enableInAppPurchases").isEmpty());
    // With no billing service bound, issueIap launches no intent sender, so the last request is
    // null.
    assertNull(buy("gems", "inapp"));
  }

  @Test
  public void inAppPurchaseIsConsumedCompletedAndCachedUntilNotified() {
    ready();
    IntentSenderRequest flow = buy("gems", "inapp");
    assertEquals(GameActivity.IAB_V3_RC_REQUEST, flow.requestCode);
    answer(Activity.RESULT_OK, 0, GEMS);
    assertEquals("[t1]", BillingServiceStandIn.consumed.toString());
    String done = "[" + GEMS + ", sig]";
    assertEquals("[" + done + "]", completed());
    // While the completed purchase has not been acknowledged with notifyPurchaseComplete, buying
    // again launches nothing new.
    assertSame(flow, buy("vip", "subs"));
    // restoreIaps replays the cached completion until notifyPurchaseComplete clears it. After
    // that, the second restore adds nothing and a new buy launches a fresh flow.
    activity.restoreIaps();
    assertEquals("[" + done + ", " + done + "]", completed());
    activity.notifyPurchaseComplete();
    activity.restoreIaps();
    assertEquals(2, calls("googlePlayInAppPurchaseComplete").size());
    assertNotSame(flow, buy("gems", "inapp"));
  }

  @Test
  public void subscriptionCompletesWithoutConsuming() {
    ready();
    buy("vip", "subs");
    answer(Activity.RESULT_OK, 0, VIP);
    assertTrue(BillingServiceStandIn.consumed.isEmpty());
    activity.restoreIaps();
    // Subscriptions are not consumed, but they are cached and replayed by restoreIaps like in-app
    // purchases.
    assertEquals("[[" + VIP + ", sig], [" + VIP + ", sig]]", completed());
  }

  @Test
  public void cancelledFailedAndUnconsumedPurchasesAreReported() {
    ready();
    buy("gems", "inapp");
    answer(Activity.RESULT_CANCELED, 0, null);
    buy("vip", "subs");
    answer(Activity.RESULT_OK, 7, null);
    // Makes the next consume fail, so the third purchase below is reported instead of completed.
    BillingServiceStandIn.consumeResponse = 8;
    buy("gems", "inapp");
    answer(Activity.RESULT_OK, 0, GEMS);
    // A cancel reports 1 and a non-zero response code is passed through as 7. A failed consume
    // (response 8) is reported as 4. None of the three is cached, so the restore completes
    // nothing.
    assertEquals("[[gems, 1], [vip, 7], [gems, 4]]", calls("reportPurchaseResult").toString());
    activity.restoreIaps();
    assertEquals("[]", completed());
  }

  @Test
  public void realMoneyPurchaseLogsFacebookAndInShipBuildsAppsFlyerAndGameAnalytics() {
    ShadowJniApp.answers.put("appsFlyerDevKey", "k");
    ShadowJniApp.answers.put("gameAnalyticsGameKey", "g");
    ShadowJniApp.answers.put("gameAnalyticsSecretKey", "s");
    ready();
    activity.setGameAnalyticsUserId("u");
    activity.trackRealMoneyPurchase("gems", "gp.gems", 2.5);
    // In a non-ship build AppsFlyer logs nothing, and GameAnalytics has only the three set-up
    // calls made by setGameAnalyticsUserId.
    assertEquals("[]", AppsFlyerLib.events.toString());
    assertEquals(3, GameAnalytics.calls.size());
    List<Object> fb = AppEventsLogger.purchases.get(0);
    Bundle p = (Bundle) fb.get(2);
    // Facebook gets the amount and currency, plus a bundle with content type, sku, currency and a
    // count of 1.
    assertEquals("[2.5, USD] inapp gems USD 1", fb.subList(0, 2) + " " + p.getString("fb_content_type") + " "
        + p.getString("fb_content_id") + " " + p.getString("fb_currency") + " " + p.getInt("fb_num_items"));
    JniApp.TACO_SHIP = true;
    activity.trackRealMoneyPurchase("gems", "gp.gems", 2.5);
    assertEquals(2, AppEventsLogger.purchases.size());
    assertEquals("[[af_purchase, {af_currency=USD, af_revenue=2.5, af_content_id=gp.gems}]]",
        AppsFlyerLib.events.toString());
    // Index 3 is the first call after set-up. GameAnalytics takes the amount in cents (2.5 × 100 =
    // 250), with IAP as type, the Play product id as item, and an empty last field.
    assertEquals("[addBusinessEventWithCurrency, USD, 250, IAP, gp.gems, ]", GameAnalytics.calls.get(3).toString());
  }
}
