/*
 * Exercises the activity's device-facing calls: location updates, network and storage facts, alert
 * dialogs, outgoing intents, social sharing, image conversion and the test-loop launch mode. Each
 * test starts the activity, changes the Robolectric shadow state of a system service, then reads
 * the activity's answer, the intent it started, or the calls ShadowJniApp recorded. The dialog
 * helpers act on the latest dialog, and click idles the main looper so the button's handler has
 * run before any assertion.
 */
package com.telrobex.app;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static android.location.LocationManager.*;
import static android.net.ConnectivityManager.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.location.*;
import android.net.*;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telrobex.ShadowJniApp;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.*;

public class DeviceTest extends GameTest {
  /**
   * Pops the next intent the activity started, or null when none is queued, so each call consumes
   * one.
   */
  private Intent next() {
    return shadowOf(activity).getNextStartedActivity();
  }

  private static Button button(int which) {
    return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
  }

  private static void click(int which) {
    button(which).performClick();
    idle();
  }

  private ShadowLocationManager providers(boolean gps, boolean network) {
    ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
    lm.setProviderEnabled(GPS_PROVIDER, gps);
    lm.setProviderEnabled(NETWORK_PROVIDER, network);
    return lm;
  }

  @Test
  public void locationFollowsProviders() {
    // Location is gated on the engine's isGPSEnabled answer, and noLocationWithoutEngineGps shows
    // that nothing starts without it.
    ShadowJniApp.answers.put("isGPSEnabled", true);
    start();
    ShadowLocationManager lm = providers(true, false);
    activity.startUpdatingLocation();
    idle();
    assertEquals(lm.getLocationUpdateListeners(), lm.getLocationUpdateListeners(GPS_PROVIDER));
    Location fix = new Location(GPS_PROVIDER);
    fix.setLatitude(1);
    lm.simulateLocation(fix);
    lm.simulateLocation(fix);
    idle();
    // Two locations arrive but only one update is reported, because the activity stops listening
    // after the first, which leaves the listener list empty. Latitude 1 with the default longitude
    // 0 gives [1.0, 0.0].
    assertEquals("[[1.0, 0.0]]", calls("onLocationUpdated").toString());
    assertTrue(lm.getLocationUpdateListeners().isEmpty());
    activity.startUpdatingLocation();
    idle();
    activity.stopUpdatingLocation();
    assertTrue(lm.getLocationUpdateListeners().isEmpty());
    assertTrue(activity.canRequestLocation());
    providers(false, false);
    // Turning both providers off makes canRequestLocation false.
    assertFalse(activity.canRequestLocation());
    activity.openLocationSettingsPopup();
    idle();
    // The popup's four strings are looked up through the engine's locString, in title, message,
    // positive, negative order.
    assertEquals("[[locationServicesEnableTitle], [locationServicesEnableMessage], [locationServicesOpenSettings], "
        + "[locationServicesCancel]]", calls("locString").toString());
    click(BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
  }

  @Test
  public void noLocationWithoutEngineGps() {
    start();
    ShadowLocationManager lm = providers(true, true);
    activity.startUpdatingLocation();
    activity.openLocationSettingsPopup();
    idle();
    assertTrue(lm.getLocationUpdateListeners().isEmpty());
    assertFalse(activity.canRequestLocation());
    assertNull(ShadowDialog.getLatestDialog());
  }

  private String network(int type, int subtype) {
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
        type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, true));
    return activity.getNetworkConnectionType() + "|" + activity.getMobileConnectionDetails() + "|" + activity.isMobileConnectionFast();
  }

  @Test
  public void deviceAndNetworkFacts() throws Exception {
    AdvertisingIdClient.advertisingId = "ad1";
    start();
    // The advertising id arrives asynchronously, so this polls up to 200 times, sleeping 10 ms and
    // idling between tries, about 2 s in all.
    for (int i = 0; i < 200 && activity.androidAdvertisingId.isEmpty(); i++, idle()) {
      Thread.sleep(10);
    }
    assertEquals("ad1", activity.getAndroidAdvertisingId());
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "id1");
    assertEquals("id1", activity.deviceAndroidId());
    assertNotNull(activity.deviceMacAddress());
    assertFalse(activity.getLocalIpAddress().startsWith("127."));
    ShadowStatFs.registerStats(activity.getFilesDir(), 100, 20, 10);
    // ShadowStatFs uses 4096-byte blocks, so the 10 available blocks give 40960, whereas the 20
    // free blocks would have given 81920.
    assertEquals(40960, activity.getFreeDiskspace());
    // The format is type|details|fast. Wi-Fi gets fast details but not a fast mobile link, LTE is
    // fast, EDGE is slow, and a null active network gives none with empty details.
    assertEquals("wifi|wifi - fast|false", network(TYPE_WIFI, 0));
    assertEquals("mobile|null - fast|true", network(TYPE_MOBILE, NETWORK_TYPE_LTE));
    assertEquals("mobile|null - slow|false", network(TYPE_MOBILE, NETWORK_TYPE_EDGE));
    assertEquals("none||false", network(-1, 0));
    assertFalse(activity.isKindle() || activity.isAmazonInstall());
    activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
    assertTrue(activity.isAmazonInstall());
    ShadowBuild.setManufacturer("Amazon");
    ShadowBuild.setModel("KFTT");
    // With the Amazon manufacturer, model KFTT counts as a Kindle but not a first-generation one,
    // while Kindle Fire counts as first generation.
    assertTrue(activity.isKindle() && !activity.isFirstGenKindle());
    ShadowBuild.setModel("Kindle Fire");
    assertTrue(activity.isFirstGenKindle());
    String guid = activity.generateGuid();
    assertEquals(guid, UUID.fromString(guid).toString());
    assertNotEquals(guid, activity.generateGuid());
    // The allowed drift is 2 s for wall-clock seconds and 0.001 s for seconds since reboot.
    assertEquals(System.currentTimeMillis() / 1000., activity.secondsSinceEpoch(), 2);
    assertEquals(SystemClock.elapsedRealtime() / 1000., activity.secondsSinceReboot(), 0.001);
    assertTrue(activity.stackTrace().contains("GameActivity.stackTrace"));
  }

  @Test
  public void storageAndRezPath() {
    start();
    activity.writeStringToLocalStorage("p", "k", "v");
    assertEquals("v", activity.readStringFromLocalStorage("p", "k"));
    assertEquals("", activity.readStringFromLocalStorage("p", "x"));
    activity.setRezPath("/rez");
    assertEquals("/rez", activity.getRezPath());
  }

  @Test
  public void alertReportsButton() {
    start();
    int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
    for (int i = 0; i < 3; i++) {
      // Round 0 has only ok, round 1 adds a, and round 2 adds b. The negative button is visible
      // only in round 2, and clicking positive, neutral, then negative reports 0, 1, 2.
      activity.showAlertDialog("t", "m", "ok", i > 0 ? "a" : "", i > 1 ? "b" : "");
      idle();
      assertEquals(i > 1, button(BUTTON_NEGATIVE).getVisibility() == 0);
      click(buttons[i]);
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    assertEquals("[[0], [1], [2]]", calls("alertCompleted").toString());
  }

  @Test
  public void intentsClipboardScreen() {
    start();
    activity.launchUrl("");
    assertNull(next());
    activity.launchUrl("http://a.b/");
    assertEquals("http://a.b/", next().getDataString());
    activity.shareURL("m", "u");
    // Sharing wraps the send intent in a chooser, and the inner intent's text joins the message
    // and URL with a newline.
    assertEquals("m\nu", next().<Intent>getParcelableExtra(EXTRA_INTENT).getStringExtra(EXTRA_TEXT));
    activity.copyTextToDeviceClipboard("c");
    activity.keepScreenAwake(true);
    idle();
    assertEquals("c", activity.getSystemService(ClipboardManager.class).getText().toString());
    assertTrue(activity.view.getKeepScreenOn());
    activity.quitApplication();
    assertTrue(next().hasCategory(CATEGORY_HOME));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void socialShareReportsPost() {
    start();
    for (String pkg : new String[] {"com.o", "com.x.a", "com.x.b"}) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = pkg;
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_SEND).setType("text/plain"), info);
    }
    // No resolved package matches com.y, so that share fails. com.x picks com.x.a, the first of
    // its matches, and its text joins title and URL with a space.
    assertFalse(activity.shareToSocialNetwork("com.y", "t", "", "p0"));
    assertTrue(activity.shareToSocialNetwork("com.x", "t", "u", "twitter"));
    Intent share = next();
    assertEquals("com.x.a", share.getPackage());
    assertEquals("t u", share.getStringExtra(EXTRA_TEXT));
    shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
    // The RESULT_OK result is reported to the engine under the network name passed in, twitter.
    assertEquals("[[twitter, true]]", calls("socialNetworkPostComplete").toString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void convertRawImg() {
    start();
    // A 3 by 2 ARGB_8888 bitmap holds 6 pixels of 4 bytes each, hence the 24-byte buffer. The
    // expected result is width,height; followed by the Base64 of those raw pixels.
    Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    png.setPixel(1, 1, Color.BLUE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    png.compress(Bitmap.CompressFormat.PNG, 100, out);
    ByteBuffer pixels = ByteBuffer.allocate(24);
    png.copyPixelsToBuffer(pixels);
    byte[] bytes = out.toByteArray();
    assertEquals("3,2;" + Base64.getEncoder().encodeToString(pixels.array()), activity.convertRawImg(bytes, bytes.length));
    // Cut to nine bytes the PNG cannot be decoded, and the result is the empty string.
    assertEquals("", activity.convertRawImg(bytes, 9));
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.outWidth = 1000;
    o.outHeight = 500;
    // For a 1000 by 500 image fitted to 100 by 100, the expected sample size is 4.
    assertEquals(4, GameActivity.calculateInSampleSize(o, 100, 100));
  }

  @Test
  public void testLoopScenario() {
    // A TEST_LOOP action with a scenario extra puts the activity in test mode, while a plain
    // launch reports scenario -1.
    start(new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 3));
    assertTrue(activity.launchedInTestMode());
    assertEquals(3, activity.testModeScenario());
    activity.testModeComplete();
    assertTrue(activity.isFinishing());
    start();
    assertFalse(activity.launchedInTestMode());
    assertEquals(-1, activity.testModeScenario());
  }
}
