/*
 * Downloads every pending row over HTTP on one background thread. Each start of the service queues
 * a pass, and a pass repeatedly takes the oldest pending row until none is left. download marks a
 * row running, resumes from its stored byte count with a Range request, and writes progress back
 * through the provider. It stops when a conditional update finds the row no longer running.
 * Finally it stores the bytes and, only if the row is still running, the success or failure
 * status.
 */
package com.lannoria.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.lannoria.providers.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each pending row into its file, one at a time, resuming from the bytes it already has.
 */
public class DownloadService extends Service {

    /** Reason of a download that failed without an HTTP status. */
    private static final int ERROR_UNKNOWN = 1000;

    /**
     * Milliseconds between progress writes.
     */
    private static final long UPDATE_INTERVAL = 200;

    /**
     * One static thread means passes from several starts never overlap and rows download one at a
     * time.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadPending();
                // stopSelf with the start id stops the service only if no newer start has arrived
                // meanwhile.
                stopSelf(startId);
            }
        });
        // Not sticky: the system does not recreate the service after killing it; a later pending
        // write starts it again.
        return START_NOT_STICKY;
    }

    private void downloadPending() {
        ContentResolver resolver = getContentResolver();
        Uri baseUri = new DownloadManager(resolver, getPackageName()).getBaseUri();
        // Re-querying each round picks up rows made pending during a download; the loop ends when
        // a query finds no pending row.
        while (true) {
            Cursor cursor = resolver.query(baseUri, null, "status=?",
                    new String[] {String.valueOf(DownloadManager.STATUS_PENDING)}, "_id");
            if (cursor == null) {
                return;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                download(resolver, baseUri, cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                        cursor.getString(cursor.getColumnIndexOrThrow("local_filename")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far")));
            } finally {
                cursor.close();
            }
        }
    }

    private void download(ContentResolver resolver, Uri baseUri, long id, String url, String filename, long bytes) {
        String[] row = {String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("status", DownloadManager.STATUS_RUNNING);
        // Marking the row running takes it out of the pending set and lets the later
        // "status=running" updates detect a pause.
        resolver.update(baseUri, values, "_id=?", row);
        // A reason of 0 means success; otherwise it holds the HTTP code, or ERROR_UNKNOWN after an
        // IOException.
        int reason = 0;
        String[] running = {String.valueOf(id), String.valueOf(DownloadManager.STATUS_RUNNING)};
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (bytes > 0) {
                // For example, 1000 bytes already on hand give "bytes=1000-".
                conn.setRequestProperty("Range", "bytes=" + bytes + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other answer, such as 404, is stored as the reason and nothing is written to
                // the file.
                reason = code;
            } else {
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server sent the whole file rather than the range, so
                    // counting restarts at zero and the file is overwritten.
                    bytes = 0;
                }
                long length = conn.getContentLengthLong();
                values.clear();
                // A 206 with 4000 bytes after 1000 already held gives a total of 5000; an unknown
                // length stores -1.
                values.put("total_size", length < 0 ? -1 : bytes + length);
                values.put("bytes_so_far", bytes);
                resolver.update(baseUri, values, "_id=?", row);
                File file = new File(filename);
                file.getParentFile().mkdirs();
                // The file is opened for appending only when earlier bytes are being continued.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, bytes > 0)) {
                    byte[] buffer = new byte[16384];
                    long lastUpdate = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        bytes += n;
                        long now = System.currentTimeMillis();
                        // At most five progress updates a second, so that the loaders watching keep up.
                        if (now - lastUpdate >= UPDATE_INTERVAL) {
                            lastUpdate = now;
                            values.clear();
                            values.put("bytes_so_far", bytes);
                            // No row updated: the download was paused. It stops, and its bytes are kept below.
                            if (resolver.update(baseUri, values, "_id=? AND status=?", running) == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A bad URL also ends here, because MalformedURLException is an IOException.
            reason = ERROR_UNKNOWN;
        }
        values.clear();
        values.put("bytes_so_far", bytes);
        // The bytes are kept even if the download was paused meanwhile, so that a resume starts after them.
        resolver.update(baseUri, values, "_id=?", row);
        values.clear();
        values.put("status", reason == 0 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        values.put("reason", reason);
        // The final status applies only while the row is still running, so a paused row stays
        // paused instead of being marked done.
        resolver.update(baseUri, values, "_id=? AND status=?", running);
    }
}
