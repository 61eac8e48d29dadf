/*
 * Pairs a string-resource id for a language's display name with its language code, and builds the
 * list of languages the user can pick from using the code constants.
 */
package com.jalnelin.tsuiwahar.model;

import com.jalnelin.tsuiwahar.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Language implements Serializable{
    public static final String LANG_CODE_ZHT = "zh-Hant";
    public static final String LANG_CODE_EN = "en";
    public static final String LANG_CODE_ZHS = "zh-Hans";

    /**
     * Android string resource id, not text; resolve it with a Context before showing it.
     */
    public int name;
    public String code;

    public Language() {}

    public Language(int lang_name, String lang_code) {
        this.name = lang_name;
        this.code = lang_code;
    }


    /**
     * Builds a new list on each call, English first and then Traditional Chinese; the instance's
     * own fields are not read.
     */
    public ArrayList<Language> getLangs() {
        ArrayList<Language> result = new ArrayList<>();

        result.add(new Language(R.string.lang_en, LANG_CODE_EN));
        result.add(new Language(R.string.lang_zht, LANG_CODE_ZHT));

        return result;
    }

}
