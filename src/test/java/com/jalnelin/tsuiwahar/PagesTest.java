/*
 * Checks the information pages under Robolectric, storing a language before each screen opens. The
 * game-rule and about-us lists are checked for page count and first drawable in each of three
 * languages. The policy page is checked for the lang query in its URL and for its progress view.
 * Agreeing on the terms screen stores that the terms are agreed and moves on to the main screen;
 * disagreeing closes the splash and opens nothing.
 */
package com.jalnelin.tsuiwahar;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalnelin.tsuiwahar.aboutus.AboutUsActivity;
import com.jalnelin.tsuiwahar.game_rule.GameRuleActivity;
import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.policy.PolicyActivity;
import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game rules, about us, policy and terms pages, each in the user's language. */
public class PagesTest extends AppTest {

    /**
     * Lines up by index with the counts and firstImages arrays of checkImagePages: index 0 is
     * English, 1 Traditional Chinese and 2 Simplified Chinese.
     */
    private static final String[] LANGS = {"en", "zh-Hant", "zh-Hans"};

    /** Opens the list page in each language: its page count and first image, and close goes back. */
    private void checkImagePages(Class<? extends Activity> page, int list, int[] counts, int[] firstImages) {
        for (int i = 0; i < LANGS.length; i++) {
            SharedUtils.setUserLang(LANGS[i], app);
            Activity activity = Robolectric.buildActivity(page).setup().get();
            RecyclerView pages = activity.findViewById(list);
            // Runs the posted layout work so the list has created its first child before it is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(LANGS[i], counts[i], pages.getAdapter().getItemCount());
            // The cast assumes the row view itself is an ImageView.
            ImageView first = (ImageView) pages.getChildAt(0);
            assertEquals(LANGS[i], firstImages[i], shadowOf(first.getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.icon_close_btn).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void gameRules() {
        checkImagePages(GameRuleActivity.class, R.id.game_rule_recycler_view, new int[]{31, 29, 29},
                new int[]{R.drawable.game_rule_1, R.drawable.game_rule_1_hk, R.drawable.game_rule_1_cn});
    }

    @Test
    public void aboutUs() {
        checkImagePages(AboutUsActivity.class, R.id.about_tw_recycler_view, new int[]{2, 2, 2},
                new int[]{R.drawable.aboutus_1, R.drawable.aboutus_1_hk, R.drawable.aboutus_1_cn});
    }

    @Test
    public void policyPageInTheUsersLanguageHidesProgressWhenLoaded() {
        // Simplified Chinese is stored, so the policy URL must end with the zh-Hans query.
        SharedUtils.setUserLang("zh-Hans", app);
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        WebView page = policy.findViewById(R.id.webview_fullscreen);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?lang=zh-Hans"));
        View progress = policy.findViewById(R.id.webview_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Finishing the load is simulated by calling the activity's own WebViewClient with the
        // last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        policy.findViewById(R.id.icon_close_btn).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void agreeingToTermsOpensMainAndIsNotAskedAgain() {
        SharedUtils.setUserLang("zh-Hant", app);
        ActivityController<SplashActivity> splash = loadResources();
        ActivityController<TermsAndConditionActivity> terms = startNext(TermsAndConditionActivity.class);
        WebView page = terms.get().findViewById(R.id.terms_and_condition_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?lang=zh-Hant"));

        terms.get().findViewById(R.id.agree_btn).performClick();
        assertTrue(terms.get().isFinishing());
        // Hands the terms screen's result to the splash, as Android would when the terms screen
        // returns. The splash's handling is expected to clear the flag and start MainActivity,
        // which the lines below check.
        shadowOf(splash.get()).receiveResult(terms.getIntent(), shadowOf(terms.get()).getResultCode(), null);
        assertFalse(SharedUtils.getNeedAgreeTerms(app));
        startNext(MainActivity.class);
        assertTrue(splash.get().isFinishing());

        // A second launch from the splash must go straight to MainActivity; startNext fails if the
        // terms screen is asked for again.
        loadResources();
        startNext(MainActivity.class);
    }

    @Test
    public void disagreeingClosesTheApp() {
        ActivityController<SplashActivity> splash = loadResources();
        ActivityController<TermsAndConditionActivity> terms = startNext(TermsAndConditionActivity.class);
        terms.get().findViewById(R.id.disagree_btn).performClick();
        assertTrue(terms.get().isFinishing());
        shadowOf(splash.get()).receiveResult(terms.getIntent(), shadowOf(terms.get()).getResultCode(), null);
        assertTrue(splash.get().isFinishing());
        assertTrue(SharedUtils.getNeedAgreeTerms(app));
        // Nothing is started after the terms screen, so no main screen opens, and the flag stays
        // true for the next launch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
