/*
 * Takes the Lua unravel service's result for one playlist item and turns it into playback or an
 * error for the owning RendererSession. A success code with an unravelled URL stores the URL on
 * the item and asks the session's PlaybackHandler to play it. Each failure is reported as session
 * error 30 with a localized text, chosen from the script's numeric code when one is given. Results
 * are dropped when the session has no renderer or playlist, or when the response is not for the
 * unravel action.
 */
package com.pv.twonkyvideo.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.pv.luautil.LuaActions;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.VideoItem;

/** Callback receiver for the Android lua-service */
final class UnravelResultReceiver extends ResultReceiver
{
	/**
	 * The session's renderer, playlist, handler and context are read when the result arrives, not
	 * at construction.
	 */
	final RendererSession session;
	/**
	 * The item the unravel was started for; the URL is written to it, not to whatever item is
	 * current later.
	 */
	private final VideoItem playlistItem;

	public UnravelResultReceiver(RendererSession session, Handler handler, VideoItem current)
	{
		super(handler);
		this.session = session;
		this.playlistItem = current;
	}

	// Called when a result is received
	@Override
	protected final void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);

		if (session.renderer == null)
		{
			Log.e(RendererSession.TAG,"onReceiveResult, RendererQueue is null");
			return;
		}

		final PlaybackHandler handler = session.messageHandler;
		final Context context = session.context;

		if (session.playlist == null)
		{
			Log.e(RendererSession.TAG,"onReceiveResult, Playlist is null");
			return;
		}

		Log.v(RendererSession.TAG,"onReceiveResult, "+session.renderer.getTitle());

		// Only responses tagged with the unravel action are processed; resultData must be
		// non-null.
		if ( (!resultData.containsKey("response")) || (!resultData.getString("response").equals(LuaActions.ACTION_UNRAVEL))  )
		{
			//Response from unknown service
			return;
		}

		//Normally unravelling was successfull
		switch (resultCode)
		{
			// Codes 0 and -20 both count as success, but they still need a non-null
			// "unravelledUrl"; otherwise they end in the generic unknown-code message.
			case 0:
			case -20:
				if (resultData.containsKey("unravelledUrl"))
				{
					String unravelledUrl = resultData.getString("unravelledUrl");

					if ( (unravelledUrl != null) &&  (playlistItem != null) )
					{
						Log.v(RendererSession.TAG,"onReceiveResult, unravelling success, uri="+unravelledUrl);

						playlistItem.setUnravelledUri(Uri.parse(unravelledUrl));

						//Starting the playback
						handler.play(playlistItem);
						return;
					}
				}

				//Error unravelling url
				Log.e(RendererSession.TAG,"UnravelUrl FAILED");
				session.sendErrorMessage(30 , context.getString(R.string.str_toast_unravel_code_unknown));
				return;

			case -24:
				String message = String.format(context.getString(R.string.str_toast_unravel_script_unavailable), playlistItem.getVideoName());
				session.sendErrorMessage(30 , message);
				return;

			// With "errorMsg", that code text picks a specific message; without it, break leads to
			// the generic failure below.
			case -21:
				//Lua errors are the most common and typically uninformative, but try to provide user with a meaningfull error message 
				if (resultData.containsKey("errorMsg"))
				{
					String errorCode = resultData.getString("errorMsg");
					session.sendErrorMessage(30, getUnravelErrorMessage(errorCode));
					return;
				}
				break;
		}
		//Most errors are handled similarly, except 1 or 2 possibilities
		Log.e(RendererSession.TAG,"UnravelUrl FAILED");
		session.sendErrorMessage(30, context.getString(R.string.str_toast_unravel_code_unknown) );
	}

	/**
	 * Example: "201" gives the blocked text with the video name, an unlisted number gives the
	 * unknown-code text with the name, and non-numeric or null text gives the unknown-code text
	 * unformatted.
	 */
	private String getUnravelErrorMessage(String errorMessage)
	{
		String message = null;

		try
		{
			switch(Integer.parseInt(errorMessage))
			{
				case 100:
					message = String.format(session.context.getString(R.string.str_toast_unravel_general_error), playlistItem.getVideoName());
					break;
				case 200:
					message = String.format(session.context.getString(R.string.str_toast_unravel_not_found), playlistItem.getVideoName());
					break;
				case 201:
					message = String.format(session.context.getString(R.string.str_toast_unravel_blocked), playlistItem.getVideoName());
					break;
				case 202:
					message = String.format(session.context.getString(R.string.str_toast_unravel_not_viewable), playlistItem.getVideoName());
					break;
				case 203:
					message = String.format(session.context.getString(R.string.str_toast_unravel_format_not_supported), playlistItem.getVideoName());
					break;
				case 204:
					message = String.format(session.context.getString(R.string.str_toast_unravel_source_not_supported), playlistItem.getVideoName());
					break;
				default:
					message = String.format(session.context.getString(R.string.str_toast_unravel_code_unknown), playlistItem.getVideoName());
					break;
			}
		}catch (NumberFormatException e)
		{
			message = session.context.getString(R.string.str_toast_unravel_code_unknown);
		}

		return message;
	}
}
