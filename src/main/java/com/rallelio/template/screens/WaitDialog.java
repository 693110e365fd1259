package com.rallelio.template.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rallelio.template.R;

/**
 * A spinner with a wait word while work runs; the user cannot dismiss it.
 */
public class WaitDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.wait));
		return dialog;
	}
}
