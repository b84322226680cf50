/*
 * Full-size photo screen of the gallery. It fills AndromoActivity's hooks as a toolbar-enabled
 * detail screen using photo_detail_main, so the base onCreate shows the Up arrow. Its own onCreate
 * sets the title and turns the "index_position" extra into an asset path under
 * Gallery205629/gallery_2/. It then tags the ImageView with that path and starts an ImageLoadTask,
 * which sets the image only while the tag still matches.
 */
package com.taltatec.gidlelyrics;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo of Gallery205629 at the "index_position" extra, full size.
 */
public class Gallery205629_Content extends AndromoActivity {
    /**
     * Static, so the reachability worked out for the first instance holds for every later one.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery205629_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which installs the toolbar; before that there is no action
        // bar to take the title.
        setToolbarTitle(R.string.Gallery205629_activity_title);
        // A missing extra opens the first photo. A position past the end of
        // Gallery205629_photo_files throws ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoPath = "Gallery205629/gallery_2/"
                + getResources().getStringArray(R.array.Gallery205629_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // ImageLoadTask.onPostExecute compares this tag with its path before setting the image,
        // and clears it once the image is set.
        photo.setTag(photoPath);
        // Decoded afresh rather than taken from ImageCache, whose copy may be a smaller thumbnail.
        new ImageLoadTask(photo, photoPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
