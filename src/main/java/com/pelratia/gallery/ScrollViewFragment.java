package com.pelratia.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.GalleryImagesLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo a page, swiped. In polaroid mode each photo is shown inside the white border of the
 * print, in the print's proportions.
 */
public class ScrollViewFragment extends Fragment {
    /** Set by the app while a square printer is connected. */
    public static boolean squarePrinterMode = false;

    final List<GalleryItem> items = new ArrayList<GalleryItem>();
    final List<GalleryItem> loadedItems = new ArrayList<GalleryItem>();
    ViewPager pager;
    long startId;
    boolean polaroidMode = false;
    int left, top, width, height, printWidth, printHeight;

    final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(getActivity());
            view.setTag(items.get(position));
            showPhoto(view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    /**
     * Message 0 from the loader: the photos are shown, opening on the one asked for.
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
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == startId)
                    pager.setCurrentItem(i, false);
            }
            ((GalleryFragmentInterface) getActivity()).onItemsLoaded();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(getActivity());
        pager.setAdapter(adapter);
        return pager;
    }

    public void startFor(int loaderType, String parameter, long id) {
        startId = id;
        new GalleryImagesLoader(getActivity(), loadedItems, handler, loaderType, parameter).execute();
    }

    public GalleryItem getCurrentItem() {
        return items.get(pager.getCurrentItem());
    }

    /**
     * Shows (or hides) the border: a window of width x height at left, top on a printWidth x
     * printHeight page, turned for landscape photos unless the page is square.
     */
    public void setPolaroidMode(boolean polaroidMode, int left, int top, int width, int height, int printWidth, int printHeight) {
        this.polaroidMode = polaroidMode;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.printWidth = printWidth;
        this.printHeight = printHeight;
        for (int i = 0; i < pager.getChildCount(); i++) {
            showPhoto((ImageView) pager.getChildAt(i));
        }
    }

    void showPhoto(ImageView view) {
        GalleryItem item = (GalleryItem) view.getTag();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        Bitmap photo = BucketViewFragment.loadImage(getActivity(), item.id, 1024, bounds);
        if (photo == null)
            return;
        item.isSquareImage = bounds.outWidth == bounds.outHeight;
        Matrix matrix = new Matrix();
        matrix.postRotate(item.rotation);
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        view.setImageBitmap(polaroidMode ? frame(photo) : photo);
    }

    /**
     * Draws the photo's centre into the border window of a page drawn 512 pixels on its long side.
     */
    Bitmap frame(Bitmap photo) {
        int x = left, y = top, w = width, h = height, pw = printWidth, ph = printHeight;
        if (photo.getWidth() > photo.getHeight() && printWidth != printHeight) {
            x = top;
            y = left;
            w = height;
            h = width;
            pw = printHeight;
            ph = printWidth;
        }
        float scale = 512f / Math.max(pw, ph);
        Bitmap page = Bitmap.createBitmap(Math.round(pw * scale), Math.round(ph * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);

        // The largest part of the photo with the window's proportions, from its centre.
        int cropWidth = photo.getWidth();
        int cropHeight = photo.getHeight();
        if ((long) cropWidth * h > (long) cropHeight * w)
            cropWidth = (int) ((long) cropHeight * w / h);
        else
            cropHeight = (int) ((long) cropWidth * h / w);
        int cropLeft = (photo.getWidth() - cropWidth) / 2;
        int cropTop = (photo.getHeight() - cropHeight) / 2;
        canvas.drawBitmap(photo, new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight),
                new Rect(Math.round(x * scale), Math.round(y * scale), Math.round((x + w) * scale), Math.round((y + h) * scale)), new Paint(Paint.FILTER_BITMAP_FLAG));
        return page;
    }
}
