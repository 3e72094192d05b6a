// A plain stand-in for the Google Mobile Ads listener; the stand-in ads never call onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
