package com.telrobex.iap.play_v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature of that JSON.
 */
public class Purchase {
  final String itemType;
  final String sku;
  final String token;
  final String originalJson;
  final String signature;

  Purchase(String itemType, String json, String signature) throws JSONException {
    JSONObject o = new JSONObject(json);
    this.itemType = itemType;
    sku = o.optString("productId");
    token = o.optString("purchaseToken");
    originalJson = json;
    this.signature = signature;
  }

  /** A purchase flow that did not complete: only its type and SKU are known. */
  Purchase(String itemType, String sku) {
    this.itemType = itemType;
    this.sku = sku;
    token = originalJson = signature = "";
  }

  public boolean isInAppPurchase() {
    return IabHelper.ITEM_TYPE_INAPP.equals(itemType);
  }

  public boolean isSubscription() {
    return IabHelper.ITEM_TYPE_SUBS.equals(itemType);
  }

  public String getSku() {
    return sku;
  }

  public String getOriginalJson() {
    return originalJson;
  }

  public String getSignature() {
    return signature;
  }

  @Override
  public String toString() {
    return "Purchase(" + itemType + "): " + originalJson;
  }
}
