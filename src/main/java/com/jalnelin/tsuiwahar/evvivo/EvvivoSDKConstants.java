package com.jalnelin.tsuiwahar.evvivo;

/**
 * To provide the keys of evvivo.
 */
public class EvvivoSDKConstants {

    protected static final String EVVIVO_SDK_KEY = "YOUR_EVVIVO_SDK_KEY";
    /**
     * Release key passed to StartupConfiguration when setupAR creates the view.
     */
    protected static final String EVVIVO_RELEASE_KEY = "YOUR_EVVIVO_RELEASE_KEY";

}
