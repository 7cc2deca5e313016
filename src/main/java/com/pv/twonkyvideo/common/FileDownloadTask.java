/*
 * Copies an input stream into a file on an AsyncTask background thread while a progress dialog
 * shows the kilobytes received. The streams, file, buffer and dialog come from the owning
 * VideoDownloader, and this task closes them. onPostExecute closes them and reports the file's Uri
 * to the owner's callback. onCancelled closes them and deletes the partial file. A read or write
 * failure cancels the task, so only onCancelled runs, and it also posts a message to the owner's
 * handler.
 */
package com.pv.twonkyvideo.common;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.http.conn.ConnectionReleaseTrigger;

final class FileDownloadTask extends AsyncTask {
    final VideoDownloader owner;
    final FileOutputStream output;
    final File file;
    final InputStream input;
    final byte[] buffer;
    final ProgressDialog progressDialog;

    FileDownloadTask(final VideoDownloader owner, final FileOutputStream output, final File file, final InputStream input, final byte[] buffer, final ProgressDialog progressDialog) {
        this.owner = owner;
        this.output = output;
        this.file = file;
        this.input = input;
        this.buffer = buffer;
        this.progressDialog = progressDialog;
    }

    protected final Object doInBackground(final Object[] params) {
        return downloadInBackground();
    }
    protected final void onPostExecute(final Object result) {
        try {
            progressDialog.dismiss();
            output.close();
            input.close();
            final String savedMessage = "File " + owner.uri.getLastPathSegment() + " saved.";
            file.deleteOnExit();
            owner.callback.onFileSaved(Uri.fromFile(file));
        } catch (final IOException ioe) {
            owner.handler.sendEmptyMessage(2);
        }
    }
    protected final void onProgressUpdate(final Object[] values) {
        // Progress is shown in whole kilobytes, truncated, so 5000 bytes read shows as 4.
        progressDialog.setProgress(((Integer[])values)[0] / 1024);
    }
    protected final void onCancelled() {
        super.onCancelled();
        progressDialog.dismiss();
        try {
            output.close();
        } catch (final IOException ioe) {
            owner.handler.sendEmptyMessage(2);
        }
        try {
            // aborted: close() would read the rest of the response on the UI thread
            if (input instanceof ConnectionReleaseTrigger) {
                ((ConnectionReleaseTrigger) input).abortConnection();
            } else {
                input.close();
            }
        } catch (final IOException ioe) {
            owner.handler.sendEmptyMessage(2);
        }
        try {
            file.delete();
        } catch (final SecurityException se) {
        }
    }
    private Long downloadInBackground() {
        int n;
        int sum = 0;
        try {
            while ((n = input.read(buffer)) != -1) {
                // The owner's finished flag stops the copy early, after a read but before those
                // bytes are written; the task then ends normally through onPostExecute.
                if (owner.finished) {
                    break;
                }
                sum += n;
                output.write(buffer, 0, n);
                publishProgress(new Integer[]{sum});
            }
        } catch (final IOException ioe) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
            cancel(true);
            final Message message = Message.obtain(owner.handler, 24, 11, 0);
            owner.handler.sendMessage(message);
        }
        return null;
     }
}
