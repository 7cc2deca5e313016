/*
 * Runs video playback through a RendererSession, either the local renderer drawing on a
 * SurfaceView or a remote one while beaming, and keeps the seek bar, buttons, title, creek and
 * detail panel in step with it. Most renderer and loader callbacks become uiHandler messages or
 * runOnUiThread tasks. Every layout change goes through changeDisplayState, which runs the old
 * PlaybackState's exit steps and then the new one's entry steps. The launching Intent doubles as
 * saved state: onStop writes query, video, source, pause position and flipside flags into it, and
 * onStart reads them back to pick a renderer and rebuild the playlist.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.media.renderers.PlayerState;
import com.media.renderers.RendererConfig;
import com.media.renderers.RendererManager;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.DownloadCallback;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.common.MenuActions;
import com.pv.twonkyvideo.common.SeekBarListener;
import com.pv.twonkyvideo.common.TimeFormatter;
import com.pv.twonkyvideo.common.VerticalSeekBar;
import com.pv.twonkyvideo.common.VideoDownloader;
import com.pv.twonkyvideo.managers.PlaybackItem;
import com.pv.twonkyvideo.managers.RendererSession;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.PlaybackCallback;

public class PlaybackScreen
  extends Activity
  implements View.OnTouchListener, PlaybackCallbacks, PlaybackCallback, DownloadCallback
{
  static final String TAG = PlaybackScreen.class.getSimpleName();
  static final Integer hideControlsDelayMs = Integer.valueOf(5000);
  /**
   * updateProgress maps the position onto a range of 0 to 1000, so each step of the seek bar is a
   * thousandth of the duration. seekDelayMs spaces the 10024 messages sent after a seek or from
   * updatePlayPauseButton.
   */
  static final Integer seekBarMax = Integer.valueOf(1000);
  static final Integer seekDelayMs = Integer.valueOf(1000);
  static final Integer retryLimit = Integer.valueOf(4);
  static final Integer zeroIndex = Integer.valueOf(0);
  static final Boolean falseValue = Boolean.valueOf(false);
  private static final Integer maxVolume = Integer.valueOf(100);
  private GestureDetector gestureDetector;
  BookmarkStatusHandler bookmarks;
  RendererSession rendererSession;
  /**
   * Holds the code and text of the last error onErrorReported handled; an identical pair in a row
   * is only logged. A null text is stored as the empty string, and clearErrorState resets the pair
   * so the same error can show again.
   */
  private String lastErrorMessage;
  private int lastErrorCode;
  private SurfaceView videoSurface;
  SeekBar seekBar;
  VerticalSeekBar volumeBar;
  View previewControls;
  private ImageButton prevButton;
  private ImageButton stopButton;
  private ImageButton playPauseButton;
  private ImageButton nextButton;
  ImageButton volumeButton;
  ImageButton flipsideButton = null;
  View topBar = null;
  View detailPanel = null;
  VideoCreekWidget creekWidget = null;
  View creekContainer = null;
  ProgressDialog progressDialog = null;
  VideoDownloader pendingRequest = null;
  PlaylistLoader playlistLoader = null;
  private final TimeFormatter timeFormatter = new TimeFormatter();
  /**
   * Changed only through changeDisplayState, which skips a change to the state already held.
   * onStop sets NULL, and onStart moves a local session to INITIAL.
   */
  PlaybackState displayState = PlaybackState.NULL;
  /**
   * When set, updateProgress touches neither the bar nor the labels and returns 0, so a drag in
   * progress is not overwritten by the playback position.
   */
  boolean userSeeking = false;
  /**
   * Set each time changeDisplayState leaves TRANSITIONING. The next PLAYING state consumes it and
   * then does not switch to FULLSCREEN.
   */
  private boolean transitionPending = false;
  boolean pendingFlag = false;
  /**
   * Starts true and is also set during PREPARING and when the user pauses, resumes or returns from
   * the picker. It is cleared by the IDLE, PLAYING and PAUSED states and by handlePlaybackError.
   * While it is set, updatePlayPauseButton keeps the button disabled, so no second command goes
   * out before a state callback arrives.
   */
  boolean playPauseLocked = true;
  /**
   * True from the switch to a newly picked renderer until it reports PLAYING or an error arrives.
   * Meanwhile updateControls disables both beam buttons and runs the loading animation, and
   * showWaitIndicator hides the spinner instead of showing it.
   */
  boolean isBeaming = false;
  /**
   * Holds the video id stored when error 18 opens its dialog; while it is non-null, a repeat of
   * that error opens no second dialog. Cleared by cancelPendingDownload, clearPendingDownloadId
   * and onFileSaved.
   */
  String pendingDownloadId = null;
  int retryCount = 0;
  boolean hasInitialized = false;
  /**
   * -1 means no seek is pending. seekTo sets the count to 0 and records the pre-seek position;
   * updateProgress holds the bar still until the reported position differs from that record, then
   * resets both to -1.
   */
  int seekWaitCount = -1;
  int lastSeekPosition = -1;
  /**
   * Set by onCreekCursorChanged and cleared by setPlaylist. While it is set, onClick rebuilds the
   * playlist from the creek instead of only playing the chosen tag.
   */
  private boolean creekChangedPending = false;
  /**
   * Set by onFileSavedNotUsed; from then on error 13 is passed on as error 27 instead of showing a
   * toast.
   */
  private boolean noResourceFound = false;
  /**
   * Set once the user toggles a bookmark; syncAndFinish then reports position -1 for sources 11
   * and 12.
   */
  private boolean bookmarkedFlag = false;
  /**
   * True only from onRestart to the end of the following onStart. Bookmarks are registered again
   * and the saved pause position restored only after a restart, not on a first start.
   */
  private boolean restarted = false;
  /** The volume that muteOnClick gives back; -1 while not muted. */
  private int mutedVolume = -1;
  /**
   * Registered in onCreate and unregistered in onDestroy. Each listener and handler in this group
   * is given this activity and calls back into it.
   */
  private final PlaybackNetworkReceiver networkReceiver = new PlaybackNetworkReceiver(this);
  final PlaybackHandler uiHandler = new PlaybackHandler(this);
  private final GestureDetector.SimpleOnGestureListener gestureListener = new PlaybackGestureListener(this);
  private final View.OnClickListener nextClickListener = new PlaybackClickListener(this);
  private final View.OnClickListener prevClickListener = new RestartOrSeekClickListener(this);
  private final SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekBarListener(this);
  private final SeekBarListener volumeBarListener = new VolumeSeekListener(this);

  /**
   * Locks the play/pause button for updatePlayPauseButton and always returns true.
   */
  boolean lockPlayPause() {
      playPauseLocked = true;
      return true;
  }

  /**
   * Prepares and shows the detail side. Bookmark status is fetched only for seekable items, and
   * the share, more-videos and save-as-channel buttons are set by source. The flipper advances
   * only when it is not already showing the detail panel. A missing current item posts error 13
   * instead.
   */
  void flipToFlipSide() {
      Log.i(TAG, "doFlipToFlipSide");
      if (rendererSession == null) {
          Log.e(TAG, "flipToFlipSide, RendererSession is null");
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          if (item == null) {
              Log.e(TAG, "flipToFlipSide, current VideoItem is null");
              postErrorMessage(13, null);
          } else {
              boolean seekable = isSeekableItem(rendererSession.getSourceId(), rendererSession.getCurrentItemId());
              if (seekable) {
                  bookmarks.requestBookmarkInfo(item.getVideoId());
              } else {
                  bookmarks.hide();
              }
              if (item.getUriString() == null) {
                  detailPanel.findViewById(R.id.bt_share).setVisibility(View.INVISIBLE);
              }
              int sourceId = rendererSession.getSourceId();
              // Sources 1 and 2 get none of the three buttons. Any other source keeps share and
              // gets more-videos and save-as-channel only when the item is seekable.
              if (sourceId != 2 && sourceId != 1) {
                  if (!seekable) {
                      findViewById(R.id.bt_more_videos).setVisibility(View.GONE);
                      findViewById(R.id.bt_save_as_channel).setVisibility(View.GONE);
                      findViewById(R.id.bt_share).setVisibility(View.VISIBLE);
                  } else {
                      findViewById(R.id.bt_more_videos).setVisibility(View.VISIBLE);
                      findViewById(R.id.bt_save_as_channel).setVisibility(View.VISIBLE);
                      findViewById(R.id.bt_share).setVisibility(View.VISIBLE);
                  }
              } else {
                  findViewById(R.id.bt_more_videos).setVisibility(View.GONE);
                  findViewById(R.id.bt_save_as_channel).setVisibility(View.GONE);
                  findViewById(R.id.bt_share).setVisibility(View.GONE);
              }
              ViewFlipper flipper = (ViewFlipper) findViewById(R.id.video_preview_detail_flipper);
              if (flipper.getCurrentView().getId() != R.id.video_preview_detail_panel) {
                  flipper.showNext();
              }
          }
      }
  }

  void showTopBar() {
      if (topBar.getVisibility() != View.VISIBLE) {
          topBar.setVisibility(View.VISIBLE);
      }
  }

  void hideTopBar() {
      if (topBar.getVisibility() == View.VISIBLE) {
          topBar.setVisibility(View.INVISIBLE);
      }
  }

  /**
   * Hides the controls together with the flipside and volume widgets; the visibility check makes a
   * repeat call do nothing.
   */
  void hidePreviewControls() {
      if (previewControls.getVisibility() == View.VISIBLE) {
          previewControls.setVisibility(View.GONE);
          flipsideButton.setVisibility(View.GONE);
          volumeBar.setVisibility(View.GONE);
          volumeButton.setVisibility(View.GONE);
      }
  }

  /**
   * Counterpart of hidePreviewControls. The volume bar always starts hidden; the volume button
   * appears only while beaming, when the surface is not visible.
   */
  void showPreviewControls() {
      if (previewControls.getVisibility() != View.VISIBLE) {
          previewControls.setVisibility(View.VISIBLE);
          flipsideButton.setVisibility(View.VISIBLE);
          if (!rendererSession.isSurfaceVisible()) {
              volumeBar.setVisibility(View.GONE);
              volumeButton.setVisibility(View.VISIBLE);
          } else {
              volumeBar.setVisibility(View.GONE);
              volumeButton.setVisibility(View.GONE);
          }
      }
  }

  /**
   * Shows the creek's wait view. For source 3 or 6 the wait text changes first; any other source
   * keeps the current text. With no session it returns before touching the wait view.
   */
  void animateCreekWaitStateOn() {
      TextView waitText = (TextView) findViewById(R.id.tv_str_video_fetching_videos);
      if (waitText != null) {
          if (rendererSession == null) {
              Log.e(TAG, "doAnimateCreekWaitStateOn, RendererSession is null");
              return;
          }
          switch (rendererSession.getSourceId()) {
              case 3:
                  waitText.setText(R.string.str_video_fetching_channel_videos);
                  break;
              case 6:
                  waitText.setText(R.string.str_video_fetching_more_videos);
                  break;
              default:
                  break;
          }
      }
      // The wait view copies the creek's visibility, so it appears only where the creek itself is
      // shown.
      creekContainer.findViewById(R.id.included_video_creek_wait)
              .setVisibility(findViewById(R.id.included_video_creek).getVisibility());
  }

  void animateCreekWaitStateOff() {
      creekContainer.findViewById(R.id.included_video_creek_wait).setVisibility(View.GONE);
  }

  void showCreek() {
      creekContainer.setVisibility(View.VISIBLE);
      creekContainer.findViewById(R.id.included_video_creek).setVisibility(View.VISIBLE);
  }

  /**
   * Keeps the container visible but hides both the creek and its wait view; showCreek, by
   * contrast, leaves the wait view as it is.
   */
  void hideCreek() {
      creekContainer.setVisibility(View.VISIBLE);
      creekContainer.findViewById(R.id.included_video_creek).setVisibility(View.GONE);
      creekContainer.findViewById(R.id.included_video_creek_wait).setVisibility(View.GONE);
  }

  /**
   * Starts a seek and arms the wait in updateProgress; does nothing without a session.
   */
  void seekTo(int position) {
      String msg = "seekTo(): " + position;
      if (rendererSession != null) {
          // The pre-seek position is read before seek() is called, so updateProgress can tell when
          // the renderer reports a new one.
          seekWaitCount = 0;
          lastSeekPosition = rendererSession.getPosition();
          rendererSession.seek(position);
          uiHandler.sendEmptyMessageDelayed(10024, seekDelayMs.intValue());
      }
  }

  void setDisplayState(PlaybackState state) {
      changeDisplayState(state);
  }

  /**
   * Sets the top bar for local play (one title line, no subtitle, volume controls hidden) or for
   * beaming (title plus a renderer-name subtitle, volume button shown). A null item or title
   * leaves the text as it was, but updateControls runs in every case.
   */
  void doUpdateTitle(VideoItem item) {
      if (item != null) {
          String msg = "doUpdateTitle, title=" + item.getVideoName();
      }
      if (rendererSession.isSurfaceVisible()) {
          volumeButton.setVisibility(View.GONE);
          volumeBar.setVisibility(View.GONE);
          if (item != null) {
              String title = item.getVideoName();
              if (title == null) {
                  Log.e(TAG, "updateTopBarText, title is null");
              } else {
                  String text = String.format(getString(R.string.str_video_playing), title);
                  ((TextView) findViewById(R.id.preview_topbar_playing_title)).setText(text);
                  ((TextView) findViewById(R.id.preview_topbar_playing_subtitle)).setVisibility(View.GONE);
              }
          }
      } else {
          volumeButton.setVisibility(View.VISIBLE);
          if (item != null) {
              String title = item.getVideoName();
              String rendererName = rendererSession.getRendererName();
              if (title == null) {
                  Log.e(TAG, "updateControlBarBeamText, title is null");
              } else {
                  String text = String.format(getString(R.string.str_video_beaming), title);
                  ((TextView) findViewById(R.id.preview_topbar_playing_title)).setText(text);
                  String subtitle = String.format(getString(R.string.str_video_beaming_to), rendererName);
                  TextView subtitleView = (TextView) findViewById(R.id.preview_topbar_playing_subtitle);
                  subtitleView.setText(subtitle);
                  subtitleView.setVisibility(View.VISIBLE);
              }
          }
      }
      updateControls();
  }

  /**
   * Points the creek at the item's query, source and video and fills it through the loader. If
   * filling fails, error screen 30 opens and the activity finishes.
   */
  void populateCreek(PlaybackItem params, boolean useCreekForPlayback) {
      if (params == null) {
          Log.e(TAG, "populateCreek, RendererSession.Parameters is null");
      } else {
          creekWidget.setSearchParams(params.queryId, params.sourceId, params.videoId, null, null);
          if (!playlistLoader.populateView(params, creekWidget)) {
              Log.e(TAG, "populateView() ERROR could not populate creek");
              Navigator.showError(this, 30, null);
              super.finish();
          }
      }
      // Message 10062 is posted even when params is null or filling failed; arg1 carries
      // useCreekForPlayback as 1 or 0.
      Message message = uiHandler.obtainMessage(10062);
      if (useCreekForPlayback) {
          message.arg1 = 1;
      } else {
          message.arg1 = 0;
      }
      uiHandler.sendMessage(message);
  }

  /**
   * Fills the title and detail panel only when videoId is still the current item's id, so details
   * that arrive for an earlier video are dropped. A NullPointerException raised during the check
   * or binding, such as from a null video id, is caught and logged.
   */
  void onUpdateDetails(String videoId) {
      VideoItem item = rendererSession.getCurrentItem();
      try {
          if (item != null && item.getVideoId().equals(videoId)) {
              updateTitle(item);
              View panel = detailPanel;
              if (item == null) {
                  Log.e(TAG, "fillDetails, playlistItem is null");
              } else {
                  VideoDetails details = item.getDetails();
                  if (details == null) {
                      Log.e(TAG, "fillDetails, playlistItem.Details is null");
                  } else {
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.tx_details_sidebar_title),
                              "videoName", details.getVideoName(), null, this);
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.preview_topbar_playing_title),
                              "videoName", details.getVideoName(), null, this);
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.tx_video_details_sidebar_duration),
                              "duration", details.getDuration(), null, this);
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.tx_video_details_sidebar_number_of_views),
                              "sourceViewCount", details.getViewCount(), getString(R.string.str_views), this);
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.tx_video_details_sidebar_description),
                              "description", details.getDescription(), null, this);
                      TextView datePostedView = (TextView) panel.findViewById(R.id.tx_video_details_sidebar_date_posted);
                      String datePosted = details.getMediaDate();
                      if (datePosted != null) {
                          datePostedView.setText(CursorBinder.formatTimestamp(datePosted, this));
                      }
                      CursorBinder.bindTextField((TextView) panel.findViewById(R.id.tx_video_details_sidebar_content_source),
                              "serviceName", details.getServiceName(), null, this);
                      TextView tagsView = (TextView) panel.findViewById(R.id.tx_video_details_sidebar_tags);
                      String tags = details.getTag();
                      // Commas in the tag list become four spaces, so "cats,dogs" shows as "cats
                      // dogs"; a null or empty list shows the no-tags string.
                      String tagsText = tags != null && tags.length() != 0 ? tags.replace(",", "    ")
                              : getString(R.string.str_video_details_tags_none);
                      tagsView.setText(String.format(getString(R.string.str_video_details_tags), tagsText));
                      // Scrolls the panel back so new details start at the top.
                      panel.findViewById(R.id.video_panel_scrollview).scrollTo(0, 0);
                  }
              }
              // Marks the same video as current in the creek.
              creekWidget.setCurrent(videoId);
          }
      } catch (NullPointerException e) {
          Log.e(TAG, "onUpdateDetails failed, invalid video id (NPE)");
      }
  }

  /**
   * Called once the creek is filled. With a current tag, a local session takes its playlist from
   * the creek, while a beaming session only refreshes the title of the current item. Without a
   * current tag, the creek selects its first item, unpressed.
   */
  void populateCreekCompleted(boolean useCreekForPlayback) {
      String msg = "populateCreekCompleted, useCreekForPlayback=" + useCreekForPlayback;
      clearErrorState();
      if (rendererSession == null) {
          Log.e(TAG, "populateCreekCompleted, RendererSession is null");
      } else {
          if (creekWidget.getCurrentTag() != null) {
              if (rendererSession.isSurfaceVisible()) {
                  setPlaylist(creekWidget.getQueryId(), creekWidget.getCount(), creekWidget.getCurrentTag(),
                          useCreekForPlayback);
              } else {
                  VideoItem item = rendererSession.getCurrentItem();
                  onTitleChanged(item == null ? null : item.getVideoId());
              }
          } else {
              creekWidget.getFirst();
              creekWidget.setCurrentViewPressed(false);
          }
          updatePlayPauseButton();
      }
  }

  /**
   * Passing -2 as the duration leaves the duration label untouched, so only the position text
   * changes.
   */
  void updatePositionLabel(int position) {
      updateTimeLabels(position, -2);
  }

  /**
   * Returns the renderer's position and, unless a seek is still settling, moves the seek bar and
   * labels to it. Returns 0 with no session, while the user drags, or while paused.
   */
  int updateProgress() {
      int position;
      if (rendererSession != null && !userSeeking && !rendererSession.isPaused()) {
          position = rendererSession.getPosition();
          int duration = rendererSession.getDuration();
          String msg = "setProgress, [pos,dur]=[" + position + "," + duration + "]";
          if (seekBar != null) {
              // after a seek, skip seekbar updates until the reported position moves
              if (seekWaitCount >= 0) {
                  String waitMsg = "setProgress() waiting for seek events until resuming updates to seekbar "
                          + seekWaitCount;
                  // Example: at 5000 ms the user seeks to 60000. A tick still reporting 5000 keeps
                  // the count at 0 and returns early; the first tick reporting another value
                  // raises it to 1, and updates resume.
                  if (lastSeekPosition != position) {
                      lastSeekPosition = position;
                      seekWaitCount++;
                  }
                  if (seekWaitCount <= zeroIndex.intValue()) {
                      return position;
                  }
                  seekWaitCount = -1;
                  lastSeekPosition = -1;
              }
              long progress = 0L;
              if (duration > 0) {
                  // The product is a long, so position times 1000 does not overflow int. Example:
                  // position 30000 of duration 120000 gives 1000*30000/120000 = 250. A zero or
                  // negative duration leaves the bar where it was.
                  progress = seekBarMax.longValue() * position / duration;
                  String progressMsg = "setProgress pos=" + progress;
              }
              updateTimeLabels(position, duration);
              if (duration > 0) {
                  seekBar.setProgress((int) progress);
              }
          }
      } else {
          position = 0;
      }
      return position;
  }

  /**
   * Forgets the pending download and cancels the held request, if any. clearPendingDownloadId only
   * forgets the id and returns null.
   */
  void cancelPendingDownload() {
      pendingDownloadId = null;
      if (pendingRequest != null) {
          pendingRequest.cancelDownload();
          pendingRequest = null;
      }
  }

  String clearPendingDownloadId() {
      pendingDownloadId = null;
      return null;
  }

  /**
   * The media server of the playing videos was lost: dialog 25 tells the user.
   */
  @Override
  public final void onFinish() {
      postErrorMessage(27, null);
  }

  void showHomeScreen() {
      Navigator.openTwonkyHome(this);
  }

  void showSettingsScreen() {
      Navigator.showSettings(this, TwonkyVideoSettings.TOPLEVEL_ACTION);
  }

  /**
   * Drops a queued message 51 first, then shows the medium spinner unless one is already showing.
   * While a renderer switch is in progress it hides the indicator instead.
   */
  void showWaitIndicator() {
      uiHandler.removeMessages(51);
      if (!ControlsHelper.isLoading(this)) {
          if (isBeaming) {
              hideWaitIndicator();
          } else {
              ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
          }
      }
  }

  /**
   * Clears the last error and asks the session for the next item. On success the screen goes to
   * TRANSITIONING, except from DETAIL, which stays; with no next item it returns to PREVIEW.
   * Returns whether playback started.
   */
  boolean playNext() {
      clearErrorState();
      boolean started;
      if (rendererSession.playNext(true) != null) {
          if (displayState != PlaybackState.DETAIL) {
              changeDisplayState(PlaybackState.TRANSITIONING);
          }
          uiHandler.sendEmptyMessage(10023);
          uiHandler.sendEmptyMessage(50);
          started = true;
      } else {
          uiHandler.sendEmptyMessage(51);
          changeDisplayState(PlaybackState.PREVIEW);
          started = false;
      }
      return started;
  }

  /**
   * Same steps as playNext for the previous item, without a result.
   */
  void playPrevious() {
      clearErrorState();
      if (rendererSession.playPrev() != null) {
          if (displayState != PlaybackState.DETAIL) {
              changeDisplayState(PlaybackState.TRANSITIONING);
          }
          uiHandler.sendEmptyMessage(10023);
          uiHandler.sendEmptyMessage(50);
      } else {
          uiHandler.sendEmptyMessage(51);
          changeDisplayState(PlaybackState.PREVIEW);
      }
  }

  /**
   * A value of 0 or more is shown formatted, -1 clears its label, and any other negative leaves
   * the label as it is.
   */
  private void updateTimeLabels(int position, int duration) {
    TextView posLabel = (TextView)findViewById(R.id.video_preview_seekbar_position);
    if (position >= 0)
      posLabel.setText(timeFormatter.format(position));
    else if (position == -1)
      posLabel.setText("");
    TextView durLabel = (TextView)findViewById(R.id.video_preview_seekbar_duration);
    if (duration >= 0)
      durLabel.setText(timeFormatter.format(duration));
    else if (duration == -1)
      durLabel.setText("");
  }

  /**
   * Refreshes the play/pause and stop buttons, both beam buttons and the two beaming animations
   * from the session's state. Beam buttons are selected while beaming and disabled only during a
   * renderer switch.
   */
  final void updateControls()
  {
    updatePlayPauseButton();
    updateStopButton();
    ImageButton previewBeamButton = (ImageButton)previewControls.findViewById(R.id.ibt_beam);
    ImageButton detailBeamButton = (ImageButton)detailPanel.findViewById(R.id.ibt_beam);
    NowBeamingAnimationView beamingIcon = (NowBeamingAnimationView)topBar.findViewById(R.id.now_beaming_anim);
    NowBeamingAnimationView loadingIcon = (NowBeamingAnimationView)previewControls.findViewById(R.id.beam_loading_anim);
    if (rendererSession.isSurfaceVisible()) {
      previewBeamButton.setEnabled(true);
      previewBeamButton.setSelected(false);
      detailBeamButton.setEnabled(true);
      detailBeamButton.setSelected(false);
      loadingIcon.setVisibility(View.GONE);
      loadingIcon.stopAnimations();
    } else {
      previewBeamButton.setEnabled(!isBeaming);
      detailBeamButton.setEnabled(!isBeaming);
      if (isBeaming) {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimations();
      } else {
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.stopAnimations();
      }
      previewBeamButton.setSelected(true);
      detailBeamButton.setSelected(true);
    }
    // The top-bar animation shows whenever a prepared remote renderer exists and no switch is in
    // progress, whichever session this screen holds.
    RendererSession remote = RendererManager.getInstance().getRemoteRenderer();
    if ((remote != null) && (remote.isPrepared()) && (!isBeaming)) {
      beamingIcon.setVisibility(View.VISIBLE);
      beamingIcon.startAnimations();
    } else {
      beamingIcon.setVisibility(View.GONE);
      beamingIcon.stopAnimations();
    }
  }

  /**
   * Shows the pause image while playing or with no session, and the play image otherwise. The
   * button is enabled only while playPauseLocked is false.
   */
  final void updatePlayPauseButton()
  {
    if ((rendererSession == null) || (rendererSession.isPlaying())) {
      playPauseButton.setBackgroundResource(R.drawable.selector_ic_play_control_pause);

      // Only one delayed 10024 is queued at a time, however often this runs while playing.
      if (!uiHandler.hasMessages(10024)) {
        uiHandler.sendEmptyMessageDelayed(10024, seekDelayMs.intValue());
      }
    } else {
      playPauseButton.setBackgroundResource(R.drawable.selector_ic_play_control_play);
    }
    playPauseButton.setEnabled(!playPauseLocked);
  }

  /**
   * Stop is enabled only while the session plays, is paused or is prepared.
   */
  private void updateStopButton() {
    if ((rendererSession != null) && ((rendererSession.isPlaying()) || (rendererSession.isPaused()) || (rendererSession.isPrepared())))
      stopButton.setEnabled(true);
    else
      stopButton.setEnabled(false);
  }

  /**
   * Builds the view tree, wires the listeners, and registers bookmarks and the network receiver;
   * the session itself is chosen later, in onStart. Hardware volume keys are tied to the music
   * stream.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      setContentView(R.layout.screen_video_preview);
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.flags |= 768;
      getWindow().setAttributes(params);
      this.videoSurface = ((SurfaceView)findViewById(R.id.surface_video_view));
      this.videoSurface.setOnTouchListener(this);
      this.videoSurface.setVisibility(View.VISIBLE);
      this.playlistLoader = new PlaylistLoader(this);
      this.previewControls = findViewById(R.id.included_video_preview_controls);
      this.volumeButton = ((ImageButton)findViewById(R.id.ibt_volume));
      this.volumeButton.setVisibility(View.GONE);
      this.volumeBar = ((VerticalSeekBar)findViewById(R.id.video_preview_volumebar));
      this.volumeBar.setVisibility(View.GONE);
      this.volumeBar.setOnSeekBarChangeListener(this.volumeBarListener);
      this.volumeBar.setMax(maxVolume);
      this.seekBar = ((SeekBar)findViewById(R.id.video_preview_seekbar));
      this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
      // The seek bar starts at 0 of 1000, disabled, with blank labels. The PLAYING and PAUSED
      // renderer states enable it.
      this.seekBar.setMax(seekBarMax);
      this.seekBar.setProgress(zeroIndex);
      this.seekBar.setEnabled(falseValue);
      updateTimeLabels(-1, -1);
      this.prevButton = ((ImageButton)findViewById(R.id.bt_video_preview_prev));
      this.nextButton = ((ImageButton)findViewById(R.id.bt_video_preview_next));
      this.playPauseButton = ((ImageButton)findViewById(R.id.bt_video_preview_playpause));
      this.stopButton = ((ImageButton)findViewById(R.id.bt_video_preview_stop));
      this.detailPanel = findViewById(R.id.video_preview_detail_panel);
      this.gestureDetector = new GestureDetector(getApplication(), this.gestureListener);
      // The same listener handles both gestures and double taps on the video surface, which
      // onTouch forwards here.
      this.gestureDetector.setOnDoubleTapListener(this.gestureListener);
      this.topBar = findViewById(R.id.included_top_bar);
      this.creekWidget = ((VideoCreekWidget)findViewById(R.id.included_video_creek));
      this.creekContainer = findViewById(R.id.creek_container);
      Button bookmarkBtn = (Button)findViewById(R.id.bt_bookmark);
      this.bookmarks = new BookmarkStatusHandler(bookmarkBtn, getApplicationContext());
      this.bookmarks.register();
      this.flipsideButton = ((ImageButton)findViewById(R.id.included_bt_flipside));
      // This registration is undone in onDestroy.
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      registerReceiver(this.networkReceiver, filter);
  }

    /**
     * Fetches the surface again and reattaches it to the existing session. The restarted flag
     * tells the coming onStart to restore state.
     */
    @Override
    protected final void onRestart() {
        super.onRestart();
        restarted = true;
        videoSurface = ((SurfaceView) findViewById(R.id.surface_video_view));
        videoSurface.setVisibility(View.VISIBLE);
        if (rendererSession != null) {
            rendererSession.setSurface(videoSurface);
        }
    }

    /**
     * Chooses the renderer from the Intent and queues message 10061 with a PlaybackItem. A beaming
     * session takes the remote renderer and its own session info. A local one refreshes the
     * flipside item, starts a smartlist query for source 3, or reads and consumes the query, video
     * and source extras.
     */
    @Override
    protected final void onStart()
    {
        super.onStart();
        if (restarted) {
            bookmarks.register();
        }
        creekWidget.setPlaybackScreen(this);
        Intent intent = getIntent();
        int sourceId = intent.getIntExtra("com.pv.twonkyvideo.sourceId", -1);
        // This local isBeaming comes from the Intent and hides the field of the same name, which
        // onStart leaves unchanged.
        boolean isBeaming = intent.getBooleanExtra("com.pv.twonkyvideo.beamingInBackground", false);
        boolean hasFlipside = intent.getBooleanExtra("com.pv.twonkyvideo.flipsideActive", false);
        if (isBeaming) {
            rendererSession = RendererManager.getInstance().getRemoteRenderer();
            rendererSession.getRendererId();
            attachRendererSession();
            PlaybackItem sessionInfo = rendererSession.getSessionInfo();
            Message m = uiHandler.obtainMessage(10061, 1, 0, sessionInfo);
            uiHandler.sendMessage(m);
        } else {
            String bundle = "bundle: " + getIntent().getExtras().toString();
            rendererSession = RendererManager.getInstance().getLocalRenderer();
            attachRendererSession();
            // The flipside path keeps the current item and posts arg1 0; the other posting paths
            // use arg1 1.
            if (hasFlipside) {
                rendererSession.refreshCurrentItem();
                if (restarted) {
                    // The pause position saved by onStop is applied only after a restart.
                    rendererSession.setStartSeekPosition(getIntent().getIntExtra("com.pv.twonkyvideo.pauseVideoPosition", 0));
                }
                Message m = uiHandler.obtainMessage(10061, 0, 0, rendererSession.getSessionInfo());
                uiHandler.sendMessage(m);
            } else if (sourceId == 3) {
                String smartlistId = intent.getStringExtra("com.pv.twonkyvideo.channelId");
                String videoId = intent.getStringExtra("com.pv.twonkyvideo.videoId");
                bundle = "launchSmartlistItemsQuery, smartlistId=" + smartlistId + ", videoId=" + videoId;
                // No message is posted on this path; the playlist follows once the loader answers
                // the smartlist query.
                showLoadingUi();
                playlistLoader.queryItemsOfSmartlist(smartlistId, videoId);
            } else {
                PlaybackItem sessionInfo = readParametersFromIntent();
                if (restarted)
                    rendererSession.setStartSeekPosition(getIntent().getIntExtra("com.pv.twonkyvideo.pauseVideoPosition", 0));
                Message m = uiHandler.obtainMessage(10061, 1, 0, sessionInfo);

                uiHandler.sendMessage(m);
            }
        }
        // A local session begins in INITIAL with volume controls hidden. A beaming one keeps its
        // state and loads the volume bar from getBufferedPosition.
        if (!isBeaming) {
            changeDisplayState(PlaybackState.INITIAL);
            uiHandler.sendEmptyMessage(50);
            volumeButton.setVisibility(View.GONE);
            volumeBar.setVisibility(View.GONE);
        } else {
            int values = rendererSession.getBufferedPosition();
            volumeBar.setProgress(values);
        }
        // Clearing restarted makes a later onStart without onRestart count as a first start.
        restarted = false;
        updateControls();
    }

  /**
   * Makes a later error 13 escalate to error 27.
   */
  public final void onFileSavedNotUsed()
  {
    noResourceFound = true;
  }

  /**
   * Logs every status. For the local renderer, code 1010 hands the video surface to the session
   * again.
   */
  @Override
  public final void onStatusChanged(String rendererId, int code)
  {
    Log.e(TAG, "rendererError occurred, code = " + code + " ");
    if (RendererManager.isLocalRenderer(rendererId) && code == 1010) {
      rendererSession.setSurface(videoSurface);
    }
  }

  /**
   * Wraps queryId and videoId in a PlaybackItem with source 10 and posts it as message 10061 with
   * arg1 1. It then hides the loading UI and restarts the hide-controls timer.
   */
  @Override
  public final void onError(int queryId, String videoId)
  {
    String bundle = "onSmartlistItemsReady, queryId=" + queryId + ", videoId=" + videoId;
    PlaybackItem kiikInput = new PlaybackItem(queryId, 10, videoId);
    Message m = uiHandler.obtainMessage(10061, 1, 0, kiikInput);
    uiHandler.sendMessage(m);
    hideLoadingUi();
    scheduleHideControls();
  }

  /**
   * Hides the loading UI, runs the shared playback-error steps and shows dialog 22.
   */
  @Override
  public final void onMessage(String errorMsg)
  {
    Log.e(TAG, "onSmartlistItemsFailed, errorMsg=" + errorMsg);
    hideLoadingUi();
    handlePlaybackError();
    showDialog(22);
    scheduleHideControls();
  }

  /**
   * Like onError, but with source 6 and arg1 0, and the message is posted after the loading UI is
   * hidden.
   */
  @Override
  public final void onWarning(int queryId, String videoId)
  {
    String bundle = "onRelatedItemsReady, queryId=" + queryId;
    PlaybackItem kiikInput = new PlaybackItem(queryId, 6, videoId);
    hideLoadingUi();
    scheduleHideControls();
    Message m = uiHandler.obtainMessage(10061, 0, 0, kiikInput);
    uiHandler.sendMessage(m);
  }

  /**
   * Shows a long toast and hides the loading UI without changing playback.
   */
  @Override
  public final void onStatus(String errorMsg)
  {
    Log.e(TAG, "onRelatedItemsFailed, errorMsg=" + errorMsg);
    ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_video_fetching_more_videos_failed), 1).show();
    hideLoadingUi();
    scheduleHideControls();
  }

  /**
   * Only posts message 110.
   */
  @Override
  public final void onProgress(int queryId)
  {
    String bundle = "onSmartlistCreateReady, queryId=" + queryId;
    uiHandler.sendEmptyMessage(110);
  }

  /**
   * Opens error screen 6 with the given text.
   */
  @Override
  public final void onUpdate(String errorMsg)
  {
    Log.e(TAG, "onSmartlistCreateFailed, errorMsg=" + errorMsg);
    Navigator.showError(this, 6, errorMsg);
  }

  /**
   * Reads the query, video and source extras and removes each one, so they are used once. A second
   * call without new extras yields queryId -1, videoId null and sourceId -1.
   */
  private PlaybackItem readParametersFromIntent() { Intent intent = getIntent();
    int queryId = intent.getIntExtra("com.pv.twonkyvideo.queryId", -1);
    intent.removeExtra("com.pv.twonkyvideo.queryId");
    String videoId = intent.getStringExtra("com.pv.twonkyvideo.videoId");
    intent.removeExtra("com.pv.twonkyvideo.videoId");
    int sourceId = intent.getIntExtra("com.pv.twonkyvideo.sourceId", -1);
    intent.removeExtra("com.pv.twonkyvideo.sourceId");
    String bundle = "getParametersFromIntent, [queryId,videoId,SourceId]=[" + queryId + "," + videoId + "," + sourceId + "]";
    return new PlaybackItem(queryId, sourceId, videoId); }

  /**
   * Registers again the session listener that onPause removed. Any state except INITIAL, including
   * NULL after onStop, is replaced by PREVIEW.
   */
  @Override
  protected final void onResume()
  {
      super.onResume();
      if (rendererSession != null) {
          rendererSession.registerListener(this);
          if (displayState != PlaybackState.INITIAL) {
              changeDisplayState(PlaybackState.PREVIEW);
          }
          updateControls();
      }
  }

  /**
   * Saves the session into the Intent for the next onStart, stops the session and clears the
   * creek. Handler messages 10028 and 10024 are dropped first, and the screen ends in NULL.
   */
  @Override
  protected final void onStop()
  {
      super.onStop();
      creekWidget.setPlaybackScreen(null);
      if (this.rendererSession == null) {
          Log.e(TAG, "onStop, RendererSession is null");
      } else {
          Intent intent = getIntent();
          PlaybackItem sessionInfo = rendererSession.getSessionInfo();
          int queryId = sessionInfo.queryId;
          String videoId = sessionInfo.videoId;
          int sourceId = sessionInfo.sourceId;
          String bundle = "onStop, save params [queryId, videoId, sourceid]=[" + queryId + "," + videoId + "," + sourceId + "]";
          intent.putExtra("com.pv.twonkyvideo.queryId", queryId);
          intent.putExtra("com.pv.twonkyvideo.videoId", videoId);
          intent.putExtra("com.pv.twonkyvideo.sourceId", sourceId);
          uiHandler.removeMessages(10028);
          uiHandler.removeMessages(10024);
          // Beaming: the Intent is marked so onStart takes the remote renderer, DETAIL is
          // remembered unless finishing, and only the local renderer's session and playlist are
          // stopped.
          if (!rendererSession.isSurfaceVisible()) {
              intent.putExtra("com.pv.twonkyvideo.beamingInBackground", true);
              if (!isFinishing()) {
                  if (displayState == PlaybackState.DETAIL) {
                      intent.putExtra("com.pv.twonkyvideo.flipsideActive", true);
                  }
              }
              RendererManager.getInstance().getLocalRenderer().stopSessionAndPlaylist();
          } else if (!isFinishing()) {
              int pauseVideoPosition = rendererSession.getPosition();
              Log.e(TAG, "onStop, current position=" + Integer.toString(pauseVideoPosition));
              if (pauseVideoPosition > 0) {
                  intent.putExtra("com.pv.twonkyvideo.pauseVideoPosition", pauseVideoPosition);
              }
              if (displayState == PlaybackState.DETAIL) {
                  intent.putExtra("com.pv.twonkyvideo.flipsideActive", true);
              }
              rendererSession.stopSession(false);
          } else {
              // Finishing locally: the session and its playlist are stopped.
              rendererSession.stopSessionAndPlaylist();
          }
          // setIntent makes the changed Intent the one getIntent returns in the next onStart.
          setIntent(intent);
      }
      if (pendingRequest != null) {
          pendingRequest.cancelDownload();
          pendingRequest = null;
      }
      // bookmarks is registered again in onStart after a restart.
      creekWidget.clear();
      if (bookmarks != null) {
          bookmarks.unregister();
      }
      changeDisplayState(PlaybackState.NULL);
  }

  /**
   * Pauses local playback that has not stopped and enables the seek bar. It unregisters the
   * session listener, which onResume adds back, and finally removes every pending callback and
   * message from uiHandler.
   */
  @Override
  protected final void onPause() {
      super.onPause();
      creekWidget.stopObservingMetadataCursor();
      if (rendererSession != null) {
          if (rendererSession.isSurfaceVisible() && !rendererSession.isStopped()) {
              rendererSession.pause();
              enableSeekBar();
          }
          uiHandler.sendEmptyMessage(10035);
          rendererSession.unregisterListener(this);
          uiHandler.sendEmptyMessage(51);
      }
      uiHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Releases what onCreate set up: the network receiver and the loader's observer entry.
   */
  @Override
  protected final void onDestroy() {
      super.onDestroy();
      unregisterReceiver(this.networkReceiver);
      SearchManager2.getInstance().deleteObserver(this.playlistLoader);
  }

  /**
   * Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; only then are the controls
   * refreshed.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
      String msg = "onConfigurationChanged, orientation=" + newConfig.orientation;
      super.onConfigurationChanged(newConfig);
      if (newConfig.orientation == 2) {
          updateControls();
      }
  }

  @Override
  public final void finish()
  {
    super.finish();
  }

  /**
   * Each touch-down anywhere on the screen restarts the hide-controls timer before normal
   * dispatch.
   */
  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          scheduleHideControls();
      }
      return super.dispatchTouchEvent(ev);
  }

  /**
   * Queues message 10028 after 8000 ms, replacing any queued one, so each call pushes the deadline
   * back. It does this only while the local surface plays and no related-items load is running.
   */
  private void scheduleHideControls()
  {
      String msg = "scheduleToHideControls, longDelay=" + true;
      if ((rendererSession != null) && (rendererSession.isSurfaceVisible()) && (rendererSession.isPlaying()) && (!playlistLoader.isRelatedItemsLoading())) {
          uiHandler.removeMessages(10028);
          uiHandler.sendEmptyMessageDelayed(10028, 8000L);
      }
  }

  /**
   * Hands the playlist to the session. A null item opens error screen 30 and finishes;
   * creekChangedPending is cleared in either case.
   */
  final void setPlaylist(int queryId, int sourceId, String videoId, boolean useCreek)
  {
      clearErrorState();
      VideoItem item = rendererSession.setPlaylist(queryId, sourceId, videoId, useCreek);
      if (item == null) {
          Log.e(TAG, "setPlaylist failed");
          Navigator.showError(this, 30, null);
          super.finish();
      }
      creekChangedPending = false;
  }

  /**
   * These helpers post the named tasks with runOnUiThread, which runs a task at once on the main
   * thread and queues it from any other thread.
   */
  private void showTransitionUi() {
      runOnUiThread(new TransitionUiTask(this));
  }

  private void hideFlipsideUi() {
      runOnUiThread(new HideFlipsideTask(this));
  }

  private void showControlsUi() {
      runOnUiThread(new ShowControlsTask(this));
  }

  private void showLoadingUi() {
      runOnUiThread(new LoadingShowTask(this));
  }

  private void hideLoadingUi() {
      runOnUiThread(new LoadingHideTask(this));
  }

  private void showPreviewUi() {
      runOnUiThread(new ShowPreviewTask(this));
  }

  /**
   * Shared steps after any error: ends a renderer switch, disables seeking, cancels the hide
   * timer, unlocks play/pause, returns to PREVIEW and posts 10023, 10024 and 51.
   */
  final void handlePlaybackError() {
      Log.e(TAG, "Error in videoplayer");
      isBeaming = false;
      seekBar.setEnabled(false);
      uiHandler.removeMessages(10028);
      uiHandler.sendEmptyMessage(10023);
      playPauseLocked = false;
      uiHandler.sendEmptyMessage(10024);
      changeDisplayState(PlaybackState.PREVIEW);
      uiHandler.sendEmptyMessage(51);
  }

  /**
   * Unlocks play/pause and disables seeking; used for the IDLE state.
   */
  private void resetSeekState() {
      playPauseLocked = false;
      uiHandler.removeMessages(10028);
      seekBar.setEnabled(false);
  }

  /**
   * Unlocks play/pause. With a session it also enables seeking, posts 10035 and cancels the hide
   * timer. Used for the PAUSED state and by onPause.
   */
  private void enableSeekBar() {
      playPauseLocked = false;
      if (rendererSession != null) {
          seekBar.setEnabled(true);
          uiHandler.sendEmptyMessage(10035);
          uiHandler.removeMessages(10028);
      }
  }

  /**
   * Sends the code and text as message 24, so the error is dealt with later on the handler's
   * thread.
   */
  final void postErrorMessage(int errorCode, String errorMsg) {
      Message message = Message.obtain();
      message.what = 24;
      message.arg1 = errorCode;
      message.obj = errorMsg;
      uiHandler.sendMessage(message);
  }

  /**
   * Drops a queued message 50 before hiding the spinner.
   */
  final void hideWaitIndicator() {
      uiHandler.removeMessages(50);
      ControlsHelper.hideLoading(this);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.option_menu, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    return MenuActions.handleMenuItem(item, this);
  }

  /**
   * Returns result 16 with the creek's query id and a position, then finishes. Source 6, or
   * sources 11 and 12 after a bookmark change, get -1 instead of the creek's view position. With
   * no session it only logs.
   */
  private final void syncAndFinish()
  {
    Intent intent = new Intent(this, PlaybackScreen.class);
    intent.putExtra("com.pv.twonkyvideo.queryId", creekWidget.getQueryId());
    if (rendererSession == null) {
        Log.e(TAG, "syncAndFinish, RendererSession is null");
    } else {
        int sourceId = rendererSession.getSourceId();
        if ((sourceId == 6) || ((bookmarkedFlag) && ((sourceId == 11) || (sourceId == 12)))) {
            intent.putExtra("com.pv.twonkyvideo.position", -1);
        } else {
            intent.putExtra("com.pv.twonkyvideo.position", creekWidget.getViewPosition());
        }
        setResult(16, intent);
        finish();
    }
  }

  /**
   * In DETAIL, Back only leaves the detail side. Otherwise the image cache is shut down, and the
   * screen returns its result and finishes.
   */
  @Override
  public final void onBackPressed()
  {
    String msg = "onBackPressed(), DisplayState=" + PlaybackState.DETAIL.toString();
    if (displayState == PlaybackState.DETAIL) {
      onBackClickFlipSide(null);
    } else {
      ImageCache.getInstance().shutdown();
      syncAndFinish();
    }
  }

  /**
   * Surface touches go to the gesture detector and are consumed. A touch on the creek view
   * switches to PREVIEW but returns false, so the creek still handles it.
   */
  @Override
  public final boolean onTouch(View v, MotionEvent ev)
  {
    boolean handled = false;
    if (v.equals(videoSurface)) {
      this.gestureDetector.onTouchEvent(ev);
      handled = true;
    } else if (v.equals(findViewById(R.id.included_video_creek))) {
      changeDisplayState(PlaybackState.PREVIEW);
    }
    return handled;
  }

    /**
     * Opens search with the session's source id; returns false with no session.
     */
    @Override
    public final boolean onSearchRequested() {
        if (this.rendererSession == null) {
            Log.e(TAG, "onSearchRequested, RendererSession is null");
            return false;
        }
        Navigator.startSearch(getApplication(), this.rendererSession.getSourceId(), null);
        return true;
    }

  /**
   * Switches to TRANSITIONING and plays the creek's current tag. If the creek's cursor changed
   * since the last setPlaylist, a new playlist is built from the creek first.
   */
  public final void onClick(View v)
  {
    Log.i(TAG, "onClick");
    clearErrorState();
    if (rendererSession == null) {
        Log.e(TAG, "onClick, RendererSession is null");
    } else if (creekWidget == null) {
        Log.e(TAG, "onClick, creek is null");
    } else {
        changeDisplayState(PlaybackState.TRANSITIONING);
        uiHandler.sendEmptyMessage(50);
        if (creekChangedPending) {
            setPlaylist(creekWidget.getQueryId(), creekWidget.getCount(), creekWidget.getCurrentTag(), true);
        } else {
            rendererSession.playVideo(creekWidget.getCurrentTag());
        }
    }
  }

  /**
   * Request 2 shows the surface again if there is a current item. For request 5, result 1002 moves
   * playback to the chosen renderer and result 1001 resumes the current session.
   */
  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    String rendererId;
    String rendererTitle;
    if (requestCode == 2) {
      if (rendererSession.getCurrentItem() != null) {
        videoSurface.setVisibility(View.VISIBLE);
      }
    }
    else if (requestCode == 5) {
      if (resultCode == 1002) {
        rendererId = data.getStringExtra("com.pv.twonkyvideo.rendererId");
        rendererTitle = data.getStringExtra("com.pv.twonkyvideo.rendererTitle");
        String bundle = "onRendererSelected() id " + rendererId + " title " + rendererTitle;

        clearErrorState();

        if ((rendererId != null) && (rendererSession != null)) {
          RendererManager rendreManager = RendererManager.getInstance();
          RendererConfig rendererConfig = rendreManager.getConfig();
          // prev is taken before the session is stopped, so the new renderer can start on the same
          // query, source and video.
          PlaybackItem prev = rendererSession.getSessionInfo();

          // Picking the renderer that is already configured and prepared only resumes it.
          if ((rendererId.equals(rendererConfig.getRendererId())) && (rendererSession.isPrepared())) {
            rendererSession.resume();
          } else {
            // Whether the configured renderer is local decides the stop call: stopSession(false)
            // if it is, stopSessionAndPlaylist otherwise.
            if (RendererManager.isLocalRenderer(rendererConfig.getRendererId()))
            {

              rendererSession.unregisterListener(this);
              rendererSession.stopSession(false);
            } else {
              rendererSession.unregisterListener(this);
              rendererSession.stopSessionAndPlaylist();
            }
            rendererSession = rendreManager.getRenderer(rendererId, rendererTitle);
            rendreManager.setRendererNames(rendererId, rendererTitle);
            // isBeaming stays true until the new renderer reports PLAYING or an error arrives.
            isBeaming = true;
            resetSeekBar();
            attachRendererSession();
            setPlaylist(prev.queryId, prev.sourceId, prev.videoId, true);
            updateControls();
          }
        } else {
          // A missing renderer id or session is reported as error 15.
          onErrorReported(15, null);
        }
        changeDisplayState(PlaybackState.PREVIEW);
      } else if (resultCode == 1001) {
        rendererSession.registerListener(this);
        rendererSession.resume();
        // Play/pause stays locked until a state callback or handlePlaybackError unlocks it.
        playPauseLocked = true;
      }
    }
  }

  @Override
  protected final Dialog onCreateDialog(int id)
  {
    return onCreateDialog(id, null);
  }

  @Override
  protected final Dialog onCreateDialog(int id, Bundle args)
  {
    return DialogFactory.createDialog2(this, id, args, this.uiHandler);
  }

  /**
   * Blanks both labels and sets progress to 0; does nothing if the seek bar is missing.
   */
  final void resetSeekBar() {
      if (seekBar != null) {
          updateTimeLabels(-1, -1);
          seekBar.setProgress(Integer.valueOf(0));
          seekBar.invalidate();
      }
  }

  /**
   * Routes the four transport buttons by identity; previous and next go to their click listeners.
   */
  public final void onKiikClick(View view) {
      if (rendererSession == null) {
          Log.e(TAG, "onKiikClick, RendererSession is null");
      } else if ((ImageButton) view == prevButton) {
          prevClickListener.onClick(view);
      } else if ((ImageButton) view == playPauseButton) {
          // Play/pause toggles by state. A stopped session replays its current item and, if there
          // is one, posts message 50; TRANSITIONING is skipped in DETAIL.
          if (rendererSession.isPlaying()) {
              rendererSession.pause();
              playPauseLocked = true;
          } else if (rendererSession.isPaused()) {
              rendererSession.resume();
              playPauseLocked = true;
          } else if (rendererSession.isStopped()) {
              if (displayState != PlaybackState.DETAIL) {
                  changeDisplayState(PlaybackState.TRANSITIONING);
              }
              if (rendererSession.playCurrent() != null) {
                  uiHandler.sendEmptyMessage(50);
              }
          }
      } else if ((ImageButton) view == stopButton) {
          if (rendererSession.isPrepared()) {
              // stop the remote session and fall back to the local renderer
              PlaybackItem sessionInfo = rendererSession.getSessionInfo();
              VideoItem item = rendererSession.getCurrentItem();
              rendererSession.unregisterListener(this);
              RendererManager rendererManager = RendererManager.getInstance();
              rendererSession.stopPlayback();
              rendererSession.stopSessionAndPlaylist();
              // Resets the pause position to 0 and drops the beaming flag, so a later onStart
              // takes the local path.
              getIntent().putExtra("com.pv.twonkyvideo.pauseVideoPosition", 0);
              getIntent().removeExtra("com.pv.twonkyvideo.beamingInBackground");
              rendererSession = rendererManager.getLocalRenderer();
              attachRendererSession();
              // The session info saved before stopping rebuilds the local playlist through message
              // 10061 with arg1 0.
              Message message = uiHandler.obtainMessage(10061, 0, 0, sessionInfo);
              uiHandler.sendMessage(message);
              updateTitle(item);
              resetSeekState();
              uiHandler.sendEmptyMessage(10035);
              uiHandler.sendEmptyMessage(51);
              rendererSession.stopPlayback();
          } else if (rendererSession.isPlaying() || rendererSession.isPaused()) {
              rendererSession.stopPlayback();
          }
          updateControls();
          uiHandler.sendEmptyMessage(51);
      } else if ((ImageButton) view == nextButton) {
          nextClickListener.onClick(view);
      }
  }

  /**
   * Posts the task that shows the video; when the Intent marks the detail side as active, the
   * details task follows.
   */
  @Override
  public final void onTitleChanged(String videoId) {
      if (rendererSession == null) {
          Log.e(TAG, "onDetailsReady, RendererSession is null");
      } else {
          runOnUiThread(new PlaybackVideoTask(this, videoId));
          if (getIntent().getBooleanExtra("com.pv.twonkyvideo.flipsideActive", false)) {
              runOnUiThread(new DetailsTask(this));
          }
      }
  }

  public final void backOnClick(View view) {
      Log.i(TAG, "backOnClick");
      syncAndFinish();
  }

  /**
   * Leaves the detail side. If the Intent marked it active, the mark is removed, and a local
   * session resumes or replays its current item while a beaming one returns to PREVIEW. Otherwise
   * the session just resumes. changeDisplayState turns FULLSCREEN into PREVIEW when the surface is
   * not visible.
   */
  public final void onBackClickFlipSide(View view) {
      Log.i(TAG, "onClickFlipSide");
      changeDisplayState(PlaybackState.FULLSCREEN);
      if (getIntent().getBooleanExtra("com.pv.twonkyvideo.flipsideActive", false)) {
          getIntent().removeExtra("com.pv.twonkyvideo.flipsideActive");
          if (rendererSession.isSurfaceVisible()) {
              changeDisplayState(PlaybackState.FULLSCREEN);
              if (rendererSession.isPaused()) {
                  rendererSession.resume();
              } else {
                  rendererSession.playVideo(rendererSession.getCurrentItemId());
              }
          } else {
              changeDisplayState(PlaybackState.PREVIEW);
          }
      } else {
          changeDisplayState(PlaybackState.FULLSCREEN);
          rendererSession.resume();
      }
  }

  /**
   * With a prepared session, the picker opens with nothing preselected. Otherwise it opens with
   * the configured renderer marked, if one is selected. Nothing happens without a current item.
   */
  public final void beamOnClick(View view) {
      if (rendererSession == null) {
          Log.e(TAG, "beamOnClick, RendererSession is null");
      } else {
          clearErrorState();
          String msg = "beamOnClick, mBeaming=" + rendererSession.isPrepared();
          if (rendererSession.isPrepared()) {
              defaultDisplayOnClick(view);
          } else {
              RendererManager rendererManager = RendererManager.getInstance();
              VideoItem item = rendererSession.getCurrentItem();
              if (item != null) {
                  if (!rendererManager.hasSelectedRenderer()) {
                      Navigator.showRendererPicker(this, item.getVideoName(), null);
                  } else {
                      Navigator.showRendererPicker(this, item.getVideoName(), rendererManager.getConfig().getRendererId());
                  }
              }
          }
      }
  }

  /**
   * Pauses local playback before opening the renderer picker without preselection.
   */
  public final void defaultDisplayOnClick(View view) {
      if (rendererSession == null) {
          Log.e(TAG, "defaultDisplayOnClick, RendererSession is null");
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          if (item != null) {
              if (rendererSession.isSurfaceVisible()) {
                  rendererSession.pause();
              }
              Navigator.showRendererPicker(this, item.getVideoName(), null);
          }
      }
  }

  /**
   * For sources other than 1 and 2: returns to PREVIEW, cancels the hide timer and drops the
   * flipside mark. It then starts the related-items query, resumes playback and shows loading.
   */
  public final void moreOnClick(View view) {
      Log.i(TAG, "moreOnClick");
      if (rendererSession == null) {
          Log.e(TAG, "moreOnClick, RendererSession is null");
      } else {
          int sourceId = rendererSession.getSourceId();
          if (sourceId != 1 && sourceId != 2) {
              String videoId = rendererSession.getCurrentItemId();
              String msg = "launchRelatedItemsQuery, videoId=" + videoId;
              changeDisplayState(PlaybackState.PREVIEW);
              uiHandler.removeMessages(10028);
              getIntent().removeExtra("com.pv.twonkyvideo.flipsideActive");
              playlistLoader.queryRelatedItems(videoId);
              rendererSession.resume();
              playPauseLocked = true;
              showLoadingUi();
          }
      }
  }

  /**
   * Without a stored user id, dialog 9 opens. Otherwise dialog 5 opens with the channel name set
   * to the video's title, for sources other than 1 and 2 and items with an id.
   */
  public final void saveChannelOnClick(View view) {
      Log.i(TAG, "saveChannelOnClick");
      if (rendererSession == null) {
          Log.e(TAG, "saveChannelOnClick, RendererSession is null");
      } else if (!CredentialStore.hasUserId(getApplicationContext())) {
          Dialog dialog = DialogFactory.createDialog2(this, 9, null, uiHandler);
          if (dialog != null) {
              dialog.show();
          }
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          int sourceId = rendererSession.getSourceId();
          if (sourceId != 1 && sourceId != 2 && item != null && item.getVideoId() != null) {
              String title = item.getVideoName();
              Dialog dialog = DialogFactory.createDialog2(this, 5, null, uiHandler);
              if (dialog != null) {
                  ((TextView) dialog.findViewById(R.id.etx_channel_name)).setText(title);
                  dialog.show();
              }
          }
      }
  }

  /**
   * Shares the current item's URI and name, except for sources 1 and 2.
   */
  public final void shareOnClick(View view) {
      Log.i(TAG, "shareClick");
      if (rendererSession == null) {
          Log.e(TAG, "shareClick, RendererSession is null");
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          int sourceId = rendererSession.getSourceId();
          if (sourceId != 1 && sourceId != 2 && item != null) {
              Navigator.shareVideo(getApplication(), item.getUriString(), item.getVideoName());
          }
      }
  }

  /**
   * Toggles the current item's bookmark, ignored while bookmark requests are pending so one tap
   * cannot send two. It needs a stored user id; otherwise dialog 9 opens.
   */
  public final void bookmarkOnClick(View view) {
      Log.i(TAG, "bookmarkOnClick");
      if (rendererSession == null) {
          Log.e(TAG, "bookmarkOnClick, RendererSession is null");
      } else if (!CredentialStore.hasUserId(getApplicationContext())) {
          Dialog dialog = DialogFactory.createDialog2(this, 9, null, uiHandler);
          if (dialog != null) {
              dialog.show();
          }
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          if (bookmarks.hasNoPendingRequests()) {
              String title = item.getVideoName();
              // bookmarkedFlag changes the position syncAndFinish returns.
              bookmarkedFlag = true;
              if (bookmarks.isBookmarked(item.getVideoId())) {
                  bookmarks.deleteBookmark(item.getVideoId(), title);
              } else {
                  bookmarks.createBookmark(item.getVideoId(), "", title);
              }
          }
      }
  }

  /**
   * Toggles between DETAIL and PREVIEW and keeps the Intent's flipside mark in step, so onStop,
   * onStart and onTitleChanged see the same side. Without a current item it posts error 13.
   */
  public final void detailsOnClick(View view) {
      Log.i(TAG, "detailsOnClick");
      if (rendererSession == null) {
          Log.e(TAG, "detailsOnClick, RendererSession is null");
      } else if (displayState == PlaybackState.DETAIL) {
          getIntent().removeExtra("com.pv.twonkyvideo.flipsideActive");
          changeDisplayState(PlaybackState.PREVIEW);
      } else if (rendererSession.getCurrentItem() != null) {
          getIntent().putExtra("com.pv.twonkyvideo.flipsideActive", true);
          changeDisplayState(PlaybackState.DETAIL);
      } else {
          Log.e(TAG, "detailsOnClick, current VideoItem is null");
          postErrorMessage(13, null);
      }
  }

  /**
   * Toggles the volume bar. Each time it is shown, the queued message 10041 is replaced with one
   * due 2000 ms later.
   */
  public final void volumeOnClick(View view) {
      Log.i(TAG, "volumeOnClick");
      int visibility;
      if (volumeBar.getVisibility() == View.VISIBLE) {
          visibility = View.GONE;
      } else {
          visibility = View.VISIBLE;
      }
      volumeBar.setVisibility(visibility);
      if (visibility == View.VISIBLE) {
          uiHandler.removeMessages(10041);
          uiHandler.sendEmptyMessageDelayed(10041, 2000L);
      }
  }

  /**
   * Mutes by setting the renderer's volume to 0; the next tap gives back the volume bar's level
   * while beaming, or the full level of the phone's player.
   */
  public final void muteOnClick(View view) {
      Log.i(TAG, "muteOnClick");
      if (rendererSession == null) {
          Log.e(TAG, "muteOnClick, RendererSession is null");
      } else if (mutedVolume < 0) {
          // Example: muting while beaming with the bar at 40 stores 40 and sets the volume to 0;
          // the next tap sets 40 again and stores -1. For local play the stored level is 100.
          mutedVolume = rendererSession.isSurfaceVisible() ? maxVolume : volumeBar.getValue();
          rendererSession.setRendererVolume(0);
      } else {
          rendererSession.setRendererVolume(mutedVolume);
          mutedVolume = -1;
      }
  }

  /**
   * Registers this screen with the current session and hands the surface to the local renderer,
   * whichever renderer the session is.
   */
  private void attachRendererSession()
  {
      RendererManager rendererManager = RendererManager.getInstance();
      rendererSession.registerListener(this);
      videoSurface.setVisibility(View.VISIBLE);
      rendererManager.getLocalRenderer().setSurface(videoSurface);
  }

  /**
   * Posts the title task on the main thread; needs a session.
   */
  private void updateTitle(VideoItem playlistItem) {
      if (rendererSession == null) {
          Log.e(TAG, "updateTitle, RendererSession is null");
      } else {
          runOnUiThread(new PlaybackItemTask(this, playlistItem));
      }
  }

  /**
   * Switches to the local renderer unless play is already local; with no local renderer available
   * it posts error 15. The Intent's query, video and source extras are consumed here and the
   * result is dropped.
   */
  final void switchToLocalQueue2() {
      if (rendererSession.isSurfaceVisible()) {
          Log.w(TAG, "switchToLocalQueue() already local");
          return;
      } else {
          RendererManager rendererManager = RendererManager.getInstance();
          if (rendererManager.getLocalRenderer().hasRenderer()) {
              readParametersFromIntent();
              rendererSession = RendererManager.getInstance().getLocalRenderer();
              attachRendererSession();
          } else {
              postErrorMessage(15, null);
          }
      }
  }

  /**
   * Stores the downloaded URI on the current item and forgets the pending download.
   */
  @Override
  public final void onFileSaved(Uri uri) {
      if (rendererSession == null) {
          Log.e(TAG, "setDownloadUri, RendererSession is null");
      } else {
          VideoItem item = rendererSession.getCurrentItem();
          if (item != null) {
              item.setUnravelledUri(uri);
          }
          pendingDownloadId = null;
          pendingRequest = null;
      }
  }

  /**
   * Shows the message for an error, then runs handlePlaybackError. An error with the same code and
   * text as the last one is only logged and skips both steps.
   */
  @Override
  public final void onErrorReported(int errorCode, String errorMsg) {
      String message = "";
      if (errorMsg != null) {
          message = errorMsg;
      }
      // Example: error 21 with text "x" twice in a row shows one toast. After clearErrorState, or
      // with another error in between, it shows again.
      boolean repeated = errorCode == lastErrorCode && message.contentEquals(lastErrorMessage);
      lastErrorMessage = message;
      lastErrorCode = errorCode;
      if (repeated) {
          Log.e(TAG, "handleError - do not show same error againg " + errorCode + " " + errorMsg);
      } else {
          switch (errorCode) {
              case 10:
                  Log.e(TAG, "handleError - Download error");
                  ToastHelper.makeText(getApplicationContext(), errorMsg, 1).show();
                  break;
              case 11:
                  Log.e(TAG, "handleError - IO Error");
                  ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_download_io_error), 1).show();
                  break;
              case 12:
                  Log.e(TAG, "handleError - Download disk error");
                  ToastHelper.makeText(getApplicationContext(), errorMsg, 1).show();
                  break;
              case 13:
                  Log.e(TAG, "handleError - No resource");
                  // After onFileSavedNotUsed, this case calls itself with 27, so dialog 25 opens
                  // and handlePlaybackError runs in both calls.
                  if (!noResourceFound) {
                      ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_video_no_resource), 1).show();
                  } else {
                      onErrorReported(27, null);
                  }
                  break;
              case 15:
                  Log.e(TAG, "handleError - No renderer");
                  ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_video_no_renderer), 1).show();
                  break;
              case 17:
                  Log.e(TAG, "handleError - Content not supported");
                  ToastHelper.makeText(getApplicationContext(),
                          String.format(getString(R.string.str_toast_video_content_not_supported), errorMsg), 1).show();
                  break;
              case 18:
                  Log.e(TAG, "handleError - Progressive DL failed");
                  // While pendingDownloadId is null, the dialog opens and the current video's id,
                  // if any, is stored, so later repeats open no dialog.
                  if (pendingDownloadId == null) {
                      if (rendererSession != null) {
                          VideoItem item = rendererSession.getCurrentItem();
                          if (item != null) {
                              pendingDownloadId = item.getVideoId();
                          }
                      }
                      Dialog dialog = DialogFactory.createDialog2(this, 15, null, uiHandler);
                      if (dialog != null) {
                          dialog.show();
                      }
                  }
                  break;
              case 19:
                  Log.e(TAG, "handleError - Not supported");
                  ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_video_feature_not_supported), 1).show();
                  break;
              case 21:
                  Log.e(TAG, "handleError - General playback error");
                  // Local play and beaming use different texts, each with a fallback when no text
                  // was given.
                  if (rendererSession.isSurfaceVisible()) {
                      if (errorMsg != null) {
                          ToastHelper.makeText(getApplicationContext(),
                                  String.format(getString(R.string.str_toast_video_play_error), errorMsg), 1).show();
                      } else {
                          ToastHelper.makeText(getApplicationContext(),
                                  getString(R.string.str_toast_video_play_error_default), 1).show();
                      }
                  } else if (errorMsg != null) {
                      ToastHelper.makeText(getApplicationContext(),
                              String.format(getString(R.string.str_toast_video_general_beam_error), errorMsg), 1).show();
                  } else {
                      ToastHelper.makeText(getApplicationContext(),
                              getString(R.string.str_toast_video_general_beam_error_default), 1).show();
                  }
                  break;
              case 22:
                  Log.e(TAG, "handleError - Renderer lost");
                  uiHandler.sendEmptyMessage(140);
                  break;
              case 25:
                  Log.e(TAG, "handleError - Bad renderer");
                  ToastHelper.makeText(getApplicationContext(), getString(R.string.str_toast_video_bad_renderer), 1).show();
                  // Besides the toast, playback moves back to the local renderer.
                  switchToLocalQueue2();
                  break;
              case 27:
                  DialogFactory.createDialog2(this, 25, null, uiHandler).show();
                  break;
              case 30:
                  Log.e(TAG, "handleError - Content failure" + errorMsg);
                  ToastHelper.makeText(getApplicationContext(), errorMsg, 1).show();
                  break;
              case 36:
                  Log.e(TAG, "handleError - Wifi lost");
                  DialogFactory.createDialog2(this, 10, null, uiHandler).show();
                  break;
              default:
                  Log.e(TAG, "handleError - Unhandled error");
                  break;
          }
          // Runs for every error that was not a repeat, including unhandled codes.
          handlePlaybackError();
      }
  }

  /**
   * The playlist has finished: the screen returns to PREVIEW and posts 10023.
   */
  @Override
  public final void onMessageReceived(String rendererId) {
      String bundle = "playlistCompleted, rendererId=" + rendererId;
      changeDisplayState(PlaybackState.PREVIEW);
      uiHandler.sendEmptyMessage(10023);
  }

  /**
   * Only enabling posts message 51.
   */
  @Override
  public final void onEnabledChanged(boolean enabled) {
      if (enabled)
          uiHandler.sendEmptyMessage(51);
  }

  /**
   * Moves the screen from displayState to newState: exit steps for the old state run first, then
   * entry steps for the new one. Requires a session unless newState equals the current state.
   */
  private void changeDisplayState(PlaybackState newState)
  {
      PlaybackState oldState = displayState;
      // Runs at most twice. Without a visible surface, FULLSCREEN, TRANSITIONING or INITIAL is
      // replaced by PREVIEW and the loop repeats. For example, DETAIL to FULLSCREEN while beaming
      // becomes DETAIL to PREVIEW, and PREVIEW to FULLSCREEN ends with no change.
      for (; ; ) {
          String msg = "onChangeDisplayState from " + oldState.toString() + " to " + newState.toString();
          if (newState.equals(oldState)) {
              break;
          }
          if ((rendererSession.isSurfaceVisible()) || ((newState != PlaybackState.FULLSCREEN) && (newState != PlaybackState.TRANSITIONING) && (newState != PlaybackState.INITIAL))) {
              switch (oldState) {

                  case INITIAL:
                      hideFlipsideUi();
                      break;
                  case FULLSCREEN:
                      // Leaving FULLSCREEN gives the status bar back and posts 10060 after 250 ms.
                      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                      uiHandler.sendEmptyMessageDelayed(10060, 250L);
                      break;
                  case PREVIEW:
                      hideFlipsideUi();
                      showPreviewUi();
                      break;
                  case DETAIL:
                      ViewFlipper detailFlipper = (ViewFlipper) findViewById(R.id.video_preview_detail_flipper);
                      // Leaving DETAIL flips back only if the detail panel is showing.
                      if (detailFlipper.getCurrentView().getId() == R.id.video_preview_detail_panel) {
                          detailFlipper.showNext();
                      }
                      break;
                  case TRANSITIONING:
                      transitionPending = true;
                      break;
                  default:
                      break;
              }

              switch (newState) {
                  case INITIAL:
                      showPreviewUi();
                      showTransitionUi();
                      showControlsUi();
                      break;
                  case FULLSCREEN:
                      runOnUiThread(new FullscreenUiTask(this));
                      // Entering FULLSCREEN hides the status bar and drops a queued 10024.
                      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                      uiHandler.removeMessages(10024);
                      break;
                  case PREVIEW:
                      uiHandler.sendEmptyMessage(10024);
                      showTransitionUi();
                      showControlsUi();
                      runOnUiThread(new PreviewUiTask(this));
                      break;
                  case DETAIL:
                      uiHandler.removeMessages(10028);
                      // Entering DETAIL pauses local playback or, if it is neither paused nor
                      // stopped, stops it, so nothing plays behind the details.
                      if (rendererSession.isSurfaceVisible()) {
                          if (rendererSession.isPlaying()) {
                              rendererSession.pause();
                          } else if ((!rendererSession.isPaused()) && (!rendererSession.isStopped())) {
                              rendererSession.stopPlayback();
                              uiHandler.sendEmptyMessage(51);
                          }
                      }
                      runOnUiThread(new DetailsShowTask(this));
                      break;
                  case TRANSITIONING:
                      showTransitionUi();
                      break;
                  default:
                      break;
              }
              // The field changes only after both switches have run, so displayState keeps the old
              // value during the steps.
              displayState = newState;
              return;
          } else {
              // without a local surface, only the preview can be shown
              oldState = displayState;
              newState = PlaybackState.PREVIEW;

          }
      }
  }

  /**
   * Applies renderer state changes to the controls; the play/pause and stop buttons are refreshed
   * after every state.
   */
  @Override
  public final void onRendererSelected2(PlayerState state) {
      String bundle = "onStateChanges " + state.toString();
      switch (state) {
        case IDLE:
          resetSeekState();
          break;
        case PREPARING:
              playPauseLocked = true;
              seekBar.setEnabled(false);
              break;
          case PLAYING:
              // When playback starts, the volume bar is loaded from getBufferedPosition.
              int values = rendererSession.getBufferedPosition();
              volumeBar.setProgress(values);
              isBeaming = false;
              playPauseLocked = false;
              seekBar.setEnabled(true);
              uiHandler.sendEmptyMessage(51);
              uiHandler.sendEmptyMessage(10024);
              // Playback that starts during DETAIL is paused at once. Otherwise FULLSCREEN
              // follows, unless related items are loading or a pending transition is consumed.
              if (displayState == PlaybackState.DETAIL) {
                  rendererSession.pause();
              } else if (!playlistLoader.isRelatedItemsLoading()) {
                  if (transitionPending) {
                      transitionPending = false;
                  } else {
                      changeDisplayState(PlaybackState.FULLSCREEN);
                  }
              }
              break;
          case PAUSED:
              enableSeekBar();
              break;
          case ERROR:
              handlePlaybackError();
              break;
          default:
              break;
      }

      updatePlayPauseButton();
      updateStopButton();
  }

  /**
   * Sizes the surface to the display while keeping the video's shape. On a 1280x720 display, a
   * 640x480 video (ratio 1.33 < 1.78) becomes 960x720, and 1920x800 (ratio 2.4) becomes 1280x533.
   * Equal ratios, or any zero or negative size, fill the whole display.
   */
  @Override
  public final void onProgressChanged(int vidWidth, int vidHeight)

  {
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      int windowWidth = wm.getDefaultDisplay().getWidth();
      int windowHeight = wm.getDefaultDisplay().getHeight();
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
      if ((vidHeight > 0) && (vidWidth > 0) && (windowHeight > 0) && (windowWidth > 0)) {
          float aspectRatioVideo = (float) vidWidth / (float) vidHeight;
          float aspectRatio = (float) windowWidth / (float) windowHeight;

          if (Float.compare(aspectRatioVideo, aspectRatio) != 0) {
              if (aspectRatioVideo > aspectRatio) {
                  lp.width = windowWidth;
                  lp.height = Math.round(windowWidth / aspectRatioVideo);
              } else {
                  lp.width = Math.round(windowHeight * aspectRatioVideo);
                  lp.height = windowHeight;
              }
          } else {
              lp.width = windowWidth;
              lp.height = windowHeight;
          }
      } else {
          lp.width = windowWidth;
          lp.height = windowHeight;
      }
      videoSurface.setLayoutParams(lp);
  }

  /**
   * The renderer is changing items: the screen shows TRANSITIONING and posts 50.
   */
  @Override
  public final void onUrlReceived(String rendererId) {
      String bundle = "transitioning, rendererId=" + rendererId;
      changeDisplayState(PlaybackState.TRANSITIONING);
      uiHandler.sendEmptyMessage(50);
  }

  /**
   * Marks the creek as changed, so the next onClick rebuilds the playlist.
   */
  public final void onCreekCursorChanged() {
      if (creekWidget == null) {
          Log.e(TAG, "onCreekCursorChanged() creek is null ");
      } else {
          creekChangedPending = true;
      }
  }

  /**
   * Lets the next error through even if it equals the last one.
   */
  final void clearErrorState() {
      lastErrorMessage = "";
      lastErrorCode = 0;
  }

  /**
   * True only for sources other than 1 and 2 when count parses to a number above 0. "3" gives
   * true; "0", "", null and "abc" give false.
   */
  static boolean isSeekableItem(int sourceId, String count) {
      boolean seekable = (sourceId != 2) && (sourceId != 1) && (count != null) && (count.length() > 0);
      if (seekable) {
          try {
              return Integer.parseInt(count) > 0;
          } catch (NumberFormatException e) {
              return false;
          }
      }
      return false;
  }
}
