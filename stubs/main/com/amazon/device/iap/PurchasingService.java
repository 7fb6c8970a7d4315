// Stand-in for the Amazon In-App Purchasing SDK's PurchasingService (no store, unpaid): see README.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingService {
  // Set by tests: the user, the priced SKUs, whether a purchase is paid, and receipts waiting in
  // purchase updates (each getPurchaseUpdates answer hands out the next one, as one page).
  public static String userId = "local-user";
  public static final Map<String, Product> pricedProducts = new HashMap<>();
  public static boolean storePays = false;
  public static final List<Receipt> purchaseUpdateReceipts = new ArrayList<>();

  // Recorded: the listener registered and every notifyFulfillment call, in order.
  public static PurchasingListener listener = null;
  public static final List<String> fulfilledReceiptIds = new ArrayList<>();
  public static final List<FulfillmentResult> fulfillmentResults = new ArrayList<>();

  private static int receiptCount = 0;

  public static void reset() {
    userId = "local-user";
    pricedProducts.clear();
    storePays = false;
    purchaseUpdateReceipts.clear();
    listener = null;
    fulfilledReceiptIds.clear();
    fulfillmentResults.clear();
    receiptCount = 0;
  }

  public static void registerListener(Context context, PurchasingListener purchasingListener) {
    listener = purchasingListener;
  }

  public static RequestId getUserData() {
    UserData user = new UserData(userId);
    post(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user)));
    return new RequestId();
  }

  public static RequestId getProductData(Set<String> skus) {
    Map<String, Product> products = new HashMap<>();
    Set<String> unavailable = new HashSet<>();
    for (String sku : skus) {
      if (pricedProducts.containsKey(sku)) {
        products.put(sku, pricedProducts.get(sku));
      } else {
        unavailable.add(sku);
      }
    }
    post(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable)));
    return new RequestId();
  }

  public static RequestId purchase(String sku) {
    UserData user = new UserData(userId);
    PurchaseResponse response;
    // No store screen is shown here; a purchase fails unless storePays is set. The Amazon service
    // shows its own purchase screen.
    if (storePays) {
      response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt("local-receipt-" + (++receiptCount), sku, false), user);
    } else {
      response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, user);
    }
    post(() -> listener.onPurchaseResponse(response));
    return new RequestId();
  }

  /**
   * The reset argument is ignored here, while Amazon's service returns the whole purchase history
   * when it is true.
   */
  public static RequestId getPurchaseUpdates(boolean reset) {
    List<Receipt> page = new ArrayList<>();
    if (!purchaseUpdateReceipts.isEmpty()) {
      page.add(purchaseUpdateReceipts.remove(0));
    }
    PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new UserData(userId), page, !purchaseUpdateReceipts.isEmpty());
    post(() -> listener.onPurchaseUpdatesResponse(response));
    return new RequestId();
  }

  /**
   * Only records the call; the Amazon service reports the fulfillment to the Appstore.
   */
  public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    fulfilledReceiptIds.add(receiptId);
    fulfillmentResults.add(result);
  }

  private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
