// Stand-in for the Google Mobile Ads listener, which is not served here. No ad ever loads, so
// nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
