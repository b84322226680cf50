/*
 * The moment, relative to showing an ad, at which the caller's action runs; the last choice also
 * covers a failed show.
 */
package com.taltatec.gidlelyrics;

/**
 * When InterstitialHelperBase.showAd runs the caller's action.
 */
public enum ShowTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
