/*
 * Builds the single-activity shell: one content container, swapped by loadFragment, and a
 * three-icon tab bar. A tab tap resets all three icons and then loads that tab's fragment. The
 * three fonts are created once here and held in public fields. On a fresh start the splash
 * fragment is loaded. On recreation the fragment manager restores the screen that was shown, so
 * nothing is loaded again. loadVideoFragment is the route into the video list for the channel or
 * for any other playlist.
 */
package com.evrelin;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.evrelin.fragment.MemeInitFragment;
import com.evrelin.fragment.SoundboxFragment;
import com.evrelin.fragment.SplashScreenFragment;
import com.evrelin.fragment.VideoListFragment;

/**
 * Hosts every screen in one container above the tab bar, starting with the splash screen. The
 * fonts are the machine's font families, as no font file is shipped.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

  public Typeface bookFont;

  public Typeface boldFont;

  public Typeface mediumFont;

  /**
   * The camera's output file, read back when the photo is taken.
   */
  public Uri fileUri;

  private ImageView imgTabBarItemVideos, imgTabBarItemSoundbox, imgTabBarItemMeme;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Created once per onCreate and shared through the fields rather than built per view.
    bookFont = Typeface.create("sans-serif", Typeface.NORMAL);
    boldFont = Typeface.create("sans-serif", Typeface.BOLD);
    mediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    imgTabBarItemVideos = (ImageView) findViewById(R.id.imgTabBarItemVideos);
    imgTabBarItemSoundbox = (ImageView) findViewById(R.id.imgTabBarItemSoundbox);
    imgTabBarItemMeme = (ImageView) findViewById(R.id.imgTabBarItemMeme);
    imgTabBarItemVideos.setOnClickListener(this);
    imgTabBarItemSoundbox.setOnClickListener(this);
    imgTabBarItemMeme.setOnClickListener(this);

    // After a rotation or process restore the state is non-null; loading the splash here would
    // replace the restored screen with it.
    if (savedInstanceState == null) {
      loadFragment(new SplashScreenFragment());
    }
  }

  /**
   * Every icon is set off here; the fragment shown sets its own icon on in its onResume.
   */
  @Override
  public void onClick(View v) {
    imgTabBarItemVideos.setImageResource(R.drawable.ic_videos_off);
    imgTabBarItemSoundbox.setImageResource(R.drawable.ic_soundbox_off);
    imgTabBarItemMeme.setImageResource(R.drawable.ic_meme_off);
    // v is compared by identity with the three icons, so any other view given this listener falls
    // to the meme branch.
    if (v == imgTabBarItemVideos) {
      // null makes loadVideoFragment pick the channel playlist.
      loadVideoFragment(null);
    } else if (v == imgTabBarItemSoundbox) {
      loadFragment(new SoundboxFragment());
    } else {
      loadFragment(new MemeInitFragment());
    }
  }

  /**
   * replace removes whatever is in R.id.content, so one screen shows at a time. Nothing goes on
   * the back stack, so Back leaves the activity instead of returning to the previous tab.
   */
  public void loadFragment(Fragment fragment) {
    // The splash screen's timer may end after the activity has saved its state.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
  }

  /**
   * A null playlist id shows the channel's playlist.
   */
  public void loadVideoFragment(String playlistId) {
    // Example: "PLvide" passes through unchanged, while null becomes YOUTUBE_PLAYLIST_ID_EVRELIN.
    loadFragment(VideoListFragment.newInstance(playlistId != null ? playlistId : VideoListFragment.YOUTUBE_PLAYLIST_ID_EVRELIN));
  }

}
