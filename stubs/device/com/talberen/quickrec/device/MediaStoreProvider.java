// Device stand-in for the platform's media store (MediaProvider, authority "media"), which
// Robolectric leaves out: one table of indexed files in an in-memory SQLite database, queried,
// updated and deleted through content://media/external/file and content://media/external/audio/media
// (with /<id> for one row). Changing DISPLAY_NAME renames the file and its _data path and deleting a
// row deletes its file, as the platform does; MediaStore.createDeleteRequest gets a request whose
// approval (Device.approveDeleteRequest) deletes the listed rows and files.
package com.talberen.quickrec.device;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private static final String FILES = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER,"
                + " duration INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** The media scanner's part: adds or refreshes the row of a file, read from the file itself. */
    Uri index(File file, int duration) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DURATION, Math.max(duration, 0));
        String[] args = {file.getAbsolutePath()};
        if (db.update(FILES, values, "_data=?", args) == 0) {
            db.insert(FILES, null, values);
        }
        long id = DatabaseUtils.longForQuery(db, "SELECT _id FROM files WHERE _data=?", args);
        // Audio the decoder can read is listed under audio/media, anything else only as a file.
        return ContentUris.withAppendedId(duration >= 0 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"), id);
    }

    private static String where(Uri uri, String selection) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment())
                ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment())
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(FILES, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        Cursor rows = db.query(FILES, new String[] {"_id", "_data"}, where(uri, selection), args(uri, selectionArgs),
                null, null, null);
        while (rows.moveToNext()) {
            ContentValues row = new ContentValues(values);
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (name != null && !values.containsKey(MediaStore.MediaColumns.DATA)) {
                File from = new File(rows.getString(1));
                File to = new File(from.getParentFile(), name);
                from.renameTo(to);
                row.put(MediaStore.MediaColumns.DATA, to.getAbsolutePath());
            }
            count += db.update(FILES, row, "_id=?", new String[] {rows.getString(0)});
        }
        rows.close();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = db.query(FILES, new String[] {"_data"}, where(uri, selection), args(uri, selectionArgs),
                null, null, null);
        while (rows.moveToNext()) {
            new File(rows.getString(0)).delete();
        }
        rows.close();
        return db.delete(FILES, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // MediaStore.createDeleteRequest: the URIs go into the request the user is asked to approve.
        Bundle result = new Bundle();
        if ("create_delete_request".equals(method)) {
            Intent request = new Intent(DELETE_REQUEST);
            request.setClipData((ClipData) extras.getParcelable("clip_data"));
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, request,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
        }
        return result;
    }

    static final String DELETE_REQUEST = "com.android.providers.media.action.DELETE_REQUEST";

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
