package com.gallezo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.model.AnimateObject;
import tv.bellalia.model.LibraryGroup;

/**
 * The character library: the PNG files in Global.tempLibraryFolder, grouped by LibraryGroup
 * records. The editor draws scaled copies ("snaps") of them, kept in a hidden sub folder that
 * Global.clearSnapLibrary empties.
 */
public class AnimateResources {

	public static final String SNAP_FOLDER = ".snaps";
	// a snap holds at most this many pixels, e.g. 600 x 600
	static final int SNAP_PIXELS = 360000;
	private static int fileCounter = 0;

	/**
	 * The library entries of the editor's first list: the same entries as the library screen.
	 */
	public static ArrayList<AnimateObject> loadAnimateObjects(Global g) {
		return loadLibraryObjects(g);
	}

	/**
	 * One entry a library file, newest first. A group shows as its first file, with the group set;
	 * its other files are left out. Background colours alternate white and light gray.
	 */
	public static ArrayList<AnimateObject> loadLibraryObjects(Global g) {
		ArrayList<AnimateObject> objects = new ArrayList<AnimateObject>();
		File[] files = g.tempLibraryFolder == null ? null : g.tempLibraryFolder.listFiles();
		if (files == null) {
			return objects;
		}
		Arrays.sort(files, UtilsBellaLia.fileSorterNameAscending);
		List<LibraryGroup> groups = LibraryGroup.getAll();
		for (int i = files.length - 1; i >= 0; i--) {
			String name = files[i].getName();
			if (!files[i].isFile() || name.startsWith(".") || !name.endsWith(".png")) {
				continue;
			}
			LibraryGroup group = null;
			boolean member = false;
			for (LibraryGroup lg : groups) {
				if (lg.list != null && lg.list.contains(",") && lg.isRoot(name)) {
					group = lg;
				} else if (lg.list != null && lg.containsButNotRoot(name)) {
					member = true;
				}
			}
			if (member && group == null) {
				continue;
			}
			AnimateObject object = new AnimateObject(objects.size() % 2 == 0 ? Color.WHITE : Color.LTGRAY, name);
			object.group = group;
			objects.add(object);
		}
		return objects;
	}

	/**
	 * A new, not yet existing PNG file in the library folder; distinct on every call.
	 */
	public static synchronized File createLibraryFile(Global g) {
		g.tempLibraryFolder.mkdirs();
		File file;
		do {
			file = new File(g.tempLibraryFolder, "character_" + System.currentTimeMillis() + "_" + (fileCounter++) + ".png");
		} while (file.exists());
		return file;
	}

	/**
	 * The file a character drawn on the paint screen is saved to: a new library file.
	 */
	public static File createGalleZoFile(Global g) {
		return createLibraryFile(g);
	}

	/**
	 * Writes the snap of a library file unless it is already there. Returns the snap, or null when
	 * the library file cannot be read or the snap cannot be written.
	 */
	public static File prepareLibraryImage(Global g, String filename) {
		File snap = new File(new File(g.tempLibraryFolder, SNAP_FOLDER), filename);
		if (snap.exists()) {
			return snap;
		}
		Bitmap bitmap = UtilsBellaLia.scaleImageToBitmap(UtilsBellaLia.getImageFileFromLibrary(g, filename), SNAP_PIXELS);
		if (bitmap == null) {
			return null;
		}
		try {
			snap.getParentFile().mkdirs();
			UtilsBellaLia.saveBitmapToPNG(bitmap, snap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			bitmap.recycle();
		}
		return snap;
	}

	/**
	 * The snap of a library file as a bitmap (ARGB, keeps the transparent outside of a crop), or
	 * null when it is not prepared or cannot be decoded.
	 */
	public static Bitmap loadLibraryBitmap(Global g, String filename) {
		File snap = new File(new File(g.tempLibraryFolder, SNAP_FOLDER), filename);
		if (!snap.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(snap.getAbsolutePath());
	}

	/**
	 * The bitmap an editor object shows for a library file: prepares the snap when needed.
	 */
	public static Bitmap loadBitmap(Global g, String filename) {
		if (filename == null || prepareLibraryImage(g, filename) == null) {
			return null;
		}
		return loadLibraryBitmap(g, filename);
	}
}
