/*
 * Holds the views of one library cell and the AnimateObject last bound to it. A tap on the image
 * forwards that object to the owning adapter's listener, if one is set. The adapter reads the
 * image, mask and text views when binding.
 */
package com.gallezo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;

public class AnimateObjectViewHolder extends RecyclerView.ViewHolder {

    final AnimateObjectAdapter adapter;
    View root;
    ImageView image;
    View selectedMask;
    TextView text;
    View videoMask;
    AnimateObject object;

    public AnimateObjectViewHolder(AnimateObjectAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        this.root = itemView;
        this.image = (ImageView) itemView.findViewById(R.id.image);
        this.selectedMask = itemView.findViewById(R.id.selected_mask);
        this.text = (TextView) itemView.findViewById(R.id.text);
        this.videoMask = itemView.findViewById(R.id.video_mask);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the holder was
                // created is still used.
                if (AnimateObjectViewHolder.this.adapter.listener != null) {
                    AnimateObjectViewHolder.this.adapter.listener.onObjectSelected(AnimateObjectViewHolder.this.object);
                }
            }
        });
    }

    /**
     * Called on every bind, so a click always reports the object now shown in this recycled cell.
     */
    public void setObject(AnimateObject object) {
        this.object = object;
    }
}
