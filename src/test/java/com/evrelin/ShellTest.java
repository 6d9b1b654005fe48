/*
 * Checks the shell around the screens. The splash shows first and logs its ad request, then gives
 * way to the channel playlist between 2400 and 2600 ms. Each tab tap shows its fragment with only
 * that tab's icon on. Icons are compared through the resource id each drawable was created from.
 */
package com.evrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.evrelin.fragment.MemeInitFragment;
import com.evrelin.fragment.SoundboxFragment;
import com.evrelin.fragment.SplashScreenFragment;
import com.evrelin.fragment.VideoListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ShellTest extends AppCase {

  @Test
  public void splashAsksForTheAdThenShowsTheChannelPlaylistAfterTwoAndAHalfSeconds() {
    start();
    assertTrue(shown() instanceof SplashScreenFragment);
    // The first line logged under that tag must start with "No ad served", so the ad request has
    // been made and answered before any idling.
    assertTrue(ShadowLog.getLogsForTag("Smart Interstitial Load").get(0).msg.startsWith("No ad served"));
    // 2400 ms keeps the splash and 200 ms more shows the list, so the switch lies in (2400, 2600].
    idle(2400);
    assertTrue(shown() instanceof SplashScreenFragment);
    idle(200);
    assertTrue(shown() instanceof VideoListFragment);
    // playlistId is the argument key that the list fragment is created with.
    assertEquals(VideoListFragment.YOUTUBE_PLAYLIST_ID_EVRELIN, shown().getArguments().getString("playlistId"));
  }

  @Test
  public void aTabShowsItsScreenWithOnlyItsIconOn() {
    start();
    idle(SPLASH_MILLIS);
    // No tab has been tapped yet, so the videos icon was set on by the list screen itself.
    assertIcons(R.drawable.ic_videos_on, R.drawable.ic_soundbox_off, R.drawable.ic_meme_off);

    activity.findViewById(R.id.imgTabBarItemSoundbox).performClick();
    idle(0);
    assertTrue(shown() instanceof SoundboxFragment);
    assertIcons(R.drawable.ic_videos_off, R.drawable.ic_soundbox_on, R.drawable.ic_meme_off);

    activity.findViewById(R.id.imgTabBarItemMeme).performClick();
    idle(0);
    assertTrue(shown() instanceof MemeInitFragment);
    assertIcons(R.drawable.ic_videos_off, R.drawable.ic_soundbox_off, R.drawable.ic_meme_on);

    activity.findViewById(R.id.imgTabBarItemVideos).performClick();
    idle(0);
    assertTrue(shown() instanceof VideoListFragment);
    assertIcons(R.drawable.ic_videos_on, R.drawable.ic_soundbox_off, R.drawable.ic_meme_off);
  }

  private void assertIcons(int videos, int soundbox, int meme) {
    assertEquals(videos, iconOf(R.id.imgTabBarItemVideos));
    assertEquals(soundbox, iconOf(R.id.imgTabBarItemSoundbox));
    assertEquals(meme, iconOf(R.id.imgTabBarItemMeme));
  }

  private int iconOf(int id) {
    // getCreatedFromResId gives the resource the drawable was loaded from, so icons compare by id
    // rather than by pixels.
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }
}
