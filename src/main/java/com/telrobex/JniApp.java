/*
 * Declares the Java side of the bridge to the native game library "TacoGameApp": static native
 * methods the Java code calls for lifecycle, input, location, notifications, purchases, ads and
 * config strings. initNativeLib must run before any native method is used; it loads the library
 * once, falling back to extracting the .so from the APK, and then asks the native side through
 * tacoShip() whether logging should be silenced. log and warn read the shared TACO_SHIP flag, so
 * before initNativeLib finishes they always write to the Android log.
 */
package com.telrobex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class JniApp {
  /**
   * Set to true before the load is tried, so every later initNativeLib call returns at once
   * whether or not the first load succeeded.
   */
  public static boolean nativeLibLoaded = false;

  static public native void oneTimeShutdown();
  static public native void oneTimeInit(
      Object assets,
      String tempDir,
      int screenWidth,
      int screenHeight,
      String mainLanguage,
      String mainCountry,
      String mainDisplayCountry
  );
  static public native void reloadFrameBufferAndUICamera(
      int screenWidth,
      int screenHeight
  );
  static public native boolean isGPSEnabled();
  static public native boolean appPreventSleep();
  static public native boolean tacoShip();
  static public native int compiledAppVersion();
  static public native String appID();
  static public native String stackTrace();

  static public native String locString(String key);

  public static native void onDoneKeyPressed(boolean notify);
  public static native void onKeyPressed(String text);
  public static native void initActivity(Object activity);
  public static native void onLaunchedFromNotification(String id, String category, String title, String body, boolean loadedInBackground);
  public static native void onNotificationRecvdInBackground(String id, String category, String title, String body, boolean loadedInBackground);
  public static native void onNotificationRecvdWhileActive(String id, String category, String title, String body, boolean loadedInBackground);
  public static native void onLocationUpdated(double lat, double lng);
  public static native void onLocationProviderStatusChanged(boolean enabled);
  public static native void googleplusSignInResponse(boolean success);
  public static native void socialNetworkPostComplete(String type, boolean success);
  public static native void onBackButtonPressed();
  public static native void initCrashlyticsNdk();
  public static native void setDeviceInfo(String devModel, String buildVersionRelease, int buildVersionSdkInt, float diagonalScreenInches, int isLowMem);
  public static native void onPlatformProductSyncComplete();
  public static native void onProductSyncComplete(String productId, String formattedPrice, String currencyCode,
                                                  String title, String description, int failed);
  public static native void setGooglePlayServicesState(boolean ok);
  public static native void enableInAppPurchases(boolean enable);
  public static native String[] requestIapSkus();
  public static native void onGooglePlayLoginComplete();
  public static native void onFacebookLoginComplete(boolean success, String error, String accessToken);
  public static native void onFacebookRequestDialogComplete(String error, boolean willInvite);
  public static native void onFacebookInviteFriendsComplete(String[] successfulSendListFormattedAsArray);
  public static native void notifyFriendInviteLinkGenerated(String url);
  public static native void acceptFriendInvite(boolean isNewInstall, String referrerId);
  public static native void googlePlayInAppPurchaseComplete(String receipt, String signature);
  public static native void amazonInAppPurchaseComplete(String sku, String receiptId, String userId, int requestStatus);
  public static native void reportPurchaseResult(String sku, int result);
  public static native void rewardedVideoHasChangedAvailability(boolean isAvailable);
  public static native void didReceiveRewardForPlacement(String adPlacementCompletionEventIdentifier, String name, int feed_reward_type);
  public static native void didClickRewardedVideo(String adPlacementClickEventIdentifier, String name, int feed_reward_type);
  public static native void rewardedVideoDidOpen();
  public static native void rewardedVideoDidClose();
  public static native void rewardedVideoDidFailToShowWithError(String name, int errorWithInt);
  public static native void interstitialDidFailToLoadWithError(String reason, int errorWithInt);
  public static native void interstitialDidFailToShowWithError(String name, int errorWithInt);
  public static native void interstitialDidOpen();
  public static native void interstitialDidClose();

  public static native void onRemoteNotificationRegistrationComplete(String deviceToken);
  public static native void updateHelpshiftMsgCount(int count);
  public static native void onHelpshiftSessionEnded();

  public static native void setSignalHandlers();

  public static native String googleCloudProjectNumber();
  public static native String helpshiftAppID();
  public static native String helpshiftAppKey();

  public static native String facebookAppLinkUrl();
  public static native String appsFlyerOneLinkID();
  public static native String appsFlyerOneLinkChannelName();
  public static native String appsFlyerOneLinkCampaignName();
  public static native String appsFlyerDevKey();

  public static native String gameAnalyticsSecretKey();
  public static native String gameAnalyticsGameKey();

  public static native String ironSourceAppKey();

  public native static void update(); // OpenGL render loop callback
  public native static void onReplaceText(String text);
  public native static void onAudioInterrupt();
  public native static void onAudioCanResume();
  public native static void onAppResume();
  public native static void onAppSleep();
  public native static void restoreGlContext();
  public native static void alertCompleted(int index);
  public native static void touchBegan(int pointerId, float x, float y);
  public native static void touchMoved(int pointerId, float x, float y);
  public native static void touchEnded(int pointerId, float x, float y);
  public native static void touchCancelled(int pointerId, float x, float y);
  public native static String getUserId();
  public native static String getProfileName();

  /**
   * Starts false so log and warn work until the native library reports its own value in
   * initNativeLib.
   */
  public static boolean TACO_SHIP = false;

  /**
   * Debug-level log under the "TacoGameApp" tag, dropped entirely once the native side reports
   * TACO_SHIP as true.
   */
  public static void log(String msg) {
    if(!TACO_SHIP) {
      Log.d("TacoGameApp", msg);
    }
  }

  public static void warn(String msg) {
    if(!TACO_SHIP) {
      Log.w("TacoGameApp", msg);
    }
  }

  /**
   * Precondition for every native method in this class; an UnsatisfiedLinkError from the load
   * propagates to the caller.
   */
  public static void initNativeLib(Context context) throws UnsatisfiedLinkError {
    if(!nativeLibLoaded) {
      nativeLibLoaded = true;
      _loadTacoGameApp(context);
      // tacoShip is itself native, so it can only be read after _loadTacoGameApp has returned.
      TACO_SHIP = tacoShip();
    }
  }

  // Loads the native library, extracting it from the APK if the system loader fails
  private static void _loadTacoGameApp(Context context) throws UnsatisfiedLinkError {
    try {
      System.loadLibrary("TacoGameApp");
    } catch (UnsatisfiedLinkError e1) {
      ApplicationInfo appInfo = context.getApplicationInfo();
      String outputDir = context.getFilesDir().toString();
      // Only this one ABI folder is searched inside the APK, whatever the device's ABI is.
      String archDir = "armeabi-v7a";

      String outPut = outputDir + File.separator + "libTacoGameApp.so";
      // Any copy left by an earlier attempt is removed before extraction into the files dir.
      new File(outPut).delete();
      try {
        // Pulls the library entry out of the installed APK (sourceDir) into outputDir; a
        // System.load failure here is not caught and propagates directly.
        UnzipUtil.extractFile(appInfo.sourceDir, "lib/" + archDir + "/" + "libTacoGameApp.so", outputDir);
        System.load(outPut);
      } catch (IOException e2) {
        // Second try in the private cache dir when writing to the files dir fails with
        // IOException.
        outputDir = context.getCacheDir().toString();
        outPut = outputDir + File.separator + "libTacoGameApp.so";
        // Same clean-up as above, applied to the cache dir location.
        new File(outPut).delete();
        try {
          UnzipUtil.extractFile(appInfo.sourceDir, "lib/" + archDir + "/" + "libTacoGameApp.so", outputDir);
          System.load(outPut);
        } catch (IOException e3) {
          // When both extraction attempts fail with IOException, the first error from the system
          // loader is rethrown rather than the IO error.
          throw e1;
        }
      }
    }
  }
}
