/*
 * The setters only store values and return the builder. Each call to create inflates dialog_alert
 * into a new SafeDialog and wires the stored values into it. The button click classes read
 * positiveListener, negativeListener and dismissOnClick from the builder at click time, so these
 * fields stay shared with every dialog already created. When both a message and a custom view are
 * set, the message is shown and the view is ignored.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * Builds a dialog from the dialog_alert layout with a title, a message or a custom view,
 * optional positive and negative buttons and an optional progress bar.
 */
public final class DialogBuilder {
	
	/**
	 * Used to resolve string resources and the layout inflater, so it must still be valid when
	 * create runs.
	 */
	private final Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	private View customView;
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Package-visible so that PositiveClickListener and NegativeClickListener can call these
	 * listeners when a button is pressed.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	private boolean cancelable;
	/**
	 * When true, the button classes dismiss the dialog after calling the given listener. The
	 * constructor sets it, and no setter is shown.
	 */
	boolean dismissOnClick;
	/**
	 * Applied to the message text only, and it stays at NO_GRAVITY here.
	 */
	private int gravity = Gravity.NO_GRAVITY;
	private boolean hasProgress;
	private int progressMax;
	private View progressView;

	public DialogBuilder(Context context) {
		this.context = context;
		this.cancelable = true;
		this.dismissOnClick = true;
		hasProgress = false;
		progressMax = 0;
	}

	/*
	 * methods which allow chaining
	 */
	public final DialogBuilder setMessage(String m) {
		this.message = m;
		return this;
	}

	public final DialogBuilder setMessage(int id) {
		// getText returns a CharSequence, so the resource must be plain text; styled text comes
		// back as a non-String and the cast throws ClassCastException.
		this.message = (String) context.getText(id);
		return this;
	}

	public final DialogBuilder setTitle(int id) {
		this.title = (String) context.getText(id);
		return this;
	}

	public final DialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final DialogBuilder setView(View view) {
		this.customView = view;
		return this;
	}

	public final DialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.positiveText = (String) context.getText(textId);
		this.positiveListener = listener;
		return this;
	}

	public final DialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		this.negativeText = (String) context.getText(textId);
		this.negativeListener = listener;
		return this;
	}

	public final DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
		return this;
	}

	public final DialogBuilder setCancelable(boolean value) {
		this.cancelable = value;
		return this;
	}

	/**
	 * max becomes the ProgressBar maximum, and calling this makes create show the progress area.
	 */
	public final DialogBuilder setProgress(int max) {
		hasProgress = true;
		progressMax = max;
		return this;
	}

	/**
	 * Creates the dialog according to the previously provided values
	 */
	public final SafeDialog create() {

		// initialize the inflater
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// get the dialog
		SafeDialog dialog = new SafeDialog(context);

		// get the layout to inflate
		View layout = inflater.inflate(R.layout.dialog_alert, null);

		// set the title
		TextView titleView = (TextView) layout.findViewById(R.id.title);
		// The title is set on every dialog, whether or not a title was given.
		titleView.setText(title);

		// count the displayed buttons
		int buttons = 0;

		// is the positive button there?
		if (positiveText != null) {
			++buttons;
			((Button) layout.findViewById(R.id.positiveButton))
					.setText(positiveText);
			layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
			// Without a listener the positive button gets no click handler, so pressing it neither
			// calls anything nor dismisses the dialog.
			if(positiveListener != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new PositiveClickListener(this, dialog));
			}
		} else {
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
		}

		// is the negative button there?
		if (negativeText != null) {
			++buttons;
			((Button) layout.findViewById(R.id.negativeButton))
					.setText(negativeText);
			layout.findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
			// Unlike the positive button, a negative button without a listener still dismisses the
			// dialog, through DismissClickListener2.
			if(negativeListener != null) {
				((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new NegativeClickListener(this, dialog));
			} else {
				((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new DismissClickListener2(this, dialog));
			}
		} else {
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
		}

		// do we need to (partially) hide the buttonbar?
		if (buttons == 0) {
			// With no buttons, the whole button bar is removed with GONE.
			layout.findViewById(R.id.dialog_alert_buttons).setVisibility(View.GONE);
		} else if (buttons == 1) {
			((Button) layout.findViewById(R.id.paddingButton2)).setVisibility(View.INVISIBLE);
			// With one button, paddingButton2 and one outer padding button become INVISIBLE, which
			// keeps their space in the layout. A lone positive button hides paddingButton1, and a
			// lone negative button hides paddingButton3. With two buttons the padding buttons keep
			// their layout state.
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.paddingButton1)).setVisibility(View.INVISIBLE);
			} else {
				((Button) layout.findViewById(R.id.paddingButton3)).setVisibility(View.INVISIBLE);
			}
		}

		//do we have to care about progress display
		if(hasProgress) {
			// The progress area is kept in progressView; only its visibility and the bar maximum
			// are set here.
			progressView = layout.findViewById(R.id.alert_progress);
			progressView.setVisibility(View.VISIBLE);
			ProgressBar bar = (ProgressBar) layout.findViewById(R.id.progress);
			bar.setMax(progressMax);
		} else {
			layout.findViewById(R.id.alert_progress).setVisibility(View.GONE);
		}

		// set the (optional) listener
		if(cancelListener != null) {
			// A cancel listener is installed only when one was given. The cancelable flag, true by
			// default, then decides whether the dialog can be cancelled.
			dialog.setOnCancelListener(cancelListener);
		}

		// set the cancelable flag
		dialog.setCancelable(cancelable);

		// set the message
		if(message != null) {
			((TextView) layout.findViewById(R.id.message)).setText(message);
			((TextView) layout.findViewById(R.id.message)).setGravity(gravity);
		}
		else if(customView != null) {
			((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
			((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		// set the content view
		dialog.setContentView(layout);

		// return the dialog
		return dialog;
	}

}
