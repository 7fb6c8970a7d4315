// Stand-in for the Facebook SDK's GameRequestDialog (no network, no recipients): see README.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
  /** The request a test gave (setRecipients); null recipients (default) make it a cancel. */
  private static String requestId = null;
  private static List<String> recipients = null;
  /** The content of each show, in call order. */
  public static final List<GameRequestContent> shown = new ArrayList<>();

  public static class Result {
    private final String requestId;
    private final List<String> requestRecipients;

    private Result(String requestId, List<String> requestRecipients) {
      this.requestId = requestId;
      this.requestRecipients = requestRecipients;
    }

    public String getRequestId() {
      return requestId;
    }

    public List<String> getRequestRecipients() {
      return requestRecipients;
    }
  }

  private FacebookCallback<Result> callback;

  public GameRequestDialog(Activity activity) { }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    this.callback = callback;
  }

  public void show(GameRequestContent content) {
    shown.add(content);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (recipients == null) {
          callback.onCancel();
        } else {
          callback.onSuccess(new Result(requestId, recipients));
        }
      }
    });
  }

  /** Test hook: the next requests succeed with this id and these recipients. */
  public static void setRecipients(String id, List<String> to) {
    requestId = id;
    recipients = to;
  }

  public static void reset() {
    requestId = null;
    recipients = null;
    shown.clear();
  }
}
