package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.media.renderers.RendererManager;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.StyleableAttributes;
import com.pv.twonkyvideo.managers.RendererSession;

import java.lang.ref.WeakReference;

/**
 * The TopItemBar is a LinearLayout that is shown across various activities to provide common
 * functionality.
 */
public class TopItemBar extends LinearLayout 
implements View.OnClickListener {
	private static final String logTag = TopItemBar.class.getSimpleName();

	/**
	 * Held weakly so the bar does not keep its listener alive. Once collected, clicks fall back to
	 * the default handling.
	 */
	private WeakReference listenerRef;

	/**
	 * Constructor for a View that is inflated from XML.
	 */
	public TopItemBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String str = "parent=" + ((Activity)getContext()).getClass().getSimpleName();
		
		// Attributes come in triples of text, icon and id for the left, center and right buttons.
		// A missing id defaults to 0.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.TopItemBar);
		// Left, center and right button, each given by text, icon and id
		addButton(a.getString(0), 
				a.getDrawable(1), 
				a.getResourceId(2, 0));

		addButton(a.getString(3), 
				a.getDrawable(4), 
				a.getResourceId(5, 0));

		addButton(a.getString(6), 
				a.getDrawable(7), 
				a.getResourceId(8, 0));
		a.recycle();
	}
	
	public void setTopItemBarOnClickListener(KeyFilter listener) {
		this.listenerRef = new WeakReference(listener);
	}

	
	/**
	 * Handle a state change that indicates whether the bar should be visible or not.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		String str = "onWindowVisibilityChanged, visibility=" + visibility;
		// Refreshed whenever the window becomes visible, so the button follows the current remote
		// renderer session.
		if(visibility == View.VISIBLE) {
			//If we don't find it, there isn't a button
			View view = findChildById(R.id.top_bar_now_beaming_id);
			
			refreshNowBeamingButton(view);
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * For detecting which item got clicked and responding to this click event in some way.
	 */
	@Override
	public void onClick(View view) {
		boolean handled = false;
		int viewId = view.getId();
		if(this.listenerRef != null) {
			// The listener gets the first chance. Returning true from accept skips the default;
			// only the now-beaming id has one.
			KeyFilter receiver = (KeyFilter) listenerRef.get();
			if(receiver != null) {
				handled = receiver.accept(viewId);
			}
		}
		if(!handled) {
			switch(viewId) {
			case R.id.top_bar_now_beaming_id:
				Context context = view.getContext();
				if (context instanceof Activity) {
					Navigator.openNowBeaming((Activity)context);//Go to Now Beaming Screen
				}
				break;
			default:
			}
		}
	}

	/**
	 * Add a next page button.
	 */
	public final void addNextPageButton() {
		String str = 
				"addButton, [" + 
				0 + "," + 
				R.drawable.selector_btn_next + "," + 
				R.id.top_bar_next_page_id + "]";
		String text = null;
		try {
			// Resource id 0 is never valid, so text stays null and the button shows only its icon.
			text = getContext().getString(0);
		} catch(Resources.NotFoundException nfe) {
			
		}
		
		Drawable icon = null;
		try {
			icon = getContext().getResources().getDrawable(R.drawable.selector_btn_next);
		} catch(Resources.NotFoundException nfe) {
			
		}
		addButton(text, icon, R.id.top_bar_next_page_id);
	}
	
	private void addButton(String buttonTitle, 
			Drawable buttonIcon,
			int buttonId) {
		if (buttonTitle == null && buttonIcon == null) {
			Log.w(TopItemBar.logTag, "addButton, title and icon are null");
		} else if (buttonTitle != null && buttonIcon != null) {
			String str = 
					"addButton, [" + 
							buttonTitle + "," + 
							buttonIcon.toString() + ","+ 
							buttonId + "]";
		}
		LayoutInflater inflater = (LayoutInflater) getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// The now-beaming layout must inflate to a ViewGroup, since refreshNowBeamingButton casts
		// it.
		switch(buttonId) {
		case R.id.top_bar_now_beaming_id:
			view = inflater.inflate(R.layout.item_top_bar_button_complex, null);
			break;
		default:
			view = inflater.inflate(R.layout.item_top_bar_button, null);
			break;
		}
		// Only Button layouts show the title.
		if(view instanceof Button) {
			((Button)view).setText(buttonTitle);
		}
		view.setId(buttonId);
		// A null icon leaves the button without a background.
		view.setBackgroundDrawable(buttonIcon);
		view.setOnClickListener(this);
		
		// Configure the button before adding it
		if (view != null) {
			switch(view.getId()) {
			case R.id.top_bar_now_beaming_id:
				refreshNowBeamingButton(view);
				break;
			default:
			}
		}
		addView(view);
	}
	
	/**
	 * Set button visibility, based on button id and visibility.
	 * 
	 * @param buttonId
	 * @param visibility
	 */
	public void setButtonVisibility(int buttonId, int visibility) {
		View childView = findChildById(buttonId);//If found, then there is a button
		if(childView != null) {
			childView.setVisibility(visibility);
		}
	}
	
	/**
	 * Find the child view with the given id.
	 * 
	 * @param viewId
	 * @return	the child view, or null
	 */
	private View findChildById(int viewId) {
		View childView = null;
		// Only direct children are searched, and the first match wins.
		for(int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if(view!=null) {
				if(view.getId() == viewId) {
					childView = view;
					break;
				}
			}
		}
		return childView;
	}
	
	/**
	 * Configure the Now Beaming button, showing or hiding it and setting up its animation.
	 * @param view
	 * 
	 * @return	true, iff visibility changed
	 */
	private boolean refreshNowBeamingButton(View view) {
		boolean changed = false;
		if(view == null) {
		} else {
			String str = "showNowBeamingButton, View id=" + view.getId();
			//Handle button visibility
			ViewGroup container = (ViewGroup) view;
			RendererSession session = RendererManager.getInstance().getRemoteRenderer();
			// The visibility is read before the container is cleared, so the return value compares
			// the state before and after the refresh.
			int viewVisibility = container.getVisibility();
			// Any previous animation view is dropped on each refresh.
			container.removeAllViews();
			// The button is visible only when a remote session exists, its surface is hidden and
			// it is prepared; otherwise it is GONE.
			if(session!=null&&session.isSurfaceHidden()){
				String noun = session.getRendererName();
				if(session.isPrepared()) {
					str = "remote renderer [" + noun + "] session exists and is active";
					container.setVisibility(View.VISIBLE);
					LayoutInflater inflater = (LayoutInflater) 
							getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// item_now_beaming_anim must inflate to a NowBeamingAnimationView.
					NowBeamingAnimationView item = (NowBeamingAnimationView) inflater.inflate(R.layout.item_now_beaming_anim, null);
					container.addView(item);
					item.startAnimations();
				} else {
					str = "remote renderer [" + noun + "] session exists but not active";
					view.setVisibility(View.GONE);
				}
			} else {
				view.setVisibility(View.GONE);
			}

			int newVisibility = view.getVisibility();
			if(newVisibility != viewVisibility) {
				changed = true;
			}
		}
		return changed;
	}
}
