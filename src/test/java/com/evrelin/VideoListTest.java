/*
 * Checks the video list against the YoutubeApiServer playlist of 60 episodes, newest first. It
 * covers the first page of 50 rows plus a loader row, the last 10 after scrolling to the end, and
 * a pull past the stars header that reloads page one into a new adapter. It also covers an empty
 * playlist and the offline panel. getView(i, null, list) builds fresh rows, while getChildAt
 * reaches the rows laid out on screen.
 */
package com.evrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrelin.model.OverScrollListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VideoListTest extends AppCase {

  @Test
  public void firstPageShowsNewestFirstWithCountsDatesThumbnailsAndALoader() throws Exception {
    OverScrollListView list = startOnVideoList();
    ListAdapter adapter = list.getAdapter();
    // 51 is the 50 videos of the first page plus the loader row at position 50.
    assertEquals(51, adapter.getCount());
    for (int i = 0; i < 50; i++) {
      View row = adapter.getView(i, null, list);
      // Example: row 0 is "Épisode 60" and row 49 is "Épisode 11".
      assertEquals("Épisode " + (60 - i), ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
      assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().startsWith("Il y a "));
    }

    final View big = list.getChildAt(0);
    assertNotNull(big.findViewById(R.id.btnPlay));
    // Row 0 uses the big layout, with a play button and a styled count.
    Spanned views = (Spanned) ((TextView) big.findViewById(R.id.txtViewCount)).getText();
    assertEquals("25 140 vues", views.toString());
    StyleSpan bold = views.getSpans(0, views.length(), StyleSpan.class)[0];
    assertEquals(Typeface.BOLD, bold.getStyle());
    // The bold span ends at 6, covering "25 140" with its separator, so " vues" stays plain.
    assertEquals(6, views.getSpanEnd(bold));
    // Thumbnails come over HTTP, so the test waits until a bitmap is set.
    waitFor(() -> ((ImageView) big.findViewById(R.id.imgBigPreview)).getDrawable() != null);
    final View small = list.getChildAt(1);
    // The other rows use the small layout, which has no imgBigPreview.
    assertNull(small.findViewById(R.id.imgBigPreview));
    waitFor(() -> ((ImageView) small.findViewById(R.id.imgPreview)).getDrawable() != null);
    // cached: a new row for the same video has its thumbnail at once
    assertNotNull(((ImageView) adapter.getView(1, null, list).findViewById(R.id.imgPreview)).getDrawable());

    // Row 15's count container is INVISIBLE, so it keeps its place in the layout while hidden.
    assertEquals(View.INVISIBLE, adapter.getView(15, null, list).findViewById(R.id.containerViewCount).getVisibility());
    // Row 50 is the loader, shown while more pages may come.
    assertEquals(View.VISIBLE, adapter.getView(50, null, list).findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void scrollingToTheEndAddsTheLastPageAndDropsTheLoader() throws Exception {
    final OverScrollListView list = startOnVideoList();
    // Selecting the loader row asks for the next page; 61 is the 60 episodes plus the loader,
    // which is then GONE.
    list.setSelection(50);
    waitFor(() -> list.getAdapter().getCount() == 61);
    View lastRow = list.getAdapter().getView(59, null, list);
    assertEquals("Épisode 1", ((TextView) lastRow.findViewById(R.id.txtTitle)).getText().toString());
    assertEquals(View.GONE, list.getAdapter().getView(60, null, list).findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void aPullPastTheStarsReloadsTheFirstPage() throws Exception {
    final OverScrollListView list = startOnVideoList();
    // The stars view's tag is 0 at rest and 1 while refreshing.
    idle(1000);
    View stars = activity.findViewById(R.id.imgStars);
    assertEquals(0, stars.getTag());
    ListAdapter before = list.getAdapter();

    // The drag passes half the stars' height, then goes past twice their height plus 40 px, and is
    // released there.
    pull(list, stars.getHeight() / 2, stars.getHeight() * 2 + 40);
    assertEquals(1, stars.getTag());
    assertTrue(((AnimationDrawable) activity.findViewById(R.id.imgUnicorn).getBackground()).isRunning());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.list_header).getVisibility());

    // The refresh shows as a new adapter instance holding a first page of 51 rows.
    waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 51);
    assertNotSame(before, list.getAdapter());
    idle(1000);
    assertEquals(0, stars.getTag());
    assertEquals(View.GONE, activity.findViewById(R.id.list_header).getVisibility());
  }

  @Test
  public void anEmptyPlaylistEndsTheLoader() throws Exception {
    start();
    idle(SPLASH_MILLIS);
    // The test expects the server to answer "PLvide" with no items; the wait then proves the stars
    // and header return to rest.
    activity.loadVideoFragment("PLvide");
    idle(0);
    final View stars = activity.findViewById(R.id.imgStars);
    waitFor(() -> stars.getTag().equals(0) && activity.findViewById(R.id.list_header).getVisibility() == View.GONE);
  }

  /** Drags the list down through each y, from 0, and releases it. */
  private static void pull(View list, float... ys) {
    long t = SystemClock.uptimeMillis();
    // Starting at y 0 makes each move a downward drag by its y.
    list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
    for (float y : ys) {
      list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
    }
    // The release happens at the last y.
    list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
  }

  @Test
  public void offlineShowsTheNoInternetPanelAndSendsNothing() throws Exception {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes UtilsMNG.isOnline false.
    shadowOf(cm).setActiveNetworkInfo(null);
    start();
    idle(SPLASH_MILLIS);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoInternet).getVisibility());
    // Real time lets any request thread run, then looper time, before the test checks that no
    // adapter was set.
    Thread.sleep(300);
    idle(1000);
    assertNull(((OverScrollListView) activity.findViewById(R.id.listViewVideos)).getAdapter());
  }
}
