/*
 * Callback contract for background work that reports one string result.
 */
package com.jalnelin.tsuiwahar.apis;

public interface AsyncTaskCallbackReturnString{
  void onTaskComplete(String result);
}
