// Stand-in for the ad SDK's AdListener (the SDK is served by no registry here): the callbacks
// that MainActivity overrides, doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
