/*
 * Gson model that maps the sn_no JSON field onto qrString, alongside the inherited error fields.
 */
package com.jalnelin.tsuiwahar.apis.Response;

import com.google.gson.annotations.SerializedName;

public class ARTokenResponse extends ApiResultBase{
  @SerializedName("sn_no")
  public String qrString;
}
