/*
 * Shows the rule pages for the saved language as a vertical list of images in a RecyclerView, with
 * a close button that behaves like Back.
 */
package com.jalnelin.tsuiwahar.game_rule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.widget.ImageRecyclerAdapter;

import java.util.ArrayList;

/**
 * The image list is built only in onCreate and handed once to the adapter.
 */
public class GameRuleActivity extends AppCompatActivity {

  private RecyclerView gameRuleRecyclerView;
  private ImageRecyclerAdapter adapter;
  /**
   * Drawable resource ids in display order, passed to ImageRecyclerAdapter.
   */
  private ArrayList<Integer> image;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_rule);

    gameRuleRecyclerView = findViewById(R.id.game_rule_recycler_view);
    // Must run before the adapter is built, because the adapter is handed this list field and
    // would otherwise receive null.
    initImageList();


    adapter = new ImageRecyclerAdapter(this, image);
    gameRuleRecyclerView.setAdapter(adapter);
    // LinearLayoutManager defaults to vertical, so the pages scroll top to bottom.
    gameRuleRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    findViewById(R.id.icon_close_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Delegating to onBackPressed makes the close button act exactly like the system Back key.
        onBackPressed();
      }
    });
  }

  /**
   * Chooses one of three page sets by the stored language code: en gets 31 pages, zh-Hant gets 29
   * with the _hk suffix, and every other code, including zh-Hans, gets 29 with the _cn suffix.
   */
  private void initImageList()
  {
    // A fresh list on each call, so pages are never appended twice.
    image = new ArrayList<>();

      // The language is read again for the second test, so both tests compare against the
      // currently saved value.
      if (SharedUtils.getUserLang(this).equals("en")){
          image.add(R.drawable.game_rule_1);
          image.add(R.drawable.game_rule_2);
          image.add(R.drawable.game_rule_3);
          image.add(R.drawable.game_rule_4);
          image.add(R.drawable.game_rule_5);
          image.add(R.drawable.game_rule_6);
          image.add(R.drawable.game_rule_7);
          image.add(R.drawable.game_rule_8);
          image.add(R.drawable.game_rule_9);
          image.add(R.drawable.game_rule_10);
          image.add(R.drawable.game_rule_11);
          image.add(R.drawable.game_rule_12);
          image.add(R.drawable.game_rule_13);
          image.add(R.drawable.game_rule_14);
          image.add(R.drawable.game_rule_15);
          image.add(R.drawable.game_rule_16);
          image.add(R.drawable.game_rule_17);
          image.add(R.drawable.game_rule_18);
          image.add(R.drawable.game_rule_19);
          image.add(R.drawable.game_rule_20);
          image.add(R.drawable.game_rule_21);
          image.add(R.drawable.game_rule_22);
          image.add(R.drawable.game_rule_23);
          image.add(R.drawable.game_rule_24);
          image.add(R.drawable.game_rule_25);
          image.add(R.drawable.game_rule_26);
          image.add(R.drawable.game_rule_27);
          image.add(R.drawable.game_rule_28);
          image.add(R.drawable.game_rule_29);
          image.add(R.drawable.game_rule_30);
          image.add(R.drawable.game_rule_31);

      } else if (SharedUtils.getUserLang(this).equals("zh-Hant")){

          // Traditional Chinese has two fewer pages than English, 29 instead of 31, so the same
          // position can show different content across languages.
          image.add(R.drawable.game_rule_1_hk);
          image.add(R.drawable.game_rule_2_hk);
          image.add(R.drawable.game_rule_3_hk);
          image.add(R.drawable.game_rule_4_hk);
          image.add(R.drawable.game_rule_5_hk);
          image.add(R.drawable.game_rule_6_hk);
          image.add(R.drawable.game_rule_7_hk);
          image.add(R.drawable.game_rule_8_hk);
          image.add(R.drawable.game_rule_9_hk);
          image.add(R.drawable.game_rule_10_hk);
          image.add(R.drawable.game_rule_11_hk);
          image.add(R.drawable.game_rule_12_hk);
          image.add(R.drawable.game_rule_13_hk);
          image.add(R.drawable.game_rule_14_hk);
          image.add(R.drawable.game_rule_15_hk);
          image.add(R.drawable.game_rule_16_hk);
          image.add(R.drawable.game_rule_17_hk);
          image.add(R.drawable.game_rule_18_hk);
          image.add(R.drawable.game_rule_19_hk);
          image.add(R.drawable.game_rule_20_hk);
          image.add(R.drawable.game_rule_21_hk);
          image.add(R.drawable.game_rule_22_hk);
          image.add(R.drawable.game_rule_23_hk);
          image.add(R.drawable.game_rule_24_hk);
          image.add(R.drawable.game_rule_25_hk);
          image.add(R.drawable.game_rule_26_hk);
          image.add(R.drawable.game_rule_27_hk);
          image.add(R.drawable.game_rule_28_hk);
          image.add(R.drawable.game_rule_29_hk);

      } else {

          // Fallback set: any code other than en and zh-Hant lands here.
          image.add(R.drawable.game_rule_1_cn);
          image.add(R.drawable.game_rule_2_cn);
          image.add(R.drawable.game_rule_3_cn);
          image.add(R.drawable.game_rule_4_cn);
          image.add(R.drawable.game_rule_5_cn);
          image.add(R.drawable.game_rule_6_cn);
          image.add(R.drawable.game_rule_7_cn);
          image.add(R.drawable.game_rule_8_cn);
          image.add(R.drawable.game_rule_9_cn);
          image.add(R.drawable.game_rule_10_cn);
          image.add(R.drawable.game_rule_11_cn);
          image.add(R.drawable.game_rule_12_cn);
          image.add(R.drawable.game_rule_13_cn);
          image.add(R.drawable.game_rule_14_cn);
          image.add(R.drawable.game_rule_15_cn);
          image.add(R.drawable.game_rule_16_cn);
          image.add(R.drawable.game_rule_17_cn);
          image.add(R.drawable.game_rule_18_cn);
          image.add(R.drawable.game_rule_19_cn);
          image.add(R.drawable.game_rule_20_cn);
          image.add(R.drawable.game_rule_21_cn);
          image.add(R.drawable.game_rule_22_cn);
          image.add(R.drawable.game_rule_23_cn);
          image.add(R.drawable.game_rule_24_cn);
          image.add(R.drawable.game_rule_25_cn);
          image.add(R.drawable.game_rule_26_cn);
          image.add(R.drawable.game_rule_27_cn);
          image.add(R.drawable.game_rule_28_cn);
          image.add(R.drawable.game_rule_29_cn);
      }
  }
}
