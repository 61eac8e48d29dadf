/*
 * Shows the terms page full screen in a WebView, with the URL's lang parameter taken from the
 * user's saved language. A progress view is hidden once the page finishes loading, and the close
 * icon acts like the back button.
 */
package com.jalnelin.tsuiwahar.policy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

public class PolicyActivity extends AppCompatActivity {

    private WebView webview;
    private ImageView closeBtn;
    private TextView topBarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        webview = (WebView) findViewById(R.id.webview_fullscreen);
        topBarText = (TextView) findViewById(R.id.top_bar_text);
        closeBtn = (ImageView) findViewById(R.id.icon_close_btn);

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser. The override hides the progress view after any page finishes, including
        // later pages.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.webview_progress).setVisibility(View.GONE);
            }
        });

        // Loads the same page as TermsAndConditionActivity, appending the language code from
        // SharedUtils as the lang query value.
        webview.loadUrl("https://app-backend.example//webview/terms_and_condition?lang=" + SharedUtils.getUserLang(this));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the normal back handling, so any back behaviour defined for the
                // activity still applies.
                onBackPressed();
            }
        });


    }


}
