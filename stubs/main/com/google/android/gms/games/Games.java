// Stand-in for Google Play services' Games API (no network, no player signed in): see README.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Games {
  public static final Object API = new Object();
  public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

  public static class Player {
    private final String displayName;

    Player(String displayName) {
      this.displayName = displayName;
    }

    public String getDisplayName() {
      return displayName;
    }
  }

  public static class Players {
    public static String getCurrentPlayerId(GoogleApiClient client) {
      return GoogleApiClient.playerId;
    }

    public static Player getCurrentPlayer(GoogleApiClient client) {
      return new Player(GoogleApiClient.playerName);
    }
  }

  public static class Achievements {
    /** Achievement ids unlocked, in call order. */
    public static final List<String> unlocked = new ArrayList<>();
    /** [achievementId, steps] per increment, in call order. */
    public static final List<List<Object>> increments = new ArrayList<>();

    public static Intent getAchievementsIntent(GoogleApiClient client) {
      return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public static void increment(GoogleApiClient client, String id, int numSteps) {
      increments.add(Arrays.<Object>asList(id, numSteps));
    }

    public static void unlock(GoogleApiClient client, String id) {
      unlocked.add(id);
    }
  }

  /** Signs the player out: later connect() calls fail until a test signs a player in again. */
  public static void signOut(GoogleApiClient client) {
    GoogleApiClient.signInPlayer(null, null);
  }

  public static void reset() {
    Achievements.unlocked.clear();
    Achievements.increments.clear();
  }
}
