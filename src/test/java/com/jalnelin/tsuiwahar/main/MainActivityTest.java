/*
 * Tests the main AR screen reached through launchToMain. The world URL is built from the backend
 * URL and the device token. The welcome dialog, the timed entrance and the first-time tutorial
 * each show once. The tutorial and camera buttons toggle their overlays, and a device with no
 * camera gets a not-supported dialog. A language chooser stores a new language and restarts main
 * through ReloadLangIntermediateActivity. The remaining buttons each open their own screen.
 */
package com.jalnelin.tsuiwahar.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evvivo.architect.ArchitectView;
import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.aboutus.AboutUsActivity;
import com.jalnelin.tsuiwahar.game_rule.GameRuleActivity;
import com.jalnelin.tsuiwahar.location.LocationHostActivity;
import com.jalnelin.tsuiwahar.mycollection.MyCollectionActivity;
import com.jalnelin.tsuiwahar.policy.PolicyActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Idles the main looper for the given number of seconds so delayed animations and posted work
     * complete.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void opensArOnTheDeviceWorldWithWelcomeEntranceAndTutorialOnce() {
        MainActivity main = launchToMain(activity -> { }).get();
        ArchitectView ar = main.findViewById(R.id.architectView);
        // The world URL is the backend URL, then "ar/", then the stored device token.
        assertEquals(backend.url() + "ar/" + SharedUtils.getDeviceToken(app), ar.getWorldUrl());
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.close_btn).performClick();
        assertFalse(welcome.isShowing());

        // Restarted in the stored language, it shows its buttons at once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shops).getVisibility());

        // Opened again in the same process: the entrance, with the tutorial the first time only.
        for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
            // Each new main hides its buttons during the entrance and shows them after four
            // seconds. The tutorial shows on the first pass only, and the welcome dialog stays the
            // only dialog shown.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(View.INVISIBLE, again.findViewById(R.id.shops).getVisibility());
            idle(4);
            assertEquals(View.VISIBLE, again.findViewById(R.id.shops).getVisibility());
            assertEquals(visibility, again.findViewById(R.id.tutorial_bg).getVisibility());
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tutorialAndCameraButtonsToggleTheirOverlays() {
        MainActivity main = launchToMain(activity -> { }).get();
        // The camera-off overlay starts hidden; the camera button shows it and a second press
        // hides it again.
        View tutorial = main.findViewById(R.id.tutorial_bg), cameraOff = main.findViewById(R.id.architectViewOff);
        assertEquals(View.GONE, cameraOff.getVisibility());

        main.findViewById(R.id.tutorial).performClick();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        idle(1);
        assertEquals(View.GONE, tutorial.getVisibility());

        main.findViewById(R.id.camera_btn).performClick();
        assertEquals(View.VISIBLE, cameraOff.getVisibility());
        main.findViewById(R.id.camera_btn).performClick();
        idle(1);
        assertEquals(View.GONE, cameraOff.getVisibility());
    }

    @Test
    public void deviceWithoutCameraGetsTheNotSupportedDialog() {
        // Without any camera feature, main shows the not-supported dialog instead of running AR.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        MainActivity main = launchToMain(activity -> { }).get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.no_support), latestDialogMessage());
    }

    /**
     * Uses the support-library AlertDialog that the chooser is, unlike the platform dialog in the
     * splash tests.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog openLanguageChooser(MainActivity main) {
        main.findViewById(R.id.lang).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newLanguageIsStoredAndMainRestartsThroughReload() {
        ActivityController<MainActivity> main = launchToMain(activity -> { });
        AlertDialog chooser = openLanguageChooser(main.get());
        // Position 0 is Traditional Chinese. OK stores it, finishes main, and restarts it through
        // ReloadLangIntermediateActivity with RELOAD_FROM_LANG_CHANGING and a Chinese locale.
        chooser.getListView().performItemClick(null, 0, 0);
        press(chooser, DialogInterface.BUTTON_POSITIVE);

        assertEquals("zh-Hant", SharedUtils.getUserLang(app));
        assertTrue(main.get().isFinishing());
        ActivityController<ReloadLangIntermediateActivity> reload = startNext(ReloadLangIntermediateActivity.class);
        settle(main, reload);
        MainActivity reloaded = startNext(MainActivity.class).get();
        assertTrue(reloaded.getIntent().getBooleanExtra(MainActivity.RELOAD_FROM_LANG_CHANGING, false));
        assertEquals("zh", reloaded.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void sameLanguageCancelOrBackChangesNothing() {
        MainActivity main = launchToMain(activity -> { }).get();
        AlertDialog chooser = openLanguageChooser(main);
        // OK with no tap keeps English, and Cancel after tapping position 1 keeps it too; neither
        // finishes main nor starts anything.
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        chooser = openLanguageChooser(main);
        chooser.getListView().performItemClick(null, 1, 1);
        press(chooser, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("en", SharedUtils.getUserLang(app));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A tap dismissed with back is forgotten: the chooser opens on the language in use, and
        // choosing the tapped one then changes it.
        chooser = openLanguageChooser(main);
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        chooser = openLanguageChooser(main);
        // The chooser opens checked on English at position 2, not on the tapped position 1.
        // Choosing position 1 and OK then stores zh-Hans.
        assertEquals(2, chooser.getListView().getCheckedItemPosition());
        chooser.getListView().performItemClick(null, 1, 1);
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals("zh-Hans", SharedUtils.getUserLang(app));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = launchToMain(activity -> { }).get();
        // Parallel arrays: each button at index i must start the screen at the same index.
        int[] buttons = {R.id.shops, R.id.my_collection, R.id.game_rule, R.id.about_tw, R.id.tandc};
        Class<?>[] screens = {LocationHostActivity.class, MyCollectionActivity.class, GameRuleActivity.class,
                AboutUsActivity.class, PolicyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
