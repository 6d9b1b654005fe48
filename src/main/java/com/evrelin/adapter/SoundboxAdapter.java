/*
 * Binds a list of Sound models to soundbox_row views for a ListView. The list is held by
 * reference, so it must not change behind the adapter without a notify. Item ids are simply
 * positions.
 */
package com.evrelin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.model.Sound;

import java.util.ArrayList;

/**
 * One row a sound, in list order: its image and its title in its colour.
 */
public class SoundboxAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<Sound> mSoundList;

    public SoundboxAdapter(Activity activity, ArrayList<Sound> soundList) {
        mActivity = activity;
        mSoundList = soundList;
    }

    @Override
    public int getCount() {
        return mSoundList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSoundList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they don't stay with a sound if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given; all three fields are set below, so nothing from the
        // previous sound remains.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.soundbox_row, parent, false);
        }
        Sound sound = mSoundList.get(position);
        ((ImageView) convertView.findViewById(R.id.imgSound)).setImageResource(sound.getImageResId());
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtSoundTitle);
        txtTitle.setText(sound.getTitleResId());
        // The colour resource id is first resolved to a colour value; passing the id straight to
        // setTextColor would paint the wrong colour.
        txtTitle.setTextColor(mActivity.getResources().getColor(sound.getTitleColorResId()));
        return convertView;
    }
}
