/*
 * Downloads a video over HTTP into a temporary .mp4 file and reports progress on a ProgressDialog.
 * download() creates the file, opens the stream and hands the stream, file and buffer to a
 * FileDownloadTask that does the copying; failures before the task starts are reported either to
 * the Handler or as a DownloadException. The task field links download to cancelDownload and
 * DownloadCanceller, which read it from another thread.
 */
package com.pv.twonkyvideo.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.ServerErrorException;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectionReleaseTrigger;

public class VideoDownloader {
    final DownloadCallback callback;

    private final Context context;
    private static final String TAG = VideoDownloader.class.getSimpleName();

    private long contentLength;

    /**
     * Set to true by DownloadCanceller when it cancels the task.
     */
    boolean finished = false;
    Uri uri = null;
    /**
     * Assigned only once the stream and content length are known, just before the task is
     * executed.
     */
    AsyncTask task = null;
    final Handler handler;

    public VideoDownloader(DownloadCallback callback, Handler handler, Context ctx) {
        this.callback = callback;
        this.handler = handler;
        context = ctx;
    }

    public final void setUri(Uri uri_) {
        uri = uri_;
    }

    public final Boolean download(final ProgressDialog downloadProgressDialog)
            throws DownloadException, IOException {
        try {
            try {
                // An 8192-byte buffer passed to the task for copying. The temp file goes in the
                // app's external Movies directory on API 8 and above; on older releases it goes in
                // the external storage root when storage is mounted, and in the internal files
                // directory otherwise.
                final byte[] buf_size = new byte[8192];

                // See if the Android release supports the external files dir call
                final File video_file = File.createTempFile("twv_", 
                                  ".mp4", 
                                  ( Build.VERSION.SDK_INT >= 8 ) ? 
                                      context.getExternalFilesDir(Environment.
                                      DIRECTORY_MOVIES) : 
                                      ( Environment.getExternalStorageState().equals(
                                      Environment.MEDIA_MOUNTED) ) ? 
                                      Environment.getExternalStorageDirectory() : 
                                      context.getFilesDir()
                                                 );

                Boolean success;

                if (video_file != null) {
                    try {
                        // Only schedules the file for deletion when the VM exits; a
                        // SecurityException raised here is ignored.
                        video_file.deleteOnExit();
                    } catch (SecurityException ex) {
                        // ignored
                    }

                    final FileOutputStream video_out_stream = new FileOutputStream(video_file);

                    // Without a URI the stream is closed, the handler gets message 24 with arg1
                    // 11, and the method returns false.
                    if (uri == null) {
                        Log.e(TAG, "downloadAndStart() mUri == null");
                        downloadProgressDialog.dismiss();

                        video_out_stream.close();
                        try {
                            video_file.deleteOnExit();
                        } catch (SecurityException ex) {
                            // ignored
                        }

                        Message message = 
                                Message.obtain(handler, 24, 
                                11, 0);
                        handler.sendMessage(message);
                        success = false;                   
                    } else {
                        InputStream v_stream = null;
                        boolean started = false;
                        try {
                            final HttpResponse response = 
                            		ConnectionManager.getCursor().executeRequest(
                                    new HttpGet(uri.toString()));
                            v_stream = response.getEntity().getContent(); 

                            contentLength = response.getEntity().getContentLength();

                            // A length of zero or less, including the -1 an entity gives when the
                            // length is unknown, aborts the download before the task exists; the
                            // finally block then cleans up.
                            if (contentLength <= 0) {
                                throw new DownloadException(context.getString(R.string.
                                        str_toast_download_begin_error));
                            }

                            // The dialog counts in kilobytes: a 5,000,000-byte response gives a
                            // max of 5,000,000 / 1024 = 4882.
                            downloadProgressDialog.setMax((int) (contentLength / 1024));
                            task = 
                            new FileDownloadTask(this, video_out_stream, 
                                       video_file, v_stream, 
                                       buf_size, downloadProgressDialog);

                            task.execute(new Uri[] {});
                            // Once the task has started, it owns the stream and the file, so the
                            // finally block must leave them open.
                            started = true;
                        } finally {
                            if (!started) {
                                video_out_stream.close();
                                video_file.delete();
                                // aborted: close() would read the rest of the response here
                                if (v_stream instanceof ConnectionReleaseTrigger) {
                                    ((ConnectionReleaseTrigger) v_stream).abortConnection();
                                } else if (v_stream != null) {
                                    v_stream.close();
                                }
                            }
                        }
                        // True here means the task was started, not that the download has
                        // completed.
                        success = true;
                    }
                } else {
                    // Reports the failure to the handler with the same message used for a missing
                    // URI.
                    Log.e(TAG, "downloadAndStart() File open failed");
                    downloadProgressDialog.dismiss();

                    Message message = 
                            Message.obtain(handler, 24,
                            11, 0);
                    handler.sendMessage(message);
                    success = false;                    
                }

                return success;

            } catch (final ClientProtocolException e) {
                // Each HTTP failure cancels any task already assigned and is rethrown as a
                // DownloadException carrying the download-begin error string.
                if (task != null) {
                    task.cancel(true);
                }
                throw new DownloadException(context.getString(R.string.
                        str_toast_download_begin_error));
            } catch (final ServerErrorException e) {
                if (task != null) {
                    task.cancel(true);
                }
                throw new DownloadException(context.getString(R.string.
                        str_toast_download_begin_error));
            } catch (final HttpException e) {
                if (task != null) {
                    task.cancel(true);
                }
                throw new DownloadException(context.getString(R.string.
                        str_toast_download_begin_error));
            } 
        } catch (Throwable t) {
            // checked exceptions propagate undeclared
            throw sneakyThrow(t);
        }
    }

    /**
     * The cancel runs on a new thread rather than the caller's; it is skipped when no task exists
     * yet.
     */
    public final void cancelDownload() {
        if (task != null) {
            new DownloadCanceller(this).start();
        }
    }

    /**
     * The unchecked cast is erased at runtime, so any Throwable is thrown as it is; the
     * RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
