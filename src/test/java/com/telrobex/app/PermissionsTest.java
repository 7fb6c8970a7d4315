/*
 * Checks DangerousPermissions against Robolectric's permission shadows. Permissions are granted on
 * the application before start(), then request and requestAll run on the started activity. The
 * last permission request recorded by the activity shadow shows whether a system prompt was raised
 * and what it asked for. Results fed back through activity.onRequestPermissionsResult show that
 * the allowed flags follow them.
 */
package com.telrobex.app;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telrobex.app.DangerousPermissions.Codes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionsTest extends GameTest {
  /**
   * Tests call this before start(), so the grants are already in place when the activity launches.
   */
  private void grant(String... names) {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
  }

  private PermissionsRequest last() {
    return shadowOf(activity).getLastRequestedPermission();
  }

  private static boolean allowed(int code) {
    return DangerousPermissions.get(code).allowed;
  }

  @Test
  public void requestPromptsOnceAndNeverForGrantedOrUnknown() {
    grant(GET_ACCOUNTS);
    start();
    assertTrue(allowed(Codes.GET_ACCOUNTS));
    // request returns true only when it puts up a prompt or a rationale. GET_ACCOUNTS is already
    // granted, and REQUEST_ALL is not a single permission's code, so neither records a request.
    assertFalse(DangerousPermissions.request(Codes.GET_ACCOUNTS, activity));
    assertFalse(DangerousPermissions.request(Codes.REQUEST_ALL, activity));
    assertNull(last());
    assertTrue(DangerousPermissions.request(Codes.READ_PHONE_STATE, activity));
    // A second request for a permission whose prompt has not been answered returns false and asks
    // nothing new, so the last request still carries READ_PHONE_STATE's code.
    assertFalse(DangerousPermissions.request(Codes.READ_PHONE_STATE, activity));
    assertEquals(Codes.READ_PHONE_STATE, last().requestCode);
    assertArrayEquals(new String[] {READ_PHONE_STATE}, last().requestedPermissions);
  }

  @Test
  public void rationaleDialogComesBeforeThePrompt() {
    start();
    // With a rationale wanted, request returns true but shows a dialog first. No permission
    // request is recorded until its positive button is clicked and idle() runs the follow-up.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
    assertTrue(DangerousPermissions.request(Codes.ACCESS_FINE_LOCATION, activity));
    assertNull(last());
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Use location services", shadowOf(dialog).getTitle());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(Codes.ACCESS_FINE_LOCATION, last().requestCode);
  }

  @Test
  public void requestAllAsksForTheUngrantedAndResultsUpdateGrants() {
    grant(GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE);
    start();
    assertTrue(DangerousPermissions.requestAll(activity));
    assertEquals(Codes.REQUEST_ALL, last().requestCode);
    // Only the two ungranted permissions are asked, in this order, under the single REQUEST_ALL
    // code.
    assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, READ_PHONE_STATE}, last().requestedPermissions);
    assertFalse(DangerousPermissions.request(Codes.ACCESS_FINE_LOCATION, activity));
    // Results are matched by permission name. The unknown "x" is ignored, 0 (granted) allows
    // location, and -1 (denied) leaves phone state disallowed.
    activity.onRequestPermissionsResult(Codes.REQUEST_ALL, new String[] {"x", ACCESS_FINE_LOCATION, READ_PHONE_STATE}, new int[] {0, 0, -1});
    assertTrue(allowed(Codes.ACCESS_FINE_LOCATION));
    assertFalse(allowed(Codes.READ_PHONE_STATE));
    activity.onRequestPermissionsResult(Codes.READ_PHONE_STATE, new String[] {READ_PHONE_STATE}, new int[] {0});
    // An empty result leaves the grant from the line above in place.
    activity.onRequestPermissionsResult(Codes.READ_PHONE_STATE, new String[0], new int[0]);
    assertTrue(allowed(Codes.READ_PHONE_STATE));
    // Every permission requestAll asks for is now allowed, so it has nothing to ask and returns
    // false.
    assertFalse(DangerousPermissions.requestAll(activity));
  }
}
