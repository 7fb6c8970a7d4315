/*
 * Receives the Amazon store's asynchronous answers and turns each into engine calls. init asks for
 * user and product data, and each product answer becomes one sync call per SKU followed by a
 * completion call. Purchase and purchase-update receipts are cached on the activity and then
 * reported. The two static request flags are cleared as each answer arrives; setting them and the
 * purchased SKU is left to callers.
 */
package com.telrobex.iap.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.telrobex.JniApp;
import com.telrobex.app.GameActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Hands the Amazon store's answers to the engine. The status passed on with a receipt, and the
 * failure code of a purchase, is the answer's RequestStatus ordinal (SUCCESSFUL is 0).
 */
public class AmazonPurchaseListener implements PurchasingListener {
  public static boolean isRequestingAmazonPurchase = false;
  public static boolean isRequestingAmazonPurchaseUpdates = false;
  /**
   * Read only on a failed purchase, since that answer carries no receipt to take the SKU from.
   */
  public static String amazonPurchaseIapSku = "";

  private final GameActivity activity;

  public AmazonPurchaseListener(GameActivity activity) {
    this.activity = activity;
  }

  public static void init() {
    JniApp.log("Amazon: AmazonPurchaseListener.init");
    PurchasingService.getUserData();
    // The SKU list comes from the engine; wrapping it in a HashSet drops duplicates before the
    // request.
    PurchasingService.getProductData(new HashSet<String>(Arrays.asList(JniApp.requestIapSkus())));
  }

  @Override
  public void onUserDataResponse(UserDataResponse response) {
    JniApp.log("Amazon: onUserDataResponse " + response.getRequestStatus());
    if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
      JniApp.log("Amazon: userId " + response.getUserData().getUserId());
    }
  }

  @Override
  public void onProductDataResponse(ProductDataResponse response) {
    JniApp.log("Amazon: onProductDataResponse " + response.getRequestStatus());
    if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
      JniApp.warn("Amazon: product data request failed");
      return;
    }
    // Amazon products carry a formatted price but no currency code, so the code is left empty.
    for (Map.Entry<String, Product> entry : response.getProductData().entrySet()) {
      Product product = entry.getValue();
      JniApp.onProductSyncComplete(entry.getKey(), product.getPrice(), "", product.getTitle(), product.getDescription(), 0);
    }
    for (String sku : response.getUnavailableSkus()) {
      // Unavailable SKUs are still reported, with empty text and the flag 1 in place of 0, so the
      // engine hears of each SKU the store named.
      JniApp.onProductSyncComplete(sku, "", "", "", "", 1);
    }
    JniApp.onPlatformProductSyncComplete();
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse response) {
    isRequestingAmazonPurchase = false;
    JniApp.log("Amazon: onPurchaseResponse " + response.getRequestStatus());
    if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
      // Only here does the status reach completePurchase, and on success its ordinal is 0. Any
      // other status goes to the engine as a failure code, with the remembered SKU.
      completePurchase(response.getReceipt(), response.getUserData(), response.getRequestStatus().ordinal());
    } else {
      JniApp.reportPurchaseResult(amazonPurchaseIapSku, response.getRequestStatus().ordinal());
    }
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    isRequestingAmazonPurchaseUpdates = false;
    JniApp.log("Amazon: onPurchaseUpdatesResponse " + response.getRequestStatus());
    if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
      JniApp.warn("Amazon: purchase updates request failed");
      return;
    }
    for (Receipt receipt : response.getReceipts()) {
      // Canceled receipts are skipped and never cached or reported.
      if (!receipt.isCanceled()) {
        completePurchase(receipt, response.getUserData(), response.getRequestStatus().ordinal());
      }
    }
    // The answer may be one page of several. When hasMore is set, the activity is asked for
    // further updates, whose answer comes back here.
    if (response.hasMore()) {
      activity.getAmazonPurchaseUpdates();
    }
  }

  // Cached first, so the purchase can be finished again by restoreIaps if the engine misses it.
  private void completePurchase(Receipt receipt, UserData userData, int status) {
    activity.cacheAmazonPurchaseData(receipt.getSku(), receipt.getReceiptId(), userData.getUserId(), status);
    JniApp.amazonInAppPurchaseComplete(receipt.getSku(), receipt.getReceiptId(), userData.getUserId(), status);
  }
}
