/*
 * Runs on the thread that created its ResultLoader and turns worker messages into observer
 * notifications and user-facing errors.
 */
package com.pv.twonkyvideo.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pv.twonkyvideo.app.ToastHelper;
import com.pv.twonkyvideo.common.MessageHelper;

final class ResultHandler extends Handler {

	final ResultLoader owner;
	
	ResultHandler(ResultLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message message) {
		// Code 3 is a finished query. Observers always get the message first, and an error dialog
		// follows only when arg1 is non-zero and the data bundle carries an error detail.
		if (message.what == 3) {
			this.owner.setChanged();
			this.owner.notifyObservers(message);
			Bundle resultExtra = message.getData();
			if (message.arg1 != 0 && (resultExtra != null)
					&& resultExtra.containsKey("com.pv.twonkyvideo.errorDetail")) {
				MessageHelper.showErrorMessage(this.owner.context, message);
			}				
		} else if (message.what == 16) {
			// Code 16 carries its bundle in obj instead, and its error detail is shown as a toast
			// without notifying observers.
			Bundle resultExtra = (Bundle) message.obj;
			if (resultExtra != null && resultExtra.containsKey("com.pv.twonkyvideo.errorDetail")) {
				ToastHelper.makeText(owner.context, 
						resultExtra.getString("com.pv.twonkyvideo.errorDetail"), 1).show();
			}				
		}
	}
	
}
