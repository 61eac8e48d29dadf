/*
 * Backs a RecyclerView list of shops by keeping Shop objects in an in-memory list and binding each
 * one to a row with a photo, branch name, address, phone and opening hours. The mutators only
 * change the list and never notify the RecyclerView, so the caller must call notifyDataSetChanged
 * afterwards, as LocationFragment does. Localised text is picked on each bind from the user's
 * language in SharedUtils.
 */
package com.jalnelin.tsuiwahar.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.model.Shop;
import com.jalnelin.tsuiwahar.utils.SharedUtils;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    public static final String LOG_TAG = LocationAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Shop> mItems = new ArrayList<>();

    /**
     * Looks up the five row views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView location_photo;
        TextView location_name;
        TextView location_address;
        TextView location_tel;
        TextView location_opening_hours;

        public ViewHolder(View v) {
            super(v);
            location_photo = (ImageView)v.findViewById(R.id.location_photo);
            location_name = (TextView)v.findViewById(R.id.location_name);
            location_address = (TextView)v.findViewById(R.id.location_address);
            location_tel = (TextView)v.findViewById(R.id.location_tel);
            location_opening_hours = (TextView)v.findViewById(R.id.location_opening_hours);
        }
    }

    public LocationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties the list first, so a null array leaves the adapter empty rather than keeping old
     * shops; a non-null array is copied in its given order.
     */
    public void replaceItems(Shop[] shops) {
        clear();

        if (shops != null) {
            for (Shop shop : shops) {
                mItems.add(shop);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Appends after the current items; unlike replaceItems it has no null check, so a null array
     * throws NullPointerException.
     */
    public void addAll(Shop[] shops) {
        for (Shop shop : shops) {
            mItems.add(shop);
        }
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public Shop getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public LocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Shop item = getItem(position);

        // Shows the placeholder drawable until the image, fetched by prefixing image_path with a
        // fixed host, loads and is centre-cropped into the view.
        Glide.with(context)
                .load("https://images.example/" + item.image_path)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(holder.location_photo);

        holder.location_name.setText(item.branch_name.getText(SharedUtils.getUserLang(context)));
        holder.location_address.setText(item.address.getText(SharedUtils.getUserLang(context)));
        // The tel and opening-hours strings are used as format patterns, filled with the phone
        // number and the localised hours text.
        holder.location_tel.setText(String.format(context.getString(R.string.location_shop_tel), item.phone));
        holder.location_opening_hours.setText(String.format(
                context.getString(R.string.location_shop_opening_hr),
                item.opening_hour.getText(SharedUtils.getUserLang(context))));
    }
}
