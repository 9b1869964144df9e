/*
 * Runs the gallery loader synchronously on media entries registered through the media store stub,
 * once for photos and once for videos. The loader is checked in four modes: folders by name, all
 * items newest first, one folder and one day. Each load fills a fresh list, and the test compares
 * item ids in the order the loader produced.
 */
package com.pelratia.gallery.helpers;

import android.os.Handler;
import android.os.Looper;

import com.calravio.pickit.AppTest;
import com.pelratia.gallery.data.GalleryItem;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;

public class GalleryImagesLoaderTest extends AppTest {
    static final long DAY = 1700000000L;

    /**
     * Creates an empty file, enough for the media store entry, and returns the id the stub
     * assigns.
     */
    long add(boolean video, String path, long date, int rotation) throws Exception {
        File file = new File(context.getCacheDir(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return MediaStoreProvider.add(context, video, file, date, rotation);
    }

    List<GalleryItem> load(int type, String parameter, boolean video) {
        List<GalleryItem> items = new ArrayList<GalleryItem>();
        // Calls doInBackground directly, so the list is complete when it returns, and the Handler
        // is not needed to wait.
        new GalleryImagesLoader(context, items, new Handler(Looper.getMainLooper()), type, parameter, video).doInBackground();
        return items;
    }

    static List<Long> ids(List<GalleryItem> items) {
        List<Long> ids = new ArrayList<Long>();
        for (GalleryItem item : items)
            ids.add(item.id);
        return ids;
    }

    void loadsEachWay(boolean video) throws Exception {
        // The newest-first order is c (DAY + 60), a (DAY), b (one day earlier), d (30 hours
        // earlier).
        long a = add(video, "DCIM/Camera/a", DAY, 90);
        long b = add(video, "Pictures/Holidays/b", DAY - 86400, 0);
        long c = add(video, "DCIM/Camera/c", DAY + 60, 0);
        long d = add(video, "DCIM/Camera/d", DAY - 3600 * 30, 0);

        List<GalleryItem> folders = load(GalleryImagesLoader.LOAD_FOLDERS_BY_NAME, "", video);
        // Folders come sorted by name, each represented by its newest item: c for Camera and b for
        // Holidays.
        assertEquals(Arrays.asList("Camera", "Holidays"), Arrays.asList(folders.get(0).bucketDisplayName, folders.get(1).bucketDisplayName));
        assertEquals(Arrays.asList(c, b), ids(folders));
        String camera = folders.get(0).bucketID;

        List<GalleryItem> recent = load(GalleryImagesLoader.LOAD_IMAGES_BY_RECENT_FIRST, "", video);
        assertEquals(Arrays.asList(c, a, b, d), ids(recent));
        // The rotation stored with a, 90, is carried into its GalleryItem.
        assertEquals(90, recent.get(1).rotation);
        assertEquals(Arrays.asList(c, a, d), ids(load(GalleryImagesLoader.LOAD_IMAGES_IN_FOLDER_BY_RECENT_FIRST, camera, video)));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(DAY * 1000));
        List<GalleryItem> days = load(GalleryImagesLoader.LOAD_IMAGES_IN_DAY_BY_RECENT_FIRST, day, video);
        // Only c and a fall on DAY's date; d, 30 hours earlier, is on an earlier day.
        assertEquals(Arrays.asList(c, a), ids(days));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(DAY * 1000)), days.get(1).formattedDate);
        if (video)
            assertEquals(2, GalleryImagesLoader.videoPath.size());
    }

    @Test
    public void loadsPhotoFoldersRecentPhotosAFolderAndADay() throws Exception {
        loadsEachWay(false);
    }

    @Test
    public void loadsVideosTheSameWays() throws Exception {
        loadsEachWay(true);
    }
}
