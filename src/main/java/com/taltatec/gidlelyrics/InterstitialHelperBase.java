/*
 * Runs a caller's follow-up action at a point, relative to an interstitial ad, that each subclass
 * chooses through getShowTiming. showAd holds the action and may run it before or after tryShow;
 * otherwise onAdClosed or onAdFailed run it later. runPendingAction clears the action once it has
 * run, so it runs at most once per showAd call. AdBanner.reset follows each of these points.
 * Static fields hold shared state, including a flag and item used by the audio broadcast receiver.
 */
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    private Runnable pendingAction;
    static Context appContext;
    static LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;
    static boolean awaitingItem;
    static AudioItem pendingItem;

    public String getPlacementId() {
        return "developer_forgot_about_this_one";
    } 
    
    protected abstract void requestAd();
    protected abstract boolean tryShow();
    protected abstract ShowTiming getShowTiming();
    protected abstract boolean showOn(Activity activity);
    protected abstract boolean isFailed();
    protected abstract boolean canShow();
    protected void onDismissed() {
    }

    /**
     * Only a Paused state that arrives while awaitingItem is set stores the intent's item and
     * clears the flag; all other states are ignored. valueOf throws IllegalArgumentException for a
     * name that is not a PlaybackState.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                final String psValue = intent.getStringExtra("");
                final AudioPlayer.PlaybackState ps = AudioPlayer.PlaybackState.valueOf(psValue);
                switch (ps) {
                    case Paused:
                        if (awaitingItem) {
                            pendingItem = intent.getParcelableExtra("");
                            awaitingItem = false;
                        }
                    case Stopped:
                    case Preparing:
                    case Playing:
                    default:
                        break;
                }
            }
        }
    }

    /**
     * With RUN_BEFORE_SHOWING, the action runs before tryShow, and the second call below does
     * nothing. With RUN_ON_CLOSED and an ad that shows, the action waits for onAdClosed. If
     * tryShow returns false, the action runs at once whatever the timing.
     */
    public final boolean showAd(Runnable runAfterShow) {
        pendingAction = runAfterShow;
        if (getShowTiming() == ShowTiming.RUN_BEFORE_SHOWING) {
            runPendingAction();
            AdBanner.reset();
        }

        boolean isShowing = tryShow();

        if (!isShowing || getShowTiming() == ShowTiming.RUN_AFTER_SHOWING) {
            runPendingAction();
            AdBanner.reset();
        }

        return isShowing;
    }

    /**
     * Clearing the action after it runs stops later close or fail callbacks from running it again.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected void onActivityCreated(Activity activity) {

    }

    protected void onActivityDestroyed(Activity activity) {
    }

    protected final void onAdClosed() {
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED ||
                getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }

        AdBanner.reset();
    }

    /**
     * Only RUN_ON_CLOSED_OR_FAILED runs the action here. With RUN_ON_CLOSED, a failure after the
     * ad was shown leaves the action waiting.
     */
    protected final void onAdFailed() {
        if (getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }

        AdBanner.reset();
    }
}
