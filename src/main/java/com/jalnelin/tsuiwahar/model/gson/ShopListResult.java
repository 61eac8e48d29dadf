/*
 * Gson wrapper that reads the "Shops" array into Shop objects; the array stays null if the key is
 * missing.
 */
package com.jalnelin.tsuiwahar.model.gson;

import com.google.gson.annotations.SerializedName;
import com.jalnelin.tsuiwahar.apis.Response.ApiResultBase;
import com.jalnelin.tsuiwahar.model.Shop;

public class ShopListResult extends ApiResultBase {

    @SerializedName("Shops")
    public Shop[] shops;
}
