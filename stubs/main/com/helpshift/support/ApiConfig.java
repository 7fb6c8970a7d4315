// Stand-in for the Helpshift SDK's ApiConfig (its settings readable by tests): see README.
package com.helpshift.support;

public class ApiConfig {
  public Boolean gotoConversationAfterContactUs, hideNameAndEmail,
      showConversationResolutionQuestion, showSearchOnNewConversation;
  public Metadata customMetadata;
  public Support.EnableContactUs enableContactUs;
  public String conversationPrefillText;

  public static class Builder {
    private final ApiConfig config = new ApiConfig();

    public Builder setGotoConversationAfterContactUs(boolean value) {
      config.gotoConversationAfterContactUs = value;
      return this;
    }

    public Builder setHideNameAndEmail(boolean value) {
      config.hideNameAndEmail = value;
      return this;
    }

    public Builder setShowConversationResolutionQuestion(boolean value) {
      config.showConversationResolutionQuestion = value;
      return this;
    }

    public Builder setCustomMetadata(Metadata value) {
      config.customMetadata = value;
      return this;
    }

    public Builder setEnableContactUs(Support.EnableContactUs value) {
      config.enableContactUs = value;
      return this;
    }

    public Builder setShowSearchOnNewConversation(boolean value) {
      config.showSearchOnNewConversation = value;
      return this;
    }

    public Builder setConversationPrefillText(String value) {
      config.conversationPrefillText = value;
      return this;
    }

    public ApiConfig build() {
      return config;
    }
  }
}
