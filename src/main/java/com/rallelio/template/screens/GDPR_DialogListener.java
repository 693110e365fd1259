package com.rallelio.template.screens;

/**
 * The activity under GDPR_Dialog, told when the user has agreed.
 */
public interface GDPR_DialogListener {

	void clickBtnOk();
}
