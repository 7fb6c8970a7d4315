/*
 * Tests GameActivity's song playback on Robolectric's MediaPlayer shadow. registerFiles records
 * every created player in creation order, registers two five-second files under /rez/, starts the
 * activity and sets its resource path there. Each test plays songs by numeric id and checks the
 * shadow player's data source, looping, volume and state.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SongTest extends GameTest {
  /**
   * Index i is the i-th MediaPlayer the activity created, so after a replace, player(1) is the new
   * one.
   */
  private final List<MediaPlayer> players = new ArrayList<>();

  private ShadowMediaPlayer player(int i) {
    return shadowOf(players.get(i));
  }

  @Before
  public void registerFiles() {
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    // MediaInfo(5000, 0) is a 5000 ms file with no preparation delay, so playback can start at
    // once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rez/a.ogg"), new MediaInfo(5000, 0));
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/rez/b.ogg"), new MediaInfo(5000, 0));
    start();
    activity.setRezPath("/rez/");
  }

  @Test
  public void playNewSongPlaysRezFileLooping() {
    // A bare name is resolved under the rez path, so a.ogg becomes /rez/a.ogg.
    activity.playNewSong(1, "a.ogg", 0.5f, true, false);
    assertTrue(activity.isSongPlaying(1));
    assertEquals(DataSource.toDataSource("/rez/a.ogg"), player(0).getDataSource());
    assertTrue(players.get(0).isLooping());
    assertEquals(0.5f, player(0).getLeftVolume(), 0);
  }

  @Test
  public void secondPlayOnSameIdReplacesFirst() {
    activity.playNewSong(1, "a.ogg", 1, false, false);
    // An absolute path is used as given. A new play on id 1 releases the earlier player, which
    // ends in State.END.
    activity.playNewSong(1, "/rez/b.ogg", 1, false, true);
    assertEquals(State.END, player(0).getState());
    assertEquals(State.STARTED, player(1).getState());
    assertEquals(DataSource.toDataSource("/rez/b.ogg"), player(1).getDataSource());
  }

  @Test
  public void setSongVolumeReachesPlayer() {
    activity.playNewSong(1, "a.ogg", 1, false, false);
    activity.setSongVolume(1, 0.25f);
    assertEquals(0.25f, player(0).getRightVolume(), 0);
  }

  @Test
  public void stopSongReleasesPlayer() {
    activity.playNewSong(1, "a.ogg", 1, false, false);
    activity.stopSong(1);
    assertEquals(State.END, player(0).getState());
    assertFalse(activity.isSongPlaying(1));
  }

  @Test
  public void pauseAndResumeOfActivityPauseAndResumeSongs() {
    activity.playNewSong(1, "a.ogg", 1, true, false);
    activity.playNewSong(2, "b.ogg", 1, true, false);
    // Pausing the activity pauses both songs, and resuming plays them again.
    controller.pause();
    assertEquals(State.PAUSED, player(0).getState());
    assertEquals(State.PAUSED, player(1).getState());
    controller.resume();
    assertTrue(activity.isSongPlaying(1) && activity.isSongPlaying(2));
  }

  @Test
  public void unknownFileLeavesSongSilent() {
    // The shadow throws when the player's data source is set to this path, so the song never
    // starts and a warning naming the path is logged.
    ShadowMediaPlayer.addException(DataSource.toDataSource("/rez/x.ogg"), new IOException("no file"));
    activity.playNewSong(1, "x.ogg", 1, false, false);
    assertFalse(activity.isSongPlaying(1));
    assertTrue(ShadowLog.getLogsForTag("TacoGameApp").stream().anyMatch(l -> l.type == Log.WARN && l.msg.contains("/rez/x.ogg")));
  }
}
