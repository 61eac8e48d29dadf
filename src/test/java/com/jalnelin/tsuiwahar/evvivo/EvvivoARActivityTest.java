package com.jalnelin.tsuiwahar.evvivo;

import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.main.MainActivity;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EvvivoARActivityTest extends AppTest {

    @Test
    public void characterAppearingInTheWorldIsCollectedAndNamed() {
        MainActivity main = launchToMain(activity -> { }).get();
        assertTrue(main.urlListener.urlWasInvoked("architectsdk://appear?id=5"));

        // Id 5 sets index 4 of the 19 collection flags.
        boolean[] collected = new boolean[19];
        collected[4] = true;
        assertArrayEquals(collected, SharedUtils.getMyCollectionProcess(app));
        assertEquals("You collected Cat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badUrlsAreRefusedAndCollectNothing() {
        MainActivity main = launchToMain(activity -> { }).get();
        // These cover no URL, a missing id, a non-numeric id, and 0 and 20 just outside the
        // accepted range.
        for (String url : new String[]{"not a url", "architectsdk://appear", "architectsdk://appear?id=x",
                "architectsdk://appear?id=0", "architectsdk://appear?id=20"})
            assertFalse(url, main.urlListener.urlWasInvoked(url));
        assertArrayEquals(new boolean[19], SharedUtils.getMyCollectionProcess(app));
    }
}
