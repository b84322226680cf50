/*
 * Loads one asset image for an ImageView in two decoding passes on a pool thread. The first pass
 * reads only the bounds, sampleSize picks a power-of-two reduction from the view's size and
 * TextureLimits, and the second pass decodes at that reduction. onPostExecute, on the UI thread,
 * stores the drawable in ImageCache. It sets the drawable only if the view's tag still equals the
 * asset path, so a view reused for another photo keeps its own image. The required size is
 * captured in the constructor, before the view can change.
 */
package com.taltatec.gidlelyrics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the UI thread, caches it, and sets it on the view while the view's
 * tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Resources resources;
    private final int requiredWidth;
    private final int requiredHeight;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        resources = imageView.getResources();
        // A fixed size in the layout params is what the view needs; 0 means not known.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Falls back to the measured size, which is 0 before layout; then only TextureLimits can
        // reduce the decode.
        requiredWidth = params != null && params.width > 0 ? params.width : imageView.getWidth();
        requiredHeight = params != null && params.height > 0 ? params.height : imageView.getHeight();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
            // filled in. decode reopens the asset each time because it closes the stream.
            decode(options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream returns null for unreadable data; a null result and an IOException both
            // end with nothing cached or set.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Halves the image while half of it still covers the view, and further while it is larger than
     * the known texture limits.
     */
    int sampleSize(int width, int height) {
        // Example: a 240 px wide photo in an 80 px view. 240/2 = 120 is at least 80, so sample
        // becomes 2; 240/4 = 60 is below 80, so it stops and decodes at 120 px. With no view size
        // and TextureLimits.maxWidth 100, 240 and then 120 exceed 100, so sample becomes 4, giving
        // 60 px.
        int sample = 1;
        while ((requiredWidth > 0 && requiredHeight > 0
                && width / (sample * 2) >= requiredWidth && height / (sample * 2) >= requiredHeight)
                || (TextureLimits.maxWidth > 0 && width / sample > TextureLimits.maxWidth)
                || (TextureLimits.maxHeight > 0 && height / sample > TextureLimits.maxHeight)) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // Cached even when the view has moved on, so a later loadDrawable for this path is a hit.
        ImageCache.getInstance(imageView.getContext()).put(assetPath, drawable);
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // A cleared tag marks the view as filled; another task for the same path that finishes
            // later no longer matches and leaves the image alone.
            imageView.setTag(null);
        }
    }
}
