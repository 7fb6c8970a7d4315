// Stand-in for Firebase's FirebaseInstanceId (no network, no token): see README.
package com.google.firebase.iid;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();

  /** The push token a test set; null (default) until then. */
  public static String token = null;

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  public String getToken() {
    return token;
  }

  public static void reset() {
    token = null;
  }
}
