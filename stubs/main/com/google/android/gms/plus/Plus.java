// Stand-in for Google Play services' Plus API (no network, no account to clear): see README.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
  public static class AccountApi {
    public static void clearDefaultAccount(GoogleApiClient client) { }
  }
}
