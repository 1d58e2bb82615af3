/*
 * Shows the character library as a three-column grid of AnimateObjects and lets the user add,
 * delete, merge and split entries. New characters come from ActivityAnimateCrop or ActivityPaint,
 * and an OK result from either triggers reloadObjects, which also runs on every resume. Delete,
 * collapse and expand act on the objects whose selected flag is set. They change the shared
 * animateObjects list, the image files and the stored LibraryGroup records together. Removals are
 * reported to the adapter one position at a time.
 */
package com.gallezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import tv.bellalia.ActivityIAPBase;
import tv.bellalia.ActivityPaint;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.model.AnimateObject;
import tv.bellalia.model.LibraryGroup;

public class ActivityComicLibrary extends ActivityIAPBase {
    public static String TAG = ActivityComicLibrary.class.getSimpleName();

    private RecyclerView libraryRecycler;
    ComicLibraryAdapter adapter;

    private GridLayoutManager gridLayoutManager;

    /**
     * Rebuilt by reloadObjects with two placeholder objects at positions 0 and 1, ahead of the
     * loaded library objects.
     */
    public ArrayList<AnimateObject> animateObjects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_library);

        libraryRecycler = (RecyclerView) findViewById(R.id.library_recyclerview);
        libraryRecycler.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Every cell spans one of the three columns, so each row holds exactly three items.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        libraryRecycler.setLayoutManager(gridLayoutManager);

        adapter = new ComicLibraryAdapter(this);
        adapter.setListener(adapter);
        libraryRecycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadObjects();
    }

    private void reloadObjects() {
        // Clearing the old list also empties it for anything still holding that reference, before
        // the field is replaced.
        if (animateObjects != null) {
            animateObjects.clear();
        }
        animateObjects = AnimateResources.loadLibraryObjects(Global());
        // The two placeholders are inserted at indexes 0 and 1, so loaded objects start at index
        // 2. For example, five stored objects give seven grid items.
        AnimateObject o = new AnimateObject(-1, null);
        animateObjects.add(0, o);
        AnimateObject o2 = new AnimateObject(-1, null);
        animateObjects.add(1, o2);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match those used in onCropCharacterClick and onDrawCharacterClick. Any
        // other result leaves the list as it is until the next resume.
        if (requestCode == 375932 && resultCode == RESULT_OK) {
            reloadObjects();
        }
        if (requestCode == 3649000 && resultCode == RESULT_OK) {
            reloadObjects();
        }
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onCropCharacterClick(View v) {
        Intent intent = new Intent(this, ActivityAnimateCrop.class);
        startActivityForResult(intent, 375932);
        overridePendingTransition(R.anim.push_up_in, 0);
    }

    public void onDrawCharacterClick(View v) {
        Intent intent = new Intent(this, ActivityPaint.class);
        startActivityForResult(intent, 3649000);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public void onDeleteCharacterClick(View v) {
        if (animateObjects != null) {
            int selectedCount = 0;
            for (AnimateObject o : animateObjects) {
                if (o.selected) {
                    selectedCount++;
                }
            }
            // The confirmation dialog appears only when at least one object is selected.
            if (selectedCount > 0) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(getResources().getString(R.string.delete_photo_button) + "?")
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Iterator<AnimateObject> iterator = animateObjects.iterator();
                                // position tracks each object's index in the shrinking list so
                                // notifyItemRemoved gets the current index. The decrement cancels
                                // the increment after a removal. For example, with A, B(selected),
                                // C(selected), B is removed at 1, C slides to 1, and it is removed
                                // at 1 too.
                                int position = 0;
                                while (iterator.hasNext()) {
                                    AnimateObject animateObject = iterator.next();
                                    if (animateObject.selected) {
                                        iterator.remove();
                                        adapter.notifyItemRemoved(position);
                                        position--;
                                        // Every selected entry leaves the list with its image
                                        // file. A grouped entry deletes each of its group's
                                        // files and its stored group record.
                                        if (animateObject.group != null) {
                                            for (File f : animateObject.group.getAllFiles(Global())) {
                                                f.delete();
                                            }
                                            animateObject.group.delete();
                                        } else {
                                            UtilsBellaLia.getImageFileFromLibrary(Global(), animateObject.getFilename()).delete();
                                        }
                                    }
                                    position++;
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
            }
        }
    }

    public void onCollapseCharacterClick(View v) {
        if (animateObjects != null) {
            int selectedCount = 0;
            for (AnimateObject o : animateObjects) {
                if (o.selected) {
                    selectedCount++;
                }
            }
            // Collapsing needs at least two selected objects.
            if (selectedCount > 1) {
                // Builds the group's member string. Each plain file name is followed by a comma,
                // for example "a.png,b.png,". A selected group's existing list string is appended
                // unchanged, and its old stored record is deleted.
                String list = "";
                AnimateObject collapseObject = null;
                int collapsePosition = -1;

                Iterator<AnimateObject> iterator = animateObjects.iterator();
                int selectedIndex = 0;
                int position = 0;
                while (iterator.hasNext()) {
                    AnimateObject animateObject = iterator.next();
                    if (animateObject.selected) {
                        if (animateObject.group == null) {
                            list += animateObject.getFilename() + ",";
                        } else {
                            list += animateObject.group.list;
                            animateObject.group.delete();
                        }

                        // The first selected object stays in place to carry the new group. Every
                        // later selected object is removed, with the same position bookkeeping as
                        // in the delete loop.
                        if (selectedIndex == 0) {
                            collapsePosition = position;
                            collapseObject = animateObject;
                        } else {
                            iterator.remove();
                            adapter.notifyItemRemoved(position);
                            position--;
                        }
                        selectedIndex++;
                    }
                    position++;
                }

                if (collapseObject != null) {
                    // The merged group is saved, attached to the kept object, and that object is
                    // deselected, so its grid cell is redrawn at its original position.
                    final LibraryGroup group = new LibraryGroup(list);
                    group.save();
                    collapseObject.group = group;
                    collapseObject.selected = false;
                    adapter.notifyItemChanged(collapsePosition);
                }

                Log.i(TAG, "+++ LibraryGroups +++");
                for (LibraryGroup g : LibraryGroup.getAll()) {
                    Log.i(TAG, "" + g.getId() + ": " + g.list);
                }
            }
        }
    }

    public void onExpandCharacterClick(View v) {
        if (animateObjects != null) {
            int groupSelectedCount = 0;
            AnimateObject groupSelectedObject = null;
            // Only selected objects that are groups are counted. Expanding happens only when
            // exactly one group is selected, and selected plain objects are ignored.
            for (int i = 0; i < animateObjects.size(); i++) {
                AnimateObject o = animateObjects.get(i);
                if (o.selected && o.group != null) {
                    groupSelectedCount++;
                    groupSelectedObject = o;
                }
            }

            if (groupSelectedCount == 1) {
                // Each member file is renamed to a fresh library file name; renameTo results are
                // not checked. Then the group record is deleted and the whole list is rebuilt from
                // storage.
                for (File f : groupSelectedObject.group.getAllFiles(Global())) {
                    f.renameTo(AnimateResources.createLibraryFile(Global()));
                }
                groupSelectedObject.group.delete();
                reloadObjects();
                libraryRecycler.scrollToPosition(0);
            }
        }
    }

    /**
     * Matches by file name and returns -1 when the list is null, empty or has no match. o must
     * have a non-null filename, because equals is called on it.
     */
    final int indexOf(AnimateObject o) {
        if (animateObjects != null && animateObjects.size() > 0) {
            for (int i = 0; i < animateObjects.size(); i++) {
                if (o.getFilename().equals(animateObjects.get(i).getFilename())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }
}
