// Stand-in for the Amazon In-App Purchasing SDK's RequestId (a fresh id per request): see README.
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
  private final String id = UUID.randomUUID().toString();

  @Override
  public String toString() { return id; }
}
