// Stand-in for the interstitial ad network: no ad is ever shown, so showAd runs the caller's action
// at once.
package com.taltatec.gidlelyrics;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected void requestAd() {
    }

    @Override
    protected boolean tryShow() {
        return false;
    }

    @Override
    protected ShowTiming getShowTiming() {
        return ShowTiming.RUN_AFTER_SHOWING;
    }

    @Override
    protected boolean showOn(Activity activity) {
        return false;
    }

    @Override
    protected boolean isFailed() {
        return false;
    }

    @Override
    protected boolean canShow() {
        return false;
    }
}
