/*
 * Stand-in for the phone's media store (host part that Robolectric lacks): a ContentProvider for
 * the authority "media" on an in-memory SQLite database. It answers the MediaStore.Images and
 * MediaStore.Video queries the app makes (any projection, selection and sort order over the real
 * columns) and opens an image's content URI as its file.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    SQLiteDatabase db;

    /** Registers the stand-in with the test's content resolver. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo or video file to the store as the phone's media scanner would. */
    public static long add(Context context, boolean video, File file, long dateAddedSeconds, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.BUCKET_ID, file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.parseId(context.getContentResolver().insert(table, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" }) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER, date_modified INTEGER,"
                    + " orientation INTEGER, _size INTEGER)");
        }
        return true;
    }

    /** external/images/media[/id] is "images", external/video/media[/id] is "video". */
    static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    static String select(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4)
            return TextUtils.isEmpty(selection) ? null : selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, select(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        try {
            if (!cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
