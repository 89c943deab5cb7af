/*
 * Drives UnityPlayerFastInputActivity under Robolectric and checks what it returns: touch
 * coordinates and times read back through getters, and script messages that the UnityPlayer stub
 * writes to the log under the tag UnityPlayer. The static helpers launch the activity from the
 * package's launcher intent, dispatch touches, grant storage access, answer its permission request
 * and return a picked file to its music selector. After each step, sent reads the one message that
 * step should produce. The helpers are static so UnityScriptExample can reuse them.
 */
package com.zaltafen.soundtrackutils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerFastInputActivityTest {

    /**
     * Fails unless the manifest's launcher entry is this activity, then takes it through its
     * startup lifecycle so it can receive events.
     */
    static UnityPlayerFastInputActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerFastInputActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(UnityPlayerFastInputActivity.class, launcher).setup().get();
    }

    static String touch(UnityPlayerFastInputActivity activity, int action, long time, float x, float y) {
        // Down time and meta state are 0; the event time is in milliseconds and the activity
        // reports it in seconds, so 12345 reads back as 12.345.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        return activity.getTouchX() + " " + activity.getTouchY() + " " + activity.getTouchTime()
                + " " + activity.getEventAction();
    }

    static void answer(UnityPlayerFastInputActivity activity, int... grants) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no grants this also passes an empty permissions array, like an interrupted request,
        // and the activity must then report False.
        activity.onRequestPermissionsResult(request.requestCode,
                grants.length == 0 ? new String[0] : request.requestedPermissions, grants);
    }

    static void grant(UnityPlayerFastInputActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    static Intent choose(UnityPlayerFastInputActivity activity, int resultCode, Intent data) {
        // A chooser is started only once storage read is granted, so call grant first or there is
        // no started activity to answer.
        activity.runMusicSelector("M", "Song", "Pick");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return chooser;
    }

    /**
     * JUnit builds a new test instance for each test method, so every test gets a freshly launched
     * activity.
     */
    private final UnityPlayerFastInputActivity activity = launch();

    private static String sent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        // Each step must send exactly one message; clearing the log stops the next call from
        // counting it again.
        assertEquals(1, logs.size());
        ShadowLog.clear();
        return logs.get(0).msg;
    }

    @Test
    public void fastTouchInput() {
        assertEquals("10.0 20.0 12.345 0", touch(activity, MotionEvent.ACTION_DOWN, 12345, 10, 20));
        assertEquals("30.0 40.0 23.456 2", touch(activity, MotionEvent.ACTION_MOVE, 23456, 30, 40));
        // A delta of zero holds because Robolectric's clock does not move between the two reads.
        assertEquals(SystemClock.uptimeMillis() / 1000.0, activity.getCurrentTime(), 0);
    }

    @Test
    public void storageReadPermission() {
        assertFalse(activity.externalStorageReadAllowed());
        grant(activity);
        assertTrue(activity.externalStorageReadAllowed());

        // The permission is requested even though it is already granted, and the three answers
        // below all reuse this one request.
        activity.requestExternalStorageRead("M", "Allowed");
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("M.Allowed(\"True\")", sent());
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("M.Allowed(\"False\")", sent());
        answer(activity);
        assertEquals("M.Allowed(\"False\")", sent());
    }

    @Test
    public void musicSelector() {
        activity.runMusicSelector("M", "Song", "Pick");
        // Without the permission nothing is started and the script receives null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("M.Song(null)", sent());

        grant(activity);
        Intent chooser = choose(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///a.mp3")));
        assertEquals("M.Song(\"/a.mp3\")", sent());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser carries the given title and wraps a GET_CONTENT intent limited to audio.
        assertEquals(Intent.ACTION_CHOOSER + " Pick " + Intent.ACTION_GET_CONTENT + " audio/*",
                chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE) + " "
                        + target.getAction() + " " + target.getType());
        // Cancelling, or OK with no data, both yield an empty string rather than null.
        choose(activity, Activity.RESULT_CANCELED, null);
        assertEquals("M.Song(\"\")", sent());
        choose(activity, Activity.RESULT_OK, null);
        assertEquals("M.Song(\"\")", sent());
    }
}
