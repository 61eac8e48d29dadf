/*
 * Gson wrapper for a redemption reply, adding a success flag and a "remains" array of booleans to
 * the ApiResultBase fields.
 */
package com.jalnelin.tsuiwahar.model.gson;

import com.google.gson.annotations.SerializedName;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;

public class RedeemResponse extends ApiResultBase {

    @SerializedName("success")
    public boolean success;

    @SerializedName("remains")
    public boolean[] remains;


}
