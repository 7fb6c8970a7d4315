// Stand-in for libTacoGameApp, the native game engine (stubs/, see README): a Robolectric shadow of
// JniApp, registered in src/test/resources/robolectric.properties. Each native method records its
// name, arguments and thread, in call order; each one that returns a value returns what a test set
// in answers, else a plain default ("", false, 0, no SKUs; locString hands back its key). No game
// logic.
package com.telrobex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(JniApp.class)
public class ShadowJniApp {
  public static class Call {
    public final String name, thread;
    public final List<Object> args;

    Call(String name, Object[] args) {
      this.name = name;
      this.args = Arrays.asList(args);
      thread = Thread.currentThread().getName();
    }

    @Override
    public String toString() {
      return name + args;
    }
  }

  public static final List<Call> calls = new ArrayList<>();
  public static final Map<String, Object> answers = new HashMap<>();

  /**
   * Appends under the lock on calls. A test that reads calls while engine calls may still arrive
   * from other threads should take the same lock.
   */
  private static Object record(Object fallback, String name, Object... args) {
    synchronized (calls) {
      calls.add(new Call(name, args));
    }
    // A key that is present wins even when its value is null, so a test can make a String method
    // return null. Given to a boolean or int method, that null fails when the cast unboxes it.
    return answers.containsKey(name) ? answers.get(name) : fallback;
  }

  @Implementation protected static void oneTimeShutdown() { record(null, "oneTimeShutdown"); }
  @Implementation protected static void oneTimeInit(Object assets, String tempDir, int screenWidth, int screenHeight, String mainLanguage, String mainCountry, String mainDisplayCountry) { record(null, "oneTimeInit", assets, tempDir, screenWidth, screenHeight, mainLanguage, mainCountry, mainDisplayCountry); }
  @Implementation protected static void reloadFrameBufferAndUICamera(int screenWidth, int screenHeight) { record(null, "reloadFrameBufferAndUICamera", screenWidth, screenHeight); }
  @Implementation protected static boolean isGPSEnabled() { return (boolean) record(false, "isGPSEnabled"); }
  @Implementation protected static boolean appPreventSleep() { return (boolean) record(false, "appPreventSleep"); }
  @Implementation protected static boolean tacoShip() { return (boolean) record(false, "tacoShip"); }
  @Implementation protected static int compiledAppVersion() { return (int) record(0, "compiledAppVersion"); }
  @Implementation protected static String appID() { return (String) record("", "appID"); }
  @Implementation protected static String stackTrace() { return (String) record("", "stackTrace"); }
  @Implementation protected static String locString(String key) { return (String) record(key, "locString", key); }
  @Implementation protected static void onDoneKeyPressed(boolean notify) { record(null, "onDoneKeyPressed", notify); }
  @Implementation protected static void onKeyPressed(String text) { record(null, "onKeyPressed", text); }
  @Implementation protected static void initActivity(Object activity) { record(null, "initActivity", activity); }
  @Implementation protected static void onLaunchedFromNotification(String id, String category, String title, String body, boolean loadedInBackground) { record(null, "onLaunchedFromNotification", id, category, title, body, loadedInBackground); }
  @Implementation protected static void onNotificationRecvdInBackground(String id, String category, String title, String body, boolean loadedInBackground) { record(null, "onNotificationRecvdInBackground", id, category, title, body, loadedInBackground); }
  @Implementation protected static void onNotificationRecvdWhileActive(String id, String category, String title, String body, boolean loadedInBackground) { record(null, "onNotificationRecvdWhileActive", id, category, title, body, loadedInBackground); }
  @Implementation protected static void onLocationUpdated(double lat, double lng) { record(null, "onLocationUpdated", lat, lng); }
  @Implementation protected static void onLocationProviderStatusChanged(boolean enabled) { record(null, "onLocationProviderStatusChanged", enabled); }
  @Implementation protected static void googleplusSignInResponse(boolean success) { record(null, "googleplusSignInResponse", success); }
  @Implementation protected static void socialNetworkPostComplete(String type, boolean success) { record(null, "socialNetworkPostComplete", type, success); }
  @Implementation protected static void onBackButtonPressed() { record(null, "onBackButtonPressed"); }
  @Implementation protected static void initCrashlyticsNdk() { record(null, "initCrashlyticsNdk"); }
  @Implementation protected static void setDeviceInfo(String devModel, String buildVersionRelease, int buildVersionSdkInt, float diagonalScreenInches, int isLowMem) { record(null, "setDeviceInfo", devModel, buildVersionRelease, buildVersionSdkInt, diagonalScreenInches, isLowMem); }
  @Implementation protected static void onPlatformProductSyncComplete() { record(null, "onPlatformProductSyncComplete"); }
  @Implementation protected static void onProductSyncComplete(String productId, String formattedPrice, String currencyCode, String title, String description, int failed) { record(null, "onProductSyncComplete", productId, formattedPrice, currencyCode, title, description, failed); }
  @Implementation protected static void setGooglePlayServicesState(boolean ok) { record(null, "setGooglePlayServicesState", ok); }
  @Implementation protected static void enableInAppPurchases(boolean enable) { record(null, "enableInAppPurchases", enable); }
  @Implementation protected static String[] requestIapSkus() { return (String[]) record(new String[0], "requestIapSkus"); }
  @Implementation protected static void onGooglePlayLoginComplete() { record(null, "onGooglePlayLoginComplete"); }
  @Implementation protected static void onFacebookLoginComplete(boolean success, String error, String accessToken) { record(null, "onFacebookLoginComplete", success, error, accessToken); }
  @Implementation protected static void onFacebookRequestDialogComplete(String error, boolean willInvite) { record(null, "onFacebookRequestDialogComplete", error, willInvite); }
  @Implementation protected static void onFacebookInviteFriendsComplete(String[] successfulSendListFormattedAsArray) { record(null, "onFacebookInviteFriendsComplete", successfulSendListFormattedAsArray); }
  @Implementation protected static void notifyFriendInviteLinkGenerated(String url) { record(null, "notifyFriendInviteLinkGenerated", url); }
  @Implementation protected static void acceptFriendInvite(boolean isNewInstall, String referrerId) { record(null, "acceptFriendInvite", isNewInstall, referrerId); }
  @Implementation protected static void googlePlayInAppPurchaseComplete(String receipt, String signature) { record(null, "googlePlayInAppPurchaseComplete", receipt, signature); }
  @Implementation protected static void amazonInAppPurchaseComplete(String sku, String receiptId, String userId, int requestStatus) { record(null, "amazonInAppPurchaseComplete", sku, receiptId, userId, requestStatus); }
  @Implementation protected static void reportPurchaseResult(String sku, int result) { record(null, "reportPurchaseResult", sku, result); }
  @Implementation protected static void rewardedVideoHasChangedAvailability(boolean isAvailable) { record(null, "rewardedVideoHasChangedAvailability", isAvailable); }
  @Implementation protected static void didReceiveRewardForPlacement(String adPlacementCompletionEventIdentifier, String name, int feed_reward_type) { record(null, "didReceiveRewardForPlacement", adPlacementCompletionEventIdentifier, name, feed_reward_type); }
  @Implementation protected static void didClickRewardedVideo(String adPlacementClickEventIdentifier, String name, int feed_reward_type) { record(null, "didClickRewardedVideo", adPlacementClickEventIdentifier, name, feed_reward_type); }
  @Implementation protected static void rewardedVideoDidOpen() { record(null, "rewardedVideoDidOpen"); }
  @Implementation protected static void rewardedVideoDidClose() { record(null, "rewardedVideoDidClose"); }
  @Implementation protected static void rewardedVideoDidFailToShowWithError(String name, int errorWithInt) { record(null, "rewardedVideoDidFailToShowWithError", name, errorWithInt); }
  @Implementation protected static void interstitialDidFailToLoadWithError(String reason, int errorWithInt) { record(null, "interstitialDidFailToLoadWithError", reason, errorWithInt); }
  @Implementation protected static void interstitialDidFailToShowWithError(String name, int errorWithInt) { record(null, "interstitialDidFailToShowWithError", name, errorWithInt); }
  @Implementation protected static void interstitialDidOpen() { record(null, "interstitialDidOpen"); }
  @Implementation protected static void interstitialDidClose() { record(null, "interstitialDidClose"); }
  @Implementation protected static void onRemoteNotificationRegistrationComplete(String deviceToken) { record(null, "onRemoteNotificationRegistrationComplete", deviceToken); }
  @Implementation protected static void updateHelpshiftMsgCount(int count) { record(null, "updateHelpshiftMsgCount", count); }
  @Implementation protected static void onHelpshiftSessionEnded() { record(null, "onHelpshiftSessionEnded"); }
  @Implementation protected static void setSignalHandlers() { record(null, "setSignalHandlers"); }
  @Implementation protected static String googleCloudProjectNumber() { return (String) record("", "googleCloudProjectNumber"); }
  @Implementation protected static String helpshiftAppID() { return (String) record("", "helpshiftAppID"); }
  @Implementation protected static String helpshiftAppKey() { return (String) record("", "helpshiftAppKey"); }
  @Implementation protected static String facebookAppLinkUrl() { return (String) record("", "facebookAppLinkUrl"); }
  @Implementation protected static String appsFlyerOneLinkID() { return (String) record("", "appsFlyerOneLinkID"); }
  @Implementation protected static String appsFlyerOneLinkChannelName() { return (String) record("", "appsFlyerOneLinkChannelName"); }
  @Implementation protected static String appsFlyerOneLinkCampaignName() { return (String) record("", "appsFlyerOneLinkCampaignName"); }
  @Implementation protected static String appsFlyerDevKey() { return (String) record("", "appsFlyerDevKey"); }
  @Implementation protected static String gameAnalyticsSecretKey() { return (String) record("", "gameAnalyticsSecretKey"); }
  @Implementation protected static String gameAnalyticsGameKey() { return (String) record("", "gameAnalyticsGameKey"); }
  @Implementation protected static String ironSourceAppKey() { return (String) record("", "ironSourceAppKey"); }
  @Implementation protected static void update() { record(null, "update"); }
  @Implementation protected static void onReplaceText(String text) { record(null, "onReplaceText", text); }
  @Implementation protected static void onAudioInterrupt() { record(null, "onAudioInterrupt"); }
  @Implementation protected static void onAudioCanResume() { record(null, "onAudioCanResume"); }
  @Implementation protected static void onAppResume() { record(null, "onAppResume"); }
  @Implementation protected static void onAppSleep() { record(null, "onAppSleep"); }
  @Implementation protected static void restoreGlContext() { record(null, "restoreGlContext"); }
  @Implementation protected static void alertCompleted(int index) { record(null, "alertCompleted", index); }
  @Implementation protected static void touchBegan(int pointerId, float x, float y) { record(null, "touchBegan", pointerId, x, y); }
  @Implementation protected static void touchMoved(int pointerId, float x, float y) { record(null, "touchMoved", pointerId, x, y); }
  @Implementation protected static void touchEnded(int pointerId, float x, float y) { record(null, "touchEnded", pointerId, x, y); }
  @Implementation protected static void touchCancelled(int pointerId, float x, float y) { record(null, "touchCancelled", pointerId, x, y); }
  @Implementation protected static String getUserId() { return (String) record("", "getUserId"); }
  @Implementation protected static String getProfileName() { return (String) record("", "getProfileName"); }
}
