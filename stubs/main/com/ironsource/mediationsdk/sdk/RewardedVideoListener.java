// Stand-in for the IronSource SDK's RewardedVideoListener (the callbacks GameActivity takes): see README.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
  void onRewardedVideoAvailabilityChanged(boolean available);
  void onRewardedVideoAdRewarded(Placement placement);
  void onRewardedVideoAdShowFailed(IronSourceError error);
  void onRewardedVideoAdOpened();
  void onRewardedVideoAdClosed();
  void onRewardedVideoAdStarted();
  void onRewardedVideoAdEnded();
  /**
   * The stub IronSource never calls this, unlike the SDK on a click.
   */
  void onRewardedVideoAdClicked(Placement placement);
}
