/*
 * Gson wrapper for the resources reply, bundling version data, the top-level region areas and the
 * prizes. The keys are capitalised, so JSON that uses lower-case names leaves these fields null.
 */
package com.jalnelin.tsuiwahar.model.gson;

import com.google.gson.annotations.SerializedName;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;
import com.jalnelin.tsuiwahar.model.Prize;
import com.jalnelin.tsuiwahar.model.RegionArea;
import com.jalnelin.tsuiwahar.model.Resources;

public class ResourcesResult extends ApiResultBase {

    @SerializedName("AppVersion")
    public Resources appVersion;

    @SerializedName("RegionArea")
    public RegionArea[] regionAreas;

    @SerializedName("Prize")
    public Prize[] prize;

}
