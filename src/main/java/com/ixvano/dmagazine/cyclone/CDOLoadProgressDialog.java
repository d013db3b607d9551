/*
 * Shows a modal loading dialog with the app's dialog theme and a fixed message.
 */
package com.ixvano.dmagazine.cyclone;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixvano.dmagazine.R;

class CDOLoadProgressDialog extends ProgressDialog {
	CDOLoadProgressDialog(Context context) {
		super(context,R.style.Theme_Cyclone_Dialog);
		setMessage("読込み中...");
		// Neither back nor an outside touch can dismiss it, so code must close it explicitly.
		setCancelable(false);
		setOnCancelListener(null);
	}
}
