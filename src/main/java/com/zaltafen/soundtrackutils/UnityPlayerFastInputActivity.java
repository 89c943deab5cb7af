/*
 * Extends the Unity player activity to give scripts three services: the latest touch sample for
 * polling, an audio file chooser, and a request for external storage read permission. The chooser
 * and the permission request are asynchronous. The callback object and function names are stored
 * first, and the result handler later reads them to send the outcome back through
 * UnitySendMessage. Because of this, each result depends on the matching start call having run
 * beforehand.
 */
package com.zaltafen.soundtrackutils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerFastInputActivity extends UnityPlayerActivity {

    private static final String TAG = "Unity";
    /**
     * Identifies the chooser's reply in onActivityResult, separate from the permission request
     * code below.
     */
    private static final int REQUEST_CODE = 6384; // onActivityResult request
                                                  // code

    private volatile float touchX = -1f;
    private volatile float touchY = -1f;
    private volatile long touchTime;
    private volatile int eventAction;

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    /**
     * Event time uses the same uptime clock as getCurrentTime, so the two can be compared. For
     * example, 12345 ms becomes 12.345 seconds.
     */
    public double getTouchTime() {
        return (double) touchTime / 1000;
    }

    public double getCurrentTime() {
        return (double) SystemClock.uptimeMillis() / 1000;
    }

    public int getEventAction() {
        return eventAction;
    }

    private String selectorCallbackObjectName;
    private String selectorCallbackFuncName;

    /**
     * The callback names must be stored before the chooser starts because they are only used when
     * the result arrives. Without read permission, the callback receives null immediately and no
     * chooser is shown.
     */
    public void runMusicSelector(String callbackObjectName,
            String callbackFuncName, String header) {
        selectorCallbackObjectName = callbackObjectName;
        selectorCallbackFuncName = callbackFuncName;

        if (externalStorageReadAllowed()) {
            Intent target = FileUtils.createGetContentIntent();
            // Limits the chooser to audio MIME types.
            target.setType("audio/*");

            Intent intent = Intent.createChooser(target, header);

            startActivityForResult(intent, REQUEST_CODE);
        } else {
            UnityPlayer.UnitySendMessage(selectorCallbackObjectName,
                    selectorCallbackFuncName, null);
        }
    }

    public boolean externalStorageReadAllowed() {

        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private String permissionCallbackObjectName;
    private String permissionCallbackFuncName;

    public void requestExternalStorageRead(String callbackObjectName,
            String callbackFuncName) {
        permissionCallbackObjectName = callbackObjectName;
        permissionCallbackFuncName = callbackFuncName;

        ActivityCompat
                .requestPermissions(
                        this,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 16538;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        case REQUEST_CODE:

            // The path stays null on cancel, on missing data or after an exception, and is then
            // sent as an empty string.
            String path = null;
            // If the file selection was successful
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        // Get the URI of the selected file
                        final Uri uri = data.getData();
                        Log.i(TAG, "Uri = " + uri.toString());

                        // Get the file path for the uri
                        path = FileUtils.getPath(this, uri);
                        Log.i(TAG, "Path = " + path);

                    } catch (Exception e) {
                        Log.e(TAG,
                                "Exception on retrieving audio file path", e);
                    }
                }
            }

            UnityPlayer.UnitySendMessage(selectorCallbackObjectName,
                    selectorCallbackFuncName, path == null ? "" : path);
            break;
        }

        // The base class sees every request code, including this one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
            // If request is cancelled, the result arrays are empty.
            boolean permissionAllowed = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            // Replies with the text "True" or "False" rather than a boolean.
            UnityPlayer.UnitySendMessage(permissionCallbackObjectName,
                    permissionCallbackFuncName, permissionAllowed
                            ? "True"
                            : "False");
            break;
        }
        // Codes not issued here are left to the Unity base activity.
        default:
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The sample is recorded before the base dispatch, so it reflects every event whether or
        // not a view consumes it. The masked action drops the pointer index bits.
        touchX = event.getX();
        touchY = event.getY();
        touchTime = event.getEventTime();
        eventAction = event.getActionMasked();

        return super.dispatchTouchEvent(event);
    }

}
