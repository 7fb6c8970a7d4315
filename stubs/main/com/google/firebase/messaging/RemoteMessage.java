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

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String title, body;

    private Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }

  public static class Builder {
    private final Map<String, String> data = new HashMap<>();
    private Notification notification = null;

    public Builder(String to) { }

    public Builder addData(String key, String value) {
      data.put(key, value);
      return this;
    }

    public Builder setData(Map<String, String> data) {
      this.data.clear();
      this.data.putAll(data);
      return this;
    }

    /** Test hook: gives the message a notification block (none by default). */
    public Builder setNotification(String title, String body) {
      notification = new Notification(title, body);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(new HashMap<>(data), notification);
    }
  }
}
