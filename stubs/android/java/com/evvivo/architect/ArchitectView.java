/*
 * Stand-in for the Evvivo AR SDK's ArchitectView. The real view is a camera and AR renderer that
 * runs an AR world from a URL; neither can be had here. This is a plain View that takes the same
 * calls from the app, keeps the world URL and the listeners, logs the JavaScript it is asked to
 * run, and captures what it shows as a Bitmap.
 */
package com.evvivo.architect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class ArchitectView extends View {

    private static final String LOG_TAG = "ArchitectView";

    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String uriString);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    public interface CaptureScreenCallback {
        void onScreenCaptured(Bitmap screenCapture);
    }

    private StartupConfiguration config;
    private String worldUrl;
    private ArchitectUrlListener urlListener;
    private SensorAccuracyChangeListener sensorAccuracyListener;

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** AR needs a camera: a device without one is not supported. */
    public static boolean isDeviceSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public void onCreate(StartupConfiguration config) {
        this.config = config;
    }

    public void onPostCreate() {
        if (config == null)
            throw new IllegalStateException("onCreate must come before onPostCreate");
    }

    public void load(String worldUrl) throws IOException {
        if (worldUrl == null)
            throw new IOException("no world URL");
        this.worldUrl = worldUrl;
        Log.i(LOG_TAG, "load " + worldUrl);
    }

    /** The URL of the AR world that load() was given. */
    public String getWorldUrl() {
        return worldUrl;
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListener = listener;
    }

    public void onResume() {
        Log.i(LOG_TAG, "resume");
    }

    public void onPause() {
        Log.i(LOG_TAG, "pause");
    }

    public void onDestroy() {
        urlListener = null;
        sensorAccuracyListener = null;
    }

    public void onLowMemory() {
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        sensorAccuracyListener = listener;
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        if (sensorAccuracyListener == listener)
            sensorAccuracyListener = null;
    }

    /** Hands the callback a picture of what the view shows now. */
    public void captureScreen(int captureMode, CaptureScreenCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        callback.onScreenCaptured(bitmap);
    }

    public void callJavascript(String js) {
        Log.i(LOG_TAG, "callJavascript " + js);
    }
}
