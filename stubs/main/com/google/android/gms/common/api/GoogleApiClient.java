// Stand-in for Google Play services' GoogleApiClient (no network, no player signed in): see README.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
  /** Sign-in required: the status a failed connect() answers. */
  static final int SIGN_IN_REQUIRED = 4;

  /** The signed-in player, null when nobody is signed in (default); set by signInPlayer. */
  public static String playerId = null;
  public static String playerName = null;
  /** Whether a failed connect() offers a resolution (default false). */
  public static boolean failureHasResolution = false;

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private ConnectionCallbacks connectionCallbacks;
    private OnConnectionFailedListener failedListener;
    private final List<Object> apis = new ArrayList<>();

    public Builder(Context context) { }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      connectionCallbacks = callbacks;
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      failedListener = listener;
      return this;
    }

    public Builder addApi(Object api) {
      apis.add(api);
      return this;
    }

    public Builder addScope(String scope) {
      return this;
    }

    public Builder useDefaultAccount() {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(connectionCallbacks, failedListener, apis);
    }
  }

  private final ConnectionCallbacks connectionCallbacks;
  private final OnConnectionFailedListener failedListener;
  private final List<Object> apis;
  private boolean connected = false;

  private GoogleApiClient(ConnectionCallbacks connectionCallbacks,
      OnConnectionFailedListener failedListener, List<Object> apis) {
    this.connectionCallbacks = connectionCallbacks;
    this.failedListener = failedListener;
    this.apis = apis;
  }

  /** A call through an API that the client was not built with fails, as in Play services. */
  public void checkApi(Object api) {
    if (!apis.contains(api)) {
      throw new IllegalStateException("GoogleApiClient is not configured to use this API");
    }
  }

  public void connect() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (playerId != null) {
          connected = true;
          connectionCallbacks.onConnected(null);
        } else {
          Intent resolution =
              failureHasResolution ? new Intent("com.google.android.gms.SIGN_IN") : null;
          failedListener.onConnectionFailed(new ConnectionResult(SIGN_IN_REQUIRED, resolution));
        }
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  /** Test hook: connect() then answers onConnected, and Games.Players reports this player. */
  public static void signInPlayer(String id, String name) {
    playerId = id;
    playerName = name;
  }

  public static void reset() {
    playerId = null;
    playerName = null;
    failureHasResolution = false;
  }
}
