// Stand-in for Google Play services' Plus API (no network, no account to clear): see README. Like
// the service, it refuses a client that was built without Plus.API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
  public static final Object API = new Object();

  public static class AccountApi {
    public static void clearDefaultAccount(GoogleApiClient client) {
      client.checkApi(API);
    }
  }
}
