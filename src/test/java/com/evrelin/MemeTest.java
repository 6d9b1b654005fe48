/*
 * Drives both sources of the meme tab from tap to shown picture. The camera path comes after the
 * storage and camera permissions, and the gallery picker after storage only. Permission screens
 * and picker or camera results are answered through Robolectric's activity shadow. A
 * ContentProvider at the MediaStore authority returns a media URI for a file path. Each success
 * ends in assertMemeShows, which checks that MemeFragment got the picture and decoded it.
 */
package com.evrelin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelin.fragment.MemeFragment;
import com.evrelin.fragment.MemeInitFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MemeTest extends AppCase {

  private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

  /**
   * Reads a PNG from the app's own drawables by a relative path, so the working directory must be
   * the module directory.
   */
  private static byte[] picture() throws Exception {
    return Files.readAllBytes(Paths.get("src/main/res/drawable/ic_meme_on.png"));
  }

  private void openMemeTab() {
    start();
    idle(SPLASH_MILLIS);
    activity.findViewById(R.id.imgTabBarItemMeme).performClick();
    // idle(0) runs the posted transaction, so the init screen's views exist before they are
    // tapped.
    idle(0);
  }

  /** Answers the permission screen that the last tap started, as the system would: one result each, the last for the rest. */
  private String[] answerPermissions(int... given) {
    // getNextStartedActivity consumes the recorded intent, so each call answers a different
    // screen. A tap that started nothing leaves null, and the next line throws.
    Intent screen = shadowOf(activity).getNextStartedActivity();
    String[] asked = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    int[] results = new int[asked.length];
    for (int i = 0; i < asked.length; i++) {
      // Example: asked {WRITE_EXTERNAL_STORAGE, CAMERA} with given {GRANTED} gives {GRANTED,
      // GRANTED}, while given {GRANTED, DENIED} grants storage only.
      results[i] = given[Math.min(i, given.length - 1)];
      if (results[i] == GRANTED) {
        // Granting in the shadow application makes later permission checks see the grant, as the
        // system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
      }
    }
    // The result carries the names and results under the platform's extras, which the activity
    // turns into its permission result callback.
    shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    return asked;
  }

  private void assertMemeShows(String picture) {
    idle(0);
    assertTrue(shown() instanceof MemeFragment);
    // Compared as a string: the file path for the camera, or the content URI's text for the
    // gallery.
    assertEquals(picture, shown().getArguments().getString(MemeInitFragment.BUNDLE_KEY));
    // A drawable proves that the bytes were both read and decoded.
    assertNotNull(((ImageView) activity.findViewById(R.id.imgMeme)).getDrawable());
    assertNotNull(activity.findViewById(R.id.edtCaption));
  }

  /** The device's media scanner: it gives the camera's output file a media URI. */
  public static class MediaScanner extends ContentProvider {
    static Uri uriOf(File file) {
      return Uri.parse("content://" + MediaStore.AUTHORITY + file.getAbsolutePath());
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(path)));
      return out;
    }

    /**
     * The remaining operations answer nothing; only call gives a result.
     */
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  @Override
  protected MainActivity start() {
    // Registered before the activity is built, and start is overridden so that openMemeTab gets
    // the provider too.
    Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    return super.start();
  }

  @Test
  public void theCameraAsksBothPermissionsThenTakesAPhotoForTheMeme() throws Exception {
    openMemeTab();
    activity.findViewById(R.id.llLaunchCamera).performClick();
    // First round: one DENIED answers both permissions, and no camera starts.
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, CAMERA}, answerPermissions(PackageManager.PERMISSION_DENIED));
    assertNull(shadowOf(activity).getNextStartedActivity());
    activity.findViewById(R.id.llLaunchCamera).performClick();
    // Second round: storage is granted and camera denied, and still no camera starts while one
    // permission is missing.
    answerPermissions(GRANTED, PackageManager.PERMISSION_DENIED);
    assertNull(shadowOf(activity).getNextStartedActivity());

    activity.findViewById(R.id.llLaunchCamera).performClick();
    // Third round: everything asked is granted, and the capture intent follows.
    answerPermissions(GRANTED);
    Intent capture = shadowOf(activity).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // fileUri holds the output's file URI, while the intent carries its media URI.
    String photo = activity.fileUri.getPath();
    assertEquals(MediaScanner.uriOf(new File(photo)), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    // The file name must be IMG_, eight digits, an underscore, six digits and .jpg, under
    // Pictures/Evrelin.
    assertTrue(photo, photo.matches(".*/Pictures/Evrelin/IMG_\\d{8}_\\d{6}\\.jpg"));

    // The photo is written before the result arrives, as a camera would, so MemeFragment reads
    // real bytes from the path.
    Files.write(Paths.get(photo), picture());
    // The result has null data, so the app must find the photo through its saved fileUri.
    shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    assertMemeShows(photo);
  }

  /** Picks uri in the picker that the last tap started. */
  private void pick(Uri uri) {
    // The result's data is the picked URI, as an ACTION_GET_CONTENT picker returns it.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
    idle(0);
  }

  @Test
  public void theGalleryOpensAPictureWithContentAndWarnsOfAnEmptyOne() throws Exception {
    // Media 7 has a picture and media 8 is empty; media 9, used below, has nothing registered, so
    // opening it fails.
    Uri picked = Uri.parse("content://media/external/images/media/7");
    Uri empty = Uri.parse("content://media/external/images/media/8");
    final byte[] picture = picture();
    openMemeTab();
    // The supplier hands out a fresh stream on each open; the empty URI has a single stream.
    shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
    shadowOf(activity.getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));

    activity.findViewById(R.id.llLaunchGallery).performClick();
    // The gallery asks for storage only.
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, answerPermissions(GRANTED));
    // peek leaves the picker intent in place for pick to consume.
    Intent picker = shadowOf(activity).peekNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    assertEquals("image/*", picker.getType());
    // unreadable: dropped
    pick(Uri.parse("content://media/external/images/media/9"));
    assertTrue(shown() instanceof MemeInitFragment);
    // Unlike the empty case below, an unreadable pick shows no dialog.
    assertNull(ShadowDialog.getLatestDialog());

    activity.findViewById(R.id.llLaunchGallery).performClick();
    pick(empty);
    TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    // An empty read is zero bytes, not null, yet it still brings up the error_occured warning.
    assertEquals(activity.getString(R.string.error_occured), message.getText().toString());

    activity.findViewById(R.id.llLaunchGallery).performClick();
    pick(picked);
    assertMemeShows(picked.toString());
  }
}
