/*
 * Checks what a video row does. A tap plays the video in the YouTube app and tracks its id and
 * title. The play button falls back to the web page when only a browser resolves it. The share
 * panel slides open and closed, and the share buttons send to Facebook or to a mail chooser. Apps
 * are faked with ResolveInfo entries in the shadow package manager, and started intents are read
 * from the activity shadow.
 */
package com.evrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evrelin.model.OverScrollListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VideoRowTest extends AppCase {

  /**
   * The id of the newest video, in row 0.
   */
  private static final String NEWEST_ID = "ev60-Xy20Q";

  /**
   * Builds a resolve entry naming one activity, which is enough for intent resolution to find an
   * app.
   */
  private static ResolveInfo app(String packageName, String activityName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = activityName;
    return info;
  }

  @Test
  public void aRowTapPlaysTheVideoInTheYoutubeAppAndTracksIt() throws Exception {
    OverScrollListView list = startOnVideoList();
    // Child 1 is "Épisode 59", played through the vnd.youtube scheme.
    list.getChildAt(1).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("vnd.youtube:ev59-Xy13Q", play.getDataString());
    assertTrue(tracked().contains("Video_ID=ev59-Xy13Q"));
    assertTrue(tracked().contains("Video_Title=Épisode 59"));
  }

  @Test
  public void withoutTheYoutubeAppThePlayButtonOpensTheWebPage() throws Exception {
    OverScrollListView list = startOnVideoList();
    Uri web = Uri.parse("http://www.youtube.com/watch?v=" + NEWEST_ID);
    // Only a browser resolves the web URL; nothing resolves the vnd.youtube intent.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), app("com.android.browser", "com.android.browser.Browser"));
    // With checkActivities on, starting an intent that nothing resolves throws. The vnd.youtube
    // attempt must fail, and the app must fall back to the web page.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    list.getChildAt(0).findViewById(R.id.btnPlay).performClick();
    assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void theSharePanelOpensAndClosesOnASecondTapAnotherRowOrAScroll() throws Exception {
    OverScrollListView list = startOnVideoList();
    View big = list.getChildAt(0);
    View small = list.getChildAt(1);
    big.findViewById(R.id.btnShowShareLayout).performClick();
    assertEquals(View.VISIBLE, big.findViewById(R.id.rlShare).getVisibility());
    big.findViewById(R.id.btnShowShareLayout).performClick();
    // 500 ms lets the slide back finish before visibility is checked.
    idle(500);
    assertEquals(View.GONE, big.findViewById(R.id.rlShare).getVisibility());

    big.findViewById(R.id.btnShowShareLayout).performClick();
    // Opening another row's panel closes the first one.
    small.findViewById(R.id.btnShowShareLayout).performClick();
    idle(500);
    assertEquals(View.GONE, big.findViewById(R.id.rlShare).getVisibility());
    assertEquals(View.VISIBLE, small.findViewById(R.id.rlShare).getVisibility());
    // a tap on the row closes its panel instead of playing
    small.performClick();
    idle(500);
    assertEquals(View.GONE, small.findViewById(R.id.rlShare).getVisibility());
    assertNull(shadowOf(activity).getNextStartedActivity());

    small.findViewById(R.id.btnShowShareLayout).performClick();
    // A scroll closes the open panel.
    list.setSelection(5);
    idle(500);
    assertEquals(View.GONE, small.findViewById(R.id.rlShare).getVisibility());

    // the next page arrives while a row is slid open: its rebound row slides back
    list.setSelection(50);
    idle(0);
    View row = list.getChildAt(0);
    row.findViewById(R.id.btnShowShareLayout).performClick();
    waitFor(() -> list.getAdapter().getCount() == 61);
    idle(500);
    // A translation of 0, with a delta of 0, demands that llVideoRow is exactly back in place.
    assertEquals(0, row.findViewById(R.id.llVideoRow).getTranslationX(), 0);
  }

  @Test
  public void facebookShareGoesToTheFacebookAppOrSaysItIsMissing() throws Exception {
    OverScrollListView list = startOnVideoList();
    View big = list.getChildAt(0);
    big.findViewById(R.id.btnShowShareLayout).performClick();
    big.findViewById(R.id.btnShareOnFacebook).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // With no Facebook app the button shows this message, and nothing is tracked.
    assertEquals("L'application Facebook est introuvable.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertFalse(tracked().contains("Share=FB"));

    // Once the Facebook package resolves text/plain ACTION_SEND, the button sends there.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.facebook.katana", "com.facebook.composer.ShareActivity"));
    big.findViewById(R.id.btnShareOnFacebook).performClick();
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The intent names the resolved activity directly rather than going through a chooser.
    assertEquals("com.facebook.composer.ShareActivity", share.getComponent().getClassName());
    // The shared text is the mobile page URL, not the vnd.youtube one.
    assertEquals("http://m.youtube.com/watch?v=" + NEWEST_ID, share.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(tracked().contains("Share=FB"));
  }

  @Test
  public void mailShareOpensAMailChooserAndTracksIt() throws Exception {
    OverScrollListView list = startOnVideoList();
    View big = list.getChildAt(0);
    big.findViewById(R.id.btnShowShareLayout).performClick();
    big.findViewById(R.id.btnShareByMail).performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The mail intent is wrapped in a chooser, and its mailto data limits the choice to mail apps.
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
    assertEquals("http://m.youtube.com/watch?v=" + NEWEST_ID, mail.getStringExtra(Intent.EXTRA_TEXT));
    // Mail shares are tracked as Share=NT.
    assertTrue(tracked().contains("Share=NT"));
  }
}
