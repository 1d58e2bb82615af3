/*
 * Stores a library group as one database row whose column holds a comma-separated list of
 * filenames, the first entry being treated as the group's root. Lookups derive files, display
 * objects and root checks by splitting or searching that string, and the static helpers read or
 * delete every stored group.
 */
package tv.bellalia.model;

import android.graphics.Color;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;

public class LibraryGroup extends Model {

    @Column(name = "object_list")
    public String list;

    public LibraryGroup() {
        super();
    }

    public LibraryGroup(String list) {
        super();
        this.list = list;
    }

    public ArrayList<File> getAllFiles(Global global) {
        ArrayList<File> files = new ArrayList<>();
        // Only entries containing ".png" are kept and resolved in the temporary library folder;
        // for example "a.png,b.png,c.txt" gives two files.
        String[] strings = list.split(",");
        for (String filename : strings) {
            if (filename != null) {
                if (filename.contains(".png"))
                    files.add(new File(global.tempLibraryFolder, filename));
            }
        }
        return files;
    }

    public int count() {
        return UtilsBellaLia.countSubString(list, ".png");
    }

    public ArrayList<AnimateObject> getObjects(Global global) {
        ArrayList<AnimateObject> objects = new ArrayList<>();
        ArrayList<File> files = getAllFiles(global);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Even indexes get white and odd ones light gray, so adjacent rows alternate.
            AnimateObject obj = (i % 2 == 0) ? new AnimateObject(Color.WHITE, file.getName()) : new AnimateObject(Color.LTGRAY, file.getName());
            objects.add(obj);
        }
        return objects;
    }

    public String getFirstObjectName() {
        // Requires at least one comma; with none, indexOf gives -1 and substring throws.
        return list.substring(0, list.indexOf(","));
    }

    public boolean isRoot(String check) {
        return getFirstObjectName().equals(check);
    }

    public boolean containsButNotRoot(String check) {
        // Both tests run on the raw stored string, not on split entries.
        boolean contains = list.contains(check);
        boolean startsWith = list.startsWith(check);
        return contains && !startsWith;
    }

    public static List<LibraryGroup> getAll() {
        return new Select()
                .from(LibraryGroup.class)
                .execute();

    }

    public static void deleteAll() {
        for (LibraryGroup sample : LibraryGroup.getAll()) {
            sample.delete();
        }
    }
}
