/*
 * Application subclass holding one static, process-wide flag that starts as true.
 */
package com.jalnelin.tsuiwahar;

import android.app.Application;

public class MainApplication extends Application {

    public static boolean firstOpenApp = true;

}
