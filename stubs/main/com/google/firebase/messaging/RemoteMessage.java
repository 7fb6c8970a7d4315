// Stand-in for Firebase's RemoteMessage (built by a test with its Builder): see README.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Map<String, String> data;

  private RemoteMessage(Map<String, String> data) {
    this.data = data;
  }

  public Map<String, String> getData() {
    return data;
  }

  /** A message built with the Builder carries data only, so it has no notification block. */
  public Notification getNotification() {
    return null;
  }

  public static class Notification {
    private String title, body;

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }

  public static class Builder {
    private final Map<String, String> data = new HashMap<>();

    public Builder(String to) { }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(new HashMap<>(data));
    }
  }
}
