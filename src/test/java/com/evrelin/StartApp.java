/*
 * Its one test prints the active tab, found by which icon shows its on drawable. It then prints
 * one line per video row: title, view count (or - when the count is hidden) and date.
 */
package com.evrelin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelin.model.OverScrollListView;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * The app's start in its host: launches MainActivity against the YouTube API replacement server,
 * lets the splash pass and prints what the screen then shows. Left out of the test run; the
 * README names its command.
 */
public class StartApp extends AppCase {

  @Test
  public void showTheVideoList() throws InterruptedException {
    OverScrollListView list = startOnVideoList();
    // Falls through to meme when neither the videos nor the soundbox icon is on, without checking
    // the meme icon.
    System.out.println("Tab: " + (on(R.id.imgTabBarItemVideos, R.drawable.ic_videos_on) ? "videos"
        : on(R.id.imgTabBarItemSoundbox, R.drawable.ic_soundbox_on) ? "soundbox" : "meme"));
    // Skips the last adapter row, which on a first page is the loader and has no video text.
    for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
      View row = list.getAdapter().getView(i, null, list);
      // A row whose count container is hidden prints - instead of its count.
      System.out.println(text(row, R.id.txtTitle) + " | "
          + (row.findViewById(R.id.containerViewCount).getVisibility() == View.VISIBLE ? text(row, R.id.txtViewCount) : "-")
          + " | " + text(row, R.id.txtDate));
    }
  }

  private boolean on(int tab, int icon) {
    return Shadows.shadowOf(((ImageView) activity.findViewById(tab)).getDrawable()).getCreatedFromResId() == icon;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}
