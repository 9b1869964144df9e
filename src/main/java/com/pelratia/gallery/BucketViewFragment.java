package com.pelratia.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelratia.gallery.adapters.FolderViewAdapter;
import com.pelratia.gallery.data.BitmapViewHolder;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.Common;
import com.pelratia.gallery.helpers.GalleryImagesLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A grid of folder or photo tiles, filled by GalleryImagesLoader. Thumbnails are decoded on a
 * background thread from the requests the adapter puts in its load queue.
 */
public class BucketViewFragment extends Fragment implements AdapterView.OnItemClickListener {
    final List<GalleryItem> items = new ArrayList<GalleryItem>();
    final List<GalleryItem> loadedItems = new ArrayList<GalleryItem>();
    final LinkedBlockingQueue<BitmapViewHolder> loadQueue = new LinkedBlockingQueue<BitmapViewHolder>();
    FolderViewAdapter adapter;
    Thread thumbnailLoader;
    int loaderType;
    boolean multiSelect = false;

    /**
     * Message 0 from the loader: the loaded list is complete and is shown.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen may have been left while the loader ran.
            if (!isAdded())
                return;
            items.clear();
            items.addAll(loadedItems);
            adapter.notifyDataSetChanged();
            ((GalleryFragmentInterface) getActivity()).onItemsLoaded();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity().getApplicationContext();
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(getActivity());
        grid.setNumColumns(3);
        adapter = new FolderViewAdapter(getActivity(), items, loadQueue, 0, false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        thumbnailLoader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final BitmapViewHolder request = loadQueue.take();
                        final Bitmap bitmap = loadImage(context, request.id, 256, new BitmapFactory.Options());
                        handler.post(new Runnable() {
                            public void run() {
                                // The tile may show another item by now.
                                if (((BitmapViewHolder) request.imageView.getTag()).position == request.position)
                                    request.imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        });
        thumbnailLoader.setDaemon(true);
        thumbnailLoader.start();
        return grid;
    }

    @Override
    public void onDestroyView() {
        thumbnailLoader.interrupt();
        super.onDestroyView();
    }

    public void startFor(int loaderType, String parameter) {
        this.loaderType = loaderType;
        new GalleryImagesLoader(getActivity(), loadedItems, handler, loaderType, parameter).execute();
    }

    /**
     * Leaving multi-select clears the selection.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (!multiSelect) {
            for (GalleryItem item : items)
                item.selected = false;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryFragmentInterface host = (GalleryFragmentInterface) getActivity();
        GalleryItem item = items.get(position);
        if (loaderType == GalleryImagesLoader.LOAD_FOLDERS_BY_NAME) {
            host.onFolderClick(item);
        } else if (multiSelect) {
            int selectedCount = 0;
            for (GalleryItem i : items) {
                if (i.selected)
                    selectedCount++;
            }
            if (item.selected || selectedCount < Common.MAX_MULTI_SELECT) {
                item.selected = !item.selected;
                host.onItemSelectionChanged(items);
            }
        } else {
            host.onItemClick(item);
        }
    }

    /**
     * Decodes the media store image at the smallest sample that still covers size x size. The
     * image's full size is left in bounds. Returns null when it cannot be read.
     */
    static Bitmap loadImage(Context context, long id, int size, BitmapFactory.Options bounds) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try {
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= size && bounds.outHeight / (options.inSampleSize * 2) >= size)
                options.inSampleSize *= 2;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
