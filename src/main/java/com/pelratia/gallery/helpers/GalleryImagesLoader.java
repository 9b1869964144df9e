/*
 * Queries the platform media store for images or videos on a background thread and fills a list of
 * GalleryItem owned by the caller, then sends empty message 0 to the given Handler. loaderType
 * picks the mode: every item newest first, one entry per folder, items in one folder where
 * loaderParameter is a bucket id, or items added on one day where loaderParameter is yyyy-MM-dd
 * text. In the recent-first and folder-or-day modes, video file paths go into the static videoPath
 * list in the same row order as the items. The list is written off the UI thread, so the receiver
 * of the message is the point where reading it fits.
 */
package com.pelratia.gallery.helpers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.pelratia.gallery.data.GalleryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GalleryImagesLoader extends AsyncTask<Void, Void, Integer> {

    /**
     * Static, so all loader instances write the same field; it holds the cursor of the most recent
     * query.
     */
    public static Cursor c;
    /**
     * Static list shared by all instances, cleared by the recent-first and folder-or-day loaders
     * and filled only for videos.
     */
    public static ArrayList<String> videoPath=new ArrayList<>();

    final int loaderType;
    final String loaderParameter;
    boolean isVideo;

    public static final int LOAD_IMAGES_BY_RECENT_FIRST = 0;
    public static final int LOAD_FOLDERS_BY_NAME = 1;
    public static final int LOAD_IMAGES_IN_FOLDER_BY_RECENT_FIRST = 2;
    public static final int LOAD_IMAGES_IN_DAY_BY_RECENT_FIRST = 3;

    final Context context;
    final List<GalleryItem> images;
    final Handler handler;

    public GalleryImagesLoader(Context context, List<GalleryItem> images, Handler handler, int loaderType, String loaderParameter, boolean isVideo) {
        super();
        this.context = context;
        this.images = images;
        this.handler = handler;
        this.loaderType = loaderType;
        this.loaderParameter = loaderParameter;
        this.isVideo = isVideo;
    }

    /**
     * Keeps the image-only behaviour for callers that pass no video flag.
     */
    public GalleryImagesLoader(Context context, List<GalleryItem> images, Handler handler, int loaderType, String loaderParameter) {
        super();
        this.context = context;
        this.images = images;
        this.handler = handler;
        this.loaderType = loaderType;
        this.loaderParameter = loaderParameter;
        this.isVideo = false;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Lists every image or video newest first by DATE_ADDED with no selection filter; the columns
     * read are date in seconds at 0, id at 1, orientation at 2, and for videos the file path at 3.
     */
    void loadImagesByRecentFirst() {

        videoPath.clear();
        if(!isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            String BUCKET_GROUP_BY = "";
            String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        }else if(isVideo){
            String[] PROJECTION_BUCKET = {MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID, MediaStore.Video.Media.ORIENTATION,
                    MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED };
            String BUCKET_GROUP_BY = "";
            String BUCKET_ORDER_BY = MediaStore.Video.Media.DATE_ADDED +" DESC";
            c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        }
        images.clear();
        try {
            // A null cursor throws here and lands in the outer catch, leaving images empty; a
            // failing row is skipped by the inner catch.
            while (c.moveToNext()) {
                try {
                    GalleryItem item = new GalleryItem();
                    item.date = c.getString(0);
                    item.id = c.getLong(1);
                    item.rotation = c.getInt(2);
                    if(isVideo){
                        Log.e("Video nm",":" + c.getString(3));
                        videoPath.add(c.getString(3));
                    }

                    try {
                        Calendar cal = Calendar.getInstance();
                        // DATE_ADDED is in seconds, so it is scaled to milliseconds; for example
                        // 86400 seconds becomes 86400000 ms, one day after the epoch, then
                        // item.date is rewritten from the raw seconds text to yyyy-MM-dd in the
                        // device's time zone.
                        cal.setTimeInMillis(Long.parseLong(item.date) * 1000);
                        Date d = cal.getTime();
                        item.formattedDate = DateFormat.format("yyyy MM dd", d).toString();
                        item.date = DateFormat.format("yyyy-MM-dd", d).toString();

                        item.day = Integer.parseInt(DateFormat.format("dd", d).toString());
                        item.month = Integer.parseInt(DateFormat.format("MM", d).toString());
                        item.year = Integer.parseInt(DateFormat.format("yyyy", d).toString());
                    } catch (Exception ex) {

                    }

                    images.add(item);
                } catch (Exception ex) {
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * Queries every row unfiltered and filters in Java: day mode keeps rows whose added date
     * matches loaderParameter, folder mode keeps rows whose bucket id equals loaderParameter
     * parsed as a long.
     */
    void loadImagesInFolderOrDay(boolean useDay) {

        if(!isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            String s = "";
            String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, s, null, BUCKET_ORDER_BY);

        }else if(isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Video.Media.DATE_ADDED,MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media._ID, MediaStore.Video.Media.ORIENTATION,MediaStore.Video.VideoColumns.DATA};
            // A null selection, like the empty one for images, returns every row.
            String s = null;
            String BUCKET_ORDER_BY = MediaStore.Video.Media.DATE_ADDED + " DESC";

            c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, s, null, BUCKET_ORDER_BY);

        }
        // The bucket id is at the same index in both projections. Video rows read _id and
        // orientation from other positions.
        final int COLUMN_DATE_ADDED = 0;
        final int COLUMN_ID = 1;
        final int COLUMN_BUCKET_ID = 2;
        final int COLUMN_ORIENTATION = 3;
        // Index 5 exists only in the video projection, which is the only branch that reads it.
        final int COLUMN_VIDEOPATH=5;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            images.clear();
            videoPath.clear();
            // If loaderParameter does not parse as a long, the filter stays 0 and only rows with
            // bucket id 0 pass.
            long filterBucketID = 0;
            try {
                if (!useDay) filterBucketID = Long.parseLong(this.loaderParameter);
            } catch(Exception ex) {}

            while (c.moveToNext()) {
                try {
                    if (useDay) {
                        long unixTime = c.getLong(COLUMN_DATE_ADDED);
                        // Seconds are formatted as yyyy-MM-dd in the device's time zone and
                        // compared to loaderParameter ignoring case; any mismatch skips the row.
                        String y1 = df.format(new Date(unixTime * 1000));
                        if (y1 != null && y1.equalsIgnoreCase(loaderParameter) == false) continue;
                    } else {
                        // Bucket id sits at index 2 in both projections, so this check serves
                        // images and videos alike.
                        if (c.getLong(COLUMN_BUCKET_ID) != filterBucketID) continue;
                    }

                    GalleryItem item = new GalleryItem();
                    // Here item.date keeps the raw seconds text, unlike the recent-first loader,
                    // which rewrites it to yyyy-MM-dd.
                    item.date = c.getString(COLUMN_DATE_ADDED);
                    if(!isVideo) {
                        item.id = c.getLong(COLUMN_ID);
                        item.rotation = c.getInt(COLUMN_ORIENTATION);
                    }else{
                        // video rows: _id at 3, orientation at 4
                        item.id = c.getLong(3);
                        item.rotation = c.getInt(4);
                        videoPath.add(c.getString(COLUMN_VIDEOPATH));
                    }
                    try {
                        // DATE_ADDED is in seconds, as in loadImagesByRecentFirst.
                        Date d = new Date(Long.parseLong(item.date) * 1000);
                        // MMM gives the month's short name in the default locale, such as "05 Jan
                        // 2000" style text.
                        item.formattedDate = DateFormat.format("dd MMM yyyy", d).toString();
                    } catch(Exception ex) {}

                    images.add(item);
                } catch(Exception ex) {}
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } catch(Error err) {
            err.printStackTrace();
        }
    }

    void loadImagesInFolderOrDayOld(boolean useDay) {
        videoPath.clear();
        if(!isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            String BUCKET_GROUP_BY = MediaStore.Images.ImageColumns.BUCKET_ID + "='" + loaderParameter + "'";
            String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            if(useDay){
                BUCKET_GROUP_BY =
                        "date(datetime(" + MediaStore.Images.Media.DATE_TAKEN + "/1000, 'unixepoch'))='" + loaderParameter +"'";

                Log.e("BUCKET_GROUP_BY",":"+BUCKET_GROUP_BY);
            }
            BUCKET_GROUP_BY = "";
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

        }
        else if(isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.VideoColumns.DATA};

            String BUCKET_GROUP_BY = MediaStore.Video.Media.BUCKET_ID + "='" + loaderParameter + "'";
            String BUCKET_ORDER_BY = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC";
            BUCKET_GROUP_BY = "";
            if(useDay) {
                Log.e("inUseDay",":"+useDay);
                    BUCKET_GROUP_BY =  MediaStore.Video.Media.DATE_ADDED+loaderParameter + "'";
                Log.e("BUCKET_GROUP_BY",":"+BUCKET_GROUP_BY);
            }

            c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);


        }
        images.clear();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // No per-row catch here, so one failing row ends the loop through the outer catch and
            // keeps the items already added.
            while (c.moveToNext()) {

                GalleryItem item = new GalleryItem();
                item.date = c.getString(0);
                if(!isVideo) {
                    item.id = c.getLong(1);
                    item.rotation = c.getInt(2);
                }else{
                    item.id = c.getLong(2);
                    item.rotation = c.getInt(1);

                    Log.e("item.date",":"+item.date);
                    Log.e("Data",":"+c.getString(4));
                    videoPath.add(c.getString(4));
                    Log.e("item.id",":"+item.id);
                    Log.e("item.rotation",":"+item.rotation);

                }
                try {
                    // df.parse needs yyyy-MM-dd text; when it fails formattedDate stays unset and
                    // the item is still added.
                    Date d = df.parse(item.date);
                    item.formattedDate = DateFormat.format("dd MMM yyyy", d).toString();
                } catch (Exception ex) {

                }

                images.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * Builds one item per distinct folder display name, sorted by name ignoring case, and uses the
     * newest row by DATE_ADDED as the folder's thumbnail id and rotation.
     */
    void loadFoldersByName() {

        if(!isVideo) {
            String[] PROJECTION_BUCKET = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION,
                    MediaStore.Images.Media.DATE_ADDED};
            String BUCKET_ORDER_BY = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC";
            String BUCKET_GROUP_BY = "";
            c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        }
        else if(isVideo) {

            String[] PROJECTION_BUCKET = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID,MediaStore.Video.Media.ORIENTATION,
                    MediaStore.Video.Media.DATE_ADDED};
            String BUCKET_ORDER_BY = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC";
            String BUCKET_GROUP_BY = "";
            c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

        }

        images.clear();
        // There is no try around this loop, so a null cursor throws up to doInBackground's catch
        // and the list stays empty.
        while (c.moveToNext()) {
            try {
                boolean found = false;
                String tempName = c.getString(1);
                // Linear scan over folders found so far; for example rows "Camera" added at 100
                // with id 5 and "Camera" at 200 with id 9 merge into one item with tempDate 200
                // and id 9.
                for(GalleryItem i : images) {
                    try {

                        // Matching is by display name, not bucket id, so two folders with the same
                        // name merge and keep the first row's bucketID; an entry with a null name
                        // throws and is skipped by the inner catch.
                        if(i.bucketDisplayName.equals(tempName)) {
                            found = true;

                            if(c.getLong(4) > i.tempDate) {
                                i.tempDate = c.getLong(4);
                                i.id = c.getLong(2);
                                i.rotation = c.getInt(3);
                            }

                            break;
                        }
                    } catch(Exception ex) {}
                }

                // A row whose name matched no entry, including one whose name is null, starts a
                // new folder item.
                if(!found) {
                    GalleryItem item = new GalleryItem();
                    item.bucketID = c.getString(0);
                    item.bucketDisplayName = tempName;
                    item.id = c.getLong(2);
                    item.rotation = c.getInt(3);
                    item.tempDate = c.getLong(4);
                    images.add(item);
                }
            } catch(Exception ex) {

            }
        }
    }


    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        try {
        // read media data from external storage
            if(loaderType == LOAD_IMAGES_BY_RECENT_FIRST) loadImagesByRecentFirst();
            else if(loaderType == LOAD_FOLDERS_BY_NAME) loadFoldersByName();
            else if(loaderType == LOAD_IMAGES_IN_FOLDER_BY_RECENT_FIRST) loadImagesInFolderOrDay(false);
            else loadImagesInFolderOrDay(true);
        } catch(Exception ex) {}

        return 0;

    }

    /**
     * Runs on the thread that started the task after doInBackground returns, even when loading
     * failed, so the handler gets the same message for an empty list and a full one.
     */
    @Override
    protected void onPostExecute(Integer result) {
        // fire the event to the UI so that it can process the data
        handler.sendEmptyMessage(0);
    }
}
