/*
 * Retrofit interface with one GET call that places the device token and an integer id into the URL
 * path and parses the reply as an ARTokenResponse.
 */
package com.jalnelin.tsuiwahar.apis;

import com.jalnelin.tsuiwahar.apis.Response.ARTokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Class to handle API calls
 */

public interface ApiService {
    @GET("getARToken/{deviceToken}/{id}")
    Call<ARTokenResponse> getQRStringTask(@Path("deviceToken") String deviceToken, @Path("id") int id);
}
