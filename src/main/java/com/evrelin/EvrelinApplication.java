/*
 * Provides one app-wide track call. It writes the calling activity's simple class name and the
 * event map together as one info line under the Track tag.
 */
package com.evrelin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.HashMap;

/**
 * The application. No analytics SDK is named, so tracking is a plain stand-in that writes each
 * event to the log.
 */
public class EvrelinApplication extends Application {

  private static final String TRACK_TAG = "Track";

  public static void track(Activity activity, HashMap<String, String> event) {
    // The map prints through HashMap's toString, such as {Son 4=1}, and AppCase.tracked reads
    // these lines back.
    Log.i(TRACK_TAG, activity.getClass().getSimpleName() + " " + event);
  }

}
