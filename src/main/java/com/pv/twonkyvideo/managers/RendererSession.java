/*
 * Ties one renderer queue to a playlist of videos and drives playback on it. Play requests
 * (playVideo, playNext, playPrev, playCurrent) first stop the current clip and select an item in
 * the VideoList. If the item's Uri is known, it goes straight to the PlaybackHandler; otherwise
 * item details are requested and the id waits in pendingVideoId until onDetailsReady. prepareUri
 * then either starts a Lua unravel service, whose UnravelResultReceiver sets the playable Uri, or
 * uses the item Uri as is, and startPlayback opens it on the queue. Renderer events come back
 * through update, are handled here first (completion advances the playlist, renderer codes become
 * app error codes) and are then forwarded to the registered PlaybackCallback listeners.
 */
package com.pv.twonkyvideo.managers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pv.luautil.LuaActions;
import com.pv.luautil.LuaUtility;
import com.media.renderers.MediaItem;
import com.media.renderers.PlayerState;
import com.media.renderers.RendererQueue;
import com.media.renderers.RendererType;
import com.media.renderers.StateNotifier;
import com.pv.twonkyvideo.app.ItemDetailsListener;
import com.pv.twonkyvideo.app.VideoItem;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.app.VideoList;
import com.pv.twonkyvideo.ui.PlaybackCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *	Class to hold information and control  renderer related 
 *	information.
 *
 *	Create new session by starting playback for at some 
 *	position in some playlist    
 */
public class RendererSession implements ItemDetailsListener,Observer
{
	/**
	 * Package-private so UnravelResultReceiver logs under the same tag.
	 */
	static final String TAG = RendererSession.class.getSimpleName();

	/**
	 * Separate tag so renderer event logs can be filtered apart from session logs.
	 */
	private static final String EVENT_TAG = TAG+".Event";

	private final int MSG_SESSION_START = 1000;
	/**
	 * Posted to messageHandler by prepareUri, with the item as obj, when the Uri needs no
	 * unravelling.
	 */
	private final int MSG_PLAY_ITEM = 1001;

	//Renderer related members
	RendererQueue renderer;
	/**
	 * Created for each clip in startPlayback. Set to null by stopPlayback once a renderer exists,
	 * so completion or stop is reported at most once per clip.
	 */
	UsageTracker playbackTracker;

	//Surface related 
	private SurfaceHolder surfaceHolder;
	private Bitmap thumbnail;
	/**
	 * Kept so startPlayback and stopPlayback can show or hide the view; a null view there is
	 * caught as NullPointerException and logged.
	 */
	SurfaceView surfaceView;
	
	//Android Context 
	final Context context;

	//playlist cursor and videolist interface
	VideoList playlist;
	/**
	 * Source the playlist was loaded from; set back to -1 when the playlist's query result is
	 * released.
	 */
	int sourceId;
	
	
	/**
	 * Receives prepare and play requests and queued error messages (what 24); it is built with a
	 * back reference to this session.
	 */
	final PlaybackHandler messageHandler;

	//Video id that is pending information fetch using lua script
	//Cleared after information and url was successfully received  
	String pendingVideoId = null;

	//Seek position set by user
	int startSeekPos=0;

	//id of the query that generated the cursor loading this playlist
	private int queryId =-1;
	
	//Activity callback listener
	final List listeners;

	/**
	 * Creates and starts the renderer queue at once, while the playlist stays null until
	 * setPlaylist, so play calls made before that log and return.
	 */
	public RendererSession(Context context, String rendererName, String playlistId)
	{
		Log.d(TAG, "Creating new RendererSession");
		this.messageHandler = new PlaybackHandler(this);
		this.context = context;

		renderer = createRendererQueue(rendererName, playlistId);
		renderer.addObserver2(this);
		listeners = new ArrayList();
		playlist = null;
		thumbnail = null;
	}

	/**
	 * Returns null when rendererName is null; otherwise it builds a VIDEOS queue and starts it.
	 * For "localRenderer" (case-insensitive), a queue that reports paused is given allowExecutor
	 * before start2.
	 */
	private static RendererQueue createRendererQueue(String rendererName, String playlistId)
	{
		Log.v(TAG,"createRendererQueue ["+rendererName+","+playlistId+"]");
		
		RendererQueue queue=null;
		if (rendererName != null)
		{
			if (rendererName.equalsIgnoreCase("localRenderer"))
			{
				queue = new RendererQueue(rendererName,playlistId,RendererType.VIDEOS); 
				if (queue.isPaused())
					queue.allowExecutor();
			}
			else
				queue = new RendererQueue(rendererName,playlistId,RendererType.VIDEOS);

			queue.start2();
		}
		return queue;
	}

	/** 
	*	Handler for renderer callbacks
	*	Events are first handled in the session and then delivered to the activity
	*	listeners
	*/
	@Override
	public final void update(Observable sender, Object data)
	{
		PlayerState state;
		String id;
		Message msg = (Message) data;
		PlaybackCallback listener;

		// Only events from a StateNotifier that carry a Message are processed.
		if (!(sender instanceof StateNotifier)) return;

		if (!(data instanceof Message)) return;

		// msg.what selects the event kind: 1 state change, 4 error, 3 video size, 6 ready to play,
		// 2 buffering.
		switch (msg.what)
		{
			case 1: //state change
				Log.v(EVENT_TAG,"EVENT_STATE_CHANGE: "+msg.obj);
				// State events carry a Bundle with the PlayerState under "EventStateKey" and the
				// clip id under "EventIdKey".
				Bundle bundle = (Bundle) msg.obj;
				state = (PlayerState) bundle.getSerializable("EventStateKey");
				id = bundle.getString("EventIdKey");

				//Handle the state change internally
				handleStateChange(state, id);
				//And forward to the activity as well
				if (state == PlayerState.ERROR)
					handleError(21);
				
				// Internal handling runs before the listeners see the new state: completion may
				// advance the playlist, and ERROR goes through handleError as code 21, which lands
				// in its default branch and yields message 21 with the video name.
				for (Iterator i = listeners.iterator(); i.hasNext();)
				{
					listener = (PlaybackCallback) i.next();
					listener.onRendererSelected2(state);
				}
				break;
			case 4: //error
				//Handle the error internally
				Log.e(EVENT_TAG,"EVENT_ERROR: code="+msg.arg1);

				//Notify activity
				int errorCode = msg.arg1;
				// arg1 is the renderer's code. It is mapped to an app message first, and listeners
				// then get the raw code with the renderer Uri.
				handleError(errorCode);
				for (Iterator i = listeners.iterator(); i.hasNext();)
				{
					listener = (PlaybackCallback) i.next();
					listener.onStatusChanged(renderer.getUri(), errorCode);
				}
				break;
			case 3: //video size change
				Log.v(EVENT_TAG,"EVENT_VIDEO_SIZE_CHANGED: ["+msg.arg1+","+msg.arg2+"]");
				//Notify activity				
				for (Iterator i = listeners.iterator(); i.hasNext();)
				{
					listener = (PlaybackCallback) i.next();
					// The two size values in arg1 and arg2 are passed on unchanged.
					listener.onProgressChanged(msg.arg1, msg.arg2);
				}
				break;
			case 6: //ready to play
				// obj is expected to be a Boolean telling whether the renderer is ready.
				boolean value = ((Boolean)msg.obj).booleanValue();
				Log.v(EVENT_TAG,"EVENT_READY_TO_PLAY, isready="+value);
				//Notify activity				
				for (Iterator i = listeners.iterator(); i.hasNext();)
				{
					listener = (PlaybackCallback) i.next();
					listener.onEnabledChanged(value);
				}
				break;
			case 2: //buffering update
				int percent = (int)msg.arg1;
				Log.v(EVENT_TAG,"EVENT_BUFFERING_UPDATE: "+percent);
				//Listeners are not notified of buffering updates
				for (Iterator i = listeners.iterator(); i.hasNext();)
				{
					i.next();
				}				
				break;
			default:
				break;
		}
	}

	/** Handles the specified error */
	private void handleError(int errorCode)
	{
		// Codes are bucketed by range. Above 3000 they are only logged; 2001–3000 are recoverable,
		// and only 2002 (message 19) and 2003 (message 21) produce a message; 2000 and below are
		// treated as system errors.
		Log.d(TAG,"onUpdateError, error="+errorCode);
		PlaybackCallback listener;

		if (errorCode >3000)
		{
			//errors ignoreable by the actual playback
			Log.e(TAG,"Ignoreable error occured: "+errorCode);
		}
		else if (errorCode >2000)
		{
			//recoverable errors
			Log.e(TAG,"Recoverable error occured: "+errorCode);
			switch(errorCode)
			{
				case 2002:
					sendErrorMessage(19,
							null);
					break;
				case 2003:
					sendErrorMessage(21,
							null);
					break;
			}
		}
		else
		{
			//assume system errors

			//Look for a network connection
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Network state is read so that a 1006 with neither Wi-Fi nor mobile connected is
			// reported as a connection problem (36) rather than as a failure of the item.
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Example: 1006 with Wi-Fi null and mobile disconnected gives message 36. The same
			// code with Wi-Fi connected falls to the switch and gives 17 with the current video
			// name.
			if ((1006 == errorCode)
					&& ((mWifi == null) || (!mWifi.isConnected()))&& ((mMobile == null) || (!mMobile.isConnected())) )
			{
				Log.i(TAG,"Connection problem");
				sendErrorMessage(36,
						null);
			}
			else
			{
				switch(errorCode)
				{
					case 1002:
						sendErrorMessage(22,
								null);
						break;
					case 1004:
					case 1006:						
						sendErrorMessage(17,
								(getCurrentItem() != null) ? getCurrentItem().getVideoName() : null );
						break;
					case 1005:
						sendErrorMessage(18,
								null);
						break;
					case 1007:
						sendErrorMessage(13,
								null);
						break;
					case 1009:
						sendErrorMessage(25,
								null);
						break;
					// 1010 also calls the listeners directly with the renderer Uri, in addition to
					// the queued message 21.
					case 1010:
						sendErrorMessage(21,
								(getCurrentItem() != null) ? getCurrentItem().getVideoName() : null);
						{
							//Fall back with a direct call to the activity
							for (Iterator i = listeners.iterator(); i.hasNext();)
							{
								listener =  (PlaybackCallback) i.next();
								if (listener != null)
									listener.onStatusChanged(getRendererId(),
										1010);
							}
						}
						break;						
					// Any other code yields message 21 with the current video name when an item is
					// selected.
					default:
						//unknown error used by the application
						if (getCurrentItem() != null)
							sendErrorMessage(
									21,
									getCurrentItem().getVideoName());
						else
							sendErrorMessage(
									21,
									null);
				}
			}}
	}

	/**
	 * Only COMPLETED is acted on. The tracker records completion, then playNext(false) advances
	 * only if the finished id matches the current item, so a completion for a clip that is no
	 * longer current changes nothing. Listeners get onUrlReceived when a next item started and
	 * onMessageReceived at the end of the list.
	 */
	private final void handleStateChange(PlayerState state, String id)
	{
		switch (state)
		{
			case COMPLETED:
				if (playbackTracker != null)
					playbackTracker.reportComplete();
				
				Log.i(TAG,"handleStateChange: Clip id=["+id+"] completed");
				
				VideoItem current = getCurrentItem();
				if ( (current == null) || (id == null) || (!id.equals(current.getVideoId())) )
				{
					Log.w(TAG,"handleStateChange, clip completed, id's do not match, take no action");
				}
				else if (playNext(false) != null)
				{
					Log.d(TAG,"handleStateChange, play next");
					//Fall back with a direct call to the activity
					PlaybackCallback listener;
					for (Iterator i = listeners.iterator(); i.hasNext();)
					{
						listener = (PlaybackCallback) i.next();
						listener.onUrlReceived(renderer.getUri());
					}
				}
				else
				{
					Log.d(TAG,"handleStateChange, end of playlist");
					//Fall back with a direct call to the activity
					PlaybackCallback listener;
					for (Iterator i = listeners.iterator(); i.hasNext();)
					{
						listener = (PlaybackCallback) i.next();
						listener.onMessageReceived(renderer.getUri());
					}
				}
				break;
			default:
				break;
		}
	}

	public final String getRendererName()
	{
		if (renderer == null)
			return null;
		return renderer.getTitle();
	}

	/**
	 * Snapshot for restoring the session; the item id is null when no playlist or current item
	 * exists.
	 */
	public final PlaybackItem getSessionInfo()
	{
		return new PlaybackItem(queryId,sourceId,getCurrentItemId());
	}

	public final VideoItem getCurrentItem()
	{
		if (playlist != null)
		{
			return playlist.getCurrent();
		}
		else
			return null;
	}

	public final String getCurrentItemId()
	{
		if ((playlist != null) && (playlist.getCurrent() != null))
			return playlist.getCurrent().getVideoId();
		else
			return null;
	}

	public final void refreshCurrentItem()
	{
		// Expects the playlist to have a current item; a null current item would throw here.
		if (playlist != null)
			playlist.getCurrent().requestDetails(this);
	}

	/**
	 * -1 signals that no renderer exists; otherwise it is the queue's getLength value.
	 */
	public final int getPosition()
	{
		if (renderer == null)
			return -1;
		return renderer.getLength();
	}

	/**
	 * -1 when no renderer exists; otherwise the queue's getCount value.
	 */
	public final int getDuration()
	{
		if (renderer == null)
			return -1;
		return renderer.getCount();
	}

	public final String getRendererDeviceName()
	{
		if (renderer != null)
		{
			MediaItem status = renderer.getStatus();

			if (status != null)
				return status.getTitle();
		}
		return null;
	}

	/**
	 * 0 when no renderer exists.
	 */
	public final int getBufferedPosition()
	{
		if (renderer != null)
			return renderer.getProgress();
		return 0;
	}

	public final void setRendererVolume(int vol)
	{
		if (renderer != null)
		{
			renderer.setVolumeLevel(vol);
		}
	}

	public final int getSourceId()
	{
		return sourceId;
	}

	/**
	 * The renderer Uri serves as its id; null, with an error log, when no queue exists.
	 */
	public final String getRendererId()
	{
		String uri=null;
		if (renderer != null)
			uri = renderer.getUri();
		else
			Log.e(TAG, "RendererQueue == null");

		return uri;
	}

	public final boolean hasRenderer()
	{
		return (renderer != null);
	}

	/**
	 * Builds a new queue only if closeSession dropped the old one, then observes and starts the
	 * queue again.
	 */
	public final void validateSession(String rendererName, String queueId)
	{
		Log.v(TAG,"validateSession ["+rendererName+","+queueId+"]");

		if (renderer == null)
		{
			renderer = createRendererQueue(rendererName, queueId);
		}
		renderer.addObserver2(this);
		renderer.start2();
	}

	/**
	 * Only one listener is kept: registering a listener replaces any previous one.
	 */
	public final void registerListener(PlaybackCallback listener)
	{
		Log.v(TAG,"registerRendererSessionListener, listener="+listener.toString());

		listeners.clear();
		listeners.add(listener);
	}

	/**
	 * Returns false if the listener was never registered or has already been replaced.
	 */
	public final boolean unregisterListener(PlaybackCallback listener)
	{
		Log.v(TAG,"unregisterRendererSessionListener, listener="+listener.toString());

		return listeners.remove(listener);
	}

	public final void stopSessionAndPlaylist()
	{
		stopSession(true);
	}

	/**
	 * Stops playback and detaches from the queue but keeps the queue object, so validateSession
	 * can reuse it. With clearPlaylist, the playlist is cleared and its query result released, and
	 * queryId and sourceId go to -1. Listeners are dropped in either case.
	 */
	public final void stopSession(boolean clearPlaylist)
	{
		pendingVideoId = null;
		// Clearing the pending id first keeps a later onDetailsReady from starting the parked
		// clip.
		messageHandler.clearCurrent();

		if (renderer != null)
		{
			Log.d(TAG,"stopping session");
			//Stop the playback session
			stopPlayback();

			//Disconnect the renderer
			renderer.setSurface((SurfaceHolder)null);

			renderer.removeObserver(this);
			renderer.resetSession();
		}

		if ( (clearPlaylist) && (playlist!=null) )
		{
			playlist.clear();
			playlist=null;

			SearchManager2 queryManager = SearchManager2.getInstance();
			queryManager.releaseStaticResult(queryId);
			queryId=-1;
			sourceId = -1;
		}
		listeners.clear();
	}

	/**
	 * Unlike stopSession, this tears the queue down and sets renderer to null, so hasRenderer
	 * becomes false until validateSession builds a new one. The query result is released even when
	 * no playlist was loaded.
	 */
	public final void closeSession()
	{
		pendingVideoId = null;
		messageHandler.clearCurrent();

		if (renderer != null)
		{
			Log.d(TAG,"closing session");
			//Clear app session related playlist and stop sent URI session
			renderer.clearSession();
			renderer.setSurface((SurfaceHolder)null);

			renderer.removeObserver(this);
			renderer.stopSession();

			renderer = null;
		}
		if (playlist != null)
		{
			playlist.clear();
			playlist=null;
		}

		SearchManager2 queryManager = SearchManager2.getInstance();
		queryManager.releaseStaticResult(queryId);
		queryId=-1;
		sourceId = -1;
		listeners.clear();
	}

	public final void setSurface(SurfaceView surface)
	{
		// A null surface detaches only if a holder was attached. A non-null surface is always
		// remembered, but its holder goes to the renderer only while the view is VISIBLE;
		// otherwise the previous holder stays attached.
		if (surface == null)
		{
			Log.i(TAG,"setSurface, surface is null");
			if (surfaceHolder != null)
			{
				if (renderer != null)
					renderer.setSurface((SurfaceHolder)null);
				surfaceView = null;
				surfaceHolder = null;
			}
		}
		else
		{
			surfaceView = surface;

			if (surface.getVisibility() == View.VISIBLE)
			{
				Log.v(TAG,"setSurface: "+surface.toString());

				surfaceHolder = surface.getHolder();

				if ( (surfaceHolder == null) )
				{
					Log.e(TAG,"setSurface, unable to obtain holder");
				}
				else
				{			
					//Set the selected renderer
					if (renderer != null)
					{
						renderer.setSurface(surfaceHolder);
					}
				}
			}
			else
			{
				Log.e(TAG,"setSurface, surface no set visible");
			}


		}
	}

	/**
	*		Set the playlist that should be loaded
	*
	*		Playlist is loaded with the media content Uri, that contains
	*		the cursor and database parameters
	*
	*/
	public final VideoItem setPlaylist(int queryId, int sourceId, String currentId, boolean play)
	{
		// Both branches release this session's previous reservation, fetch and reserve the new
		// query's cursor, and build a VideoList over it; a failed reservation is only logged.
		// Without currentId the first item is selected and returned but not played. With
		// currentId, that item is selected by id and played only when it is found and play is
		// true. The method returns null when the cursor is missing or has no first row.
		Log.v(TAG,"setPlaylist [queryId, sourceId, startId]=["+queryId+","+sourceId+","+currentId+"]");

		Cursor cursor=null;
		VideoItem current=null;
		SearchManager2 sm;

		if (currentId == null)
		{
			Log.w(TAG,"setPlaylist, startId is null, fallback to index based initialization");
			Log.v(TAG,"setPlaylist [queryId, sourceId, startIndex]=["+queryId+","+sourceId+",0]");

			sm = SearchManager2.getInstance();
			// The old reservation is dropped before the new query is fetched.
			sm.releaseStaticResult(this.queryId);

			cursor = sm.getResults2(queryId);
			if (cursor == null)
			{
				Log.e(TAG,"setPlaylist, cursor == null");
				return null;
			}

			if (!sm.reserveStaticResult(queryId))
			{
				Log.e(TAG,"setPlaylist, reserveStaticResult failed");
			}
			this.queryId = queryId;
			this.sourceId = sourceId;

			if (!cursor.moveToPosition(0) )
			{
				Log.e(TAG,"setPlaylist failed, bad startIndex");
				return null;
			}
			else
			{
				playlist = new VideoList(cursor,sourceId);
				if (playlist != null)
				{
					current = playlist.selectAt(0);
				}
				Log.e(TAG,"setPlaylist failed, current VideoItem is null");
				return current;
			}
		}
		else
		{
			sm = SearchManager2.getInstance();
			sm.releaseStaticResult(this.queryId);

			cursor = sm.getResults2(queryId);
			if (cursor == null)
			{
				Log.e(TAG,"setPlaylist, cursor == null");
				return null;
			}

			if (!sm.reserveStaticResult(queryId))
			{
				Log.e(TAG,"setPlaylist, reserveStaticResult failed");
			}
			this.queryId = queryId;
			this.sourceId = sourceId;

			if (!cursor.moveToFirst() )
			{
				Log.e(TAG,"setPlaylist failed, cursor not valid");
				return null;
			}
			else
			{
				playlist = new VideoList(cursor,sourceId);

				current = null;
				if (currentId != null)
				{
					if (playlist != null)
						current = playlist.selectItem( new VideoItem(currentId,(byte)0));

					if ( (current != null) && (play) )
					{
						playVideo(current.getVideoId());
					}				
					else
					{
						Log.e(TAG,"setPlaylist failed, current VideoItem is null");
					}				
				}
				return current;
			}
		}
	}

	public final boolean isSurfaceVisible()
	{
		// Reports the queue's isPaused(), or false without a renderer; startPlayback and
		// stopPlayback use it to decide whether to toggle the SurfaceView.
		if (renderer != null)
			return renderer.isPaused();
		else
			return false;
	}
	public final boolean isSurfaceHidden()
	{
		// The negation of the queue's isPaused(); with no renderer it is false, as is
		// isSurfaceVisible.
		if (renderer != null)
			return !renderer.isPaused();
		else
			return false;
	}

	public final boolean isPrepared()
	{
		// Each of these state queries maps to one queue query (isPlaying, isLoaded, isBuffering,
		// isReady) and returns false when no renderer exists.
		if (renderer != null)
			return renderer.isPlaying();
		else
			return false;
	}

	public final boolean isPlaying()
	{
		if (renderer != null)
			return renderer.isLoaded();
		else
			return false;
	}

	public final boolean isPaused()
	{
		if (renderer != null)
			return renderer.isBuffering();
		else
			return false;
	}

	public final boolean isStopped()
	{
		if (renderer != null)
			return renderer.isReady() ;
		else
			return false;
	}

	/** Starts the playback of the given item on the renderer */
	void startPlayback(VideoItem playlistItem)
	{
		// Any current clip is stopped and reported first; a null item then leaves the renderer
		// idle. A new tracker is created and reported as played before the unravelled Uri is
		// checked, and if that Uri is null, nothing is opened.
		stopPlayback();

		if (playlistItem == null)
		{
			Log.e(TAG,"startPlayback, playlistItem is null");
			return;
		}

		Log.v(TAG,"startPlayback to "+renderer.toString());

		playbackTracker = new UsageTracker(playlistItem.getVideoId(), sourceId);
		playbackTracker.reportPlayed();

		if (isSurfaceVisible())
			try
			{
				surfaceView.setVisibility(View.VISIBLE);
			}catch(NullPointerException e)
			{
				Log.w(TAG,"startPlayback, surface invalidated");
			}

		Uri uri = playlistItem.getUnravelledUri();
		if (uri == null)
		{
			Log.e(TAG,"startPlayback, id="+playlistItem.getVideoId()+", unravelled uri is null");
		}
		else
		{
			// The start position is used for this open only and reset to 0, so a position from
			// setStartSeekPosition affects just the next clip opened.
			renderer.openSource(uri.toString(), playlistItem.getVideoId(), playlistItem.getMimeType(), startSeekPos);
			startSeekPos = 0;
		}
	}

	protected final void prepareUri(VideoItem current)
	{
		// A missing Uri sends message 51 and error 13. An http Uri not yet unravelled starts the
		// Lua service, whose receiver later calls handler.play. An already unravelled http Uri
		// plays now. Any other scheme is used as is and posted as MSG_PLAY_ITEM.
		if (current != null)
		{
			//Check if prepared Uri is available
			Uri preparedUri = current.getUri();
			if (preparedUri == null)
			{
				Log.e(TAG,"prepareUri, video Uri is null");
				//Release the current item
				messageHandler.sendEmptyMessage(51);
				sendErrorMessage(13, current.getVideoId());
			}
			else
			{
				Log.d(TAG,"prepareUri, preparedUri="+preparedUri);

				//Play or queue playback
				if (renderer != null)
				{
					// Observes the queue again before playback, since stopSession removes this
					// observer.
					renderer.addObserver2(this);
				}
				
				String scheme = preparedUri.getScheme();
				// The comparison is exact, so "https" or "HTTP" Uris skip unravelling and are
				// played directly.
				if ( (scheme != null) && (scheme.equals("http")))
				{
					if (current.getUnravelledUri() == null)
					{
						//Lua unravelling is required for the selected video Uri
						Log.v(TAG,"unravelUrl, uri="+preparedUri.toString()+", videoId="+current.getVideoId());
						Intent intent = new Intent(context, LuaUtility.class);
						intent.putExtra("baseServerUrl",((TwonkyVideoApplication)context.getApplicationContext()).getHttpServerUrl());
						intent.putExtra("baseServerUser","YOUR_SERVER_USER");
						intent.putExtra("baseServerPassword","YOUR_SERVER_PASSWORD");
						intent.setAction(LuaActions.ACTION_UNRAVEL);
						// The receiver keeps this item, so the result is applied to the item that
						// asked for it. new Handler() needs a Looper on the calling thread.
						intent.putExtra("resultReceiver", new UnravelResultReceiver(this, new Handler(), current));
						intent.putExtra("sourceUrl",preparedUri.toString());
						intent.putExtra("videoFormat", 32 );

						context.startService(intent);

					}
					else
					{
						//Unravelled Uri already available, start the playback
						messageHandler.play(current);
					}
				}
				else
				{
					//Unravelling is not required, send URL from here
					current.setUnravelledUri(preparedUri);
					Message msg = messageHandler.obtainMessage(MSG_PLAY_ITEM, current);
					messageHandler.sendMessage(msg);
				}
			}
		}
		else
		{
			messageHandler.sendEmptyMessage(51);
			sendErrorMessage(13, null);
		}
	}

	/** Error handler passes the received error to the activity */
	void sendErrorMessage(int code, String msg)
	{
		Log.e(TAG,"errorMessage: code="+code+", msg="+msg);

		// Errors are queued as what 24, with the app code in arg1 and optional text in obj, so
		// they are handled on the handler's thread even when raised inside an observer callback.
		Message message = Message.obtain();
		message.what = 24;
		message.arg1 = code;
		message.obj = msg;

		//Send message to be handled in the Handlers thread
		messageHandler.sendMessage(message);
	}

	/***** Renderer methods */

	/** Load metadata infromation and execute playback */
	public final void playVideo(String videoId)
	{
		// Selecting by id moves the playlist's current item. With a known Uri, the item goes to
		// the handler at once and details are fetched only for display. Without one, the id is
		// parked in pendingVideoId and onDetailsReady resumes it. The opening stopPlayback clears
		// any earlier parked id.
		Log.i(TAG,"playVideo, id="+videoId);

		stopPlayback();

		if (videoId == null)
		{
			Log.e(TAG,"playVideo, id is null");		
			return;			
		}

		if (playlist == null)
		{
			Log.e(TAG,"playVideo, playlist is null");		
			return;			
		}

		VideoItem item = playlist.selectById(videoId);
		if (item == null)
		{
			Log.e(TAG,"playVideo, playlist item for id="+videoId+" not found");		
			return;		
		}

		if (item.hasUri())
		{
			//Playback properties available
			messageHandler.prepare(item);

			//Item details might be needed for the display properties
			item.requestDetails(this);		
		}
		else
		{
			//Item details are necessary for unravelling clip properties
			item.requestDetails(this);			
			pendingVideoId = videoId;
		}
	}

	public final VideoItem playNext(boolean loop)
	{
		VideoItem item;
		Log.i(TAG,"playNext");

		stopPlayback();

		if (playbackTracker != null)
			playbackTracker.reportStop(getPosition()
				, getDuration());

		if (playlist == null)
		{
			Log.e(TAG,"playVideo, playlist is null");		
			return null;			
		}
		else
		{
			//Select next item from the playlist
			item = playlist.next();

			// With loop, running past the end wraps to index 0. Without it, the queue session is
			// cleared and null is returned, which handleStateChange treats as the end of the
			// playlist.
			if ((loop) && (item==null))
				item = playlist.getItem(0);

			if (item == null)
			{
				Log.e(TAG,"playNext, no more items in the playlist");	
				renderer.clearSession();
			}
			else
			{
				//start unravelling this item
				playlist.selectItem(item);
				playVideo(item.getVideoId());
			}

		}

		return item;
	}

	public final VideoItem playPrev()
	{
		VideoItem item;
		Log.i(TAG,"playPrev");

		stopPlayback();

		if (playbackTracker != null)
			playbackTracker.reportStop(getPosition()
				, getDuration());

		if (playlist == null)
		{
			Log.e(TAG,"playVideo, playlist is null");		
			return null;			
		}
		else
		{
			//Select previous item from the playlist
			item = playlist.previous();
			// Moving back from the first item wraps to size()-1; null is returned only when that
			// lookup also yields null.
			if (item == null)
			{	
				//Jump to the end of the list
				item = playlist.getItem(playlist.size()-1);
			}

			if (item == null)
			{
				Log.e(TAG,"playPrev, no more items in the playlist");		
				return null;
			}

			//start unravelling this item
			playlist.selectItem(item);
			playVideo(item.getVideoId());
		}

		return item;
	}

	public final VideoItem playCurrent()
	{
		VideoItem item;
		Log.i(TAG,"playCurrent");

		// Replays the current item with the same Uri-or-details logic as playVideo, without
		// changing the selection.
		stopPlayback();

		if (playlist == null)
		{
			Log.e(TAG,"playVideo, playlist is null");		
			return null;			
		}
		else
		{
			//Select current item from the playlist
			item = playlist.getCurrent();
			if (item == null)
			{	
				Log.e(TAG,"playVideo, playlist current item does not exist");		
				return null;
			}

			if (item.hasUri())
			{
				//Playback properties available
				messageHandler.prepare(item);

				//Item details might be needed for the display properties
				item.requestDetails(this);		
			}
			else
			{
				//Item details are necessary for unravelling clip properties
				item.requestDetails(this);			
				pendingVideoId = item.getVideoId();
			}
		}
		return item;
	}

	public final void pause()
	{
		// Pause is sent through the queue's next() call.
		if (renderer == null)
			Log.e(TAG,"pause, rendererQueue == null");
		else
			renderer.next();
	}

	public final void resume()
	{
		if (renderer == null)
			Log.e(TAG,"resume, mRendererQueue == null");
		else
		{
			// previous() is sent only while isBuffering() is true, which is also what isPaused
			// returns.
			if (renderer.isBuffering())
				renderer.previous();
		}
	}

	public final void stopPlayback()
	{
		Log.v(TAG,"stop");

		// Called at the start of every play method. It clears the parked request, reports the
		// stopped position and duration to the tracker and drops the tracker. It then clears the
		// queue session and hides the SurfaceView when isSurfaceVisible() is true.
		pendingVideoId = null;
		messageHandler.clearCurrent();

		if (renderer == null)
			Log.e(TAG,"stop, mRendererQueue == null");
		else
		{
			if (playbackTracker != null) 
				playbackTracker.reportStop(getPosition()
					, getDuration());

			playbackTracker = null;
			renderer.clearSession();
			if (isSurfaceVisible())
				try
				{
					surfaceView.setVisibility(View.INVISIBLE);
				}catch(NullPointerException e)
				{
					Log.w(TAG,"stop, surface already invalidated");
				}
		}
	}

	public final void seek(int pos)
	{
		if (renderer == null)
			Log.e(TAG,"seek, mRendererQueue == null");
		else
		{
			renderer.setPosition(pos);
		}
	}

	public final void setStartSeekPosition(int seekPos)
	{
		Log.v(TAG,"setStartSeekPos, pos="+seekPos);
		// Non-positive values are ignored: setStartSeekPosition(0) keeps an earlier 5000 rather
		// than clearing it.
		if (seekPos>0)
			startSeekPos = seekPos;
	}

	/***** ItemDetail listener methods *****/

	@Override
	public final void onDetailsReady(String itemId, boolean detailsValid)
	{
		// Results for anything but the current playlist item are ignored. Valid details tell the
		// listeners of the title change and, if a play is parked for this id, hand the item to the
		// handler and clear the parked id. Invalid details raise error 13 with the item id.
		Log.v(TAG,"itemDetailsReady, id="+itemId+", success="+detailsValid);

		if (playlist == null)
			return;

		VideoItem item = playlist.getCurrent();

		if ( (item == null) || (item.getVideoId()==null) || (! (item.getVideoId().equals(itemId))) )
			return;

		if (detailsValid)
		{	
			// start unravelingUrl if requested 		
			notifyDetailsChanged(itemId);

			if ((pendingVideoId!=null) && (pendingVideoId.equals(itemId)) )
			{
				//We have a play request pending on this id
				Log.v(TAG,"itemDetailsReady, play pending for videoId="+itemId);
				messageHandler.prepare(item);

				pendingVideoId = null;
			}
		}
		else
		{
			sendErrorMessage(13, item.getVideoId());
		}
	}

	private void notifyDetailsChanged(String videoId)
	{
		Log.d(TAG,"notifyDetailsChanged");

		if ( (listeners == null) || (listeners.isEmpty()) )
			return;

		for (Iterator i = listeners.iterator(); i.hasNext();)
		{
			PlaybackCallback listener = (PlaybackCallback) i.next();
			listener.onTitleChanged(videoId);
		}
	}
}
