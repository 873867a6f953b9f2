package com.dh.faq;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the customer service (FAQ) module (not part of this project): a dialog titled "FAQ".
 */
public class DHFaq {

	public void showFaqs(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("FAQ").setMessage("faq")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
