/*
 * Tests the shop locations screen. Tabs come from the loaded region areas, and a sub-area spinner
 * filters the current area's shop list. Rows show shop details in the stored language, and tapping
 * one opens a map intent. An unknown device and a network failure each show a dialog. Each test
 * first loads resources through the splash flow, then builds the screen.
 */
package com.jalnelin.tsuiwahar.location;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

    /**
     * Clears the activities queued by the splash flow, so that later getNextStartedActivity calls
     * see only what this screen starts.
     */
    private LocationHostActivity openShops() {
        loadResources();
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(LocationHostActivity.class).setup().get();
    }

    private static RecyclerView shopList(LocationHostActivity shops, int count) {
        RecyclerView list = shops.findViewById(R.id.location_list);
        // Waits until the adapter holds the expected count, then idles briefly so the RecyclerView
        // lays out its rows before the test reads them as children.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void areaTabsOpenOnTheSecondWithItsShopsInTheUsersLanguage() {
        // Stores Traditional Chinese so names, addresses and the tab label come from that
        // language.
        SharedUtils.setUserLang("zh-Hant", app);
        LocationHostActivity shops = openShops();
        FragmentTabHost tabs = shops.findViewById(android.R.id.tabhost);
        // Tabs are tagged with area ids "1" to "3", and the screen opens on tag "2".
        assertNotNull(shadowOf(tabs).getSpecByTag("1"));
        assertNotNull(shadowOf(tabs).getSpecByTag("3"));
        assertEquals("2", tabs.getCurrentTabTag());
        assertEquals("九龍", text(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorAsView(), R.id.area));

        View row = shopList(shops, 3).getChildAt(0);
        assertEquals("旺角分店", text(row, R.id.location_name));
        assertEquals("彌敦道3號", text(row, R.id.location_address));
        assertEquals("Tel: 2100 0003", text(row, R.id.location_tel));
        assertEquals("Opening hours: 06:30-02:00", text(row, R.id.location_opening_hours));

        row.performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent is a geo URI that queries the shop's coordinates with its address in
        // parentheses.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=22.3193"));
        assertTrue(map.getDataString(), map.getDataString().endsWith("(彌敦道3號)"));
    }

    @Test
    public void subAreaSpinnerFiltersAndAllShowsTheWholeArea() {
        LocationHostActivity shops = openShops();
        Spinner spinner = shops.findViewById(R.id.sub_location_spinner);
        // Three entries: "All" plus two sub-areas. Selecting position 2 narrows the list to one
        // shop, and position 0 restores all three.
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        assertEquals("Tsim Sha Tsui Branch", text(shopList(shops, 1).getChildAt(0), R.id.location_name));
        spinner.setSelection(0);
        shopList(shops, 3);

        // An area with no sub-areas: "All" alone, its own shops.
        FragmentTabHost tabs = shops.findViewById(android.R.id.tabhost);
        // Switching to the third tab rebuilds the spinner, so the test looks it up again.
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((Spinner) shops.findViewById(R.id.sub_location_spinner)).getCount());
        assertEquals("Sha Tin Branch", text(shopList(shops, 1).getChildAt(0), R.id.location_name));
    }

    @Test
    public void unknownDeviceAndNetworkFailureShowTheirDialogs() {
        LocationHostActivity shops = openShops();
        shopList(shops, 3);
        // An unknown token makes a fresh screen show the not-registered dialog. The local-port URL
        // then makes another one show the network error, and neither case starts an activity.
        SharedUtils.setDeviceToken("unknown", app);
        Robolectric.buildActivity(LocationHostActivity.class).setup();
        waitForDialog("This device is not registered.");

        System.setProperty("api.url", "http://127.0.0.1:1/");
        Robolectric.buildActivity(LocationHostActivity.class).setup();
        waitForDialog(app.getString(R.string.network_error));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
