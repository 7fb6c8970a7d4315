/*
 * Tracks a fixed set of Android runtime permissions, keyed both by an integer code and by
 * permission name, in static maps shared by every method. init must run first; it builds the maps
 * once and records which permissions are already granted. request asks for one permission, showing
 * a rationale dialog first when Android says one is due, while requestAll asks in a single prompt
 * for every missing one. The activity must route results to onRequestPermissionsResult, which
 * updates each Permission's allowed flag.
 */
package com.telrobex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telrobex.JniApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DangerousPermissions {
  /**
   * Request codes passed to Android and echoed back in onRequestPermissionsResult; REQUEST_ALL
   * marks a multi-permission prompt rather than one permission.
   */
  public static class Codes {
    public static final int GET_ACCOUNTS                      = 1;
    public static final int ACCESS_FINE_LOCATION              = 2;
    public static final int READ_PHONE_STATE                  = 3;
    public static final int WRITE_EXTERNAL_STORAGE            = 4;
    public static final int REQUEST_ALL                       = 5;
  }
  static public class Permission {
    /**
     * allowed reflects the grant state; requested marks that a prompt was already made this
     * process, so request will not ask again.
     */
    public String name, title, rationale;
    public boolean allowed, requested;
  }
  static HashMap<Integer, Permission> permissions;
  static HashMap<String, Permission> permissionsByString;
  static Context context;
  /**
   * On API 23 and above the current grant is checked, and requested starts equal to allowed so
   * granted permissions are never prompted for. Below that, permissions are granted at install, so
   * both flags are set to true.
   */
  static void addPermission(String name, int i, String title, String rationale) {
    Permission p = new Permission();
    p.name = name;
    p.title = title;
    p.rationale = rationale;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      p.allowed = ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
      p.requested = p.allowed;
    } else {
      p.requested = true;
      p.allowed = true;
    }
    permissions.put(i, p);
    permissionsByString.put(name, p);
  }
  /**
   * The context is replaced on every call, but the maps and initial grant states are built only on
   * the first call.
   */
  static public void init(final Context context) {
    DangerousPermissions.context = context;


    if (permissions == null) {
      permissions = new HashMap<Integer, Permission>();
      permissionsByString = new HashMap<String, Permission>();
      addPermission(Manifest.permission.ACCESS_FINE_LOCATION,   Codes.ACCESS_FINE_LOCATION,  "Use location services", "To grant hometown bonus based on in-game location.");
      addPermission(Manifest.permission.GET_ACCOUNTS,           Codes.GET_ACCOUNTS,           "Read accounts on Device", "Pls.");
      addPermission(Manifest.permission.READ_PHONE_STATE,       Codes.READ_PHONE_STATE,       "", "");
      addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Codes.WRITE_EXTERNAL_STORAGE, "Requesting permission to write to your device storage", "You are about to be prompted to allow us to access files on your device. Accepting will allow your support conversations to be restored on app reinstall.");
    }
  }

  /**
   * Returns null for a code that was never registered.
   */
  static public Permission get(int code) {
    return permissions.get(code);
  }

  /**
   * Returns false without prompting when the code is unknown, already allowed, or already
   * requested once, and true when a prompt has been started. requested is set before prompting, so
   * a repeat call while the dialog is up does nothing.
   */
  static public boolean request(final int code, final Activity currentActivity) {

    final Permission p = permissions.get(code);

    if (p == null || p.allowed || p.requested) return false;
    p.requested = true;
    final String[] permissionRequests = new String[] {p.name};
    // When a rationale is due, the system prompt is deferred until the user taps OK on a dialog
    // built on the UI thread; dismissing the dialog another way leaves the permission requested
    // but never asked.
    if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, p.name)) {
      currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          AlertDialog alertDialog = new AlertDialog.Builder(currentActivity).create();
          alertDialog.setMessage(p.rationale);
          alertDialog.setTitle(p.title);
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  ActivityCompat.requestPermissions(currentActivity, permissionRequests, code);
                }
              });
          alertDialog.show();
        }
      });
    } else {
      ActivityCompat.requestPermissions(currentActivity, permissionRequests, code);
    }
    return true;
  }

  /**
   * Results of a REQUEST_ALL prompt are matched back by name, with permissions[i] paired with
   * grantResult[i]; names not in the registry are skipped. Any other code maps to one Permission,
   * and only the first result is read.
   */
  public static void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResult) {
    JniApp.log("onRequestPermissionsResult()");
    JniApp.log("permsRequestCode: " + permsRequestCode);
    JniApp.log("Codes.REQUEST_ALL: " + Codes.REQUEST_ALL);
    if (permsRequestCode == Codes.REQUEST_ALL) {
      JniApp.log("handling response from DangerousPermissions.requestAll()");
      for (int i = 0; i < permissions.length; ++i) {
        JniApp.log("trying to handle response for " + permissions[i]);
        Permission p = permissionsByString.get(permissions[i]);
        if (p != null) {
          JniApp.log("found a permission name " + permissions[i]);
          p.allowed = grantResult[i] == PackageManager.PERMISSION_GRANTED;
          JniApp.log("permission is now allowed? " + p.allowed);
        }
      }
    } else {
      Permission p = DangerousPermissions.get(permsRequestCode);
      // An interrupted request delivers no results
      if (p == null || grantResult.length == 0) return;

      p.allowed = grantResult[0] == PackageManager.PERMISSION_GRANTED;
    }
  }

  /**
   * Returns true only when a system prompt was issued; false when nothing is missing or when an
   * exception is caught and logged.
   */
  static public boolean requestAll(Activity currentActivity) {
    boolean didPrompt = false;
    try {

      int[] codes = new int[] {
          DangerousPermissions.Codes.GET_ACCOUNTS,
          DangerousPermissions.Codes.ACCESS_FINE_LOCATION,
          DangerousPermissions.Codes.READ_PHONE_STATE,
          DangerousPermissions.Codes.WRITE_EXTERNAL_STORAGE
      };
      List<String> permissionRequests = new ArrayList<>();
      for(int code : codes) {
        Permission p = DangerousPermissions.get(code);
        if (!p.allowed) {
          permissionRequests.add(p.name);
        }
        // Marked requested even when already allowed, so later single request calls for these
        // codes return false.
        p.requested = true;
      }

      // if we have all the permissions already don't bother prompting with anything
      if (permissionRequests.size() == 0) return false;

      ActivityCompat.requestPermissions(currentActivity, permissionRequests.toArray(new String[permissionRequests.size()]), Codes.REQUEST_ALL);
      didPrompt = true;
    } catch (Exception e) {
      JniApp.warn("----------------------------------------------------");
      JniApp.warn("Exception while connecting to google play services");
      JniApp.warn(e.getMessage());
      JniApp.warn("----------------------------------------------------");
    }
    return didPrompt;
  }
}
