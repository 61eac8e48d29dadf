/*
 * Tests the splash screen with Robolectric against the test backend. On start-up it stores a
 * language, fetches a device token unless one is stored, loads resources, then moves on to the
 * terms screen or the main screen. The camera permission is requested through Dexter. Refusing it,
 * or cancelling its rationale dialog, finishes the splash. The version numbers in the resources
 * answer lead to an error dialog, a forced store update or an optional update, and failed or
 * refused requests show a message with a retry button. Preferences live in SharedUtils, so each
 * test stores what it needs before launching the splash.
 */
package com.jalnelin.tsuiwahar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.model.Language;
import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * Path of the resources request; the version tests pass it to answerWith to replace the
     * backend's answer.
     */
    private static final String RESOURCES = "api/resources/getResources";

    /**
     * Builds a successful resources answer with a fixed store link and empty region and prize
     * lists. For example, versions(3, 2) sets latestVersion 3 and supportVersion 2, which the
     * tests below expect to force an update, while versions(2, 1) expects only an optional one.
     */
    private static String versions(int latest, int support) {
        return "{\"ResultCode\":\"0\",\"AppVersion\":{\"latestVersion\":" + latest + ",\"supportVersion\":" + support
                + ",\"appLink\":\"market://details?id=app\"},\"RegionArea\":[],\"Prize\":[]}";
    }

    /**
     * Clicks the given button of the most recent AlertDialog, then idles the main looper so any
     * work the click posts runs before the test asserts.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpGetsTokenAndResourcesThenAsksForTerms() {
        // With nothing stored, the flow ends on the terms screen, the language defaults to "en",
        // and the backend's default answer holds three region areas and three prizes.
        loadResources();

        startNext(TermsAndConditionActivity.class);
        assertEquals("en", SharedUtils.getUserLang(app));
        assertNotNull(SharedUtils.getDeviceToken(app));
        assertEquals(3, SharedUtils.getRegionAreas().length);
        assertEquals(3, SharedUtils.getPrize().length);
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void languageComesFromTheDeviceOnlyWhenNoneIsStored() {
        // The device qualifier zh-rHK maps to the Traditional Chinese code. A second create with
        // English already stored leaves English in place, so the device locale is only a fallback.
        launchSplash();
        assertEquals(Language.LANG_CODE_ZHT, SharedUtils.getUserLang(app));

        SharedUtils.setUserLang(Language.LANG_CODE_EN, app);
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(Language.LANG_CODE_EN, SharedUtils.getUserLang(app));
    }

    @Test
    public void localeRules() {
        // Each pair is a locale tag and its expected code. Taiwan, Hong Kong, Macau and an
        // explicit Hant script give zh-Hant; other Chinese, including bare "zh", gives zh-Hans;
        // any other language gives "en", even with a Hong Kong region. The tag is also the
        // assertion message.
        String[][] cases = {{"zh-TW", "zh-Hant"}, {"zh-HK", "zh-Hant"}, {"zh-MO", "zh-Hant"}, {"zh-Hant-SG", "zh-Hant"},
                {"zh-CN", "zh-Hans"}, {"zh-SG", "zh-Hans"}, {"zh", "zh-Hans"}, {"fr-FR", "en"}, {"en-HK", "en"}};
        for (String[] c : cases)
            assertEquals(c[0], c[1], SharedUtils.convertLangCodeFromAndroid(Locale.forLanguageTag(c[0])));
    }

    @Test
    public void deniedCameraClosesTheApp() {
        // setup() runs the splash through create, start and resume, which makes it ask for the
        // camera permission and start DexterActivity; the test then answers that request with a
        // denial.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        DexterActivity dexter = startNext(DexterActivity.class).get();
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling delivers the denial back to the splash, which then finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void rationaleDialogCancelDeniesAndOkAsksAgain() {
        // With the rationale flag on, Dexter shows the camera purpose dialog before requesting the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Cancel must finish the splash without a new request; OK must request again and keep the
        // splash open. A fresh splash is built on each pass.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            DexterActivity dexter = startNext(DexterActivity.class).get();
            assertEquals(app.getString(R.string.camera_purpose), latestDialogMessage());
            press(button);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, splash.get().isFinishing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, shadowOf(dexter).getLastRequestedPermission() != null);
        }
    }

    @Test
    public void storedTokenIsNotFetchedAgain() {
        // A stored token is kept as it is, and the resources still load with it.
        SharedUtils.setDeviceToken("stored-token", app);
        loadResources();
        assertEquals("stored-token", SharedUtils.getDeviceToken(app));
        assertEquals(3, SharedUtils.getPrize().length);
    }

    @Test
    public void versionBelowOneIsAnError() {
        // Version code 0 in the package info leads to the version error dialog, and its OK button
        // finishes the splash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        ActivityController<SplashActivity> splash = launchSplash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.app_version_error), latestDialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void unsupportedVersionMustUpdate() throws Exception {
        answerWith(RESOURCES, versions(3, 2));
        // A stored token leaves only the resources request, so its replaced answer decides the
        // outcome.
        SharedUtils.setDeviceToken("stored-token", app);
        ActivityController<SplashActivity> splash = launchSplash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.app_need_update), latestDialogMessage());
        // OK opens the store link from the answer as an ACTION_VIEW intent and finishes the
        // splash.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app", store.getDataString());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndLaterGoesOn() throws Exception {
        answerWith(RESOURCES, versions(2, 1));
        SharedUtils.setDeviceToken("stored-token", app);
        // Terms are marked as already agreed, so choosing Later leads to MainActivity instead of
        // the terms screen.
        SharedUtils.setNeedAgreeTerms(false, app);
        launchSplash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.app_can_update), latestDialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        startNext(MainActivity.class);
    }

    @Test
    public void networkFailureOffersRetryThatRepeatsTheRequest() {
        // Points the API at a port on the local host so every request fails. The retry succeeds
        // after the property is restored, so the URL is read again on each attempt.
        System.setProperty("api.url", "http://127.0.0.1:1/");
        SplashActivity splash = launchSplash().get();
        TextView msg = splash.findViewById(R.id.msg), retry = splash.findViewById(R.id.retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error), msg.getText().toString());
        // The failed token request stores no token.
        assertNull(SharedUtils.getDeviceToken(app));

        System.setProperty("api.url", backend.url());
        retry.performClick();
        // Waits until the retry has queued the next activity; by then the token is stored and the
        // flow goes to terms.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNotNull(SharedUtils.getDeviceToken(app));
        startNext(TermsAndConditionActivity.class);
    }

    @Test
    public void serverErrorShowsItsMessagesAndBadAnswersTheNetworkError() throws Exception {
        // The token request gets ResultCode "1" with two messages, and the resources request gets
        // text that is not JSON.
        answerWith("api/resources/getDeviceToken", "{\"ResultCode\":\"1\",\"error_messages\":[\"Closed\",\"Try later\"]}",
                RESOURCES, "<html>");
        SplashActivity splash = launchSplash().get();
        TextView msg = splash.findViewById(R.id.msg), retry = splash.findViewById(R.id.retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The server's messages are shown joined by a newline.
        assertEquals("Closed\nTry later", msg.getText().toString());

        // With a token stored, the token request is skipped and the resources answer is reached.
        // Its "<html>" body shows the generic network error, and the splash stays open.
        SharedUtils.setDeviceToken("stored-token", app);
        splash = launchSplash().get();
        TextView msg2 = splash.findViewById(R.id.msg);
        waitFor(() -> msg2.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error), msg2.getText().toString());
        assertFalse(splash.isFinishing());
    }
}
