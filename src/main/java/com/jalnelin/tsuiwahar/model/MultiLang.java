/*
 * Holds one text in three language variants, filled by Gson from JSON keys that match the language
 * codes, and returns one variant for a given code.
 */
package com.jalnelin.tsuiwahar.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MultiLang implements Serializable {

    @SerializedName("zh-Hant")
    public String zht;

    @SerializedName("zh-Hans")
    public String zhs;

    @SerializedName("en")
    public String en;


    /**
     * The code must match exactly; any other code, such as "zh", falls back to the English text. A
     * null lang throws NullPointerException, because a switch on a String calls hashCode.
     */
    public String getText(String lang){

        String result;

        switch (lang) {
            case "en":
                result = this.en;
                break;
            case "zh-Hant":
                result = this.zht;
                break;
            case "zh-Hans":
                result = this.zhs;
                break;
            default:
                result = this.en;
        }

        return result;
    }


}
