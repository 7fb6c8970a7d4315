/*
 * Holds one bound billing service shared by all jobs, set when the connection comes up and cleared
 * when it drops. startSetup must have answered OK before the query, purchase and consume methods
 * run, since they call that service directly. A purchase spans two calls: launchFlow stores the
 * request code, listener, type and SKU in fields, and handleActivityResult later takes them back,
 * so only one purchase flow can be pending at a time. Each job builds an IabResult and posts it,
 * with its data, to the main looper.
 */
package com.telrobex.iap.play_v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.telrobex.JniApp;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play In-app Billing v3 client: binds the Play Store's billing service, queries purchases
 * and product details, runs purchase flows (finished through handleActivityResult) and consumes.
 * Service calls run on the calling thread; every listener is answered on the main looper. No
 * signature check is made here: the engine receives each purchase's JSON and signature.
 */
public class IabHelper {
  /**
   * Codes 0 and above come from the billing service; the negative codes are made here for failures
   * the service never reported.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

  /**
   * The item-type strings sent to the service and kept on each Purchase.
   */
  public static final String ITEM_TYPE_INAPP = "inapp";
  public static final String ITEM_TYPE_SUBS = "subs";

  private static final int API_VERSION = 3;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
  }

  public interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
  }

  private final Context context;
  /**
   * Posts every listener answer to the main thread, whatever thread did the work.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private boolean debugLogging = false;
  private IInAppBillingService service;
  /**
   * Set during setup; while false, queryInventoryAsync skips the subscription queries entirely.
   */
  private boolean subscriptionsSupported = false;

  /**
   * Remembered between launchFlow and handleActivityResult; a non-null purchaseListener marks a
   * flow as pending.
   */
  private int purchaseRequestCode;
  private String purchaseItemType;
  private String purchaseSku;
  private OnIabPurchaseFinishedListener purchaseListener;

  /** base64PublicKey is not used: no purchase signature is checked on the device. */
  public IabHelper(Context ctx, String base64PublicKey) {
    // The application context is kept so that binding and package lookups do not hold on to the
    // activity.
    context = ctx.getApplicationContext();
  }

  public void enableDebugLogging(boolean enable) {
    debugLogging = enable;
  }

  private void logDebug(String msg) {
    if (debugLogging) {
      JniApp.log("IabHelper: " + msg);
    }
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    logDebug("Starting in-app billing setup.");
    ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface gives null for a null binder, which is treated as billing being unavailable.
        service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
          answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
              "Billing service unavailable on device."));
          return;
        }
        String packageName = context.getPackageName();
        try {
          // In-app support is required; if the check fails, setup answers with the service's code
          // and subscriptions stay unsupported.
          int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
          if (response != BILLING_RESPONSE_RESULT_OK) {
            answerSetup(listener, new IabResult(response, "Error checking for billing v3 support."));
            return;
          }
          // Subscription support is optional: a non-OK code here only clears the flag, and setup
          // still succeeds.
          subscriptionsSupported =
              service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
          logDebug("In-app billing v3 supported, subscriptions " + (subscriptionsSupported ? "" : "not ")
              + "supported.");
          answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (RemoteException e) {
          answerSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing."));
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        logDebug("Billing service disconnected.");
        // Setup is not redone here. The connection stays bound, and if the system reconnects,
        // onServiceConnected runs again, filling service afresh and answering the setup listener
        // again.
        service = null;
      }
    };

    // The bind intent is limited to the Play Store package, so only that app's billing service can
    // answer.
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    // bindService returning false means no such service could be bound, so the listener is
    // answered at once and no connection callback follows.
    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
          "Billing service unavailable on device."));
    }
  }

  private void answerSetup(final OnIabSetupFinishedListener listener, final IabResult result) {
    logDebug("Setup finished: " + result);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onIabSetupFinished(result);
      }
    });
  }

  /** Queries owned purchases and, if querySkuDetails, the details of moreSkus (in-app and subscriptions). */
  public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                  final QueryInventoryFinishedListener listener) {
    // One Inventory collects both item types; purchases and details are keyed by SKU, so a SKU
    // seen twice keeps the last entry.
    final Inventory inventory = new Inventory();
    IabResult result;
    try {
      // Steps run in order, and each later one runs only while response is still OK, so the first
      // failing code is the one reported. For example, a failed in-app details query skips both
      // subscription queries.
      int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
      if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
        response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
      }
      if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
      }
      if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported && querySkuDetails) {
        response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
      }
      result = response == BILLING_RESPONSE_RESULT_OK
          ? new IabResult(response, "Inventory refresh successful.")
          : new IabResult(response, "Error refreshing inventory.");
    } catch (RemoteException e) {
      result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
    } catch (JSONException e) {
      result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON while refreshing inventory.");
    }
    logDebug("Inventory query finished: " + result);

    final IabResult answer = result;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // The inventory is withheld on failure, even if some steps filled it.
        listener.onQueryInventoryFinished(answer, answer.isSuccess() ? inventory : null);
      }
    });
  }

  private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
    String continuationToken = null;
    // Owned purchases come in pages; each answer's continuation token is passed back until the
    // service sends none.
    do {
      Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
      int response = responseCode(owned);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        return response;
      }
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      // The data and signature lists are matched by index, pairing each purchase JSON with its
      // signature.
      for (int i = 0; i < data.size(); i++) {
        Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
        inventory.purchaseMap.put(purchase.sku, purchase);
      }
      continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
    } while (continuationToken != null);
    return BILLING_RESPONSE_RESULT_OK;
  }

  private int querySkuDetails(Inventory inventory, String itemType, List<String> skus)
      throws RemoteException, JSONException {
    // The service takes at most 20 SKUs a request.
    for (int i = 0; i < skus.size(); i += 20) {
      Bundle query = new Bundle();
      // For example, 45 SKUs give requests for indexes 0-19, 20-39 and 40-44. Math.min stops the
      // last slice at the list's end, and an empty list sends no request.
      query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
      Bundle found = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
      int response = responseCode(found);
      // A failing batch ends the query, leaving the details of earlier batches in the inventory.
      if (response != BILLING_RESPONSE_RESULT_OK) {
        return response;
      }
      for (String json : found.getStringArrayList("DETAILS_LIST")) {
        SkuDetails details = new SkuDetails(json);
        inventory.skuMap.put(details.sku, details);
      }
    }
    return BILLING_RESPONSE_RESULT_OK;
  }

  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                 String extraData) {
    launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
  }

  public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                             OnIabPurchaseFinishedListener listener, String extraData) {
    launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
  }

  private void launchFlow(Activity act, String sku, String itemType, int requestCode,
                          OnIabPurchaseFinishedListener listener, String extraData) {
    logDebug("Buying " + sku + " (" + itemType + ").");
    // Type and SKU are stored before the service call, so answerPurchase can name the SKU even
    // when the flow fails to start.
    purchaseItemType = itemType;
    purchaseSku = sku;
    try {
      Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
      int response = responseCode(buy);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        answerPurchase(listener, new IabResult(response, "Unable to buy item."), null);
        return;
      }
      PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
      // Request code and listener are stored only once a buy intent exists, so
      // handleActivityResult ignores results when the flow never launched.
      purchaseRequestCode = requestCode;
      purchaseListener = listener;
      // The Play Store's purchase screen answers later through the activity's onActivityResult,
      // which must pass the result to handleActivityResult.
      act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      purchaseListener = null;
      answerPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
    } catch (RemoteException e) {
      answerPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while starting purchase."),
          null);
    }
  }

  /** Finishes the purchase flow started with requestCode; false for any other result. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with another request code, or arriving when no flow is pending, are left to the
    // caller.
    if (requestCode != purchaseRequestCode || purchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = purchaseListener;
    // Clearing the listener first makes a repeated result for the same code return false instead
    // of answering twice.
    purchaseListener = null;

    // A missing data intent reads as OK, so the result code alone decides those cases.
    int response = responseCode(data == null ? null : data.getExtras());
    // Cancel is checked before the response code, so a canceled flow reports -1005 even if the
    // service sent an error code.
    if (resultCode == Activity.RESULT_CANCELED) {
      answerPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
      String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
      String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
      Purchase purchase = null;
      if (purchaseData != null && signature != null) {
        try {
          purchase = new Purchase(purchaseItemType, purchaseData, signature);
        } catch (JSONException e) {
          purchase = null;
        }
      }
      if (purchase == null) {
        answerPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
      } else {
        answerPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
      }
    } else if (response != BILLING_RESPONSE_RESULT_OK) {
      answerPurchase(listener, new IabResult(response, "Problem purchasing item."), null);
    } else {
      // Reached only when the response is OK but the result code is neither OK nor canceled.
      answerPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
    }
    return true;
  }

  private void answerPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result,
                              final Purchase purchase) {
    logDebug("Purchase finished: " + result);
    // A flow that did not complete still names its SKU, which the listener reports.
    final Purchase answered = purchase != null ? purchase : new Purchase(purchaseItemType, purchaseSku);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onIabPurchaseFinished(result, answered);
      }
    });
  }

  /** Consumes each purchase; answers one IabResult per purchase, in order. */
  public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
    final List<IabResult> results = new ArrayList<>();
    // Each consume runs in turn on the calling thread, and one failure does not stop the rest.
    for (Purchase purchase : purchases) {
      try {
        // Consumption is keyed by the purchase token; a placeholder Purchase from a failed flow
        // carries an empty token.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
        results.add(response == BILLING_RESPONSE_RESULT_OK
            ? new IabResult(response, "Successful consume of sku " + purchase.sku)
            : new IabResult(response, "Error consuming sku " + purchase.sku));
      } catch (RemoteException e) {
        results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming sku " + purchase.sku));
      }
      logDebug("Consume finished: " + results.get(results.size() - 1));
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onConsumeMultiFinished(purchases, results);
      }
    });
  }

  /** RESPONSE_CODE of a service answer: absent means OK; the service may send it as an int or a long. */
  private static int responseCode(Bundle b) {
    // A null Bundle, as when handleActivityResult gets no extras, also reads as OK.
    Object code = b == null ? null : b.get("RESPONSE_CODE");
    // Casting to Number covers both the Integer and Long forms; a value of any other type would
    // throw ClassCastException.
    return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
  }
}
