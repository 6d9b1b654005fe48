/*
 * Shows a list of 29 sound buttons, each pairing an image, a raw sound clip, a title and a title
 * color. The list is rebuilt each time the view is created and is handed to the adapter, so a
 * tapped row position indexes it directly. A tap first reports the sound's resolved title to the
 * app's tracking call, then plays the clip in its own MediaPlayer, which frees itself when
 * playback ends.
 */
package com.evrelin.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrelin.EvrelinApplication;
import com.evrelin.R;
import com.evrelin.adapter.SoundboxAdapter;
import com.evrelin.model.Sound;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundboxFragment extends Fragment {

    /**
     * The same list instance the adapter displays, so its order defines what each row position
     * means.
     */
    private ArrayList<Sound> mSoundList;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
                             Bundle savedInstanceState) {
        // No container means no view, no list and no tap handling.
        if (parentView == null) {
            return null;
        }

        View mainView = inflater.inflate(R.layout.fragment_soundbox, parentView, false);

        listView = (ListView) mainView.findViewById(R.id.listViewSoundbox);

        createSoundList();

        listView.setAdapter(new SoundboxAdapter(getActivity(), mSoundList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index because the adapter was built on
                // mSoundList itself, and nothing in this class filters or reorders it.
                trackPlaySound(getResources().getString(mSoundList.get(position).getTitleResId()));

                playSound(mSoundList.get(position).getSoundResId());
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switches the soundbox tab icon to its selected state whenever this screen is shown.
        ImageView imgTabBarSoundbox = (ImageView)(getActivity().findViewById(R.id.imgTabBarItemSoundbox));
        imgTabBarSoundbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_soundbox_on));
    }

    private void createSoundList() {
        mSoundList = new ArrayList<Sound>();

        // The four arrays are parallel: index i of each describes sound i, and all hold 29
        // entries. Adding a sound means adding one entry to every array at the same position.
        int imagesResIds[] = {R.drawable.soundbox_0,R.drawable.soundbox_1,R.drawable.soundbox_2,R.drawable.soundbox_3,R.drawable.soundbox_4,R.drawable.soundbox_5,R.drawable.soundbox_6,R.drawable.soundbox_7,R.drawable.soundbox_8,R.drawable.soundbox_9,R.drawable.soundbox_10,R.drawable.soundbox_11,R.drawable.soundbox_12,R.drawable.soundbox_13,R.drawable.soundbox_14,R.drawable.soundbox_15,R.drawable.soundbox_16,R.drawable.soundbox_17,R.drawable.soundbox_18,R.drawable.soundbox_19,R.drawable.soundbox_20,R.drawable.soundbox_21,R.drawable.soundbox_22,R.drawable.soundbox_23,R.drawable.soundbox_24,R.drawable.soundbox_25,R.drawable.soundbox_26,R.drawable.soundbox_27,R.drawable.soundbox_28};
        int soundsResIds[] = {R.raw.soundbox_0,R.raw.soundbox_1,R.raw.soundbox_2,R.raw.soundbox_3,R.raw.soundbox_4,R.raw.soundbox_5,R.raw.soundbox_6,R.raw.soundbox_7,R.raw.soundbox_8,R.raw.soundbox_9,R.raw.soundbox_10,R.raw.soundbox_11,R.raw.soundbox_12,R.raw.soundbox_13,R.raw.soundbox_14,R.raw.soundbox_15,R.raw.soundbox_16,R.raw.soundbox_17,R.raw.soundbox_18,R.raw.soundbox_19,R.raw.soundbox_20,R.raw.soundbox_21,R.raw.soundbox_22,R.raw.soundbox_23,R.raw.soundbox_24,R.raw.soundbox_25,R.raw.soundbox_26,R.raw.soundbox_27,R.raw.soundbox_28};
        int titlesResIds[] = {R.string.soundbox_0,R.string.soundbox_1,R.string.soundbox_2,R.string.soundbox_3,R.string.soundbox_4,R.string.soundbox_5,R.string.soundbox_6,R.string.soundbox_7,R.string.soundbox_8,R.string.soundbox_9,R.string.soundbox_10,R.string.soundbox_11,R.string.soundbox_12,R.string.soundbox_13,R.string.soundbox_14,R.string.soundbox_15,R.string.soundbox_16,R.string.soundbox_17,R.string.soundbox_18,R.string.soundbox_19,R.string.soundbox_20,R.string.soundbox_21,R.string.soundbox_22,R.string.soundbox_23,R.string.soundbox_24,R.string.soundbox_25,R.string.soundbox_26,R.string.soundbox_27,R.string.soundbox_28};
        // Colors are not indexed by sound but reuse a palette of 11 color resources; for example,
        // sound 11 takes color soundbox_0 and sound 28 takes soundbox_1.
        int titlesColorsResIds[] = {R.color.soundbox_0,R.color.soundbox_1,R.color.soundbox_2,R.color.soundbox_3,R.color.soundbox_4,R.color.soundbox_5,R.color.soundbox_6,R.color.soundbox_7,R.color.soundbox_8,R.color.soundbox_9,R.color.soundbox_10,R.color.soundbox_0,R.color.soundbox_1,R.color.soundbox_2,R.color.soundbox_3,R.color.soundbox_4,R.color.soundbox_5,R.color.soundbox_6,R.color.soundbox_7,R.color.soundbox_9,R.color.soundbox_8,R.color.soundbox_10,R.color.soundbox_3,R.color.soundbox_4,R.color.soundbox_5,R.color.soundbox_6,R.color.soundbox_7,R.color.soundbox_8,R.color.soundbox_1};

        // The loop is bounded by the image array alone, so the other three arrays must be at least
        // as long, or an out-of-bounds index is thrown.
        for(int i = 0; i < imagesResIds.length; i++) {
            Sound sound = new Sound(imagesResIds[i], soundsResIds[i], titlesResIds[i], titlesColorsResIds[i]);
            mSoundList.add(sound);
        }
    }

    private void playSound(int soundResId){
        // A new player is created on every tap and earlier ones are not stopped, so quick taps
        // play sounds over each other. Each player is released once its sound has played.
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), soundResId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Sends an event whose only key is the sound's title as resolved from the current resources,
     * with the value "1", so each tapped sound is counted under its own name.
     */
    private void trackPlaySound(String soundName){
        HashMap<String, String> event = new HashMap<>();
        event.put(soundName, "1");
        EvrelinApplication.track(getActivity(), event);
    }
}
