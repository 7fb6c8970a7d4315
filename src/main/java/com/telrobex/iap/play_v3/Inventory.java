package com.telrobex.iap.play_v3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What IabHelper.queryInventoryAsync found: owned purchases and product details, by SKU.
 */
public class Inventory {
  final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
  final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

  public List<Purchase> getAllPurchases() {
    return new ArrayList<>(purchaseMap.values());
  }

  /** The SKUs that have details. */
  public List<String> getAllSkus() {
    return new ArrayList<>(skuMap.keySet());
  }

  public SkuDetails getSkuDetails(String sku) {
    return skuMap.get(sku);
  }
}
