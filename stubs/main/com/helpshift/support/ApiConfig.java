// Stand-in for the Helpshift SDK's ApiConfig (the metadata readable by tests): see README.
package com.helpshift.support;

public class ApiConfig {
  public Metadata customMetadata;

  public static class Builder {
    private final ApiConfig config = new ApiConfig();

    /**
     * Ignored here, as is every setter but setCustomMetadata; the SDK applies each option.
     */
    public Builder setGotoConversationAfterContactUs(boolean value) {
      return this;
    }

    public Builder setHideNameAndEmail(boolean value) {
      return this;
    }

    public Builder setShowConversationResolutionQuestion(boolean value) {
      return this;
    }

    public Builder setCustomMetadata(Metadata value) {
      config.customMetadata = value;
      return this;
    }

    public Builder setEnableContactUs(Support.EnableContactUs value) {
      return this;
    }

    public Builder setShowSearchOnNewConversation(boolean value) {
      return this;
    }

    public Builder setConversationPrefillText(String value) {
      return this;
    }

    public ApiConfig build() {
      return config;
    }
  }
}
