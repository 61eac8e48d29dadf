/*
 * Application subclass that initializes Dexter once at startup, before any activity checks
 * permissions.
 */
package com.jalnelin.tsuiwahar;

import android.app.Application;

import com.karumi.dexter.Dexter;

public class JalneLinApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        //init permission
        Dexter.initialize(this);

    }
}
