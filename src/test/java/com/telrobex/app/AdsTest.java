/*
 * Drives the activity's ad calls against the IronSource SDK and checks what the SDK was told and
 * which ad events reach the engine. Ad events are expected on the GL thread, so each one is
 * fetched through gl, which waits with await. Init, availability and capping checks read the SDK's
 * static state directly.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.telrobex.ShadowJniApp;

import org.junit.Test;

import java.util.Arrays;

public class AdsTest extends GameTest {
  /**
   * The key answer must be in place before startIronSource, because without it the SDK is not
   * initialised, as the first test shows.
   */
  private void startAds() {
    start();
    ShadowJniApp.answers.put("ironSourceAppKey", "key1");
    activity.startIronSource();
  }

  private String gl(String name) throws InterruptedException {
    ShadowJniApp.Call call = await(name);
    // The thread name is the failure message, so a callback on the wrong thread shows where it
    // ran.
    assertTrue(call.thread, call.thread.startsWith("GLThread"));
    return call.args.toString();
  }

  @Test
  public void startIronSourceInitsOnceWithTheEngineKey() {
    start();
    activity.startIronSource();
    // With no ironSourceAppKey answer yet the call does nothing, and the two later calls
    // initialise only once.
    assertEquals(0, IronSource.initCount);
    ShadowJniApp.answers.put("ironSourceAppKey", "key1");
    activity.startIronSource();
    activity.startIronSource();
    assertEquals(1, IronSource.initCount);
    assertEquals("key1 [REWARDED_VIDEO, INTERSTITIAL]", IronSource.appKey + " " + Arrays.toString(IronSource.adUnits));
    activity.setIronSourceUserId("u7");
    assertEquals("u7", IronSource.userId);
  }

  @Test
  public void noFillEndsInFailures() throws Exception {
    startAds();
    assertFalse(activity.isRewardedVideoAvailable());
    activity.showRewardedVideo("p1");
    activity.loadInterstitial();
    activity.showInterstitial("p1");
    idle();
    // Nothing was made available, so all three requests fail with the same message and code.
    assertEquals("[No ad fill, 1]", gl("rewardedVideoDidFailToShowWithError"));
    assertEquals("[No ad fill, 1]", gl("interstitialDidFailToLoadWithError"));
    assertEquals("[No ad fill, 1]", gl("interstitialDidFailToShowWithError"));
  }

  @Test
  public void rewardedVideoOpensRewardsClosesAndClicks() throws Exception {
    startAds();
    IronSource.setRewardedVideoAvailable("coins", 5);
    idle();
    assertTrue(activity.isRewardedVideoAvailable());
    assertEquals("[true]", gl("rewardedVideoHasChangedAvailability"));
    activity.showRewardedVideo("p1");
    idle();
    assertEquals("[]", gl("rewardedVideoDidClose"));
    // The reward carries the placement passed to showRewardedVideo, p1, together with the reward
    // name and amount set on the SDK, coins and 5. The three events must be the last calls
    // recorded, in this order.
    assertEquals("[rewardedVideoDidOpen[], didReceiveRewardForPlacement[p1, coins, 5], rewardedVideoDidClose[]]",
        ShadowJniApp.calls.subList(ShadowJniApp.calls.size() - 3, ShadowJniApp.calls.size()).toString());
    gl("rewardedVideoDidOpen");
    gl("didReceiveRewardForPlacement");
    activity.onRewardedVideoAdClicked(new Placement("p2", "gems", 1));
    assertEquals("[p2, gems, 1]", gl("didClickRewardedVideo"));
  }

  @Test
  public void interstitialOpensThenClosesAndLoadsAgain() throws Exception {
    startAds();
    IronSource.interstitialFill = true;
    assertFalse(activity.isInterstitialAvailable());
    activity.loadInterstitial();
    idle();
    assertTrue(activity.isInterstitialAvailable());
    activity.showInterstitial("p1");
    // Showing uses up the loaded ad, and availability is true again only after the close event.
    assertFalse(activity.isInterstitialAvailable());
    idle();
    gl("interstitialDidOpen");
    gl("interstitialDidClose");
    assertTrue(activity.isInterstitialAvailable());
  }

  @Test
  public void cappingIsTheSdksAnswer() {
    startAds();
    IronSource.cappedPlacements.add("p1");
    assertTrue(activity.isRewardedVideoCappedForPlacement("p1"));
    assertFalse(activity.isRewardedVideoCappedForPlacement("p2"));
  }
}
