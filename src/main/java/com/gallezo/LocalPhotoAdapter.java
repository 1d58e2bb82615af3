/*
 * Binds the activity's local photo list to thumbnail cells and, as its own listener, starts a new
 * FilterImageTask for each tapped photo. It reads activity.photos directly, so the activity must
 * notify it whenever that list changes.
 */
package com.gallezo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.bellalia.ActivityLoadLocalPhotosAbstract;
import tv.bellalia.cn.R;

public class LocalPhotoAdapter extends RecyclerView.Adapter implements OnLocalPhotoSelectedListener {

    final ActivityAnimateCrop activity;
    OnLocalPhotoSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        bindLocalPhotoViewHolder((LocalPhotoViewHolder) viewholder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return createLocalPhotoViewHolder(viewgroup, i);
    }

    public LocalPhotoAdapter(ActivityAnimateCrop activity) {
        this.activity = activity;
    }

    @Override
    public void onLocalPhotoSelected(ActivityLoadLocalPhotosAbstract.LocalPhoto photo) {
        // An AsyncTask instance can execute only once, so each tap gets a new task.
        FilterImageTask task = new FilterImageTask(activity);
        task.execute(photo);
    }

    public LocalPhotoViewHolder createLocalPhotoViewHolder(ViewGroup viewgroup, int i) {
        View itemView = LayoutInflater.from(viewgroup.getContext())
                .inflate(R.layout.item_grid_localimage_gallezo, viewgroup, false);
        return new LocalPhotoViewHolder(this, itemView);
    }

    public void bindLocalPhotoViewHolder(LocalPhotoViewHolder viewholder, int i) {
        activity.imageLoader.displayImage("file://" + activity.photos.get(i).path, viewholder.image, activity.imageloaderOptions);

        viewholder.setPhoto(activity.photos.get(i));
    }

    @Override
    public int getItemCount() {
        // A null photo list shows an empty strip.
        return activity.photos == null ? 0 : activity.photos.size();
    }

    public void setListener(OnLocalPhotoSelectedListener l) {
        listener = l;
    }

}
