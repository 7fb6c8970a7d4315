// Stand-in for the Helpshift SDK's Core class (no network; language, user and installs kept): see README.
package com.helpshift;

import android.app.Application;
import android.content.Context;

import com.helpshift.exceptions.InstallException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Core {
  /** The last setSDKLanguage (default null). */
  public static String language = null;
  /** The last logged-in user (default null: nobody logged in). */
  public static HelpshiftUser user = null;
  /** [apiKey, domainName, appId] per install, in call order. */
  public static final List<List<String>> installs = new ArrayList<>();
  /** Each registerDeviceToken's token, in call order. */
  public static final List<String> deviceTokens = new ArrayList<>();

  public static void init(Object provider) { }

  public static void install(Application application, String apiKey, String domainName,
      String appId, InstallConfig installConfig) throws InstallException {
    installs.add(Arrays.asList(apiKey, domainName, appId));
  }

  public static void setSDKLanguage(String languageCode) {
    language = languageCode;
  }

  public static void login(String identifier, String name, String email) {
    user = new HelpshiftUser(identifier, name);
  }

  public static void registerDeviceToken(Context context, String deviceToken) {
    deviceTokens.add(deviceToken);
  }

  public static void reset() {
    language = null;
    user = null;
    deviceTokens.clear();
    installs.clear();
  }
}
