// Stand-in for the Helpshift SDK's Support class (no messages, FAQs shown kept): see README.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Support {
  private static final Support instance = new Support();
  private static Delegate delegate = null;

  /** The unread message count a test set (default 0). */
  public static int notificationCount = 0;
  /** [config, SDK language, logged-in user] per showFAQs, in call order. */
  public static final List<List<Object>> shown = new ArrayList<>();

  public enum EnableContactUs { ALWAYS }

  public interface Delegate {
    void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    void displayAttachmentFile(Uri fileUri);
    void displayAttachmentFile(File file);
    void didReceiveNotification(int newMessagesCount);
    void sessionBegan();
    void sessionEnded();
    void newConversationStarted(String newConversationMessage);
    void userRepliedToConversation(String newMessage);
    void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);
    void conversationEnded();
  }

  public static Support getInstance() {
    return instance;
  }

  public static void setDelegate(Delegate d) {
    delegate = d;
  }

  /** Test hook: the delegate that was set, e.g. to end the session with sessionEnded(). */
  public static Delegate getDelegate() {
    return delegate;
  }

  public static void showFAQs(Activity activity, ApiConfig config) {
    shown.add(Arrays.<Object>asList(config, Core.language, Core.user));
  }

  public static int getNotificationCount() {
    return notificationCount;
  }

  public static void reset() {
    delegate = null;
    notificationCount = 0;
    shown.clear();
  }
}
