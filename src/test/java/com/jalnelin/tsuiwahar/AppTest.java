package com.jalnelin.tsuiwahar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;


import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.main.ReloadLangIntermediateActivity;
import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.karumi.dexter.Dexter;
import com.sun.net.httpserver.HttpServer;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in backend. Android's part is done here: the
 * user's permission grant, Dexter's permission activity, and each activity the app's intents name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    protected Application app;
    private HttpServer canned;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("api.url", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Points the app at a server that gives these answers (path, body, path, body, ...). */
    protected void answerWith(String... pathsAndBodies) throws IOException {
        canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            byte[] body = pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8);
            canned.createContext("/" + pathsAndBodies[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        canned.start();
        System.setProperty("api.url", "http://127.0.0.1:" + canned.getAddress().getPort() + "/");
    }

    /** Each test is a fresh process: the app's static state goes. */
    @After
    public void endProcess() throws Exception {
        if (canned != null)
            canned.stop(0);
        System.setProperty("api.url", backend.url());
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        MainApplication.firstOpenApp = true;
        SharedUtils.setRegionAreas(null);
        SharedUtils.setPrize(null);
    }

    /** Idles the main looper until the condition holds, as the app's requests come back. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The message of the dialog shown last, framework or support. */
    protected static String latestDialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Waits until the latest dialog says this. */
    protected static void waitForDialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && latestDialogMessage().equals(message));
    }

    /** Starts the activity that the app asked Android for last. */
    protected <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("next activity: " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Finishes what the app finished, as Android does. */
    protected static void settle(ActivityController<?>... controllers) {
        for (ActivityController<?> controller : controllers)
            if (controller.get().isFinishing())
                controller.destroy();
    }

    /** The splash up to the point where it has stored the token and the resources. */
    protected ActivityController<SplashActivity> loadResources() {
        ActivityController<SplashActivity> splash = launchSplash();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return splash;
    }

    /**
     * From the launcher to the main screen: the terms agreed to, and the first launch's restart
     * through ReloadLangIntermediateActivity. Each screen on the way is handed to seen.
     */
    protected ActivityController<MainActivity> launchToMain(Consumer<Activity> seen) {
        ActivityController<SplashActivity> splash = loadResources();
        seen.accept(splash.get());
        ActivityController<TermsAndConditionActivity> terms = startNext(TermsAndConditionActivity.class);
        seen.accept(terms.get());
        terms.get().findViewById(R.id.agree_btn).performClick();
        shadowOf(splash.get()).receiveResult(terms.getIntent(), shadowOf(terms.get()).getResultCode(), null);
        settle(terms, splash);
        ActivityController<MainActivity> first = startNext(MainActivity.class);
        ActivityController<ReloadLangIntermediateActivity> reload = startNext(ReloadLangIntermediateActivity.class);
        settle(first, reload);
        return startNext(MainActivity.class);
    }

    /**
     * The splash with the camera granted by the user, through Dexter. What earlier screens asked
     * Android for is dropped, so that what the splash asks for is seen next.
     */
    protected ActivityController<SplashActivity> launchSplash() {
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        startNext(DexterActivity.class);
        return splash;
    }
}
