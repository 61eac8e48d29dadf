/*
 * Gson model of one shop branch: localized name, address and opening hours as MultiLang, plus
 * image path, phone and coordinates.
 */
package com.jalnelin.tsuiwahar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shop implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("branch_name")
    public MultiLang branch_name;

    @SerializedName("image_path")
    public String image_path;

    /**
     * A float keeps about seven significant digits, so a longitude near 114 is rounded to within
     * about a metre.
     */
    @SerializedName("latitude")
    public float latitude;

    @SerializedName("longitude")
    public float longitude;

    @SerializedName("address")
    public MultiLang address;

    @SerializedName("phone")
    public String phone;

    /**
     * The JSON key is "openhour", not the field name.
     */
    @SerializedName("openhour")
    public MultiLang opening_hour;

}
