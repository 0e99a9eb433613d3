package com.dralezo.qinlaile.activity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog with two buttons; either button closes it and then calls back.
 */
public class MyDialog {

	public interface DialogCallBack {
		/** The first button (sureText) was pressed. */
		void dialogSure();

		/** The second button (cancelText) was pressed. */
		void dialogCancle();
	}

	/** Shows message with the buttons sureText and cancelText; title may be "" or null for none. */
	public static void getDialogAndshow(Activity activity, final DialogCallBack callBack,
			String message, String sureText, String cancelText, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(sureText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.dialogSure();
				}
			}
		});
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.dialogCancle();
				}
			}
		});
		builder.create().show();
	}
}
