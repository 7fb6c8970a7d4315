// Stand-in for the IronSource SDK's IronSource class (no network, no ad fill): see README.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public class IronSource {
  public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

  // What init and setUserId got.
  public static String appKey = null;
  public static AD_UNIT[] adUnits = null;
  public static int initCount = 0;
  public static String userId = null;

  // Set by tests: placements capped, and whether an interstitial loads.
  public static final Set<String> cappedPlacements = new HashSet<>();
  public static boolean interstitialFill = false;

  private static RewardedVideoListener rewardedVideoListener = null;
  private static InterstitialListener interstitialListener = null;
  private static boolean rewardedVideoAvailable = false;
  private static String rewardName = null;
  private static int rewardAmount = 0;
  private static boolean interstitialReady = false;

  public static void reset() {
    appKey = null;
    adUnits = null;
    initCount = 0;
    userId = null;
    cappedPlacements.clear();
    interstitialFill = false;
    rewardedVideoListener = null;
    interstitialListener = null;
    rewardedVideoAvailable = false;
    rewardName = null;
    rewardAmount = 0;
    interstitialReady = false;
  }

  // Test hook: a rewarded video is available from now on, paying this reward; the rewarded video
  // listener hears of the change.
  public static void setRewardedVideoAvailable(String name, int amount) {
    rewardedVideoAvailable = true;
    rewardName = name;
    rewardAmount = amount;
    post(() -> rewardedVideoListener.onRewardedVideoAvailabilityChanged(true));
  }

  /**
   * Only records its arguments, with no loading and no callbacks, whereas the SDK starts loading
   * ads after init and reports rewarded video availability by itself. Here availability changes
   * only through setRewardedVideoAvailable.
   */
  public static void init(Activity activity, String key, AD_UNIT... units) {
    appKey = key;
    adUnits = units;
    initCount++;
  }

  public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }
  public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }
  public static void setUserId(String id) { userId = id; }

  public static boolean isRewardedVideoPlacementCapped(String placementName) {
    return cappedPlacements.contains(placementName);
  }

  public static boolean isRewardedVideoAvailable() { return rewardedVideoAvailable; }

  public static void showRewardedVideo(String placementName) {
    if (!rewardedVideoAvailable) {
      post(() -> rewardedVideoListener.onRewardedVideoAdShowFailed(noFill()));
      return;
    }
    Placement placement = new Placement(placementName, rewardName, rewardAmount);
    // The order is always opened, rewarded, closed, and availability stays true afterwards. The
    // SDK may deliver the reward before or after the close, and it reports a change in
    // availability once a video has been shown.
    post(() -> {
      rewardedVideoListener.onRewardedVideoAdOpened();
      rewardedVideoListener.onRewardedVideoAdRewarded(placement);
      rewardedVideoListener.onRewardedVideoAdClosed();
    });
  }

  public static void loadInterstitial() {
    if (!interstitialFill) {
      post(() -> interstitialListener.onInterstitialAdLoadFailed(noFill()));
      return;
    }
    post(() -> {
      interstitialReady = true;
      interstitialListener.onInterstitialAdReady();
    });
  }

  public static boolean isInterstitialReady() { return interstitialReady; }

  public static void showInterstitial(String placementName) {
    if (!interstitialReady) {
      post(() -> interstitialListener.onInterstitialAdShowFailed(noFill()));
      return;
    }
    interstitialReady = false;
    post(() -> {
      interstitialListener.onInterstitialAdOpened();
      interstitialListener.onInterstitialAdShowSucceeded();
      interstitialListener.onInterstitialAdClosed();
    });
  }

  public static void onPause(Activity activity) { }
  public static void onResume(Activity activity) { }

  /**
   * Every failure here carries this one code and message, whereas the SDK reports distinct codes
   * for distinct causes.
   */
  private static IronSourceError noFill() { return new IronSourceError(1, "No ad fill"); }

  private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
