package tv.bellalia;

import android.content.DialogInterface;

import java.io.File;

class ActivityMain$24 implements android.content.DialogInterface.OnClickListener {

	final ActivityMain activity;

	 ActivityMain$24(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Deletes the selected frames' files and removes them from both lists at the same index. This
	 * keeps imageFiles and imageSelecteds aligned, so both must have equal length.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
		i = 0;
		for (; i < activity.imageFiles.size(); i++) {
			if (((Boolean) activity.imageSelecteds.get(i)).booleanValue()) {
				((File) activity.imageFiles.get(i)).delete();
				activity.imageFiles.remove(i);
				activity.imageSelecteds.remove(i);
				// step back so the item shifted into this slot is not skipped
				i--;
			}
		}

		// Every selected frame is gone, so the count resets to zero.
		activity.numSelected = 0;
		activity.adapterGrid.notifyDataSetChanged();
		activity.adapterPager.notifyDataSetChanged();
		// With no frames left, the temp project folder is deleted and the screen closed. Otherwise
		// order and selection are saved.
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
