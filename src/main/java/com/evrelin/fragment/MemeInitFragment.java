/*
 * Offers two ways to get a picture for a meme: taking a photo or choosing one from the gallery.
 * Each button first checks runtime permissions and asks for any that are missing;
 * onRequestPermissionsResult then resumes the same launch once they are granted. The image comes
 * back through onActivityResult, which passes either the camera file path or the gallery content
 * URI string to a new MemeFragment under BUNDLE_KEY. The camera's output URI is kept on the
 * hosting MainActivity between launch and result. The host must be a MainActivity, because several
 * methods cast getActivity() to it.
 */
package com.evrelin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrelin.MainActivity;
import com.evrelin.R;
import com.evrelin.utilmng.Logs;
import com.evrelin.utilmng.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemeInitFragment extends Fragment {

    /**
     * CAMERA_CODE and GALLERY_CODE identify permission requests, while GALLERY_REQUEST_CODE and
     * PHOTO_REQUEST_CODE identify activity results; each pair is matched in a different callback.
     */
    private static final int CAMERA_CODE = 1;
    private static final int GALLERY_CODE = 2;
    private static final int GALLERY_REQUEST_CODE = 65;
    public static final String BUNDLE_KEY = "key";
    private static final String IMAGE_DIRECTORY_NAME = "Evrelin";
    private static final int PHOTO_REQUEST_CODE = 56;

    /**
     * Set after a gallery pick succeeds; launchGallery treats a non-null value as a signal to
     * clear it instead of opening the picker.
     */
    private Uri imageUri = null;

    private File mFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
                             Bundle savedInstanceState) {
        // Without a container, no view is built and the buttons never get listeners.
        if (parentView == null) {
            return null;
        }

        View mainView = inflater.inflate(R.layout.fragment_meme_init, parentView, false);

        LinearLayout llLaunchCamera = (LinearLayout) mainView.findViewById(R.id.llLaunchCamera);
        LinearLayout llLaunchGallery = (LinearLayout) mainView.findViewById(R.id.llLaunchGallery);

        TextView txtLaunchCamera = (TextView) mainView.findViewById(R.id.txtLaunchCamera);
        TextView txtLaunchGallery = (TextView) mainView.findViewById(R.id.txtLaunchGallery);

        // This cast throws if the fragment is hosted by any activity other than MainActivity.
        txtLaunchCamera.setTypeface(((MainActivity)getActivity()).mediumFont);
        txtLaunchGallery.setTypeface(((MainActivity)getActivity()).mediumFont);

        llLaunchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndLaunchCamera();
            }
        });

        llLaunchGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndLaunchGallery();
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Switches the meme tab icon in the activity's tab bar to its selected state each time
        // this screen becomes visible.
        ImageView imgTabBarMeme = (ImageView)(getActivity().findViewById(R.id.imgTabBarItemMeme));
        imgTabBarMeme.setImageDrawable(getResources().getDrawable(R.drawable.ic_meme_on));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // grantResults follows the order of the requested array, so index 0 is storage and
            // index 1 is camera, as sent in checkPermissionAndLaunchCamera.
            case CAMERA_CODE: {
                // The camera is launched only if both results, storage and camera, are granted. On
                // denial nothing is shown, and the user has to tap again.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
            } break;
            case GALLERY_CODE : {
                // The gallery request holds only the storage permission, so one granted result is
                // enough. The empty array delivered for a cancelled request launches nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGallery();
                }
            } break;
        }
    }

    private void checkPermissionAndLaunchGallery() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    GALLERY_CODE);
        } else {
            launchGallery();
        }
    }

    private void checkPermissionAndLaunchCamera() {
        // If either permission is missing, one request is sent for both; the camera opens at once
        // only when both are already held.
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA}, CAMERA_CODE);
        } else {
            launchCamera();
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Only a path is built here; the camera app writes the photo to it through EXTRA_OUTPUT.
        mFile = getOutputImageFile();

        // The URI is stored on MainActivity rather than in this fragment, and onActivityResult
        // reads that same field back to find the photo, so both places must keep using it.
        if (mFile != null) {
            ((MainActivity)getActivity()).fileUri = Uri.fromFile(mFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ((MainActivity)getActivity()).fileUri);

            this.startActivityForResult(intent, PHOTO_REQUEST_CODE);
        } else {
            // A null file means the Pictures subdirectory could not be made, so a toast is shown
            // and no camera is started.
            Toast.makeText(getActivity(), "Impossible de lancer l'appareil photo", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds Pictures/Evrelin/IMG_<timestamp>.jpg in public external storage, creating the Evrelin
     * directory if needed. It returns null only when the directory is absent and mkdirs fails.
     */
    private static File getOutputImageFile(){
        File imgPath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        // Short-circuit evaluation means mkdirs runs only when the directory is missing, so an
        // existing directory is never treated as a failure.
        if (! imgPath.exists() && ! imgPath.mkdirs()){
            Logs.d("Failed create " + IMAGE_DIRECTORY_NAME +
                    " directory");
            return null;
        }

        // The timestamp has one-second resolution, so two captures within the same second get the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        return new File(imgPath.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * Alternates on imageUri. With no picked image it opens the system picker for any image type.
     * After a successful pick, the next call only clears imageUri, and the call after that opens
     * the picker again.
     */
    public void launchGallery() {
        if (imageUri == null) {
            Intent intentToGallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intentToGallery, GALLERY_REQUEST_CODE);
        } else {
            imageUri = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                if (data != null) {
                    // The picked content is read in full only to check that it is usable. A null
                    // read is dropped silently, while an empty one shows the error popup.
                    byte[] dataContent = Utils.getFileContent(Uri.parse(data.getDataString()), getActivity());
                    if (dataContent != null){
                        if (dataContent.length > 0){
                            imageUri = Uri.parse(data.getDataString());

                            // This branch passes a content URI string, while the camera branch
                            // below passes a plain file path, so the receiving fragment gets
                            // either form under BUNDLE_KEY.
                            launchMemeFragment(data.getDataString());
                        } else {
                            Utils.sendPopup(getActivity(), null, "error_occured");
                        }
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CODE) {
                // fileUri was set on the activity in launchCamera; getPath turns that file URI
                // back into the path the photo was written to.
                launchMemeFragment(((MainActivity)getActivity()).fileUri.getPath());
            }
        }
    }

    /**
     * Wraps the path in arguments for a fresh MemeFragment and asks MainActivity to show it.
     */
    private void launchMemeFragment(String path) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY, path);

        MemeFragment memeFragment = MemeFragment.newInstance();
        memeFragment.setArguments(bundle);

        ((MainActivity)getActivity()).loadFragment(memeFragment);
    }

}
