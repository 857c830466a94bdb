package cn.draritro.gamesdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * The channel adapters' dialogs. A button runs its listener with the button's view and closes the
 * dialog; a button without text is left out.
 */
public class DialogUtil {

	/**
	 * A dialog with the two buttons, not yet shown. null when there is no activity to show it on.
	 */
	public static Dialog createConfirmDialog(Activity activity, String title, String message,
			View.OnClickListener okListener, String okText, View.OnClickListener cancelListener, String cancelText) {
		if (activity == null) {
			return null;
		}
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(okText, forward(okListener))
				.setNegativeButton(cancelText, forward(cancelListener)).create();
	}

	/**
	 * A dialog with one button (okText, "确定" when empty), and a second one when cancelText is given.
	 */
	public static Dialog createTipDialog(Activity activity, String okText, String title, String message,
			View.OnClickListener okListener, String cancelText, View.OnClickListener cancelListener) {
		return createConfirmDialog(activity, title, message, okListener,
				TextUtils.isEmpty(okText) ? "确定" : okText, cancelListener, cancelText);
	}

	private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}
}
