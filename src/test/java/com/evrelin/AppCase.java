/*
 * Base for the Robolectric tests. A static block starts one YoutubeApiServer for the JVM and
 * publishes its URL as the youtube.api.url property before any app is built. Subclasses call start
 * or startOnVideoList, then drive the paused main looper by hand with idle and waitFor, since HTTP
 * answers arrive on other threads and posted work runs only when the looper is idled. shown and
 * tracked read back the current screen and the Track log.
 */
package com.evrelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evrelin.model.OverScrollListView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import youtubeapi.YoutubeApiServer;

/**
 * Starts the app from MainActivity, its YouTube API pointed at the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

  static {
    // One server for the whole run: the app reads the setting once.
    if (System.getProperty("youtube.api.url") == null) {
      // Reached only when no URL was set from outside; a given youtube.api.url sends every test to
      // that server instead.
      try {
        System.setProperty("youtube.api.url", new YoutubeApiServer().url());
      } catch (IOException e) {
        // A server that can't start fails class initialisation, and with it every test that
        // extends this class.
        throw new IllegalStateException(e);
      }
    }
  }

  protected MainActivity activity;

  protected MainActivity start() {
    // setup takes the activity through create, start and resume, so the splash transaction is
    // committed before this returns.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    return activity;
  }

  /** Starts the app and lets the splash and the first page's answers pass. */
  protected OverScrollListView startOnVideoList() throws InterruptedException {
    start();
    // 2600 ms passes the splash switch, which ShellTest places between 2400 and 2600 ms.
    idle(SPLASH_MILLIS);
    final OverScrollListView list = activity.findViewById(R.id.listViewVideos);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    return list;
  }

  protected static final long SPLASH_MILLIS = 2600;

  protected void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Idles the main looper while HTTP answers arrive, bounded. */
  protected void waitFor(BooleanSupplier done) throws InterruptedException {
    // The loop allows at most 250 rounds of 20 ms sleep plus 50 ms of looper time. That is about 5
    // s of wall time and 12.5 s of looper clock before the assertion fails.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle(50);
    }
    assertTrue(done.getAsBoolean());
  }

  protected Fragment shown() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.content);
  }

  /** What EvrelinApplication.track wrote to the log: each tracked action's test reads it. */
  protected static String tracked() {
    StringBuilder sb = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Track")) {
      // Only info lines count, one line per event, such as "MainActivity {Son 4=1}\n".
      if (item.type == Log.INFO) {
        sb.append(item.msg).append('\n');
      }
    }
    return sb.toString();
  }
}
