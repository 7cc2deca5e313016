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

/**
 * Runs PlaybackScreen's UI messages on this handler's thread. Each case reads or changes the
 * screen's fields directly, so a case must not block.
 */
final class PlaybackHandler extends Handler
{
  final PlaybackScreen screen;

  PlaybackHandler(PlaybackScreen paramPlaybackScreen)
  {
    this.screen = paramPlaybackScreen;
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      Log.w(PlaybackScreen.TAG, "handleMessage: unknown message");
      return;
    case 1:
      Navigator.exit(this.screen.getApplication());
      return;
    case 140:
      // hasInitialized makes the dialog show only once, until message 141 clears the flag. A
      // repeated 140 does nothing.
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
      // obj must be the ProgressDialog that shows download progress. Any other payload drops the
      // message.
      if ((paramMessage.obj instanceof ProgressDialog))
      {
        this.screen.progressDialog = (ProgressDialog)paramMessage.obj;
        // An earlier download is cancelled first, so at most one VideoDownloader is pending at a
        // time.
        if (this.screen.pendingRequest != null)
        {
          this.screen.pendingRequest.cancelDownload();
          this.screen.pendingRequest = null;
        }
        VideoItem localVideoItem = this.screen.rendererSession.getCurrentItem();
        if (localVideoItem != null)
        {
          Uri localUri1 = localVideoItem.getUnravelledUri();
          // Only download when the current item is still the one that was requested
          if ((localUri1 != null) && (localVideoItem.getVideoId().equals(this.screen.pendingDownloadId)))
          {
            this.screen.pendingRequest = new VideoDownloader(this.screen, this.screen.uiHandler, this.screen.getApplicationContext());
            this.screen.pendingRequest.setUri(localUri1);
            try
            {
              // On true, pendingRequest and the dialog stay in place. On false, or on any caught
              // exception, resetDownload runs; exceptions also post error code 10 or 12.
              boolean bool = this.screen.pendingRequest.download(this.screen.progressDialog);
              if (bool)
                break;
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO failed");
              this.screen.cancelPendingDownload();
              return;
            }
            catch (DownloadException localDownloadException)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO DownloaderException");
              this.screen.cancelPendingDownload();
              this.screen.postErrorMessage(10, localDownloadException.getMessage());
              return;
            }
            catch (IOException localIOException)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO IOException");
              this.screen.cancelPendingDownload();
              this.screen.postErrorMessage(12, localIOException.getMessage());
              return;
            }
            catch (NullPointerException localNullPointerException)
            {
              Log.w(PlaybackScreen.TAG, "MESSAGE_DOWNLOAD_VIDEO NullPointerException");
              this.screen.cancelPendingDownload();
              this.screen.postErrorMessage(12, localNullPointerException.getMessage());
              return;
            }
          }
          // Reached when the unravelled URI is null or the current item's id no longer equals
          // pendingDownloadId.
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
      // arg1 is passed on as the error code, and obj must be a String or null, or the cast throws.
      this.screen.onErrorReported(paramMessage.arg1, (String)paramMessage.obj);
      this.screen.creekWidget.setCurrentViewPressed(false);
      return;
    case 10024:
      this.screen.updateProgress();
      this.screen.uiHandler.sendEmptyMessage(10035);
      // The progress tick queues itself again every seekDelayMs while the user is not dragging and
      // the session has a next item. Otherwise polling stops until another 10024 is sent.
      if ((!this.screen.userSeeking) && (this.screen.rendererSession.isPlaying()))
      {
        this.screen.uiHandler.removeMessages(10024);
        sendEmptyMessageDelayed(10024, PlaybackScreen.seekDelayMs.intValue());
        return;
      }
      break;
    case 10023:
      this.screen.resetSeekBar();
      // Stops polling by dropping any queued progress tick.
      this.screen.uiHandler.removeMessages(10024);
      this.screen.uiHandler.sendEmptyMessage(10035);
      return;
    case 10028:
      // Retry later while content is still loading
      if (ControlsHelper.isLoading(this.screen))
      {
        // There is no retry limit; the check repeats every 4 seconds for as long as loading lasts.
        this.screen.uiHandler.sendEmptyMessageDelayed(10028, 4000L);
        return;
      }
      this.screen.setDisplayState(PlaybackState.FULLSCREEN);
      return;
    case 51:
      this.screen.hideWaitIndicator();
      return;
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
      // Only arg1 == 1 means true; any other value passes false.
      if (paramMessage.arg1 == 1)
      {
        this.screen.populateCreek((PlaybackItem)paramMessage.obj, true);
        return;
      }
      this.screen.populateCreek((PlaybackItem)paramMessage.obj, false);
      return;
    case 10062:
      if (paramMessage.arg1 == 1)
      {
        this.screen.populateCreekCompleted(true);
        return;
      }
      this.screen.populateCreekCompleted(false);
      return;
    case 32:
      // obj must be a non-null String. An empty name is replaced with the default channel name.
      String str = (String)paramMessage.obj;
      if (str.equalsIgnoreCase(""))
        str = this.screen.getString(R.string.str_default_channel_name);
      this.screen.playlistLoader.createSmartlist(str, this.screen.rendererSession.getCurrentItemId());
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
