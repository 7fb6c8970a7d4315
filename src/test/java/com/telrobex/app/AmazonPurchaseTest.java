/*
 * Checks the Amazon purchase path through PurchasingService's static state and the calls the
 * engine receives: product sync, buying, restore from the cached purchase, update requests on
 * resume and fulfilment reports. ready puts the device under an Amazon manufacturer before start
 * and expects initInAppPurchases to return 2 before any purchase is issued.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.telrobex.ShadowJniApp;
import com.telrobex.iap.amazon.AmazonPurchaseListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

public class AmazonPurchaseTest extends GameTest {
  @Before
  public void noRequests() {
    AmazonPurchaseListener.isRequestingAmazonPurchase = false;
    AmazonPurchaseListener.isRequestingAmazonPurchaseUpdates = false;
  }

  private void ready() {
    ShadowBuild.setManufacturer("Amazon");
    ShadowBuild.setModel("KFTHWI");
    start();
    assertEquals(2, activity.initInAppPurchases());
    idle();
  }

  private String completed() {
    return calls("amazonInAppPurchaseComplete").toString();
  }

  @Test
  public void amazonStoreInstallPicksAmazonAndSyncsPricedProducts() {
    ShadowJniApp.answers.put("requestIapSkus", new String[] {"gems", "vip"});
    PurchasingService.pricedProducts.put("gems", new Product("$2.50", "Gems", "A bag"));
    start();
    activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
    assertEquals(2, activity.initInAppPurchases());
    idle();
    // gems has a priced product, so its price, title and description come back followed by 0. vip
    // has none, so it comes back with empty fields and 1.
    assertEquals("[[gems, $2.50, , Gems, A bag, 0], [vip, , , , , 1]]", calls("onProductSyncComplete").toString());
    assertEquals(1, calls("onPlatformProductSyncComplete").size());
    assertEquals("[[true]]", calls("enableInAppPurchases").toString());
  }

  @Test
  public void paidPurchaseIsCachedCompletedRestoredAndBlocksAnotherUntilCleared() {
    PurchasingService.storePays = true;
    PurchasingService.userId = "u1";
    ready();
    activity.issueIap("gems", "");
    idle();
    String done = "[gems, local-receipt-1, u1, 0]";
    assertEquals("[" + done + "]", completed());
    activity.issueIap("vip", "");
    idle();
    // While the gems purchase is cached, buying vip reports result 6 and completes nothing. Each
    // restore sends the cached gems completion again until clearCachedPurchaseData empties it.
    assertEquals("[[vip, 6]]", calls("reportPurchaseResult").toString());
    activity.restoreIaps();
    assertEquals("[" + done + ", " + done + "]", completed());
    activity.clearCachedPurchaseData();
    activity.restoreIaps();
    assertEquals(2, calls("amazonInAppPurchaseComplete").size());
  }

  @Test
  public void unpaidPurchaseIsReportedAsFailed() {
    ready();
    activity.issueIap("gems", "");
    idle();
    assertEquals("[[gems, 1]]", calls("reportPurchaseResult").toString());
    activity.restoreIaps();
    assertEquals("[]", completed());
  }

  @Test
  public void resumeAsksForUpdatesUnlessBuyingAndHandsOnUncancelledReceipts() {
    ready();
    PurchasingService.purchaseUpdateReceipts.addAll(Arrays.asList(new Receipt("r1", "gems", false),
        new Receipt("r2", "vip", true), new Receipt("r3", "coins", false)));
    activity.issueIap("gems", "");
    controller.pause().resume();
    // The gems purchase is still pending before idle, so this resume must leave the three queued
    // receipts untouched.
    assertEquals(3, PurchasingService.purchaseUpdateReceipts.size());
    idle();
    controller.pause().resume();
    idle();
    // r2 is marked cancelled and is dropped, while r1 and r3 go on with the local-user id.
    assertEquals("[[gems, r1, local-user, 0], [coins, r3, local-user, 0]]", completed());
  }

  @Test
  public void fulfilmentIsSentForNonEmptyReceiptsOnly() {
    ready();
    activity.notifyAmazonPurchaseFulfilled("");
    activity.notifyAmazonPurchaseFulfilled("r1");
    // The empty receipt id is skipped, so only r1 is reported fulfilled.
    assertEquals("[r1] [FULFILLED]", PurchasingService.fulfilledReceiptIds + " " + PurchasingService.fulfillmentResults);
  }
}
