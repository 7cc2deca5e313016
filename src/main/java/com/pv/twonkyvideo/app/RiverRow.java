/*
 * Gallery row that locks each drag to one axis: horizontal drags scroll the row, and vertical
 * drags are passed to a VideoGridController as a distance. Layout is skipped while a move is in
 * progress and resumes after the finger lifts; each layout ends with callback.release().
 * Selection, long press, taps and scrolls are also reported to that controller, so setCallback
 * must be called before the row is laid out or touched.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

/**
 * Horizontal gallery row that separates vertical and horizontal drags.
 */
public class RiverRow extends Gallery implements AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = RiverRow.class.getSimpleName();

	private boolean verticalDrag;
	private boolean horizontalDrag;

	private VideoGridController callback;

	private boolean scrolling;

	public RiverRow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Selection callbacks fire during a fling, so onItemSelected runs as items pass by.
		setCallbackDuringFling(true);

		setOnItemSelectedListener(this);
		setOnItemLongClickListener(this);
		setFocusableInTouchMode(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final String s = "onKeyDown" + event.getAction();
		// Consumes every key press, so keys never move the gallery.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,	Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * Do not perform layout operations while movement is not finished.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!scrolling) {
			super.onLayout(false, l, t, r, b);
			callback.release();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap resumes the controller and clears its selection.
		callback.onResume();
		callback.clearSelection();
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final String s = "Action: " + event.getAction();
			
		//if dragging is not started or we are dragging vertically
		if (event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0 ) { 
			// The distance from the oldest historical sample in this batch to the current point
			// decides the axis.
			final int x = (int)Math.abs(event.getHistoricalX(0) - event.getX());
			final int y = (int)Math.abs(event.getHistoricalY(0) - event.getY());
			
			// The first decisive move locks the axis until up or cancel. Example: x 3 and y 10
			// lock vertical, and later moves with a larger x still go to setPosition. Equal x and
			// y with no lock fall through to handleTouch.
			if ((x < y || verticalDrag) && !horizontalDrag) {
				verticalDrag = true;
				callback.setPosition(y);
				return true;
			} else if((y < x || horizontalDrag) && !verticalDrag) {
				horizontalDrag = true;
				handleTouch(event);
				return true;
			}
		}
		
		handleTouch(event);
		// Only up sets the current view pressed; both up and cancel clear the axis locks.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				callback.setCurrentViewPressed(true);
			}
			verticalDrag = false;
			horizontalDrag = false;
		}
			
		return true;
	}

	/**
	 * scrolling is true from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL, and onLayout does nothing
	 * meanwhile.
	 */
	private boolean handleTouch(MotionEvent event)  {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			scrolling = false;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			scrolling = true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Set the callback.
	 * @param callback
	 */
	public void setCallback(final VideoGridController callback) {
		this.callback = callback;
	}
	
	private boolean widthApplied = false;
	
	/**
	 * Handles item selection
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		final String s = "onItemSelected(), position:" + position;
		
		if (view != null) {			
			// Calls onPause when the selection is among the last ten items of a list longer than
			// ten. Example: with 25 items, positions 15 to 24 qualify.
			if (position > getCount() - 1 - 10
					&& getCount() > 10) {
				callback.onPause();
			}
			callback.release();
			final int width = view.getWidth();
			final String s2 = "updateLayout() width: " + width;
			// Runs once: the row width becomes twice the screen width minus the selected item's
			// width, so a 480 screen and a 160 item give 800, and the row is made visible.
			if(!widthApplied){
				WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				final int screenWidth = display.getWidth();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth + screenWidth - width, LinearLayout.LayoutParams.WRAP_CONTENT);
				setLayoutParams(params);
				setVisibility(VISIBLE);

				widthApplied = true;
			}
		} 
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Any scroll clears the controller's selection before the gallery moves.
		callback.clearSelection();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {

		// Asks the controller to refresh, then returns true to consume the long press.
		callback.refresh();
		callback.clearSelection();

		return true;
	}
}
