/*
 * Builds and shows a modal alert as soon as it is constructed. It reports the pressed button by
 * sending an empty message to the given Handler, whose what field is one of the dlgResult codes.
 * The dlgType value picks the buttons: Ok gives one neutral button, YesNo gives a positive and a
 * negative button, and YesNoCancel adds a neutral Cancel button to those two.
 */
package org.brirelia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import org.brirelia.R;

public class WMFDialog {
	public static final int dlgTypeOk        = 10;
	public static final int dlgTypeYesNo     = 11;
	public static final int dlgTypeYesNoCancel = 12;
	
	public static final int dlgResultOk      = 0;
	public static final int dlgResultYes     = 1;
	public static final int dlgResultNo      = 2;
	public static final int dlgResultCancel  = 3;
	
	private Handler mResponseHandler;
	private AlertDialog.Builder mDialogBuilder;
	
	public WMFDialog(Activity parent, 
			         final Handler reponseHandler,
	                 String title, 
	                 String message,
	                 int dialogType) {
		mResponseHandler = reponseHandler;		
		mDialogBuilder = new AlertDialog.Builder(parent);
		// Not cancelable, so back or a tap outside does not close it, and the handler only ever
		// hears about a button press.
		mDialogBuilder.setCancelable(false);
		mDialogBuilder.setTitle(title);
		mDialogBuilder.setIcon(android.R.drawable.ic_dialog_email);
		
		mDialogBuilder.setMessage(message);
		
		switch( dialogType ) {
			// YesNo falls through into YesNoCancel, so both get Yes and No buttons. The Cancel
			// button for YesNoCancel is added after the switch, so this case sets only the shared
			// part.
			case dlgTypeYesNo :
			case dlgTypeYesNoCancel : {
				mDialogBuilder.setPositiveButton(R.string.logout_yes , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reponseHandler.sendEmptyMessage(dlgResultYes);
					}
				});
				
				mDialogBuilder.setNegativeButton(R.string.logout_no , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						reponseHandler.sendEmptyMessage(dlgResultNo);
					}
				});
			} break;
			case dlgTypeOk : {
				mDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						reponseHandler.sendEmptyMessage(dlgResultOk);
					}
				});
			}
			break;
		}
		
		// The neutral slot is free here because the Ok case, the only other user of
		// setNeutralButton, cannot apply to this type.
		if( dialogType == dlgTypeYesNoCancel ) {
			mDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					reponseHandler.sendEmptyMessage(dlgResultCancel);
				}
			});
		}
		
		mDialogBuilder.show();	
	}
	
	
}
