/*
 * Carries a rewarded-video completion's placement identifier, name and reward type from the thread
 * that reports it to the GL thread. There, run passes all three unchanged to the native reward
 * callback.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

/**
 * Queued by GameView so the native callback runs on the GL thread.
 */
class VideoAdRewarded implements Runnable {
  private String adPlacementCompletionEventIdentifier;
  private String name;
  private int feed_reward_type;

  VideoAdRewarded(String adPlacementCompletionEventIdentifier, String name, int feed_reward_type) {
    this.adPlacementCompletionEventIdentifier = adPlacementCompletionEventIdentifier;
    this.name = name;
    this.feed_reward_type = feed_reward_type;
  }

  @Override
  public void run() {
    JniApp.didReceiveRewardForPlacement(adPlacementCompletionEventIdentifier, name, feed_reward_type);
  }
}
