/*
 * Gson model of one node in a region tree, with an id, a localized name and nested child areas.
 */
package com.jalnelin.tsuiwahar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionArea implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public MultiLang name;

    /**
     * Null rather than empty when the JSON omits "child", so check for null before iterating.
     */
    @SerializedName("child")
    public RegionArea[] child;




}
