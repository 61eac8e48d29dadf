/*
 * Shows the terms page in a WebView and asks the user to accept or decline, returning the choice
 * to the calling activity as the result code. Either button finishes the activity. Leaving with
 * the back key gives the default RESULT_CANCELED, so only RESULT_OK means the user agreed.
 */
package com.jalnelin.tsuiwahar.terms_and_condition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

public class TermsAndConditionActivity extends AppCompatActivity {


    private WebView termsAndCondition;
    private Button agree, disagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);

        termsAndCondition = (WebView) findViewById(R.id.terms_and_condition_webview);
        agree = (Button) findViewById(R.id.agree_btn);
        disagree = (Button) findViewById(R.id.disagree_btn);

        // A plain WebViewClient keeps navigation inside this view; unlike PolicyActivity, no
        // progress view is hidden on load.
        termsAndCondition.setWebViewClient(new WebViewClient());

        termsAndCondition.loadUrl("https://app-backend.example//webview/terms_and_condition?lang="
                + SharedUtils.getUserLang(this));

        // The result reaches the caller only if this activity was started with
        // startActivityForResult.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set explicitly even though it is the default, so declining gives the same result
                // as the back key.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }
}
