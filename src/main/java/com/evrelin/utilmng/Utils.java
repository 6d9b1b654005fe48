/*
 * Holds two activity helpers. One reads all bytes behind a URI into memory. The other shows a
 * one-button alert whose message is looked up by resource name.
 */
package com.evrelin.utilmng;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evrelin.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Utils {

  /**
   * The bytes behind uri, read through the ContentResolver; null when they can't be read.
   */
  public static byte[] getFileContent(Uri uri, Activity activity) {
    try {
      InputStream is = activity.getContentResolver().openInputStream(uri);
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads in 16 KiB chunks until read returns -1. The whole content is held in memory, so a
        // large file costs that much heap.
        byte[] data = new byte[16384];
        int nRead;
        while ((nRead = is.read(data, 0, data.length)) != -1) {
          bos.write(data, 0, nRead);
        }
        return bos.toByteArray();
      } finally {
        is.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Shows the message of the string resource named messageName, under title unless it is null,
   * with an OK button.
   */
  public static void sendPopup(Activity activity, String title, String messageName) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if (title != null) {
      builder.setTitle(title);
    }
    // The name is resolved at run time against this app's string resources; for example
    // "error_occured" gives R.string.error_occured.
    builder.setMessage(activity.getResources().getIdentifier(messageName, "string", activity.getPackageName()));
    // With a null listener, OK only dismisses the dialog.
    builder.setPositiveButton(R.string.ok, null);
    builder.create().show();
  }

}
