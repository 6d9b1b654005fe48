/*
 * Sends an ARequestMNG over HttpURLConnection on a new thread and hands the filled-in request to a
 * listener, on the UI thread when an Activity is given. executeRequest builds the URL and method
 * from the request and writes the encoded fields as the POST body. It then reads the whole
 * response into memory and records either the bytes with the status or the exception text.
 */
package com.evrelin.request;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncRequestMNG {

  void CLASS______________() {
  }

  static final int TIMEOUT = 20000;

  static final String user = "YOUR_USER";

  static final String password = "YOUR_PASSWORD";

  public interface HttpRequestListener {
    public abstract void OnRequestFinish(ARequestMNG req);
  }

  void INIT________________() {
  }

  public AsyncRequestMNG(ARequestMNG requestToSend, HttpRequestListener l) {
    request = requestToSend;
    rListener = l;
  }

  void REQUEST_____________() {
  }

  ARequestMNG request;

  HttpRequestListener rListener;

  /**
   * The listener gets r after it is filled, whether the request worked or failed, so callers check
   * isValid. With a null act, the listener runs on the worker thread.
   */
  public static void thread(final ARequestMNG r, final Activity act, final HttpRequestListener l) {

    new Thread(new Runnable() {
      public void run() {
        executeRequest(r);
        if (r != null) {
          if (act == null) {
            l.OnRequestFinish(r);
          } else {
            act.runOnUiThread(new Runnable() {
              public void run() {
                l.OnRequestFinish(r);
              }
            });
          }
        }
      }
    }).start();
  }

  static void executeRequest(ARequestMNG arequest) {
    HttpURLConnection urlConnection = null;
    int status = -1;
    try {
      URL url = null;
      try {
        url = new URL(arequest.isGET() ? arequest.getCompleteUrl() : arequest.serverUrl);

        urlConnection = (HttpURLConnection)url.openConnection();
        urlConnection.setRequestMethod(arequest.isGET() ? "GET" : "POST");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        if (!arequest.isGET()) {
          if (arequest.getInLineValues().length() > 0) {
            // Form headers are sent only when there are fields. Content-Length counts bytes, not
            // characters.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(arequest.getInLineValues().getBytes().length));
            urlConnection.setRequestProperty("Content-Language", "en-US");
          }

          if (arequest.encodeToJSON) {
            // Replaces the Content-Type set above; the body written is still the string from
            // getInLineValues.
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
          }

          // Send request
          urlConnection.setDoOutput(true);
          DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

          // The same bytes that Content-Length counts.
          wr.write(arequest.getInLineValues().getBytes());
          wr.flush();
          wr.close();
        }

        // For an error status, getInputStream throws before getResponseCode runs, so the catch
        // records status -1.
        InputStream is = urlConnection.getInputStream();

        status = urlConnection.getResponseCode();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int nRead;
        // Reads in 16 KB chunks until read returns -1 at the end of the stream.
        byte[] data = new byte[16384];
        while ((nRead = is.read(data, 0, data.length)) != -1) {
          bos.write(data, 0, nRead);
        }
        bos.flush();
        arequest.setResponse(bos.toByteArray(), status);
      } catch (Exception e) {
        e.printStackTrace();
        arequest.error = e.toString();
        // A null body makes isValid false; error keeps the exception text.
        arequest.setResponse(null, status);
      }

    } finally {
      // Runs on both the success and the failure path.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

}
