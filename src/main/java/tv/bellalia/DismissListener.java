/*
 * Makes the version dialog's negative button simply close the dialog.
 */
package tv.bellalia;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
	final ActivityStart activity;
	DismissListener(ActivityStart a){
		activity=a;
	};
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();		
	}
}
