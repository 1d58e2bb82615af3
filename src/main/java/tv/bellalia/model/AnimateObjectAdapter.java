/*
 * Binds a list of AnimateObject entries to rows of a list widget, showing each entry's filename,
 * its image loaded from the library and its background color. Rows are recycled through a Holder
 * stored in each view's tag, so inflation and view lookups happen once per row view rather than on
 * every bind.
 */
package tv.bellalia.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallezo.AnimateResources;

import java.util.ArrayList;

import tv.bellalia.Global;
import tv.bellalia.cn.R;

public class AnimateObjectAdapter extends BaseAdapter {
    public ArrayList<AnimateObject> list;
    Activity activity;

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AnimateObjectAdapter(Activity activity, ArrayList<AnimateObject> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.animate_object_item, parent, false);
            holder = new Holder();
            holder.textView = (TextView) view.findViewById(R.id.textView);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.textView.setText(list.get(position).getFilename());
        // The bitmap is loaded synchronously on every bind, and the cast requires the application
        // context to be a Global.
        Bitmap bitmap = AnimateResources.loadBitmap((Global) parent.getContext().getApplicationContext(), list.get(position).getFilename());
        holder.image.setImageBitmap(bitmap);
        holder.textView.setText(list.get(position).getFilename());
        // Colors come from the entries, for example the alternating white and light gray assigned
        // by LibraryGroup.getObjects.
        view.setBackgroundColor(list.get(position).getBackgroundColor());
        return view;
    }

    static class Holder {
        public ImageView image;
        public TextView textView;
    }

}
