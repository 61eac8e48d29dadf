/*
 * Gson base model holding the error key, result code and error message list that response models
 * extend.
 */
package com.jalnelin.tsuiwahar.apis.Response;

import com.google.gson.annotations.SerializedName;

public class ApiResultBase {
  @SerializedName("ErrorKey")
  public String errorKey;
  @SerializedName("ResultCode")
  public String resultCode;
  @SerializedName("error_messages")
  public String[] errorMessage;
}
