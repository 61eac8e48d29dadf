package com.evvivo.architectandlib;

/**
 * String resources used within the evvivo library.
 */
public final class R {

    public static final class string {

        public static final int app_name = 0x7f06001e;

    }
}
