/*
 * Binds a list of drawable resource ids to the rows of a RecyclerView, one ImageView per row,
 * created in code without a layout file. Each row fills the list's width and takes its height from
 * the image's aspect ratio.
 */
package com.jalnelin.tsuiwahar.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable of the list as a full-width image, in order.
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Stored as given, so getItemCount and binding read the caller's list as it stands at each
     * call.
     */
    private final ArrayList<Integer> images;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    public ImageRecyclerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a WRAP_CONTENT height, adjustViewBounds lets the height follow the drawable's
        // aspect ratio at full width, instead of keeping the drawable's own height.
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
