/*
 * Gson wrapper for a single-prize reply: the ApiResultBase fields plus the prize object under the
 * "prize" key.
 */
package com.jalnelin.tsuiwahar.model.gson;

import com.google.gson.annotations.SerializedName;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;
import com.jalnelin.tsuiwahar.model.Prize;

public class PrizeResponse extends ApiResultBase {

    @SerializedName("prize")
    public Prize prize;
}
