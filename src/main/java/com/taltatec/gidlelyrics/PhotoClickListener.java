package com.taltatec.gidlelyrics;

/**
 * Callback for a photo chosen by its position in the list.
 */
public interface PhotoClickListener {
    void onPhotoSelected(int position);
}
