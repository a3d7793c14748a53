// Stand-in for the Google Mobile Ads banner view, which is not served here. An ad service is
// not rebuilt: loadAd only logs the request under the "Ads" tag, and no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner ad requested; no ad service here, so none is shown.");
    }
}
