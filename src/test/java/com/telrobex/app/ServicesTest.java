/*
 * Exercises GameActivity's links to outside services: Facebook login, token and invites; Google
 * Play Games sign-in, achievements and connection loss; AppsFlyer attribution and invite links;
 * Firebase and GameAnalytics events; Helpshift support; and the e-mail feedback form. Tests set
 * static answers on the library classes and on ShadowJniApp before start(), call the activity's
 * methods, and run posted work with idle(). They then check the native callbacks recorded under
 * calls(name) and what the library classes recorded.
 */
package com.telrobex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.telrobex.ShadowJniApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServicesTest extends GameTest {
  private static String c(String name) {
    return calls(name).toString();
  }

  /**
   * Takes the next activity started by the activity, so each call sees a later one, or null once
   * none is left.
   */
  private Intent started() {
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void facebookLoginTokenLogoutAndInvite() {
    start();
    // The permission string is split on commas, as the [a, b] entry shows. With no token set, this
    // first login reports a cancel with an empty token.
    activity.facebookLoginAsync("a,b");
    idle();
    LoginManager.accountToken = "tok";
    // Setting accountToken makes the next login succeed and pass that token to
    // onFacebookLoginComplete.
    activity.facebookLoginAsync("c");
    idle();
    assertEquals("[[a, b], [c]]", LoginManager.requestedPermissions.toString());
    assertEquals("[[false, Facebook Login cancelled., ], [true, , tok]]", c("onFacebookLoginComplete"));
    assertEquals("tok", activity.getFacebookAccessToken());
    activity.facebookLogout();
    // Logout leaves an empty string, not null.
    assertEquals("", activity.getFacebookAccessToken());
    GameRequestDialog.setRecipients("r", Arrays.asList("x", "y"));
    activity.inviteFacebookFriends("t", "m");
    idle();
    assertEquals("m", GameRequestDialog.shown.get(0).getMessage());
    // The recipients set on the dialog reach the native side once idle() delivers the dialog's
    // result.
    assertEquals("[[x, y]]", c("onFacebookInviteFriendsComplete"));
  }

  @Test
  public void googlePlaySignInAchievementsSuspendAndSignOut() {
    start();
    // Launch with no signed-in player reports services off. Achievement calls start nothing while
    // signed out.
    assertEquals("[[false]]", c("setGooglePlayServicesState"));
    activity.gpDisplayAchievements();
    activity.gpUnlockAchievement("a");
    assertNull(started());
    GoogleApiClient.signInPlayer("p1", "Pat");
    activity.googleplusLogin();
    idle();
    assertEquals("[[false], [true]]", c("setGooglePlayServicesState"));
    // The two login-complete calls and the single true above are counted after the posted sign-in
    // work runs.
    assertEquals(2, calls("onGooglePlayLoginComplete").size());
    assertEquals("p1 Pat", activity.getGooglePlayId() + " " + activity.getGooglePlayName());
    activity.gpDisplayAchievements();
    // Signed in, the achievements screen is started as an activity with this action.
    assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started().getAction());
    activity.gpUnlockAchievement("a");
    activity.gpIncrementAchievement("b", 2);
    assertEquals("[a] [[b, 2]]", Games.Achievements.unlocked + " " + Games.Achievements.increments);
    // After the client is disconnected, the suspension handler reports services on once more (the
    // third entry). Logout then reports false and clears the signed-in player.
    activity.mGoogleApiClient.disconnect();
    activity.onConnectionSuspended(1);
    idle();
    activity.logoutFromGooglePlayServices();
    assertEquals("[[false], [true], [true], [false]]", c("setGooglePlayServicesState"));
    assertNull(GoogleApiClient.playerId);
  }

  @Test
  public void aPlayerSignedInAtLaunchKeepsTheClient() {
    GoogleApiClient.signInPlayer("p1", "Pat");
    start();
    // A player already signed in before start() is picked up at launch without calling
    // googleplusLogin.
    assertEquals("p1", activity.getGooglePlayId());
  }

  private void resolve(int resultCode) {
    // Each resolution must have been started for result under GPS_REQUEST_CODE. Its result is fed
    // straight back, and idle() runs whatever that triggers.
    assertEquals(GameActivity.GPS_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    activity.onActivityResult(GameActivity.GPS_REQUEST_CODE, resultCode, null);
    idle();
  }

  @Test
  public void aResolutionIsStartedAndItsResultHandled() {
    GoogleApiClient.failureHasResolution = true;
    start();
    resolve(Activity.RESULT_CANCELED);
    activity.googleplusLogin();
    idle();
    // Result 10001 leads to another resolution, which the next resolve() finds.
    resolve(10001);
    GoogleApiClient.signInPlayer("p1", "Pat");
    resolve(Activity.RESULT_OK);
    // Code 7 reports services off, giving the last false after the true from RESULT_OK.
    activity.onActivityResult(GameActivity.GPS_REQUEST_CODE, 7, null);
    assertEquals("[[false], [true], [false]]", c("setGooglePlayServicesState"));
  }

  @Test
  public void noGoogleSignInOnAmazonOrInTestLoop() {
    ShadowBuild.setManufacturer("Amazon");
    ShadowBuild.setModel("KFTHWI");
    start();
    // The static flag is cleared, so the login below is blocked only by the TEST_LOOP intent. No
    // login or state callback is recorded, including at launch.
    GameActivity._isAmazonInstall = false;
    ShadowBuild.setManufacturer("Google");
    activity.setIntent(new Intent("com.google.intent.action.TEST_LOOP"));
    activity.googleplusLogin();
    idle();
    assertEquals("[][]", c("onGooglePlayLoginComplete") + c("setGooglePlayServicesState"));
  }

  @Test
  public void conversionDataBringsTheFriendInviteAndLinksAreMade() {
    ShadowJniApp.answers.put("appsFlyerDevKey", "k");
    ShadowJniApp.answers.put("appsFlyerOneLinkID", "L1");
    ShadowJniApp.answers.put("getUserId", "u7");
    Map<String, Object> data = new HashMap<>();
    data.put("is_first_launch", true);
    data.put("af_referrer_customer_id", "u7");
    AppsFlyerLib.conversionData = data;
    start();
    // First-launch conversion data with a referrer id calls acceptFriendInvite with [true, u7] and
    // keeps the id as the pending invite.
    assertEquals("[[true, u7]]", c("acceptFriendInvite"));
    assertEquals("u7", activity.getPendingFriendInvite());
    assertTrue(activity.getIsNewInstall());
    assertTrue(activity.getAttributionDataJSONStr().contains("\"af_referrer_customer_id\":\"u7\""));
    // Later attribution data without those keys neither repeats the invite nor keeps the
    // new-install flag.
    activity.setAttributionData(new HashMap<>());
    assertEquals(1, calls("acceptFriendInvite").size());
    assertFalse(activity.getIsNewInstall());
    activity.generateFriendInviteLink();
    idle();
    AppsFlyerLib.reset();
    activity.generateFriendInviteLink();
    idle();
    String link = (String) calls("notifyFriendInviteLinkGenerated").get(0).get(0);
    // The first link starts with the one-link id and carries the user id from getUserId. After
    // AppsFlyerLib.reset(), the second attempt reports an empty link.
    assertTrue(link, link.startsWith("https://app.onelink.me/L1?") && link.contains("af_referrer_customer_id=u7"));
    assertEquals("", calls("notifyFriendInviteLinkGenerated").get(1).get(0));
  }

  @Test
  public void analyticsEventsAndGameAnalyticsStartsOnceWithBothKeys() {
    start();
    activity.GoogleAnalytics_LogEvent("e1");
    assertEquals("e1", FirebaseAnalytics.events.get(0).get(0));
    activity.setGameAnalyticsUserId("u1");
    ShadowJniApp.answers.put("gameAnalyticsGameKey", "g");
    activity.setGameAnalyticsUserId("u2");
    ShadowJniApp.answers.put("gameAnalyticsSecretKey", "s");
    ShadowJniApp.answers.put("compiledAppVersion", 12);
    // GameAnalytics starts only once both keys are present. u1 and u2 only set the user. u3 also
    // configures the build from compiledAppVersion and initializes with both keys, and u4 does not
    // initialize again.
    activity.setGameAnalyticsUserId("u3");
    activity.setGameAnalyticsUserId("u4");
    assertEquals("[[configureUserId, u1], [configureUserId, u2], [configureUserId, u3], [configureBuild, 12],"
        + " [initializeWithGameKey, g, s], [configureUserId, u4]]", GameAnalytics.calls.toString());
  }

  private void helpshiftKeys() {
    ShadowJniApp.answers.put("helpshiftAppID", "id");
    ShadowJniApp.answers.put("helpshiftAppKey", "key");
  }

  @Test
  public void helpshiftWithStorageGrantedShowsFaqsAndCounts() {
    // Storage is granted before start(), so Helpshift opens without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    helpshiftKeys();
    start();
    activity.setHelpshiftLang("fr");
    // The first argument is parsed into metadata from "key: value" lines, and the line with no
    // colon is dropped. EID and playerName also become the user's identifier and name, and the
    // comma list becomes tags.
    activity.launchUserFeedbackFormHelpshift("EID: e1\n\nplayerName: Bo\nx", "t1,t2", 0);
    activity.launchUserFeedbackFormHelpshift("", "", 0);
    // Two launches install Helpshift only once.
    assertEquals("[[key, helpdesk.example, id]]", Core.installs.toString());
    ApiConfig config = (ApiConfig) Support.shown.get(0).get(0);
    assertEquals(Map.of("EID", "e1", "playerName", "Bo"), config.customMetadata.data);
    assertArrayEquals(new String[] {"t1", "t2"}, config.customMetadata.tags);
    HelpshiftUser user = (HelpshiftUser) Support.shown.get(0).get(2);
    assertEquals("fr e1 Bo", Support.shown.get(0).get(1) + " " + user.getIdentifier() + " " + user.getName());
    Support.notificationCount = 3;
    activity.refreshHelpshiftMsgCount();
    // Each launch reports a count of 0, and the refresh reports the 3 set on Support.
    assertEquals("[[0], [0], [3]]", c("updateHelpshiftMsgCount"));
    // The delegate registered with Support forwards the end of a session to the native side.
    Support.getDelegate().sessionEnded();
    assertEquals(1, calls("onHelpshiftSessionEnded").size());
  }

  @Test
  public void helpshiftAsksForStorageFirst() {
    helpshiftKeys();
    start();
    activity.refreshHelpshiftMsgCount();
    activity.launchUserFeedbackFormHelpshift("EID: e1", "t", 0);
    assertEquals("[] []", Support.shown + " " + c("updateHelpshiftMsgCount"));
    // Without the permission, nothing is shown or counted, and the activity asks for storage under
    // request code 4.
    assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
    // Granting it shows the deferred form with the user from the earlier call.
    activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
    assertEquals(1, Support.shown.size());
    assertEquals("e1", Core.user.getIdentifier());
  }

  @Test
  public void feedbackFormStartsAnEmailOrNothingWithoutAMailApp() {
    start();
    activity.launchUserFeedbackForm("a@b.c", "s", "body");
    Intent mail = started();
    assertEquals(Intent.ACTION_SEND + " s", mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    // checkActivities(true) makes startActivity fail when nothing resolves the intent. The form
    // then starts nothing, and no exception reaches the test.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    activity.launchUserFeedbackForm("a@b.c", "s", "body");
    assertNull(started());
  }
}
