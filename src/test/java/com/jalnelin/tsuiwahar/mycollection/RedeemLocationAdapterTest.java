/*
 * Checks that the redeem-location adapter counts the shops it is given and binds the shop at a
 * given position into a row's name, address and phone views.
 */
package com.jalnelin.tsuiwahar.mycollection;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.AppTest;
import com.jalnelin.tsuiwahar.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class RedeemLocationAdapterTest extends AppTest {

    @Test
    public void rowShowsTheShopsNameAddressAndPhone() {
        ArrayList<RedeemLocationInfo> shops = new ArrayList<>();
        shops.add(new RedeemLocationInfo("Central Branch", "1 Queen's Road Central", "2100 0001"));
        shops.add(new RedeemLocationInfo("Mong Kok Branch", "3 Nathan Road", "2100 0003"));
        RedeemLocationAdapter adapter = new RedeemLocationAdapter(app, shops);
        assertEquals(2, adapter.getItemCount());

        // The parent is a bare FrameLayout with view type 0. Binding position 1 rather than 0
        // shows that the row takes the second shop, not the first.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Mong Kok Branch", ((TextView) row.itemView.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("3 Nathan Road", ((TextView) row.itemView.findViewById(R.id.shop_address)).getText().toString());
        // Only the phone field gets a prefix: the number given as 2100 0003 must read Phone: 2100
        // 0003.
        assertEquals("Phone: 2100 0003", ((TextView) row.itemView.findViewById(R.id.shop_phone)).getText().toString());
    }
}
