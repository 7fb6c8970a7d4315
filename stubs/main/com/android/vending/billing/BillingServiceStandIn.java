// Stand-in for the Play Store's In-app Billing v3 service (no network, nothing owned, unpaid): see README.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing is supported; nothing is owned and no product has details until a test's own call says
 * so. A test binds it with
 * shadowOf(application).setComponentNameAndServiceForBindService(
 * new ComponentName("com.android.vending", "x"), new BillingServiceStandIn(application)).
 * The buy intent opens a blank screen; the test plays its answer through onActivityResult.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
  /** SKU details by SKU, set by price(). */
  public static final Map<String, JSONObject> details = new LinkedHashMap<>();
  /** Owned purchases as {type ("inapp"/"subs"), purchase JSON, signature}, added by own(). */
  public static final List<String[]> owned = new ArrayList<>();
  /** What consumePurchase answers (0 = OK). */
  public static int consumeResponse = 0;
  /** Purchase tokens consumePurchase was called with. */
  public static final List<String> consumed = new ArrayList<>();

  private final Context context;

  public BillingServiceStandIn(Context context) {
    this.context = context;
  }

  public static void price(String sku, String type, String price, String currencyCode, long micros, String title,
                           String description) {
    try {
      details.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
          .put("price_currency_code", currencyCode).put("price_amount_micros", micros).put("title", title)
          .put("description", description));
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static void own(String type, String purchaseJson, String signature) {
    owned.add(new String[] {type, purchaseJson, signature});
  }

  public static void reset() {
    details.clear();
    owned.clear();
    consumeResponse = 0;
    consumed.clear();
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return 0;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> list = new ArrayList<>();
    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      JSONObject d = details.get(sku);
      if (d != null && type.equals(d.optString("type"))) {
        list.add(d.toString());
      }
    }
    Bundle b = new Bundle();
    b.putInt("RESPONSE_CODE", 0);
    b.putStringArrayList("DETAILS_LIST", list);
    return b;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
    Bundle b = new Bundle();
    b.putInt("RESPONSE_CODE", 0);
    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
    return b;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    ArrayList<String> data = new ArrayList<>(), sigs = new ArrayList<>();
    for (String[] p : owned) {
      if (p[0].equals(type)) {
        data.add(p[1]);
        sigs.add(p[2]);
      }
    }
    Bundle b = new Bundle();
    b.putInt("RESPONSE_CODE", 0);
    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
    return b;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    consumed.add(purchaseToken);
    return consumeResponse;
  }
}
