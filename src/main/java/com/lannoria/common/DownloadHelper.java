/*
 * Follows one download, keyed by its URL, through the app's DownloadManager and reports its state
 * to a Callback. The constructor looks up any existing record to learn the column indexes and the
 * download id; query(), start() and resume() then drive a LoaderManager loader whose results
 * arrive in onLoadFinished. Each result becomes mCursor, which every getter reads, and is checked
 * for a deleted file before its status is sent to the callback. Running results also pass through
 * fix(), which pauses and resumes a stalled download once.
 */
package com.lannoria.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lannoria.platform.R;
import com.lannoria.providers.DownloadManager;
import com.lannoria.providers.downloads.DownloadService;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载信息查询接口
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DownloadHelper implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;
    /**
     * Shared by every helper in the process, so each instance gets its own loader id, starting at
     * 1, and two helpers on one activity's LoaderManager do not replace each other's loader.
     */
    private static AtomicInteger sLoaderId = new AtomicInteger(0);
    private LoaderManager mLoaderManager;
    private Loader<Cursor> mLoader;
    /**
     * Holds the constructor's query cursor, closed right after use, until the first load; each
     * load result then replaces it, and the getters below read its current row.
     */
    private Cursor mCursor;
    private DownloadManager mDownloadManager;

    private int mIdColumnId;
    private int mStatusColumnId;
    private int mReasonColumnId;
    private int mTotalBytesColumnId;
    private int mCurrentBytesColumnId;
    private int mLocalUriColumnId;
    private int mLocalFilenameColumnId;

    private Callback mCallback;
    private int mLoaderId;
    private String mDownloadUrl;
    private String mFilename;

    public interface Callback {
        void onNotYetStart();

        void onPending();

        void onRunning(int progress, String text);

        void onPaused(int progress, String text);

        void onSuccessful(String localFilename);

        void onFailed(int reason, String text);
    }

    /**
     * Builds on the caller's thread; the mHandler field initializer needs that thread to have a
     * Looper, so constructing the helper on a thread without one throws.
     */
    public DownloadHelper(Activity activity, String downloadUrl, String filename, Callback callback) {
        mContext = activity;
        mDownloadUrl = downloadUrl;
        mFilename = filename;
        mCallback = callback;

        mLoaderManager = activity.getLoaderManager();
        mLoaderId = sLoaderId.incrementAndGet();

        mDownloadManager = new DownloadManager(activity.getContentResolver(), activity.getPackageName());
        mCursor = mDownloadManager.queryByUri(downloadUrl);
        // This query only resolves the column indexes and the record's id, and the cursor is then
        // closed. mCursor stays non-null, so haveCursor() means a record for this URL existed when
        // the helper was built.
        if (haveCursor()) {
            try {
                initCursor(mCursor);
                // Reading the id while the cursor is open caches it in mDownloadId, so pause() and
                // resume() can still use it after this cursor is closed.
                getDownloadId();
            } finally {
                mCursor.close();
            }
        }
    }

    /**
     * When no cursor exists yet, neither from the constructor's lookup nor from an earlier load,
     * this only reports onNotYetStart; otherwise the current state arrives later through
     * onLoadFinished.
     */
    public void query() {
        if (haveCursor()) {
            initLoader();
        } else {
            mCallback.onNotYetStart();
        }
    }

    /**
     * Starts DownloadService first, then enqueues a request keyed by the URL that writes to the
     * file PathManager gives for mFilename, with the running notification turned off.
     */
    public void start() {
        try {
            mContext.startService(new Intent(mContext, DownloadService.class));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl));
            request.setDestinationUri(Uri.fromFile(PathManager.getInstance().getDownloadFile(mFilename)));
            request.setShowRunningNotification(false);
            mDownloadManager.enqueue(mDownloadUrl, request);
            // mStarted is set only after enqueue returns. If a SecurityException is thrown,
            // mStarted stays false, no loader starts and the caller is told of the failure.
            mStarted = true;
            initLoader();
        } catch (SecurityException e) {
            e.printStackTrace();
            mCallback.onFailed(1000, getUnknownErrorMessage());
        }
    }

    /**
     * Does nothing until a cursor exists, so right after start(), before the first load arrives, a
     * download that had no earlier record cannot be paused.
     */
    public void pause() {
        if (haveCursor()) {
            mDownloadManager.pauseDownload(getDownloadId());
            mStarted = false;
        }
    }

    public void resume() {
        if (haveCursor()) {
            mDownloadManager.resumeDownload(getDownloadId());
            mStarted = true;
            // A paused or successful load stops the loader, so resuming must start it again to see
            // progress.
            initLoader();
        }
    }

    private boolean mStarted;

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * The first call creates the loader through LoaderManager; later calls restart a loader that
     * onLoadFinished stopped, or force a fresh query on one still running.
     */
    private void initLoader() {
        if (mLoader != null) {
            if (!mLoader.isStarted()) {
                mLoader.startLoading();
            } else {
                mLoader.forceLoad();
            }
        } else {
            mLoader = mLoaderManager.initLoader(mLoaderId, null, this);
        }
    }

    private boolean haveCursor() {
        return mCursor != null;
    }

    private void initCursor(Cursor cursor) {
        mCursor = cursor;
        if (haveCursor()) {
            mIdColumnId = mCursor.getColumnIndexOrThrow("_id");
            mStatusColumnId = mCursor.getColumnIndexOrThrow("status");
            mReasonColumnId = mCursor.getColumnIndexOrThrow("reason");
            mTotalBytesColumnId = mCursor.getColumnIndexOrThrow("total_size");
            mCurrentBytesColumnId = mCursor.getColumnIndexOrThrow("bytes_so_far");
            mLocalUriColumnId = mCursor.getColumnIndexOrThrow("local_uri");
            mLocalFilenameColumnId = mCursor.getColumnIndexOrThrow("local_filename");
        }
    }

    /**
     * Returns true when bytes were received but the local file name is empty or the file is gone,
     * and the caller then skips the normal status dispatch. Example: bytes_so_far 2048 with the
     * file deleted restarts the download if mStarted is true, else reports onNotYetStart. With 0
     * bytes nothing is checked.
     */
    private boolean handleFileMissing(int status) {
        String local_filename = getLocalFilename();
        boolean needRestart = getCurrentBytes() > 0 &&
                (TextUtils.isEmpty(local_filename) || !new File(local_filename).exists());
        if (needRestart) {
            if (mStarted) {
                mDownloadManager.restartDownload(getDownloadId());
            } else {
                mCallback.onNotYetStart();
            }
        }
        return needRestart;
    }

    /**
     * Stall-detection state used only by fix(): the byte count seen on the previous check, the
     * status of the first load (-1 until one arrives) and how many checks saw no new bytes.
     */
    long mLastCurrentBytes;
    int mFirstStatus = -1;
    int mCount;

    /**
     * Set once the pause and resume has been done, so fix() restarts a stalled download at most
     * once per helper.
     */
    boolean mFix = false;

    private final Handler mHandler = new Handler();
    private final Runnable mRecheck = new Runnable() {
        @Override
        public void run() {
            // Only a download that is still running is checked again.
            if (getStatus() == DownloadManager.STATUS_RUNNING) {
                fix();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onLoadFinished(int status) {
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                mCallback.onPending();
                break;
            case DownloadManager.STATUS_RUNNING:

                fix();

                // falls through to report progress
            case DownloadManager.STATUS_PAUSED:
                long currentBytes = getCurrentBytes();
                long totalBytes = getTotalBytes();
                // Example: total 1000 and current 250 give 25; a total of -1 gives 0.
                int progress = getProgressValue(totalBytes, currentBytes);
                String progressText = getProgressText(totalBytes, currentBytes);

                // The running case falls through to here, so status picks between the running and the
                // paused callback.
                if (status == DownloadManager.STATUS_RUNNING)
                    mCallback.onRunning(progress, progressText);
                else
                    mCallback.onPaused(progress, progressText);

                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                mCallback.onSuccessful(getLocalFilename());
                break;
            case DownloadManager.STATUS_FAILED:
                mCallback.onFailed(getReason(), getErrorMessage());
                break;
        }
        // Only paused and successful stop the loader; pending, running and failed keep it loading
        // so later changes are still delivered.
        boolean stop = status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_SUCCESSFUL;
        if (stop && mLoader.isStarted()) {
            mLoader.stopLoading();
        }
    }

    // Restarts a running download once if its byte count stalls; rechecks 5 seconds after the last
    // running load until then.
    private void fix() {
        // Example: the first load is running at 500 bytes and mLastCurrentBytes is still 0, so
        // mCount stays 0, 500 is stored and a recheck is posted; 5 s later the same cursor again
        // shows 500, mCount becomes 1 and the download is paused and resumed. A download first
        // seen pending or paused never counts stalls.
        long currentBytes = getCurrentBytes();
        if (mFirstStatus == DownloadManager.STATUS_RUNNING) {
            if (currentBytes == mLastCurrentBytes) {
                mCount++;
            }
        }

        if (!mFix && mCount > 0) {
            mFix = true;
            // pause() clears mStarted, so whether to resume is read before it.
            boolean started = mStarted;
            pause();
            if (started) {
                resume();
            }
        }
        mLastCurrentBytes = getCurrentBytes();

        // mLastCurrentBytes was just read from the same cursor, so while mCount is 0 one recheck
        // stays pending, 5 s after the last running load, on the Looper of the thread that built
        // the helper.
        if (mCount == 0 && currentBytes == mLastCurrentBytes) {
            mHandler.removeCallbacks(mRecheck);
            mHandler.postDelayed(mRecheck, 5000);
        }
    }

    /**
     * Returns 0, which matches none of the status cases, when there is no cursor or it has been
     * closed, so a recheck that finds a closed cursor does nothing.
     */
    public int getStatus() {
        return haveCursor() && !mCursor.isClosed() ? mCursor.getInt(mStatusColumnId) : 0;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    private long mDownloadId;

    // A closed cursor, such as the constructor's before the first load, gives the last id read.
    private long getDownloadId() {
        if (!mCursor.isClosed()) {
            mDownloadId = mCursor.getLong(mIdColumnId);
        }
        return mDownloadId;
    }

    /**
     * These getters read mCursor's current row without a null check; their callers run only after
     * a load has set the cursor.
     */
    private String getLocalFilename() {
        return mCursor.getString(mLocalFilenameColumnId);
    }

    private int getReason() {
        return mCursor.getInt(mReasonColumnId);
    }

    // Reasons: 1006 insufficient space, 1007 device not found, 1008 cannot resume, 1009 file already exists.
    private String getErrorMessage() {
        String errorMsg;
        switch (getReason()) {
            case 1008:
                errorMsg = mContext.getString(R.string.dialog_cannot_resume);
                break;

            case 1007:
                errorMsg = mContext.getString(R.string.dialog_media_not_found);
                break;

            case 1009:
                // Only a file: URI under the external storage root gets the specific message;
                // other locations fall back to the generic one.
                if (isOnExternalStorage(mCursor)) {
                    errorMsg = mContext.getString(R.string.dialog_file_already_exists);
                } else {
                    errorMsg = getUnknownErrorMessage();
                }
                break;

            case 1006:
                if (isOnExternalStorage(mCursor)) {
                    errorMsg = mContext.getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    errorMsg = mContext.getString(R.string.dialog_insufficient_space_on_cache);
                }
                break;

            default:
                errorMsg = getUnknownErrorMessage();
                break;
        }
        return errorMsg;
    }

    private long getTotalBytes() {
        return mCursor.getLong(mTotalBytesColumnId);
    }

    private long getCurrentBytes() {
        return mCursor.getLong(mCurrentBytesColumnId);
    }

    private int getProgressValue(long totalBytes, long currentBytes) {
        return totalBytes == -1 ? 0 : (int) (currentBytes * 100 / totalBytes);
    }

    private String getProgressText(long totalBytes, long currentBytes) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each side goes through getSizeText, so a negative size such as a total of -1 leaves that
        // side empty and the text ends in a bare slash.
        stringBuilder.append(getSizeText(currentBytes)).append("/").append(getSizeText(totalBytes));
        return stringBuilder.toString();
    }

    /**
     * True only for a file: URI whose path starts with the external storage root path; a null
     * local_uri gives false.
     */
    private boolean isOnExternalStorage(Cursor cursor) {
        boolean result = false;
        String localUriString = cursor.getString(mLocalUriColumnId);
        if (localUriString != null) {
            Uri localUri = Uri.parse(localUriString);
            if (localUri.getScheme().equals("file")) {
                String path = localUri.getPath();
                String externalRootPath = Environment.getExternalStorageDirectory().getPath();
                if (path.startsWith(externalRootPath)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private String getUnknownErrorMessage() {
        return mContext.getString(R.string.dialog_failed_body);
    }

    private String getSizeText(long totalBytes) {
        return totalBytes >= 0 ? Formatter.formatFileSize(mContext, totalBytes) : "";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mDownloadManager.queryLoaderByUri(mContext, mDownloadUrl);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results for another loader id, or with no rows, are ignored and leave mCursor as it was.
        if (loader.getId() == mLoaderId && data.moveToFirst()) {
            initCursor(new DownloadManager.CursorTranslator(data, mDownloadManager.getBaseUri()));
            int status = getStatus();

            if (mFirstStatus == -1)
                mFirstStatus = status;

            boolean fileMissing = handleFileMissing(status);
            if (!fileMissing) onLoadFinished(status);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
