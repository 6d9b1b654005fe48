/*
 * Stand-in for the Smart AdServer SDK's SASAdView: the ad SDK and its server are not rebuilt here.
 * It holds only the types SplashScreenFragment uses.
 */
package com.smartadserver.android.library.ui;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView {

  public interface AdResponseHandler {
    void adLoadingCompleted(SASAdElement adElement);

    void adLoadingFailed(Exception e);
  }

  public interface OnStateChangeListener {
    void onStateChanged(StateChangeEvent changeEvent);
  }

  public static class StateChangeEvent {

    /**
     * Never set, so getType always returns 0, unlike the SDK's events, which carry the view's new
     * state.
     */
    private int type;

    public int getType() {
      return type;
    }
  }
}
