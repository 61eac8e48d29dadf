/*
 * Shows two about-us images in a vertical RecyclerView, chosen by the saved user language; the
 * close button behaves like Back. initImageList fills the image list before the adapter is built,
 * so the adapter always gets a non-null list.
 */
package com.jalnelin.tsuiwahar.aboutus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.widget.ImageRecyclerAdapter;

import java.util.ArrayList;

public class AboutUsActivity extends AppCompatActivity {

    private ArrayList<Integer> image;
    private RecyclerView slideRecyclerView;
    private ImageRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_tw);

        slideRecyclerView = (RecyclerView)findViewById(R.id.about_tw_recycler_view);

        initImageList();
        adapter = new ImageRecyclerAdapter(this,image);
        slideRecyclerView.setAdapter(adapter);
        slideRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.icon_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * "en" selects the English images, "zh-Hant" selects the _hk images, and any other value
     * selects the _cn images, two resource IDs in each case.
     */
    private void initImageList(){
        image = new ArrayList<>();
        if (SharedUtils.getUserLang(this).equals("en")){
            image.add(R.drawable.aboutus_1);
            image.add(R.drawable.aboutus_2);
        }else if (SharedUtils.getUserLang(this).equals("zh-Hant")){
            image.add(R.drawable.aboutus_1_hk);
            image.add(R.drawable.aboutus_2_hk);
        }else{
            image.add(R.drawable.aboutus_1_cn);
            image.add(R.drawable.aboutus_2_cn);
        }


    }

}
