/*
 * Dispatches PlaybackScreen's UI messages by their what code and reads and changes the screen's
 * fields directly. Most codes call one screen method and return. Codes that break out of the
 * switch do nothing more, because the method ends there. Two paths carry state across messages.
 * Downloads (21, 22) use pendingRequest and pendingDownloadId. The progress tick (10024) reposts
 * itself as a delayed message.
 */
package com.pv.twonkyvideo.app;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.DownloadException;
import com.pv.twonkyvideo.common.VideoDownloader;
import com.pv.twonkyvideo.managers.PlaybackItem;

import java.io.IOException;

final class PlaybackHandler extends Handler
{
  final PlaybackScreen screen;

  PlaybackHandler(PlaybackScreen screen)
  {
    this.screen = screen;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      // Unknown codes are only logged, so any new message code needs its own case.
      Log.w(PlaybackScreen.TAG, "handleMessage: unknown message");
      return;
    case 1:
      Navigator.exit(this.screen.getApplication());
      return;
    case 140:
      // hasInitialized lets dialog 32 show once; message 141 clears the flag so a later 140 can
      // show it again.
      if (!this.screen.hasInitialized)
      {
        this.screen.hasInitialized = true;
        this.screen.onCreateDialog(32, null).show();
        return;
      }
      break;
    case 141:
      this.screen.switchToLocalQueue2();
      this.screen.hasInitialized = false;
      return;
    case 20:
      this.screen.finish();
      return;
    case 21:
      // obj must be the ProgressDialog the download reports into; any other obj breaks out and
      // nothing happens.
      if ((msg.obj instanceof ProgressDialog))
      {
        this.screen.progressDialog = (ProgressDialog)msg.obj;
        // A download still running is cancelled before a new one starts, so pendingRequest holds
        // at most one VideoDownloader.
        if (this.screen.pendingRequest != null)
        {
          this.screen.pendingRequest.cancelDownload();
          this.screen.pendingRequest = null;
        }
        VideoItem currentItem = this.screen.rendererSession.getCurrentItem();
        // With no current item the method returns and the progress dialog is left open.
        if (currentItem != null)
        {
          Uri unravelledUri = currentItem.getUnravelledUri();
          // Only download when the current item is still the one that was requested
          if ((unravelledUri != null) && (currentItem.getVideoId().equals(this.screen.pendingDownloadId)))
          {
            this.screen.pendingRequest = new VideoDownloader(this.screen, this.screen.uiHandler, this.screen.getApplicationContext());
            this.screen.pendingRequest.setUri(unravelledUri);
            try
            {
              // On true the break leaves the dialog to the downloader; on false it is cleaned up
              // through cancelPendingDownload, as in the catch blocks.
              boolean downloadStarted = this.screen.pendingRequest.download(this.screen.progressDialog);
              if (downloadStarted)
                break;
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO failed");
              this.screen.cancelPendingDownload();
              return;
            }
            catch (DownloadException e)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO DownloaderException");
              this.screen.cancelPendingDownload();
              // Download errors are posted with code 10; I/O and null-pointer failures use code
              // 12.
              this.screen.postErrorMessage(10, e.getMessage());
              return;
            }
            catch (IOException e)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO IOException");
              this.screen.cancelPendingDownload();
              this.screen.postErrorMessage(12, e.getMessage());
              return;
            }
            catch (NullPointerException e)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO NullPointerException");
              this.screen.cancelPendingDownload();
              this.screen.postErrorMessage(12, e.getMessage());
              return;
            }
          }
          // Reached when there is no unravelled URI or the current id no longer equals
          // pendingDownloadId: the pending id is cleared, the dialog dismissed and a cancel toast
          // shown.
          Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO item changed");
          this.screen.clearPendingDownloadId();
          this.screen.progressDialog.dismiss();
          ToastHelper.makeText(this.screen.getApplicationContext(), this.screen.getString(R.string.str_toast_download_cancel), 0).show();
          return;
        }
        return;
      }
      break;
    case 22:
      this.screen.cancelPendingDownload();
      ToastHelper.makeText(this.screen.getApplicationContext(), this.screen.getString(R.string.str_toast_download_cancel), 0).show();
      return;
    case 42:
      this.screen.finish();
      return;
    case 110:
      this.screen.onCreateDialog(30, null).show();
      return;
    case 111:
      Navigator.openFollowUpScreen(this.screen);
      this.screen.finish();
      return;
    case 80:
      this.screen.showHomeScreen();
      return;
    case 15:
      this.screen.handlePlaybackError();
      return;
    case 50:
      this.screen.showWaitIndicator();
      return;
    case 24:
      this.screen.hideWaitIndicator();
      // arg1 carries the error code and obj the message text.
      this.screen.onErrorReported(msg.arg1, (String)msg.obj);
      this.screen.creekWidget.setCurrentViewPressed(false);
      return;
    case 10024:
      // Progress tick: refreshes position and controls, then reposts itself after seekDelayMs
      // while playback runs and the user is not seeking; otherwise ticking stops until something
      // posts 10024 again.
      this.screen.updateProgress();
      this.screen.uiHandler.sendEmptyMessage(10035);
      if ((!this.screen.userSeeking) && (this.screen.rendererSession.isPlaying()))
      {
        this.screen.uiHandler.removeMessages(10024);
        sendEmptyMessageDelayed(10024, PlaybackScreen.seekDelayMs.intValue());
        return;
      }
      break;
    case 10023:
      this.screen.resetSeekBar();
      // Queued 10024 ticks on uiHandler are removed here, ending the tick loop after the reset.
      this.screen.uiHandler.removeMessages(10024);
      this.screen.uiHandler.sendEmptyMessage(10035);
      return;
    case 10028:
      // Retry later while content is still loading
      if (ControlsHelper.isLoading(this.screen))
      {
        this.screen.uiHandler.sendEmptyMessageDelayed(10028, 4000L);
        return;
      }
      // Reached once loading has finished, possibly after several 4000 ms retries.
      this.screen.setDisplayState(PlaybackState.FULLSCREEN);
      return;
    case 51:
      this.screen.hideWaitIndicator();
      return;
    // 10039 is accepted and ignored, so it is not logged as unknown.
    case 10039:
      return;
    case 10060:
      this.screen.creekWidget.refresh();
      return;
    case 10040:
      this.screen.updateProgress();
      return;
    case 10035:
      this.screen.updateControls();
      return;
    case 10061:
      // An arg1 of 1 selects true; any other value, including 0, selects false. 10062 uses the
      // same rule.
      if (msg.arg1 == 1)
      {
        this.screen.populateCreek((PlaybackItem)msg.obj, true);
        return;
      }
      this.screen.populateCreek((PlaybackItem)msg.obj, false);
      return;
    case 10062:
      if (msg.arg1 == 1)
      {
        this.screen.populateCreekCompleted(true);
        return;
      }
      this.screen.populateCreekCompleted(false);
      return;
    case 32:
      String channelName = (String)msg.obj;
      // An empty name becomes the default channel name; obj must be a non-null String, since
      // equalsIgnoreCase is called on it.
      if (channelName.equalsIgnoreCase(""))
        channelName = this.screen.getString(R.string.str_default_channel_name);
      // The smartlist is built around the item currently playing in the renderer session.
      this.screen.playlistLoader.createSmartlist(channelName, this.screen.rendererSession.getCurrentItemId());
      return;
    case 41:
      Navigator.showTags(this.screen, this.screen.playlistLoader.getSmartlistId());
      this.screen.finish();
      return;
    case 10041:
      // GONE: the bar is hidden and takes no layout space.
      this.screen.volumeBar.setVisibility(View.GONE);
      return;
    case 10033:
      this.screen.pendingFlag = false;
      return;
    }
  }
}
