// Stand-in for the ad SDK's InterstitialAd (the SDK is served by no registry here, and an ad
// service is not rebuilt): it serves no ad and reaches no network. loadAd reports the ad as
// loaded by posting onAdLoaded() to the main thread, as the SDK calls back later; show() has no
// screen to show the ad on and reports onAdClosed() at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
