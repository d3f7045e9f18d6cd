// Stand-in for the StartApp SDK (an ad service, not rebuilt here): an ad network with nothing to
// show.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
