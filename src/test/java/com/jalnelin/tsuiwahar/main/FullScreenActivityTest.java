/*
 * Tests the full-screen AR view. It is reached from the main screen through
 * FullScreenIntermediateActivity and leaves the same way. Opening it requires, in order: the main
 * screen's button, settling main and the intermediate, the full-screen activity, then an answer to
 * its storage permission request through Dexter. The tests cover the tutorial overlay, the more
 * menu, share and gift, home and back returning to main, saving a capture only once storage is
 * granted, and switching the camera.
 */
package com.jalnelin.tsuiwahar.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.mycollection.MyCollectionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullScreenActivityTest extends AppTest {

    /** Main screen, full screen button, the intermediate, then the user's answer for storage. */
    private ActivityController<FullScreenActivity> openFullScreen(boolean grantWrite) {
        // Launches a new main screen each time; the overload below reuses one that already exists.
        return openFullScreen(launchToMain(activity -> { }), grantWrite);
    }

    /**
     * Each startNext takes the activity its predecessor started, so these steps must keep this
     * order.
     */
    private ActivityController<FullScreenActivity> openFullScreen(ActivityController<MainActivity> main, boolean grantWrite) {
        main.get().findViewById(R.id.fullscreen_btn).performClick();
        ActivityController<FullScreenIntermediateActivity> intermediate = startNext(FullScreenIntermediateActivity.class);
        settle(main, intermediate);
        ActivityController<FullScreenActivity> fullScreen = startNext(FullScreenActivity.class);
        answerWritePermission(grantWrite);
        return fullScreen;
    }

    private void answerWritePermission(boolean grant) {
        DexterActivity dexter = startNext(DexterActivity.class).get();
        // With no pending permission request there is nothing to answer, and the method returns.
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (request == null)
            return;
        // The permission is also granted on the application, so later permission checks agree with
        // the answer given to Dexter.
        if (grant)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(request.requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuTutorialShareAndGift() {
        FullScreenActivity fullScreen = openFullScreen(true).get();
        View tutorial = fullScreen.findViewById(R.id.fullscreen_tutorial), cover = fullScreen.findViewById(R.id.more_btn_activated_cover);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        // Idles a second so the overlay's hide finishes; the tutorial is then stored as seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tutorial.getVisibility());
        assertFalse(SharedUtils.getNeedFullscreenTutorial(app));

        // More opens a cover; tapping the cover closes the menu, and the info button closes it too
        // while reopening the tutorial.
        fullScreen.findViewById(R.id.more_btn).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        fullScreen.findViewById(R.id.more_btn).performClick();
        fullScreen.findViewById(R.id.fullscreen_info_btn).performClick();
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        // Share starts a chooser wrapping an ACTION_SEND intent; the gift button opens the
        // collection screen.
        fullScreen.findViewById(R.id.fullscreen_share_btn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        fullScreen.findViewById(R.id.fullscreen_gift_btn).performClick();
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAndBackReturnToMainWithoutEntrance() {
        ActivityController<MainActivity> main = launchToMain(activity -> { });
        // The first pass leaves by the home button and the second by back. Both go through the
        // intermediate to a main screen flagged BACK_FROM_FULLSCREEN, whose buttons show at once
        // with no entrance. The new main is reused by the next pass.
        for (boolean home : new boolean[]{true, false}) {
            ActivityController<FullScreenActivity> fullScreen = openFullScreen(main, true);
            if (home)
                fullScreen.get().findViewById(R.id.fullscreen_home_btn).performClick();
            else
                fullScreen.get().onBackPressed();
            ActivityController<FullScreenIntermediateActivity> intermediate = startNext(FullScreenIntermediateActivity.class);
            settle(fullScreen, intermediate);
            main = startNext(MainActivity.class);
            assertTrue(main.getIntent().getBooleanExtra(MainActivity.BACK_FROM_FULLSCREEN, false));
            assertEquals(View.VISIBLE, main.get().findViewById(R.id.shops).getVisibility());
        }
    }

    @Test
    public void captureSavesThePictureOnceStorageIsGrantedAndSwitchTellsTheWorld() {
        // Before storage is granted the public Pictures directory is missing or empty, so a
        // capture saves nothing.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FullScreenActivity fullScreen = openFullScreen(false).get();
        fullScreen.findViewById(R.id.capture_photo_btn).performClick();
        assertFalse(pictures.exists() && pictures.list().length > 0);
        // The refused capture starts a new Dexter request. Granting it lets the next capture save
        // exactly one file.
        answerWritePermission(true);

        fullScreen.findViewById(R.id.capture_photo_btn).performClick();
        assertEquals(1, pictures.list().length);

        fullScreen.findViewById(R.id.switch_camera_btn).performClick();
        // Switching the camera logs a JavaScript call under the ArchitectView tag; the test reads
        // the last entry.
        assertEquals("callJavascript World.switchCam()", ShadowLog.getLogsForTag("ArchitectView").get(ShadowLog.getLogsForTag("ArchitectView").size() - 1).msg);
    }
}
