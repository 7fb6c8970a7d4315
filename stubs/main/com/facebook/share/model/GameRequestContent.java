// Stand-in for the Facebook SDK's GameRequestContent: see README.
package com.facebook.share.model;

public class GameRequestContent {
  public enum Filters { APP_NON_USERS }

  private final String message;

  private GameRequestContent(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public static class Builder {
    private String message;

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    /**
     * Ignores its argument, as setFilters does; the Facebook SDK keeps title and filters.
     */
    public Builder setTitle(String title) {
      return this;
    }

    public Builder setFilters(Filters filters) {
      return this;
    }

    public GameRequestContent build() {
      return new GameRequestContent(message);
    }
  }
}
