// Stand-in for the Facebook SDK's GameRequestContent: see README.
package com.facebook.share.model;

public class GameRequestContent {
  public enum Filters { APP_NON_USERS }

  private final String message, title;
  private final Filters filters;

  private GameRequestContent(String message, String title, Filters filters) {
    this.message = message;
    this.title = title;
    this.filters = filters;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  public Filters getFilters() {
    return filters;
  }

  public static class Builder {
    private String message, title;
    private Filters filters;

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setFilters(Filters filters) {
      this.filters = filters;
      return this;
    }

    public GameRequestContent build() {
      return new GameRequestContent(message, title, filters);
    }
  }
}
