/*
 * Opens the soundbox tab and checks its 29 rows and one row's title and colour. A tap must create
 * and start one MediaPlayer for that row's raw sound and log a tracked event. The player must
 * reach END once the 1000 ms sound has played.
 */
package com.evrelin;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundboxTest extends AppCase {

  @Test
  public void aTapPlaysThatRowsSoundAndTracksItsTitle() {
    // The device's media service is the host's part: it is registered here.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    // Collects the shadow of each player created, so the count shows that one tap makes one
    // player.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    start();
    idle(SPLASH_MILLIS);
    activity.findViewById(R.id.imgTabBarItemSoundbox).performClick();
    idle(0);
    ListView list = activity.findViewById(R.id.listViewSoundbox);
    assertEquals(29, list.getAdapter().getCount());
    // Position 11 is the twelfth row, "Son 12", because titles count from 1.
    TextView title = list.getAdapter().getView(11, null, list).findViewById(R.id.txtSoundTitle);
    assertEquals("Son 12", title.getText().toString());
    assertEquals(activity.getResources().getColor(R.color.soundbox_0), title.getCurrentTextColor());

    // Row 3 plays soundbox_3 and is titled "Son 4"; the event maps that title to 1.
    list.performItemClick(list.getChildAt(3), 3, 3);
    assertEquals(1, players.size());
    assertEquals(R.raw.soundbox_3, players.get(0).getSourceResId());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    assertEquals("MainActivity {Son 4=1}\n", tracked());
    // 1000 ms of looper time plays the sound to its end.
    idle(1000);
    assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
  }
}
