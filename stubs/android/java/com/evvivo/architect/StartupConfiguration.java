/*
 * Stand-in for the Evvivo AR SDK's StartupConfiguration. The SDK (a camera and AR renderer) can't
 * be had here; this holds just what the app passes when it sets up the AR view.
 */
package com.evvivo.architect;

public class StartupConfiguration {

    public enum CameraPosition { DEFAULT, FRONT }

    private final String key;
    private final int features;
    private final CameraPosition cameraPosition;

    public StartupConfiguration(String key, int features, CameraPosition cameraPosition) {
        this.key = key;
        this.features = features;
        this.cameraPosition = cameraPosition;
    }
}
