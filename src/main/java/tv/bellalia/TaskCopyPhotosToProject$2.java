package tv.bellalia;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import tv.bellalia.view.ToastCustomed;

class TaskCopyPhotosToProject$2 implements Runnable
{
	final TaskCopyPhotosToProject task;
	
	TaskCopyPhotosToProject$2(final TaskCopyPhotosToProject task) {
		this.task = task;
	}
	
    @Override
    public void run() {

        // Success is judged on the whole file list, so adding to a non-empty project counts as
        // loaded even if every new source was missing.
        if (task.act.imageFiles != null && task.act.imageFiles.size() > 0) {

            task.act.loadingContainer.setVisibility(View.GONE);

            if (task.isAddingToExistingProject == false) {
                // By default if creating new project, select all
                task.act.imageSelecteds = new ArrayList<Boolean>();
                for (int i = 0; i < task.act.imageFiles.size(); ++i) {
                    task.act.imageSelecteds.add(task.act.Global().falseObject);
                }
                task.act.selectAllAndSave();
            } else {
                // If is in adding mode, select all new photos
                if (task.addingList != null && task.addingList.size() > 0) {
                    // A null selection list is started empty before the new flags are appended.
                    if (task.act.imageSelecteds == null) {
                        task.act.imageSelecteds = new ArrayList<Boolean>();
                    }
                    // One true flag is appended per requested path, matching the new files only
                    // when every source existed.
                    for (int i = 0; i < task.addingList.size(); ++i) {
                        task.act.imageSelecteds.add(task.act.Global().trueObject);
                    }
                    task.act.saveSelects();
                    task.act.adapterGrid.notifyDataSetChanged();
                    task.act.adapterPager.notifyDataSetChanged();
                }
            }
            // Order is saved in both modes. The dynamic grid variant also saves its own order and
            // selects everything again.
            task.act.saveOrder();
            if (task.act.Global().isBestBit() && task.act instanceof ActivityMainSlideshow) {
                ((ActivityMainSlideshow)task.act).saveOrderFromDynamicGrid();
                task.act.selectAllAndSave();// select all once done
            }

            // Shows toast
            Resources resources = task.act.getResources();
            String toastMessage = resources.getString(tv.bellalia.cn.R.string.photos_loaded);
            ToastCustomed toast = ToastCustomed.makeText(task.act, toastMessage, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            task.act.loadingContainer.setVisibility(View.GONE);
            // Toast notification
            ToastCustomed.makeText(task.act, task.act.getResources().getString(tv.bellalia.cn.R.string.photos_loaded_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
