/*
 * Supplies grid cells for a list of media folders, each showing the folder's display name in a
 * Roboto Light typeface and a thumbnail that is only requested here, not drawn. getView recycles
 * cells through a BitmapViewHolder kept as the view's tag, applies the item's rotation, blanks the
 * image and appends a load request to the shared queue for another consumer to fill. As a
 * sticky-header adapter it reports header id 0 for every position, so the whole grid sits under
 * one header inflated from an empty layout.
 */
package com.pelratia.gallery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.gallery.R;
import com.pelratia.gallery.data.BitmapViewHolder;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.Common;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;
import java.util.Queue;

public class FolderViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private List<GalleryItem> mItems;
    /**
     * Owned by the caller; every getView call appends one request to it, including repeated binds
     * of the same position.
     */
    Queue<BitmapViewHolder> loadQueue;

    private LayoutInflater mInflater;
    Context context;

    boolean scrolling = false;
    int margin = 0;
    final boolean isVideo;

    public FolderViewAdapter(Context context, List<GalleryItem> items, Queue<BitmapViewHolder> loadQueue, int concretePadding, boolean isVideo) {
        mItems = items;
        this.loadQueue = loadQueue;
        mInflater = LayoutInflater.from(context);
        this.margin = concretePadding;
        this.context = context;
        this.isVideo = isVideo;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list widget ask isEnabled per position, which this class leaves to
        // BaseAdapter.
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GalleryItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the backing list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BitmapViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gallery_folder_item, parent, false);
            holder = new BitmapViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (BitmapViewHolder) convertView.getTag();
        }

        // A recycled cell records which row it now shows, and the ImageView's tag points back to
        // this holder.
        holder.position = position;
        final GalleryItem item = getItem(position);

        Common.setViewRotation(holder.imageView,item.rotation);
        holder.imageView.setTag(holder);

        TextView text_item = (TextView)convertView.findViewById(R.id.text_item);
        // The typeface is read from the app's assets folder on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Light.ttf");
        text_item.setTypeface(tf);
        text_item.setText(item.bucketDisplayName);
        loadBitmap(position, item.id, holder.imageView,isVideo);

        return convertView;
    }

    void loadBitmap(final int position, final long id, final ImageView imageView, final boolean isVideo) {

        // Clearing first stops a recycled cell from showing the previous folder's thumbnail until
        // the queued load finishes.
        imageView.setImageBitmap(null);

        // A separate request object is queued, not the cell's holder, so each request keeps the
        // position it was made for even after the cell is rebound.
        BitmapViewHolder item = new BitmapViewHolder();
        item.id = id;
        item.imageView = imageView;
        item.position = position;
        item.isVideo = isVideo;

        loadQueue.add(item);
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gallery_header_empty_view, parent, false);
            holder = new HeaderViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }


        return convertView;
    }

    protected class HeaderViewHolder {

        public TextView textView;
    }

}
