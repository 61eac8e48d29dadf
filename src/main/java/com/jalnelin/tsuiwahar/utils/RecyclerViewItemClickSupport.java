/*
 * Turns taps on a RecyclerView's rows into callbacks that carry the row's adapter position. Each
 * child view is given the one shared click listener as it attaches to the window. That listener
 * looks up the row's position and forwards it to whichever listener was set last.
 */
package com.jalnelin.tsuiwahar.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells a listener which row of a RecyclerView was tapped.
 */
public class RecyclerViewItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            // NO_POSITION (-1) comes back for a row the adapter no longer places, such as one
            // being removed. Such taps are dropped, and so are taps made before any listener is
            // set.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    };

    private RecyclerViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static RecyclerViewItemClickSupport addTo(RecyclerView view) {
        return new RecyclerViewItemClickSupport(view);
    }

    public RecyclerViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
