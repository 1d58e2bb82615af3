/*
 * Binds the library's animateObjects list to grid cells and handles taps reported by the item
 * holders. Items with a filename show their library image and toggle selection when tapped.
 * Positions 0 and 1 show crop and draw tool icons, and a tap on an item without a filename opens
 * the tool that matches the tapped view's position tag. Each bind resets every optional overlay,
 * because holders are reused across positions.
 */
package com.gallezo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;

public class ComicLibraryAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemSelectionListener
{
	final ActivityComicLibrary library;
	ItemSelectionListener listener;
    public ComicLibraryAdapter(ActivityComicLibrary library){
        this.library =library;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onItemSelected(View view, AnimateObject item) {
        // Selection is flipped on the item object itself, and then the row is redrawn at its
        // current index. An item no longer in the list gives a negative index and is skipped.
        if( item.getFilename()!=null )
        {
            item.selected= !item.selected;

            int pos= library.indexOf(item);
            if(pos>=0)library.adapter.notifyItemChanged(pos);
        }
        else {
            try{
            // The tag is the position set in bindItem, so only positions 0 and 1 open a tool. A
            // missing or non-Integer tag is caught and printed.
            int op= (Integer) view.getTag();
            if(op==0)library.onCropCharacterClick(view);
            if(op==1)library.onDrawCharacterClick(view);
            } catch (Exception err){
                err.printStackTrace();
            }
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_object_in_library, parent, false);

        return new ItemViewHolder(this, v);
    }

    public void bindItem(ItemViewHolder holder, int position)
    {
        String filename= library.animateObjects.get(position).getFilename();


        if( filename!=null ) {
            File file = UtilsBellaLia.getImageFileFromLibrary((Global) library.getApplicationContext(), filename);
            library.imageLoader.displayImage("file://" + file.getAbsolutePath(), holder.image, library.imageloaderOptions);
        }

        // Visibility is reset to GONE before the position checks, so a reused holder does not keep
        // the tool background from an earlier position.
        holder.toolBackground.setVisibility(View.GONE);
        if( position ==0 ) {
            holder.image.setImageResource(R.drawable.scissors_cut);
            holder.toolBackground.setVisibility(View.VISIBLE);
        }
        if( position ==1 ) {
            holder.image.setImageResource(R.drawable.draw_white);
            holder.toolBackground.setVisibility(View.VISIBLE);
        }
        holder.image.setTag(position);

        if( library.animateObjects.get(position).selected )
            holder.selectedMask.setVisibility(View.VISIBLE);
        else
            holder.selectedMask.setVisibility(View.GONE);

        holder.countText.setVisibility(View.GONE);
        holder.videoMask.setVisibility(View.GONE);

        // The holder keeps this item so that its click listener reports whatever is bound at tap
        // time.
        holder.setItem(library.animateObjects.get(position));

        if(library.animateObjects.get(position).group!=null)
        {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(""+library.animateObjects.get(position).group.count());
        }

    }

    @Override
    public int getItemCount() {
        return library.animateObjects==null?0:library.animateObjects.size();
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }
}
