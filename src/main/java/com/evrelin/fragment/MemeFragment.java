/*
 * Inflates the meme screen and fills its image from the picture argument, which must be present. A
 * string with a scheme is read as a URI; otherwise it is taken as a file path and turned into a
 * file URI. The bytes behind it are then decoded into a bitmap.
 */
package com.evrelin.fragment;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrelin.R;
import com.evrelin.utilmng.Utils;

import java.io.File;

/**
 * Shows the picture handed under MemeInitFragment.BUNDLE_KEY, a content URI from the gallery or a
 * file path from the camera, with a caption field over it for the meme's text.
 */
public class MemeFragment extends Fragment {

    public static MemeFragment newInstance() {
        return new MemeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_meme, parentView, false);
        String picture = getArguments().getString(MemeInitFragment.BUNDLE_KEY);
        Uri uri = Uri.parse(picture);
        byte[] content = Utils.getFileContent(uri.getScheme() != null ? uri : Uri.fromFile(new File(picture)), getActivity());
        // Unreadable content leaves the image empty. Bytes that aren't an image decode to null,
        // which also leaves it empty.
        if (content != null) {
            ((ImageView) mainView.findViewById(R.id.imgMeme)).setImageBitmap(BitmapFactory.decodeByteArray(content, 0, content.length));
        }
        return mainView;
    }

}
