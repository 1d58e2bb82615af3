package tv.bellalia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
	
	final ActivityIAPBase activity;
	final AlertDialog dialog;
	
	DialogShowListener(ActivityIAPBase activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onShow(DialogInterface dialogInterface) {
		// replaces the negative button's handler so it plays the demo video instead of closing the dialog
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setOnClickListener(new DemoButtonClickListener(this));
	}
}
