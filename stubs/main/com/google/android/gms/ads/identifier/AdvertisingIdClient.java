// Stand-in for Google Play services' AdvertisingIdClient (no advertising id): see README.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
  /** The advertising id a test set; null (default) makes getAdvertisingIdInfo throw. */
  public static String advertisingId = null;

  public static class Info {
    private final String id;

    Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }

  public static Info getAdvertisingIdInfo(Context context) throws IOException {
    if (advertisingId == null) {
      throw new IOException("Google Play services not available");
    }
    return new Info(advertisingId);
  }

  public static void reset() {
    advertisingId = null;
  }
}
