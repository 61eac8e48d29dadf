package com.jalnelin.tsuiwahar.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands between the main screen and the full screen AR view, both ways, so that the screen being
 * left has released the camera (its onDestroy calls this one) before the next one opens.
 */
public class FullScreenIntermediateActivity extends Activity {

    private static FullScreenIntermediateActivity instance;

    public static FullScreenIntermediateActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void toFullScreen() {
        startActivity(new Intent(this, FullScreenActivity.class));
        finish();
    }

    public void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.BACK_FROM_FULLSCREEN, true);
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
