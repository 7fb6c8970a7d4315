/*
 * Parses one product listing from the billing service's JSON text into fixed fields in the
 * constructor, and keeps the raw text so toString can print it unchanged.
 */
package com.telrobex.iap.play_v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing as the billing service reports it.
 */
public class SkuDetails {
  final String sku;
  final String type;
  final String price;
  final String currencyCode;
  final long amountMicros;
  final String title;
  final String description;
  final String json;

  SkuDetails(String json) throws JSONException {
    // Malformed text throws JSONException here, but absent keys do not: they take the opt
    // defaults, an empty string or 0, so a listing without price_amount_micros reports 0 micros.
    JSONObject o = new JSONObject(json);
    sku = o.optString("productId");
    type = o.optString("type");
    price = o.optString("price");
    currencyCode = o.optString("price_currency_code");
    amountMicros = o.optLong("price_amount_micros");
    title = o.optString("title");
    description = o.optString("description");
    this.json = json;
  }

  public String getType() {
    return type;
  }

  public String getPrice() {
    return price;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public long getAmountMicros() {
    return amountMicros;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return "SkuDetails: " + json;
  }
}
