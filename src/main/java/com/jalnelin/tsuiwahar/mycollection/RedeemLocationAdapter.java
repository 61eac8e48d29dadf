/*
 * Shows shop locations in a RecyclerView, one row per RedeemLocationInfo with name, address and a
 * labelled phone number. The adapter keeps the caller's list, not a copy, so changes to that list
 * show up only after the adapter is notified. The holder caches its three text views when a row is
 * inflated, so binding only sets text.
 */
package com.jalnelin.tsuiwahar.mycollection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.tsuiwahar.R;

import java.util.ArrayList;

public class RedeemLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used only to resolve the phone label string during binding.
     */
    private Context context;
    private ArrayList<RedeemLocationInfo> shopLocationList;

    public RedeemLocationAdapter(Context c, ArrayList<RedeemLocationInfo> list) {
        this.context = c;
        shopLocationList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.redeem_location_dialog_item, parent, false);
        return new RedeemLocationHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever returns a RedeemLocationHolder.
        RedeemLocationHolder rHolder = (RedeemLocationHolder) holder;
        final RedeemLocationInfo info = shopLocationList.get(position);

        rHolder.shopName.setText(info.shopName);
        rHolder.shopAddress.setText(info.shopAddress);
        // Joins the localized label and the phone directly with no space added here: a label L and
        // phone 12345678 show as L12345678, and a null phone shows as "null".
        rHolder.shopPhone
                .setText(context.getString(R.string.phone)+ info.shopPhone);
    }

    @Override
    public int getItemCount() {
        return shopLocationList.size();
    }

    public static class RedeemLocationHolder extends RecyclerView.ViewHolder {

        private TextView shopName;
        private TextView shopAddress;
        private TextView shopPhone;

        public RedeemLocationHolder(View itemView) {
            super(itemView);

            shopName = (TextView) itemView
                    .findViewById(R.id.shop_name);

            shopAddress = (TextView) itemView
                    .findViewById(R.id.shop_address);

            shopPhone = (TextView) itemView
                    .findViewById(R.id.shop_phone);

        }
    }
}
