// Stand-in for the Amazon In-App Purchasing SDK's UserDataResponse: see README.
package com.amazon.device.iap.model;

public class UserDataResponse {
  public enum RequestStatus { SUCCESSFUL }

  private final RequestStatus requestStatus;
  private final UserData userData;

  public UserDataResponse(RequestStatus requestStatus, UserData userData) {
    this.requestStatus = requestStatus;
    this.userData = userData;
  }

  public RequestStatus getRequestStatus() { return requestStatus; }
  public UserData getUserData() { return userData; }
}
