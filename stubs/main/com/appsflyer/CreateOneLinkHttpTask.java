// Stand-in for the AppsFlyer SDK's CreateOneLinkHttpTask (only its listener is used): see README.
package com.appsflyer;

public class CreateOneLinkHttpTask {
  public interface ResponseListener {
    void onResponse(String oneLinkUrl);
    void onResponseError(String error);
  }
}
