/*
 * Holds one thumbnail cell and the photo last bound to it. A tap on the image passes that photo to
 * the adapter's listener, if one is set.
 */
package com.gallezo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tv.bellalia.ActivityLoadLocalPhotosAbstract;
import tv.bellalia.cn.R;

public class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
    final LocalPhotoAdapter adapter;
    public ImageView image;
    public View selectedMask;
    ActivityLoadLocalPhotosAbstract.LocalPhoto photo;

    public LocalPhotoViewHolder(LocalPhotoAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        this.image = (ImageView) itemView.findViewById(R.id.image);
        this.selectedMask = itemView.findViewById(R.id.selected_mask);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, and the photo is whatever setPhoto bound
                // most recently to this recycled cell.
                if (LocalPhotoViewHolder.this.adapter.listener != null) {
                    LocalPhotoViewHolder.this.adapter.listener.onLocalPhotoSelected(LocalPhotoViewHolder.this.photo);
                }
            }
        });
    }

    public void setPhoto(ActivityLoadLocalPhotosAbstract.LocalPhoto photo) {
        this.photo = photo;
    }
}
