package com.syvitia.android.linkmessenger.ui.photo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's media store for the tests: the "media" provider, holding the rows the tests insert
 * for the pictures and videos they make. Queries return the asked columns of the rows of one table,
 * ordered by the sort column.
 */
public final class MediaStoreFake extends ContentProvider {

    /**
     * Each entry is {URI path, id, copy of the inserted values}. Ids come from the list size after
     * adding, so they start at 1 and rise by one across all tables, not per table.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /** Registers the store on the device. */
    public static void install() {
        // Binds MediaStore.AUTHORITY to this class. Without this, the inserts made by addPicture
        // and addVideo have no provider to reach.
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** Makes a picture file in the bucket's folder and adds it to the store. */
    public static String addPicture(String bucket, String name, int color) throws Exception {
        // Defaults to a 64 by 48 picture.
        return addPicture(bucket, name, color, 64, 48);
    }

    /** The same, of the given size. */
    public static String addPicture(String bucket, String name, int color, int width, int height) throws Exception {
        // Pictures land in a folder named after the bucket. That folder's absolute path also
        // yields the bucket id below, so all pictures of one bucket share one id.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), bucket);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour before the bitmap is saved as JPEG at quality 90.
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        // The bucket id is the decimal string of the folder path's String.hashCode. It is stable
        // for a folder and can be negative.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        // The length is read after the stream is closed, so it counts every written byte.
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        // DATE_ADDED is in seconds: milliseconds divided by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The row is filed under the images table's path. query returns it only for URIs with this
        // same path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Makes a video file of the given length and adds it to the store. */
    public static String addVideo(String name, int durationMs) throws Exception {
        // All videos share the "Movies" folder. A second video of the same name overwrites the
        // file but still adds another row.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The file holds 2048 zero bytes. Only its row carries the mp4 type and the given
        // duration.
        out.write(new byte[2048]);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DESCRIPTION, "");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Synchronized with query, so two concurrent inserts cannot both read the same list size
        // and share an id.
        long id = rows.size() + 1;
        // The values are copied, so later changes by the caller don't reach the stored row.
        rows.add(new Object[]{uri.getPath(), id, new ContentValues(values)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     final String sortOrder) {
        // Columns begin with "_id" and then gain each row's keys in first-seen order. With no
        // projection, a picture row comes back as "_id" followed by its insert keys.
        List<ContentValues> table = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        columns.add("_id");
        for (Object[] row : rows) {
            if (uri.getPath().equals(row[0])) {
                // A fresh copy per query keeps the added "_id" out of the stored values.
                ContentValues values = new ContentValues((ContentValues) row[2]);
                values.put("_id", (Long) row[1]);
                table.add(values);
                columns.addAll(values.keySet());
            }
        }
        if (sortOrder != null) {
            // Only the first word of the sort order counts, so "date_added DESC" sorts ascending.
            // Values compare as strings, not numbers: "10" sorts before "9". A row missing the
            // column compares as "null". The sort is stable, so equal rows keep insert order.
            final String column = sortOrder.split(" ")[0];
            Collections.sort(table, (a, b) -> String.valueOf(a.get(column)).compareTo(String.valueOf(b.get(column))));
        }
        // A requested column that a row lacks yields a null cell, since ContentValues.get returns
        // null for an absent key.
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues values : table) {
            Object[] cells = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                cells[i] = values.get(names[i]);
            }
            cursor.addRow(cells);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever removed; rows last as long as the provider instance.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
