package com.ralsalia.nfl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.lannoria.common.DownloadHelper;
import com.lannoria.common.PathManager;
import com.lannoria.providers.DownloadManager;
import com.lannoria.providers.downloads.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** DownloadHelper as an activity uses it, with DownloadService run as Android runs a started service. */
public class DownloadHelperTest extends PlatformTestBase {

    private Activity screen;

    /** What the helper reported, one entry a callback. */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void open() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DownloadHelper helper(String path, String filename) {
        String url = "http://" + app().getBaseInfo().getHost() + "/" + path;
        return new DownloadHelper(screen, url, filename, new DownloadHelper.Callback() {
            public void onNotYetStart() {
                events.add("notYetStart");
            }

            public void onPending() {
                events.add("pending");
            }

            public void onRunning(int progress, String text) {
                // Progress and text are both kept, so await can match text such as 4194304 bytes
                // shown as "/4.19 MB".
                events.add("running " + progress + " " + text);
            }

            public void onPaused(int progress, String text) {
                // Only progress is kept; pauseStopsAndResumeFinishes parses it back as an int.
                events.add("paused " + progress);
            }

            public void onSuccessful(String localFilename) {
                events.add("successful " + localFilename);
            }

            public void onFailed(int reason, String text) {
                events.add("failed " + reason + " " + text);
            }
        });
    }

    /** Runs the started services and the main looper until an event matches regex, and gives it. */
    private String await(String regex) {
        try {
            waitFor(() -> {
                Intent intent;
                // Drains every queued start, delivering each intent to a fresh DownloadService as
                // a start command with flags 0 and start id 1.
                while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                    Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
                }
                return events.stream().anyMatch(e -> e.matches(regex));
            });
        } catch (AssertionError e) {
            // Rethrown with the events seen so far, which waitFor's own message lacks.
            throw new AssertionError("no " + regex + " in " + events);
        }
        // Gives the first match, so an earlier event wins over a later one of the same kind.
        return events.stream().filter(e -> e.matches(regex)).findFirst().get();
    }

    private static void assertContent(File file, int size) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(size, bytes.length);
        for (int i = 0; i < size; i++) {
            // For example, byte 300 must be 300 % 251 = 49.
            assertEquals((byte) (i % 251), bytes[i]);
        }
    }

    @Test
    public void queryNeverStarted() {
        helper("download/1024", "never.bin").query();
        // Read without await, so notYetStart must be reported during query() itself.
        assertEquals("notYetStart", events.get(0));
    }

    @Test
    public void startDownloadsThenQueryReportsIt() throws Exception {
        File file = PathManager.getInstance().getDownloadFile("a.bin");
        helper("download/4194304", "a.bin").start();
        await("running \\d+ .+/4.19 MB");
        assertEquals("successful " + file.getPath(), await("successful.*"));
        assertContent(file, 4194304);

        events.clear();
        // A second helper with the same URL and filename must report the same finished file.
        helper("download/4194304", "a.bin").query();
        assertEquals("successful " + file.getPath(), await("successful.*"));
    }

    @Test
    public void pauseStopsAndResumeFinishes() throws Exception {
        DownloadHelper download = helper("download/4194304", "b.bin");
        download.start();
        // Waiting for non-zero progress makes the pause land mid-transfer.
        await("running [1-9].*");
        download.pause();
        String paused = await("paused.*");
        int progress = Integer.parseInt(paused.substring("paused ".length()));
        assertTrue(paused, progress > 0 && progress < 100);

        download.resume();
        await("successful.*");
        // The last Range header is "bytes=N-" with N above 0, so resume continued from the bytes
        // already written.
        assertTrue(server.ranges.toString(), server.ranges.get(server.ranges.size() - 1).matches("bytes=[1-9]\\d*-"));
        assertContent(PathManager.getInstance().getDownloadFile("b.bin"), 4194304);
    }

    @Test
    public void downloadFirstSeenRunningWithoutBytesIsRestartedOnceAndFinishes() {
        List<Runnable> loads = new ArrayList<Runnable>();
        // The helper's loads are collected instead of run, until the record has been changed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        helper("download/65536", "d.bin").start();
        // Marked running by the service before the helper's first load reads it, with no bytes yet.
        ContentValues running = new ContentValues();
        running.put("status", 2);
        ContentResolver resolver = app().getContentResolver();
        // With no selection, the update applies to every record under the base URI.
        resolver.update(new DownloadManager(resolver, app().getPackageName()).getBaseUri(), running, null, null);
        // Restored before running the held loads, so any tasks they start run normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loads.forEach(Runnable::run);
        await("successful.*");
    }

    @Test
    public void downloadFirstSeenPendingLeavesNoRecheckBehind() {
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        helper("download/4194304", "f.bin").start();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loads.forEach(Runnable::run);
        await("pending");
        await("successful.*");
        // Six seconds of looper time pass, after which no task may be left scheduled (a next time
        // of ZERO).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void pauseBeforeFirstLoadPausesTheRecord() {
        // The second helper pauses before any service command has run. The record must still read
        // as paused at 0.
        helper("download/4194304", "e.bin").start();
        DownloadHelper again = helper("download/4194304", "e.bin");
        again.pause();
        again.query();
        assertEquals("paused 0", await("paused.*"));
    }

    @Test
    public void failingUrlReportsReason() {
        helper("download/missing", "c.bin").start();
        // A 404 from the server must be reported with reason 404 and the text of
        // dialog_failed_body.
        assertEquals("failed 404 " + app().getString(com.lannoria.platform.R.string.dialog_failed_body), await("failed.*"));
    }
}
