/*
 * Keeps the download rows in a SQLite table and passes query, insert and update through with the
 * caller's selection; the URI is used only for change notification. Every write that changes rows
 * notifies observers of the URI. A write whose values set the status to pending also starts
 * DownloadService, so enqueue, resume and restart all wake the downloader. Deletion is not
 * supported and returns 0.
 */
package com.lannoria.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lannoria.providers.DownloadManager;

/**
 * Holds the downloads in SQLite; starts DownloadService whenever a download becomes pending.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The defaults give rows inserted by enqueue an unknown size (-1) and no progress
                // (0).
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
                        + " status INTEGER, reason INTEGER, total_size INTEGER DEFAULT -1,"
                        + " bytes_so_far INTEGER DEFAULT 0, local_filename TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Tying the cursor to the URI lets loaders re-query whenever changed notifies that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed insert gives an id of -1, and that id is what gets appended to the returned
        // URI.
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        changed(uri, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        // An update that matched no row neither notifies nor starts the service; DownloadService
        // relies on this count to detect a pause.
        if (count > 0) {
            changed(uri, values);
        }
        return count;
    }

    private void changed(Uri uri, ContentValues values) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        // The written values are checked, not the row's stored status, so progress updates never
        // start the service; only writes of status 1 do.
        Integer status = values.getAsInteger("status");
        if (status != null && status == DownloadManager.STATUS_PENDING) {
            // Starting the service while it runs is allowed; each start queues another pass there.
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
