/*
 * Receives the string result of an asynchronous task once it completes.
 */
package com.jalnelin.tsuiwahar.xml;

public interface AsyncTaskCallback {
    void onTaskComplete(String mResult);
}
