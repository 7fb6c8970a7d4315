/*
 * Holds a rewarded video click's event identifier, name and reward type. When run, it passes all
 * three unchanged and in constructor order to JniApp.didClickRewardedVideo.
 */
package com.telrobex.app;

import com.telrobex.JniApp;

class VideoAdClicked implements Runnable {
  private String adPlacementClickEventIdentifier;
  private String name;
  private int feed_reward_type;

  VideoAdClicked(String adPlacementClickEventIdentifier, String name, int feed_reward_type) {
    this.adPlacementClickEventIdentifier = adPlacementClickEventIdentifier;
    this.name = name;
    this.feed_reward_type = feed_reward_type;
  }

  @Override
  public void run() {
    JniApp.didClickRewardedVideo(adPlacementClickEventIdentifier, name, feed_reward_type);
  }
}
