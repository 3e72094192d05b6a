/*
 * Shows simple yes/no and message alert dialogs on the given Context in the device default light
 * dialog theme, and forwards button presses to caller-supplied listeners. Each pop method builds a
 * fresh AlertDialog.Builder into mAlertDialog and shows it at once, so the field holds only the
 * last builder. The context has to be able to host a window, such as an Activity.
 */
package mk.app.service.upnp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import mk.app.service.upnp.R;

public class DialogHelper {	
	private Context mContext;
	/**
	 * Builder of the most recently shown dialog; each pop method overwrites it.
	 */
	private AlertDialog.Builder mAlertDialog;
	
	public DialogHelper(Context ctx) {
		mContext = ctx;
	}
	
	public static interface OnOptionSelectListener {		
		public abstract void onFirst();		
		public abstract void onSecond();		
		public abstract void onThird();
		public abstract void onSomeOption(int optionIndex);
	}
	
	/**
	 * Receives the choice from the two-button dialogs; popMessage only ever calls onYes.
	 */
	public interface OnConfirmListener {		
		public abstract void onYes();		
		public abstract void onNo();		
	}
	
	public interface OnTextInputListener {		
		public abstract void onConfirm(final String text);
		public abstract void onCancel();
	}
	
	/**
	 * cfml must be non-null, because both buttons call it without a check.
	 */
	public void popInstallFileManagerDialog(final OnConfirmListener cfml) {		
		final Context context = mContext;	
				
		mAlertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);	
		mAlertDialog.setTitle(R.string.title_device_file_access);
		mAlertDialog.setIcon(android.R.drawable.sym_def_app_icon);
				
		mAlertDialog.setMessage(R.string.message_install_file_manager);
		mAlertDialog.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {		
				cfml.onYes();
			}
		});		

		mAlertDialog.setNegativeButton (context.getString(android.R.string.no), new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface arg0, int arg1) {		
				cfml.onNo();
			}
		});	

		// The back key and outside touches can't dismiss the dialog, so it closes only through one
		// of the two buttons and the listener hears the answer.
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
	}
	
	public void popLaunchFileManagerDialog(final OnConfirmListener cfml) {		
		final Context context = mContext;	
		// Starts with the platform's default app icon and switches to the icon of the
		// mk.app.service.search package when that package is installed. If it isn't,
		// NameNotFoundException is caught and the default icon stays.
		Drawable icon = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		try {
			icon = context.getPackageManager().getApplicationIcon("mk.app.service.search");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mAlertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);	
		mAlertDialog.setTitle(R.string.title_device_file_access);
		mAlertDialog.setIcon(icon);
				
		mAlertDialog.setMessage(R.string.message_launch_file_management);
		mAlertDialog.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {		
				cfml.onYes();
			}
		});		

		mAlertDialog.setNegativeButton (context.getString(android.R.string.no), new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface arg0, int arg1) {		
				cfml.onNo();
			}
		});	

		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
	}
	
	/**
	 * One-button message. The dialog stays cancelable, so closing it with back or an outside touch
	 * calls no listener at all.
	 */
	public void popMessage(final String title, final String message, final OnConfirmListener cfml) {		
		final Context context = mContext;			
		mAlertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		mAlertDialog.setTitle(title);		
		mAlertDialog.setMessage(message);
		mAlertDialog.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {		
				cfml.onYes();
			}
		});		
		mAlertDialog.show();
	}
}
