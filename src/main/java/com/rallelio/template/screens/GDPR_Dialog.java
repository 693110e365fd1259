/*
 * Builds the consent alert with a single OK button whose click records consent in AppsPrefs and
 * then notifies the hosting activity.
 */
package com.rallelio.template.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rallelio.template.R;
import com.rallelio.template.preferences.AppsPrefs;

/**
 * The consent dialog; back cannot dismiss it, only OK, which records the consent.
 */
public class GDPR_Dialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.gdpr_text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Consent is stored before the host is called back, so the host already
						// sees isGDPR false; the host activity must implement GDPR_DialogListener
						// or the cast fails with ClassCastException.
						AppsPrefs.setGDPR(getActivity());
						((GDPR_DialogListener) getActivity()).clickBtnOk();
					}
				})
				.create();
	}
}
