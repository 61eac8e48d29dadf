package com.jalnelin.tsuiwahar;

import com.jalnelin.tsuiwahar.terms_and_condition.TermsAndConditionActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void startUpGetsTokenAndResourcesThenAsksForTerms() {
        ActivityController<SplashActivity> splash = launchSplash();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        startNext(TermsAndConditionActivity.class);
        assertEquals("en", SharedUtils.getUserLang(app));
        assertNotNull(SharedUtils.getDeviceToken(app));
        assertEquals(3, SharedUtils.getRegionAreas().length);
        assertEquals(3, SharedUtils.getPrize().length);
    }
}
