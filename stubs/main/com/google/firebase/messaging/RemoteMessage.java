// Stand-in for Firebase's RemoteMessage (built by a test with its Builder): see README.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Map<String, String> data;
  private final Notification notification;

  private RemoteMessage(Map<String, String> data, Notification notification) {
    this.data = data;
    this.notification = notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  /** The notification block, null unless a test gave one through the Builder. */
  public Notification getNotification() {
    return notification;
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
    private Notification notification;

    public Builder(String to) { }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    /** Test hook: the message also carries a notification block. */
    public Builder setNotification(String title, String body) {
      notification = new Notification();
      notification.title = title;
      notification.body = body;
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(new HashMap<>(data), notification);
    }
  }
}
