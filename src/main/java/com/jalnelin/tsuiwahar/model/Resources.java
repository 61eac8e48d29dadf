/*
 * Gson model of app version data: the newest version number, the oldest version still supported,
 * and an app link.
 */
package com.jalnelin.tsuiwahar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resources implements Serializable {

    @SerializedName("latestVersion")
    public int latestVersion;

    @SerializedName("supportVersion")
    public int supportVersion;

    @SerializedName("appLink")
    public String appLink;

}
