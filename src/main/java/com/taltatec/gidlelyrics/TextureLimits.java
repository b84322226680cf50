/*
 * Mutable static limits read by ImageLoadTask.sampleSize; a limit left at 0 switches off that
 * dimension's check.
 */
package com.taltatec.gidlelyrics;

/**
 * The largest bitmap that the canvas draws, as MaxTextureSizeLinearLayout records it; 0 until known.
 */
public final class TextureLimits {
    public static int maxWidth;
    public static int maxHeight;

    private TextureLimits() {
    }
}
