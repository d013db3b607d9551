/*
 * Builds a progress dialog in the Cyclone dialog theme with a fixed loading message that the user
 * cannot cancel.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixvano.dmagazine.R;

class CyLoadProgressDialog extends ProgressDialog {

	CyLoadProgressDialog(Context context) {
		super(context, R.style.Theme_Cyclone_Dialog);

		setMessage("読込み中...");
		setCancelable(false);
		setOnCancelListener(null);
	}
}
