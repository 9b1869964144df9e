package com.pelratia.gallery;

import com.pelratia.gallery.data.GalleryItem;

import java.util.List;

/**
 * Implemented by the activity that hosts a gallery fragment.
 */
public interface GalleryFragmentInterface {
    void onFolderClick(GalleryItem bucket);

    void onDayClick(GalleryItem bucket);

    void onItemClick(GalleryItem item);

    void onVideostart(GalleryItem item);

    void onItemsLoaded();

    void onItemSelectionChanged(List<GalleryItem> images);
}
