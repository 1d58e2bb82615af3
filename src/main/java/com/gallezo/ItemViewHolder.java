/*
 * Caches the child views of one library grid cell and forwards taps on its image to the adapter's
 * listener, together with the item last given to setItem. The listener is read at tap time, so a
 * listener set after the holder is built still receives clicks. When no listener is set, taps are
 * ignored.
 */
package com.gallezo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;

public class ItemViewHolder extends RecyclerView.ViewHolder
{
    View root;
    ImageView image;
    TextView countText;
    View selectedMask;
    View videoMask;
    View toolBackground;
    final ComicLibraryAdapter adapter;

    AnimateObject item;
    public ItemViewHolder(ComicLibraryAdapter adapter, View v) {
        super(v);
        this.adapter =adapter;
        root = v;
        image = (ImageView) v.findViewById(R.id.image);
        selectedMask = v.findViewById(R.id.selected_mask);
        countText =(TextView)v.findViewById(R.id.text);
		videoMask =v.findViewById(R.id.video_mask);
        toolBackground=v.findViewById(R.id.toolbg);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( adapter.listener!=null)
                    adapter.listener.onItemSelected(v, item);
            }
        });
    }

    public void setItem(AnimateObject item) {
        this.item = item;
    }
}
