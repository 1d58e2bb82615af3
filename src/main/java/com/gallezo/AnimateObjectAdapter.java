/*
 * Feeds library objects into a RecyclerView inside ActivityAnimate and, as its own listener,
 * decides what a tapped object does. An object with no filename hides the group list and shows the
 * main list. A plain object's bitmap is either added to the current canvas and cloned into every
 * later canvas, or swapped in for the object being changed. A group fills the activity's second
 * list with its members, led by the activity's emptyObject. All state lives in ActivityAnimate's
 * fields, and each change saves that state.
 */
package com.gallezo;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;
import tv.bellalia.view.CanvasImageRon;

public class AnimateObjectAdapter extends RecyclerView.Adapter implements OnAnimateObjectSelectedListener {

    final ActivityAnimate activity;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    ArrayList<AnimateObject> objects;
    OnAnimateObjectSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindObjectViewHolder((AnimateObjectViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createObjectViewHolder(viewGroup, i);
    }

    public AnimateObjectAdapter(ActivityAnimate activity, ArrayList objects) {
        this.activity = activity;
        this.objects = objects;
    }

    /**
     * This does not notify the RecyclerView; callers must call notifyDataSetChanged themselves, as
     * onObjectSelected does.
     */
    public void setObjects(ArrayList<AnimateObject> objects) {
        this.objects = objects;
    }

    @Override
    public void onObjectSelected(AnimateObject object) {
        if (object.getFilename() == null) {
            activity.libraryRecyclerView2.setVisibility(View.GONE);
            activity.libraryRecyclerView.setVisibility(View.VISIBLE);
        } else if (object.group == null) {
            String filename = object.getFilename();

            // If the bitmap fails to load, the failure is only logged and the library stays open.
            AnimateResources.prepareLibraryImage((Global) activity.getApplicationContext(), filename);
            Bitmap bitmap = AnimateResources.loadLibraryBitmap((Global) activity.getApplicationContext(), filename);
            if (bitmap != null) {
                if (!activity.changingObject) {
                    // The new image gets the next index in the canvas object list and is centred
                    // horizontally: with a 1080-wide canvas and a 400-wide image, x = (1080 - 400)
                    // / 2 = 340.
                    CanvasImageRon image = new CanvasImageRon(bitmap, activity.canvasView.objectList.size(), bitmap.getWidth(), bitmap.getHeight(), activity.canvasView, filename);
                    activity.canvasView.addImage(image, (activity.canvasView.getWidth() - image.width) / 2, true);

                    // Put a copy of the new image into every following canvas
                    for (int i = activity.currentCanvasIndex + 1; i < activity.canvases.size(); i++) {
                        ArrayList<CanvasImageRon> array = activity.canvases.get(i);
                        CanvasImageRon clone = (CanvasImageRon) image.clone();
                        // Each clone is marked isLocationReady = false, unlike the image placed on
                        // the current canvas.
                        clone.isLocationReady = false;
                        array.add(clone);
                    }

                    // Controls are refreshed and state saved only after every later canvas has its
                    // copy.
                    activity.refreshControls();
                    activity.saveState();
                } else {
                    // In change mode the selected bitmap replaces the current object instead of
                    // adding a new one.
                    activity.canvasView.changeObject(bitmap, filename);
                    activity.saveState();
                }
                activity.hideLibrary();
            } else {
                Log.i("ActivityAnimate", "ActivityAnimate FAILED to load image - " + filename);
            }
        } else {
            // The previous group list is cleared before being replaced. emptyObject is then
            // inserted at index 0, so the group view always starts with that entry.
            if (activity.libraryObjects2 != null) {
                activity.libraryObjects2.clear();
            }
            activity.libraryObjects2 = object.group.getObjects(activity.Global());
            activity.libraryObjects2.add(0, activity.emptyObject);
            activity.libraryAdapter2.setObjects(activity.libraryObjects2);
            activity.libraryAdapter2.notifyDataSetChanged();
            activity.libraryRecyclerView2.setVisibility(View.VISIBLE);
            activity.libraryRecyclerView.setVisibility(View.GONE);
        }
    }

    public AnimateObjectViewHolder createObjectViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_grid_object_in_library, viewGroup, false);
        return new AnimateObjectViewHolder(this, itemView);
    }

    public void bindObjectViewHolder(AnimateObjectViewHolder viewHolder, int i) {
        String objname = objects.get(i).getFilename();
        if (objname != null) {
            File file = UtilsBellaLia.getImageFileFromLibrary((Global) activity.getApplicationContext(), objname);
            activity.imageLoader.displayImage("file://" + file.getAbsolutePath(), viewHolder.image, activity.imageloaderOptions);
        } else if (i == 0) {
            viewHolder.image.setImageResource(R.drawable.icons8_scissor);
        }
        // Views are recycled, so the masks and text are hidden on every bind. The text is shown
        // again only for groups, with their member count.
        viewHolder.selectedMask.setVisibility(View.GONE);
        viewHolder.text.setVisibility(View.GONE);
        viewHolder.videoMask.setVisibility(View.GONE);

        viewHolder.setObject(objects.get(i));
        if (objects.get(i).group != null) {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText("" + objects.get(i).group.count());
        }
    }

    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.size();
    }

    public void setListener(OnAnimateObjectSelectedListener l) {
        listener = l;
    }

}
