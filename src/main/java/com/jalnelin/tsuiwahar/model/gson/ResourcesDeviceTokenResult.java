/*
 * Gson wrapper that reads the string under the JSON key "DeviceToken" into token, alongside the
 * ApiResultBase fields.
 */
package com.jalnelin.tsuiwahar.model.gson;

import com.google.gson.annotations.SerializedName;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;

public class ResourcesDeviceTokenResult extends ApiResultBase {

    @SerializedName("DeviceToken")
    public String token;

}
