package com.telrobex.iap.play_v3;

/**
 * Outcome of an IabHelper job: a billing response code (0 = OK) or one of IabHelper's own
 * negative codes, and a message.
 */
public class IabResult {
  private final int response;
  private final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public int getResponse() {
    return response;
  }

  public boolean isSuccess() {
    return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  public boolean isCanceled() {
    return response == IabHelper.IABHELPER_USER_CANCELLED;
  }

  @Override
  public String toString() {
    return "IabResult: " + message + " (response " + response + ")";
  }
}
