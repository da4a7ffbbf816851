package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (the Google Mobile Ads service is not rebuilt here).
 * Every callback does nothing unless a subclass overrides it.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
