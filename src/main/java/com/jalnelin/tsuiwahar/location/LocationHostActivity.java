/*
 * Hosts one tab per region area returned by SharedUtils.getRegionAreas(), and each tab runs a
 * LocationFragment that receives its RegionArea as a serializable argument under
 * PARAM_REGION_AREAS. Tab labels are custom views whose text colour follows one shared
 * ColorStateList, and a close icon acts like the back button.
 */
package com.jalnelin.tsuiwahar.location;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.model.RegionArea;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

public class LocationHostActivity extends FragmentActivity {
    /**
     * Key under which each LocationFragment reads its RegionArea.
     */
    public static final String PARAM_REGION_AREAS = "REGION_AREAS";

    private FragmentTabHost mTabHost;
    private ColorStateList tabTextColorStateList;
    private ImageView closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);
        closeBtn = (ImageView)findViewById(R.id.icon_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A ColorStateList uses the first matching state set, so pressed and selected come before
        // the empty set, which matches every state and acts as the default.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] { android.R.attr.state_selected},  // selected
                new int[] {}  // default
        };

        int[] colors = new int[] {
                ContextCompat.getColor(this, R.color.textcolor_primary),
                ContextCompat.getColor(this, R.color.textcolor_primary),
                ContextCompat.getColor(this, R.color.textcolor_disabled)
        };
        tabTextColorStateList = new ColorStateList(states, colors);

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.divider_tab);

        RegionArea[] regionAreas = SharedUtils.getRegionAreas();
        for (RegionArea regionArea : regionAreas) {
            setTab(regionArea);
        }

        // Opens on the second tab (index 1) rather than the first.
        mTabHost.setCurrentTab(1);
    }

    private void setTab(RegionArea regionArea) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_REGION_AREAS, regionArea);

        // Inflated without a parent because the tab host attaches it as the tab's indicator.
        View tab = getLayoutInflater().inflate(R.layout.tab_location, null, false);
        TextView text = (TextView)tab.findViewById(R.id.area);
        text.setText(regionArea.name.getText(SharedUtils.getUserLang(this)));
        text.setTextColor(tabTextColorStateList);

        // The tag is the area id as a string; the fragment class and bundle go to the tab host,
        // which creates the fragment when the tab is shown.
        mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(regionArea.id)).setIndicator(tab),
                LocationFragment.class, bundle);
    }
}
