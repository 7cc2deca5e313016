/*
 * Shows the "Message" extra as a toast for the "Duration" extra, defaulting to a long toast, then
 * finishes at once so no screen stays open.
 */
package com.pv.TMS.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pv.twonkyvideo.app.ToastHelper;

public class Toaster extends Activity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Intent i = getIntent();
		CharSequence msg = i.getCharSequenceExtra("Message");
		int duration = i.getIntExtra("Duration", Toast.LENGTH_LONG);

		if (msg != null)
		{
			Toast t = ToastHelper.makeText(this, msg , duration);
			t.show();
		}
		finish();
	}
}
