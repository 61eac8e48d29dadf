package com.jalnelin.tsuiwahar.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnelin.tsuiwahar.utils.SharedUtils;

import java.util.Locale;

/**
 * Stands between the main screen and its restart in the stored language, so that the main screen
 * has released the camera (its onDestroy calls this one) before it opens again.
 */
public class ReloadLangIntermediateActivity extends Activity {

    private static ReloadLangIntermediateActivity instance;

    public static ReloadLangIntermediateActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void reloadLang() {
        Resources resources = getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(Locale.forLanguageTag(SharedUtils.getUserLang(this)));
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.RELOAD_FROM_LANG_CHANGING, true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }
}
