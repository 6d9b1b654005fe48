/*
 * Shows a splash screen while an interstitial ad loads, then switches the host MainActivity to the
 * video fragment. The creation time is recorded when the view is made, and the load time when
 * loading completes or fails. Navigation goes through loadMain, which is called right after a load
 * failure or when a shown ad disappears. loadMain holds the splash until at least
 * SPLASH_SCREEN_DURATION has passed since creation.
 */
package com.evrelin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrelin.MainActivity;
import com.evrelin.R;
import com.evrelin.utilmng.Logs;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SplashScreenFragment extends Fragment implements SASAdView.AdResponseHandler
        , SASAdView.OnStateChangeListener {

    public static final int SPLASH_SCREEN_DURATION        = 2500; // milliseconds

    private SASInterstitialView mInterstitialView;

    /**
     * Wall-clock times in milliseconds; their difference decides whether loadMain waits or
     * navigates at once.
     */
    private long createTime;
    private long loadTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        createTime = System.currentTimeMillis();

        displayInterstitial();
    }

    private void loadMain(){
        if (getActivity() != null) {
            // Running on the UI thread lets the fragment change and the Handler below, which binds
            // to the current thread's looper, work whatever thread the ad callback arrives on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MainActivity mainActivity = (MainActivity) getActivity();

                        // Example: created at 0 and failed at 800 ms, so 800 is not above 2500 and
                        // navigation is posted after 2500 - 800 = 1700 ms. If the ad loaded at
                        // 1000 and was closed at 6000, the delay is -3500, which the Handler
                        // treats as zero.
                        if (loadTime - createTime > SPLASH_SCREEN_DURATION) {
                            Logs.d("interstitial loadMain/loadTime - createTime > SPLASH_SCREEN_DURATION");
                            mainActivity.loadVideoFragment(null);
                        } else {
                            Logs.d("interstitial loadMain/loadTime - createTime <= SPLASH_SCREEN_DURATION");
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (mainActivity != null) {
                                        mainActivity.loadVideoFragment(null);
                                    }
                                }
                            }, SPLASH_SCREEN_DURATION - (System.currentTimeMillis() - createTime));
                        }
                    }catch (Exception e){
                        // Any exception, such as the host not being a MainActivity, is only
                        // printed, and no navigation happens.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void displayInterstitial() {
        mInterstitialView = new SASInterstitialView(getActivity());
        mInterstitialView.addStateChangeListener(this);

        Log.v("smart", "" + getResources().getInteger(R.integer.smart_site_id));

        // The site, page and format identifiers come from app resources. This fragment is passed
        // as the load callback and was added as the state listener, which is how the methods below
        // are reached.
        mInterstitialView.loadAd(
                getResources().getInteger(R.integer.smart_site_id),
                getResources().getString(R.string.smart_interstitial_page_id),
                getResources().getInteger(R.integer.smart_interstitial_format_id),
                true,
                "",
                this
        );
    }

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {
        // A successful load only records the time; navigation waits until the ad reports that it
        // has disappeared.
        loadTime = System.currentTimeMillis();
        Logs.d("interstitial did load");
    }

    @Override
    public void adLoadingFailed(Exception e) {
        // On failure there is no ad to dismiss, so the splash moves on straight after recording
        // the time.
        loadTime = System.currentTimeMillis();
        if (e.getMessage() != null) {
            Log.v("Smart Interstitial Load", e.getMessage());
        } else {
            Log.v("Smart Interstitial Load", "Failed");
        }
        loadMain();
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent changeEvent) {
        // type 2: the interstitial has disappeared
        if (changeEvent.getType() == 2) {
            loadMain();
            Logs.d("interstitial disappear");
        }
    }
}
