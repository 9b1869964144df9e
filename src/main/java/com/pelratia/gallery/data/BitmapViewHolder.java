package com.pelratia.gallery.data;

import android.widget.ImageView;

/**
 * A tile's image view and the item it shows; also a thumbnail request in the load queue.
 */
public class BitmapViewHolder {
    public ImageView imageView;
    public int position;
    public long id;
    public boolean isVideo;
}
