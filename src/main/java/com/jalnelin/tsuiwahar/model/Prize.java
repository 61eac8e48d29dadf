/*
 * Gson model of a prize as the server sends it: localized names and details are read through
 * MultiLang.getText, and stock is given as total and remains.
 */
package com.jalnelin.tsuiwahar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Prize implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("id")
    public int id;

    @SerializedName("image_path")
    public String imagePath;

    @SerializedName("names")
    public MultiLang names;

    @SerializedName("details")
    public MultiLang details;

    @SerializedName("total")
    public int total;

    @SerializedName("remains")
    public int remains;

}
