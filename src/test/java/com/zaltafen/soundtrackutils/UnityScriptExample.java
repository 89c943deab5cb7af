/*
 * Runs the shared test helpers in sequence against one activity and prints the touch readings,
 * while ShadowLog.stream echoes every message sent to the UnityPlayer stub.
 */
package com.zaltafen.soundtrackutils;

import static com.zaltafen.soundtrackutils.UnityPlayerFastInputActivityTest.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays the game's Unity scripts: `mvn test -Dtest=UnityScriptExample`. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {

    @Test
    public void play() {
        // Sends log output, including each UnitySendMessage line, to standard output.
        ShadowLog.stream = System.out;
        UnityPlayerFastInputActivity activity = launch();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE }) {
            // y is 200 for ACTION_DOWN (0) and 300 for ACTION_MOVE (2).
            System.out.println("touch (x y time action), now: " + touch(activity, action,
                    SystemClock.uptimeMillis(), 100, 200 + 50 * action) + ", " + activity.getCurrentTime());
        }
        System.out.println("externalStorageReadAllowed: " + activity.externalStorageReadAllowed());
        // Run before the grant, so this prints M.Song(null).
        activity.runMusicSelector("M", "Song", "Pick");

        // The request must be recorded before answer reads it; granting afterwards also lets the
        // chooser below start.
        activity.requestExternalStorageRead("M", "Allowed");
        grant(activity);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        choose(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/theme.mp3")));
        choose(activity, Activity.RESULT_CANCELED, null);
    }
}
