/*
 * Acts as the client side of the download provider, addressed by a content URI built from the
 * package name. enqueue inserts a pending row, and the provider then starts the service.
 * pauseDownload, resumeDownload and restartDownload only change a row's status and progress
 * through setStatus. queryByUri wraps its cursor in CursorTranslator, which adds a local_uri
 * column. The status codes are distinct bits: 1, 2, 4, 8 and 16.
 */
package com.lannoria.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import java.io.File;

/**
 * The downloads kept by com.lannoria.providers.downloads.DownloadProvider, and run by its
 * DownloadService.
 */
public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private final ContentResolver mResolver;
    private final Uri mBaseUri;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        // Each app gets its own provider authority, derived from its package name.
        mBaseUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
    }

    public Uri getBaseUri() {
        return mBaseUri;
    }

    /**
     * @return the newest download of that url, or null
     */
    public Cursor queryByUri(String url) {
        // Sorting by descending _id makes the first row the most recent enqueue of that URL.
        Cursor cursor = mResolver.query(mBaseUri, null, "uri=?", new String[] {url}, "_id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            // The caller owns the returned cursor and must close it; an empty result is closed
            // here instead.
            return new CursorTranslator(cursor, mBaseUri);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public CursorLoader queryLoaderByUri(Context context, String url) {
        // Runs the same query as queryByUri through a loader, but without CursorTranslator, so it
        // has no local_uri column.
        return new CursorLoader(context, mBaseUri, null, "uri=?", new String[] {url}, "_id DESC");
    }

    /**
     * @return the id of the new, pending download
     */
    public long enqueue(String url, Request request) {
        ContentValues values = new ContentValues();
        values.put("uri", url);
        // Only the destination's path is stored, so setDestinationUri must have been called before
        // enqueue.
        values.put("local_filename", request.mDestinationUri.getPath());
        values.put("status", STATUS_PENDING);
        // parseId reads the id that the provider's insert appended to the base URI.
        return ContentUris.parseId(mResolver.insert(mBaseUri, values));
    }

    public void pauseDownload(long id) {
        // Pausing only changes the status; the service notices it at its next progress update and
        // stops.
        setStatus(id, STATUS_PAUSED, new ContentValues());
    }

    public void resumeDownload(long id) {
        // Setting the status to pending makes the provider start the service, which continues from
        // the stored bytes_so_far.
        setStatus(id, STATUS_PENDING, new ContentValues());
    }

    /**
     * @description 清除已下载的部分，从头开始
     */
    public void restartDownload(long id) {
        Cursor cursor = mResolver.query(mBaseUri, null, "_id=?", new String[] {String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The partial file is deleted so that the next attempt writes from its first byte.
                new File(cursor.getString(cursor.getColumnIndexOrThrow("local_filename"))).delete();
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("bytes_so_far", 0);
        // Here -1 means an unknown size, as in the table's default.
        values.put("total_size", -1);
        setStatus(id, STATUS_PENDING, values);
    }

    private void setStatus(long id, int status, ContentValues values) {
        // The status joins the given values, so each change is one update on one row.
        values.put("status", status);
        mResolver.update(mBaseUri, values, "_id=?", new String[] {String.valueOf(id)});
    }

    public static class Request {
        private final Uri mUri;
        private Uri mDestinationUri;
        private boolean mShowRunningNotification = true;

        public Request(Uri uri) {
            mUri = uri;
        }

        public Request setDestinationUri(Uri uri) {
            mDestinationUri = uri;
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            mShowRunningNotification = show;
            return this;
        }
    }

    /**
     * Adds the column local_uri: the file: URI of local_filename.
     */
    public static class CursorTranslator extends CursorWrapper {
        /**
         * This column is computed from local_filename and is not stored in the table.
         */
        private static final String LOCAL_URI = "local_uri";

        public CursorTranslator(Cursor cursor, Uri baseUri) {
            super(cursor);
        }

        private int getLocalUriIndex() {
            // The added column takes the index after the last real one. For example, with 7 real
            // columns local_uri is index 7 and getColumnCount reports 8.
            return super.getColumnCount();
        }

        @Override
        public int getColumnCount() {
            return super.getColumnCount() + 1;
        }

        @Override
        public String[] getColumnNames() {
            String[] names = super.getColumnNames();
            String[] all = new String[names.length + 1];
            System.arraycopy(names, 0, all, 0, names.length);
            all[names.length] = LOCAL_URI;
            return all;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return LOCAL_URI.equals(columnName) ? getLocalUriIndex() : super.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            return LOCAL_URI.equals(columnName) ? getLocalUriIndex() : super.getColumnIndexOrThrow(columnName);
        }

        @Override
        public String getString(int columnIndex) {
            // Only getString serves the extra column; the other typed getters are not overridden.
            if (columnIndex != getLocalUriIndex()) {
                return super.getString(columnIndex);
            }
            String filename = super.getString(super.getColumnIndexOrThrow("local_filename"));
            return filename == null ? null : Uri.fromFile(new File(filename)).toString();
        }
    }
}
