package tv.bellalia;

import android.content.DialogInterface;

import java.io.File;

class ActivityMain$25 implements android.content.DialogInterface.OnClickListener {

	final ActivityMain activity;

	 ActivityMain$25(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Keeps only the selected frames: unselected files are deleted and removed from both lists
	 * together. numSelected stays as is, since every selected frame remains.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
		i = 0;
		for (; i < activity.imageFiles.size(); i++) {
			if (!((Boolean) activity.imageSelecteds.get(i)).booleanValue()) {
				((File) activity.imageFiles.get(i)).delete();
				activity.imageFiles.remove(i);
				activity.imageSelecteds.remove(i);
				// step back so the item shifted into this slot is not skipped
				i--;
			}
		}

		activity.adapterGrid.notifyDataSetChanged();
		activity.adapterPager.notifyDataSetChanged();
		// If nothing was selected, every frame is removed, the folder deleted and the screen
		// closed.
		if (activity.imageFiles.size() == 0) {
			UtilsBellaLia.deleteDirectory(activity.Global().tempProjectFolder);
			activity.onBackPressed();
		} else {
			activity.saveOrder();
			activity.saveSelects();
			activity.setSelectAtLeastOneFrameHint();
		}
	}
}
