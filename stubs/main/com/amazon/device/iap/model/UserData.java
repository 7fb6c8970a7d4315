// Stand-in for the Amazon In-App Purchasing SDK's UserData (the store's user id): see README.
package com.amazon.device.iap.model;

public class UserData {
  private final String userId;

  public UserData(String userId) { this.userId = userId; }

  public String getUserId() { return userId; }
}
