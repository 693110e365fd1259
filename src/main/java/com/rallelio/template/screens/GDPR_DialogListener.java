/*
 * Implemented by the activity that hosts GDPR_Dialog, which calls clickBtnOk once consent has been
 * saved.
 */
package com.rallelio.template.screens;

public interface GDPR_DialogListener {

	void clickBtnOk();
}
