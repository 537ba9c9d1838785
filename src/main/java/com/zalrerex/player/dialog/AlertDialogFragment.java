/*
 * Shows a message with an OK button. The message travels in the fragment's arguments and is read
 * back when the dialog is built.
 */
package com.zalrerex.player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 显示一条消息和确定按钮的对话框
 */
public class AlertDialogFragment extends DialogFragment {
	private static final String MESSAGE = "message";

	/**
	 * Use this rather than the constructor: arguments survive when the system recreates the
	 * fragment, where a constructor parameter would be lost.
	 */
	public static AlertDialogFragment newInstance(String message) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
