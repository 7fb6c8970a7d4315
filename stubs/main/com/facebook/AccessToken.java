// Stand-in for the Facebook SDK's AccessToken (nobody logged in): see README.
package com.facebook;

public class AccessToken {
  private static AccessToken current = null;

  private final String token;

  public AccessToken(String token) {
    this.token = token;
  }

  public static AccessToken getCurrentAccessToken() {
    return current;
  }

  /** Set by LoginManager; a test may also set it to start logged in. */
  public static void setCurrentAccessToken(AccessToken accessToken) {
    current = accessToken;
  }

  public String getToken() {
    return token;
  }

  public static void reset() {
    current = null;
  }
}
