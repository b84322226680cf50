/*
 * Only holds the PlaybackState enum, the states a player passes through.
 */
package com.taltatec.gidlelyrics;

public class AudioPlayer {
    public enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
