// Stand-in for the Facebook SDK's LoginManager (no network, nobody logged in): see README.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
  private static LoginManager instance = new LoginManager();

  /** The token of the account a test gave; null (default) makes every login a cancel. */
  public static String accountToken = null;
  /** The permissions asked by each logInWithReadPermissions, in call order. */
  public static final List<List<String>> requestedPermissions = new ArrayList<>();

  private FacebookCallback<LoginResult> callback;

  public static LoginManager getInstance() {
    return instance;
  }

  public void registerCallback(CallbackManager callbackManager,
      FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }

  public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
    requestedPermissions.add(new ArrayList<>(permissions));
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (accountToken == null) {
          callback.onCancel();
        } else {
          AccessToken token = new AccessToken(accountToken);
          AccessToken.setCurrentAccessToken(token);
          callback.onSuccess(new LoginResult());
        }
      }
    });
  }

  public void logOut() {
    AccessToken.setCurrentAccessToken(null);
  }

  public static void reset() {
    instance = new LoginManager();
    accountToken = null;
    requestedPermissions.clear();
  }
}
