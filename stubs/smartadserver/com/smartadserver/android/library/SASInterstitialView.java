/*
 * Stand-in for the Smart AdServer SDK's interstitial view: no ad server is reachable here, so
 * every loadAd answers adLoadingFailed, as the SDK does when no ad is served.
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

  public SASInterstitialView(Context context) {
  }

  public void addStateChangeListener(OnStateChangeListener listener) {
  }

  public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
    // Always fails at once, never calling adLoadingCompleted, where the SDK requests an ad from
    // its server.
    handler.adLoadingFailed(new Exception("No ad served: the ad SDK is a stand-in (site " + siteId + ", page " + pageId + ", format " + formatId + ")"));
  }
}
