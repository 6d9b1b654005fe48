/*
 * Provides a network check, dp-to-pixel conversion, and an image loader that shares one
 * process-wide memory cache of bitmaps keyed by URL. getAndCacheImage shows a cached bitmap at
 * once. Otherwise it sends a GET through AsyncRequestMNG; on a valid answer it decodes the bytes,
 * caches the bitmap and shows it if the view still waits for that URL.
 */
package com.evrelin.utilmng;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;
import android.widget.ImageView;

import com.evrelin.request.ARequestMNG;
import com.evrelin.request.AsyncRequestMNG;

public class UtilsMNG {

  /**
   * sizeOf isn't overridden here, so the limit of 100 counts bitmaps, whatever their byte size.
   */
  private static final LruCache<String, Bitmap> IMAGE_CACHE = new LruCache<String, Bitmap>(100);

  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // No active network counts as offline, as does one that exists but isn't connected.
    return networkInfo != null && networkInfo.isConnected();
  }

  public static int convertDpToPixel(Context context, int dp) {
    // Example: 10 dp at density 1.33 is 13.3, which rounds to 13 px.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Shows the image at url in imageView, fetched once and then taken from the memory cache. A row
   * recycled for another url before the answer keeps its new image.
   */
  public static void getAndCacheImage(final ImageView imageView, final String url, Activity activity) {
    // The tag records the URL this view now waits for; a later call for the same view overwrites
    // it.
    imageView.setTag(url);
    Bitmap cached = IMAGE_CACHE.get(url);
    // Set even when null, so a reused view drops its previous picture while the new one loads.
    imageView.setImageBitmap(cached);
    if (cached != null) {
      return;
    }
    AsyncRequestMNG.thread(new ARequestMNG(url, "GET"), activity, new AsyncRequestMNG.HttpRequestListener() {
      @Override
      public void OnRequestFinish(ARequestMNG req) {
        // isValid is checked before byteResponse is read. Bytes that aren't an image decode to
        // null and land in the log branch.
        Bitmap bitmap = req.isValid() ? BitmapFactory.decodeByteArray(req.byteResponse, 0, req.byteResponse.length) : null;
        if (bitmap != null) {
          IMAGE_CACHE.put(url, bitmap);
          if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
          }
        } else {
          Logs.d("Image not loaded: " + url + " " + req.error);
        }
      }
    });
  }

}
